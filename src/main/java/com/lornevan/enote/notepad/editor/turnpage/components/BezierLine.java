/*
 * Plain holder of the four mutable points of one quadratic Bezier curve, which PositionData fills
 * and replaces while computing a page turn.
 */
package com.lornevan.enote.notepad.editor.turnpage.components;

import android.graphics.PointF;

/**
 * 翻页时使用的二阶贝塞尔曲线.
 */
public class BezierLine {
    public PointF start = new PointF();           // 起始点
    public PointF control = new PointF();         // 贝塞尔曲线的控制点
    public PointF vertex = new PointF();           // 贝塞尔曲线的顶点
    public PointF end = new PointF();             // 终止点
}
