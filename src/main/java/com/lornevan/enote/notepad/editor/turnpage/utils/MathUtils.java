/*
 * Finds where line p1-p2 meets line p3-p4 by writing each as y = ax + b; vertical or parallel
 * lines give infinite or NaN coordinates instead of an exception.
 */
package com.lornevan.enote.notepad.editor.turnpage.utils;

import android.graphics.PointF;

/** 数学计算辅助类. */
public class MathUtils {
    public static PointF getCross(PointF p1, PointF p2, PointF p3, PointF p4) {
        PointF CrossP = new PointF();
        // 直线方程通式： y=ax+b
        float a1 = (p2.y - p1.y) / (p2.x - p1.x);
        float b1 = (p1.x * p2.y - p2.x * p1.y) / (p1.x - p2.x);

        float a2 = (p4.y - p3.y) / (p4.x - p3.x);
        float b2 = (p3.x * p4.y - p4.x * p3.y) / (p3.x - p4.x);
        CrossP.x = (b2 - b1) / (a1 - a2);
        CrossP.y = a1 * CrossP.x + b1;
        return CrossP;
    }
}
