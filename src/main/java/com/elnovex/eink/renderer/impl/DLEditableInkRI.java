/*
 * Passes new ink data to the base renderer only when it is a different tree instance from
 * mNodeTree.
 */
package com.elnovex.eink.renderer.impl;

import com.elnovex.eink.data.RootGraphicsNode;

public class DLEditableInkRI extends DLInkRenderImpl  {

    @Override
    public void setInkData(RootGraphicsNode data) {
        if (data == mNodeTree)
            return;
        super.setInkData(data);
    }

}
