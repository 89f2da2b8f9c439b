package com.elnovex.eink.renderer;

import android.graphics.RectF;

/**
 * Told when an area of the document needs to be drawn again.
 */
public interface OnInvalidateListener {

    /**
     * @param dirty the area in document coordinates; null or empty means everything.
     */
    boolean onInvalidate(RectF dirty);
}
