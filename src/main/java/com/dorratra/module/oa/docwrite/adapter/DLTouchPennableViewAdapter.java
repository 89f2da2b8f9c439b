/*
 * Gives callers the adapter's active DLTouchPennableView without knowing its concrete type.
 */
package com.dorratra.module.oa.docwrite.adapter;

import com.elnovex.eink.api.DLTouchPennableView;

public interface DLTouchPennableViewAdapter {
    public DLTouchPennableView getCurrentView();
}
