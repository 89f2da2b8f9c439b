/*
 * Decides whether a pointer gesture counts as a click: stratTrace starts a rectangle at the first
 * point, trace grows it to enclose each later point, and isClick checks its size against tolerance
 * times density.
 */
package com.elnovex.widget.ui;

import android.graphics.RectF;

public class Clicker {
    // 默认的点击的触发容忍度
    private static final float DEFAULT_TOLERANCE = 5;

    // 表示点击事件产生的Rect区域
    private RectF traceRect = new RectF();

    /**
     * 触发点击事件的最小Rect，小于这个界定就出发Click事件
     */
    private float tolerance = DEFAULT_TOLERANCE;

    /*
     * 屏幕密度的比值，1表示目前渲染的密度和dp的密度相同，大于1表示目前密度高，小于1的反之
     */
    private float density = 1;

    /**
     * Click position is the centre of the traced rectangle.
     */
    public float getX() {
        return traceRect.left + traceRect.width() / 2;
    }

    public float getY() {
        return traceRect.top + traceRect.height() / 2;
    }

    /**
     * With tolerance 5 and density 2, both width and height must be at most 10.
     */
    public boolean isClick() {
        return traceRect.width() <= tolerance * density
                && traceRect.height() <= tolerance * density;
    }

    public void setDensity(float density) {
        this.density = density;
    }

    public void setTolearte(float tolerance) {
        this.tolerance = tolerance;
    }

    public void stratTrace(float x, float y) {
        traceRect.left = traceRect.right = x;
        traceRect.top = traceRect.bottom = y;
    }

    public void trace(float x, float y) {
        traceRect.left = Math.min(x, traceRect.left);
        traceRect.right = Math.max(x, traceRect.right);
        traceRect.top = Math.min(y, traceRect.top);
        traceRect.bottom = Math.max(y, traceRect.bottom);
    }

}
