/*
 * Holds the mutable geometry of one page curl: touch points, the dragged corner and two quadratic
 * Bezier curves along the fold. Calls must come in order: calcCorner sets the corner, calcPoints
 * derives both curves from touchMoving and that corner, and calcDegrees reads control points that
 * calcPoints wrote. All state is in public fields, and the page size comes from the static
 * TurnPageWidget.WIDTH and HEIGHT.
 */
package com.lornevan.enote.notepad.editor.turnpage.components;

import android.graphics.PointF;

import com.lornevan.enote.notepad.editor.turnpage.utils.MathUtils;
import com.lornevan.enote.notepad.widget.TurnPageWidget;

public class PositionData {
    public PointF touchBegin = new PointF(0.01f, 0.01f);              // 手指接触到屏幕时的位置
    /**
     * calcPoints may pull this point toward the corner, so after that call it need not match the
     * finger.
     */
    public PointF touchMoving = new PointF(0.01f, 0.01f);                // 手指滑动时的位置.

    public BezierLine bezierLineA = new BezierLine();             // 贝塞尔曲线中的线
    public BezierLine bezierLineB = new BezierLine();             // 贝塞尔曲线中的线

    public float touchToCornerDistance;   // 触及点到角点的距离
    public int cornerX;                   // 拖拽点的x
    public int cornerY;                   // 拖拽点的y
    public boolean rightTopOrLeftBottom;      // 拖拽点所在的对角顶点.
    public float degrees;                 // 当前运动的方向角度.

    /** 计算拖拽点的坐标 */
    public void calcCorner(float y, TurnPageDir direction) {
        cornerX = TurnPageWidget.WIDTH;
        // cornerX is always the right edge; Back always uses the bottom, otherwise only the lower
        // half picks the bottom, e.g. HEIGHT 1000 gives y 600 -> 1000 and y 500 -> 0.
        cornerY = (direction == TurnPageDir.Back) ? TurnPageWidget.HEIGHT : (y > TurnPageWidget.HEIGHT / 2) ? TurnPageWidget.HEIGHT : 0;
        rightTopOrLeftBottom = (cornerY == 0);
    }

    public void calcPoints() {
        // 触摸点和拖拽点的中点.
        float middleX = (touchMoving.x + cornerX) / 2;
        float middleY = (touchMoving.y + cornerY) / 2;

        // Each control point is where the perpendicular bisector of touch-to-corner meets the
        // corner's edge: touch (600,800), corner (1000,1000) gives middle (800,900), control A
        // (750,1000) and control B (1000,500).
        bezierLineA.control.x = middleX - (cornerY - middleY) * (cornerY - middleY) / (cornerX - middleX);
        bezierLineA.control.y = cornerY;

        bezierLineB.control.x = cornerX;
        bezierLineB.control.y = middleY - (cornerX - middleX) * (cornerX - middleX) / (cornerY - middleY);

        // Each start lies half the control-to-corner gap beyond its control: 750 - 250/2 = 625 for
        // A, and 500 - 500/2 = 250 for B further down.
        bezierLineA.start.x = bezierLineA.control.x - (cornerX - bezierLineA.control.x) / 2;
        bezierLineA.start.y = cornerY;

        // 起始点超出页面时, 按比例收回触摸点并重新计算控制点.
        if (touchMoving.x > 0 && touchMoving.x < TurnPageWidget.WIDTH) {
            if (bezierLineA.start.x < 0 || bezierLineA.start.x > TurnPageWidget.WIDTH) {
                if (bezierLineA.start.x < 0)
                    bezierLineA.start.x = TurnPageWidget.WIDTH - bezierLineA.start.x;

                float distanceX =  Math.abs(cornerX - touchMoving.x);
                // Shrinks both touch-to-corner offsets by the ratio WIDTH / start.x, moving the
                // touch along its line to the corner; with WIDTH 1000 and start.x 1200, a
                // horizontal distance of 600 becomes 500.
                float scaledDistanceX = TurnPageWidget.WIDTH * distanceX / bezierLineA.start.x;
                touchMoving.x = Math.abs(cornerX - scaledDistanceX);

                float scaledDistanceY = Math.abs(cornerX - touchMoving.x) * Math.abs(cornerY - touchMoving.y) / distanceX;
                touchMoving.y = Math.abs(cornerY - scaledDistanceY);

                middleX = (touchMoving.x + cornerX) / 2;
                middleY = (touchMoving.y + cornerY) / 2;

                bezierLineA.control.x = middleX - (cornerY - middleY) * (cornerY - middleY) / (cornerX - middleX);
                bezierLineA.control.y = cornerY;

                bezierLineB.control.x = cornerX;
                bezierLineB.control.y = middleY - (cornerX - middleX) * (cornerX - middleX) / (cornerY - middleY);

                bezierLineA.start.x = bezierLineA.control.x - (cornerX - bezierLineA.control.x) / 2;
            }
        }

        bezierLineB.start.x = cornerX;
        bezierLineB.start.y = bezierLineB.control.y - (cornerY - bezierLineB.control.y) / 2;

        touchToCornerDistance = (float) Math.hypot(touchMoving.x - cornerX, touchMoving.y - cornerY);

        // getCross returns new objects, so references held to the old end points stop updating
        // after this call.
        bezierLineA.end = MathUtils.getCross(touchMoving, bezierLineA.control, bezierLineA.start, bezierLineB.start);
        bezierLineB.end = MathUtils.getCross(touchMoving, bezierLineB.control, bezierLineA.start, bezierLineB.start);

        // Each vertex is the curve's point at t = 0.5, computed as (start + 2 * control + end) /
        // 4.
        bezierLineA.vertex.x = (bezierLineA.start.x + 2 * bezierLineA.control.x + bezierLineA.end.x) / 4;
        bezierLineA.vertex.y = (2 * bezierLineA.control.y + bezierLineA.start.y + bezierLineA.end.y) / 4;
        bezierLineB.vertex.x = (bezierLineB.start.x + 2 * bezierLineB.control.x + bezierLineB.end.x) / 4;
        bezierLineB.vertex.y = (2 * bezierLineB.control.y + bezierLineB.start.y + bezierLineB.end.y) / 4;
    }

    public void calcDegrees() {
        // atan2 takes the x offset as its first argument; the example's -250 and -500 give about
        // -153.4 degrees.
        degrees = (float) Math.toDegrees(Math.atan2(bezierLineA.control.x - cornerX, bezierLineB.control.y - cornerY));
    }
}
