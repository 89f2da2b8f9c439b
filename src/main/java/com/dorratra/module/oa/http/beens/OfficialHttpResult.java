/*
 * Binds HttpResult to OfficialEntity and adds a hasHisPower flag, which stays false until it is
 * set.
 */
package com.dorratra.module.oa.http.beens;

public class OfficialHttpResult extends HttpResult<OfficialEntity> {
    private static final long serialVersionUID = 4639997943689542797L;
    private boolean hasHisPower;

    public boolean isHasHisPower() {
        return hasHisPower;
    }

    public void setHasHisPower(boolean hasHisPower) {
        this.hasHisPower = hasHisPower;
    }
}
