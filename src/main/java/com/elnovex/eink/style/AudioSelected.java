/*
 * Holds a selection state, normally STATE_NONE or STATE_SELECTED, as an attribute that changes
 * neither paint nor layout; equality compares the stored value.
 */
package com.elnovex.eink.style;

public class AudioSelected implements MetricAffectingAttribute {

    public final static int STATE_NONE = 0;
    public final static int STATE_SELECTED = 1;

    private Integer selected = 0;

    /**
     * Any Integer is accepted; nothing restricts it to the two declared states.
     */
    public AudioSelected(Integer state) {
        this.selected = state;
    }

    @Override
    public boolean equals(Object object) {
        if (object != null &&
                object instanceof AudioSelected) {
            AudioSelected rhs = (AudioSelected) object;
            // Throws NullPointerException when this side's value is null.
            if (getValue().equals(rhs.getValue())) {
                return true;
            }
        }
        return false;
    }

    public Integer getValue() {
        return selected;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    public void setSelected(int value) {
        this.selected = value;
    }

    @Override
    public boolean isNeedLayout() {
        return false;
    }

    @Override
    public boolean updateDrawState(InkPaint paint) {
        return false;
    }

}
