/*
 * Draws an animated page curl between two page bitmaps and turns finger drags into forward or back
 * page turns. A touch sets the start point, a drag sets the turn direction and asks the data
 * source for the page to show, and each later move updates the touch point in PositionData. On
 * release, a Scroller either finishes the turn or brings the page back, and computeScroll feeds
 * its positions into the same touch point. onDraw rebuilds every curve point from PositionData on
 * each frame, so the drag and the animation share one drawing path. The observer is told of
 * finger-down, direction, confirm and cancel events.
 */
package com.lornevan.enote.notepad.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Region;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.lornevan.enote.notepad.editor.turnpage.TurnPageDataSource2;
import com.lornevan.enote.notepad.editor.turnpage.TurnPageDataSource2.Page;
import com.lornevan.enote.notepad.editor.turnpage.TurnPageObserver;
import com.lornevan.enote.notepad.editor.turnpage.components.ColorMatrixDefine;
import com.lornevan.enote.notepad.editor.turnpage.components.GradientComponents;
import com.lornevan.enote.notepad.editor.turnpage.components.PositionData;
import com.lornevan.enote.notepad.editor.turnpage.components.TurnPageDir;

public class TurnPageWidget2 extends View {
    public static final int ANIM_DURING_MILLIS = 800;
    public static final int CANCEL_DURING_MILLIS = 500;
    /**
     * Subtracted from the width passed to setSize.
     */
    public static final int WIDTH_OFFSET = 9;
    private static final int BACKGROUND_COLOR = Color.WHITE;
    /**
     * WIDTH and HEIGHT are static, so all instances share one size; setSize must run before the
     * view becomes visible, because MAX_LENGTH is derived from them then.
     */
    public static int WIDTH;
    public static int HEIGHT;
    public static final int DISTANCE_LIMIT = 32;
    /**
     * Shared 3x3 matrix buffer; getYellowAreaMatrix rewrites slots 0, 1, 3 and 4 each time, and
     * the others stay at identity-free zero with 1 in the last slot.
     */
    private static final float[] MATRIX_ARRAY = new float[]{0, 0, 0, 0, 0, 0, 0, 0, 1.0f};
    /**
     * Length of the page diagonal, used as the length of every shadow strip so a strip spans the
     * page at any rotation.
     */
    private float MAX_LENGTH;
    private Page currentPage;
    private Page nextPage;
    private TurnPageDir dir = TurnPageDir.Unknown;
    private PositionData posData = new PositionData();
    /**
     * Region between the two fold curves and the page corner: the lifted part of the page. It is
     * rebuilt on every draw.
     */
    private Path yellowAndBlueArea = new Path();
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Scroller scroller;
    private GradientComponents gradients;
    /**
     * True when the drag found no page in its direction, so releasing always cancels.
     */
    private boolean edgeShowing;
    private TurnPageDataSource2 dataSource;
    private TurnPageObserver observer;

    public TurnPageWidget2(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
        scroller = new Scroller(getContext());
        gradients = new GradientComponents();
        // All drawing of this view goes through a software layer.
        setLayerType(View.LAYER_TYPE_SOFTWARE, paint);
    }
    public void setSize(int wid, int het) {
        // PositionData reads TurnPageWidget's size, so both are set.
        TurnPageWidget.WIDTH = TurnPageWidget2.WIDTH = wid - WIDTH_OFFSET;
        TurnPageWidget.HEIGHT = TurnPageWidget2.HEIGHT = het;
    }
    public boolean isScrollFinished() {
        return scroller.isFinished();
    }
    public void setDataSource(TurnPageDataSource2 dataSource) {
        this.dataSource = dataSource;
    }
    public void setObserver(TurnPageObserver observer) {
        this.observer = observer;
    }
    /**
     * After this call, currentPage is always the page that folds. The only caller passes the data
     * source's current page as next and the newly fetched page as current. So a back turn folds
     * the previous page down over the current one, and a forward turn folds the current page away
     * to show the new one.
     */
    public void setBitmaps(Page next, Page current) {
        // Frees the old pair first; any bitmap flagged needRecycle is recycled, so callers must
        // not reuse it.
        release();
        if (dir.isBack()) {
            currentPage = current;
            nextPage = next;
        } else {
            currentPage = next;
            nextPage = current;
        }
    }
    public void release() {
        abortAnimation();
        if (currentPage != null) {
            if (currentPage.needRecycle && currentPage.bitmap != null) {
                currentPage.bitmap.recycle();
            }
        }
        currentPage = null;
        if (nextPage != null) {
            if (nextPage.needRecycle && nextPage.bitmap != null) {
                nextPage.bitmap.recycle();
            }
        }
        nextPage = null;
    }
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility != VISIBLE) {
            // Hiding the view drops both pages and resets position, direction and edge state, so
            // the next gesture starts fresh.
            release();
            posData = new PositionData();
            edgeShowing = false;
            dir = TurnPageDir.Unknown;
        } else {
            // Computed here rather than in setSize, so it reflects whatever size was set before
            // the view was shown.
            MAX_LENGTH = (float) Math.hypot(WIDTH, HEIGHT);
        }
    }
    public void abortAnimation() {
        if (isScrollFinished()) {
            return;
        }
        scroller.abortAnimation();
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        final int type = event.getToolType(0);
        if (action == MotionEvent.ACTION_DOWN) {
            // Only finger touches start a gesture; returning false on down for other tools means
            // the view gets no further events for that gesture.
            if (type == MotionEvent.TOOL_TYPE_FINGER) {
                setTouchBegin(x, y);
                if (observer != null) {
                    observer.onFingerDown();
                }
                return true;
            } else {
                return false;
            }
        }
        float newX = xAdjust(x, y);
        float newY = yAdjust(y);
        if (action == MotionEvent.ACTION_MOVE) {
            // Direction already fixed: just follow the finger with the adjusted point.
            if (dir.isPresent()) {
                posData.touchMoving.x = newX;
                posData.touchMoving.y = newY;
            } else {
                // Until the drag moves far enough sideways, moves are consumed without drawing any
                // change.
                if (!dirTest(newY, x, y).isPresent()) {
                    return true;
                }
                // xAdjust and yAdjust depend on the direction and on the corner that dirTest just
                // set, so a back turn needs its point recomputed with them.
                if (dir.isBack()) {
                    newX = xAdjust(x, y);
                    newY = yAdjust(y);
                }
                posData.touchMoving.x = newX;
                posData.touchMoving.y = newY;
                edgeShowing = false;
                Page page = null;
                if (dir.isForward() && dataSource.hasNextPage()) {
                    page = dataSource.getNextPage();
                } else if (dir.isBack() && dataSource.hasPrevPage()) {
                    page = dataSource.getPrevPage();
                } else {
                    // No page in that direction: a forward drag shows an empty page, while a back
                    // drag restarts direction detection from the current point.
                    if (dir.isForward()) {
                        page = dataSource.getEmptyPage();
                    } else {
                        setTouchBegin(x, y);
                        dir = TurnPageDir.Unknown;
                    }
                    edgeShowing = true;
                }
                if (page != null) {
                    // The observer hears of the direction only when a page was actually installed,
                    // so an abandoned back drag reports nothing.
                    setBitmaps(dataSource.getCurrentPage(), page);
                    if (observer != null) {
                        observer.onDirPresent(dir);
                    }
                }
            }
            postInvalidate();
        } else if (action == MotionEvent.ACTION_UP) {
            if (dir.isPresent()) {
                boolean userTouchedCancel = isUserCancel(x);
                // A release reported by any tool other than a finger also counts as a cancel.
                userTouchedCancel |= (type != MotionEvent.TOOL_TYPE_FINGER);
                if (!edgeShowing && !userTouchedCancel) {
                    // Back turns finish in half the time, 400 ms against 800 ms.
                    int duration = dir.isBack() ? ANIM_DURING_MILLIS / 2 : ANIM_DURING_MILLIS;
                    startAnimation(duration);
                    if (observer != null) {
                        if (dir.isForward()) {
                            observer.onForwardEnsure();
                        } else {
                            observer.onBackEnsure();
                        }
                    }
                } else {
                    TurnPageDir old = dir;
                    // Reversing the direction makes startAnimation send the page back to where it
                    // came from instead of completing the turn.
                    dir = dir.reverse();
                    startAnimation(CANCEL_DURING_MILLIS);
                    if (observer != null) {
                        observer.onCanceled(userTouchedCancel, old);
                    }
                }
            }
            postInvalidate();
        }
        return true;
    }

    /**
     * For back turns only, this maps the finger x so the fold starts beyond the left edge. With
     * WIDTH 1000 and MID 500, x 250 gives r -500, x 750 gives r 500, and x 500 gives r 0. A third
     * of the distance from that point to the fold corner is then added.
     */
    private float xAdjust(float x, float y) {
        if (!dir.isBack()) {
            return x;
        }
        // WIDTH / 2 is integer division before widening to float.
        final float MID = WIDTH / 2;
        float r = 0;
        if (x < MID) {
            r = -(WIDTH - x * 2);
        } else if (x > MID) {
            r = MID - (MID - (x - MID) * 2);
        }
        float len = (float) Math.hypot(r - posData.cornerX, y - posData.cornerY);
        return r + len / 3.0f;
    }
    /**
     * Pins the touch y just above the bottom edge for back turns, and for drags that began more
     * than 400 px from both the top and the bottom. With HEIGHT 1600, a start at y 800 is pinned
     * to 1599.99, while a start at y 1300 keeps the real y so the corner can curl.
     */
    private float yAdjust(float y) {
        float y0 = posData.touchBegin.y;
        final boolean notCurving = y0 > 400 && y0 < HEIGHT - 400;
        if (notCurving || dir.isBack()) {
            return HEIGHT - 0.01f;
        }
        return y;
    }
    /**
     * A release cancels when the finger moved at most a sixth of the width sideways, or moved
     * against the turn direction. With WIDTH 1000, the limit is 166 px, so a 150 px drag cancels.
     */
    private boolean isUserCancel(float x) {
        float xOffset = x - posData.touchBegin.x;
        if (Math.abs(xOffset) <= WIDTH / 6) {
            return true;
        }
        if (dir.isForward() && xOffset > 0) {
            return true;
        } else if (dir.isBack() && xOffset < 0) {
            return true;
        }
        return false;
    }
    private void setTouchBegin(float x, float y) {
        // Touching again stops any turn still animating.
        abortAnimation();
        posData.touchBegin.x = x;
        posData.touchBegin.y = y;
        dir = TurnPageDir.Unknown;
    }
    /**
     * Fixes the direction once: the drag must have moved more than 32 px sideways and more
     * sideways than vertically. A rightward move counts as back only if it began in the left half;
     * any leftward move counts as forward. On success, the fold corner is chosen from the adjusted
     * y.
     */
    private TurnPageDir dirTest(float newY, float x, float y) {
        if (dir != TurnPageDir.Unknown) {
            return TurnPageDir.Unknown;
        }
        float distX = x - posData.touchBegin.x;
        float distY = y - posData.touchBegin.y;
        if (Math.abs(distX) <= DISTANCE_LIMIT) {
            return TurnPageDir.Unknown;
        }
        if (Math.abs(distY) > Math.abs(distX)) {
            return TurnPageDir.Unknown;
        }
        if (distX > 0 && posData.touchBegin.x < WIDTH / 2) {
            dir = TurnPageDir.Back;
        } else if (distX < 0) {
            dir = TurnPageDir.Forward;
        } else {
            return TurnPageDir.Unknown;
        }
        posData.calcCorner(newY, dir);
        return dir;
    }
    @Override
    protected void onDraw(Canvas canvas) {
        // Each frame starts from a white background, then recomputes points and the fold path
        // before any area is drawn; calcDegrees runs after the path because the shadows use its
        // rotation.
        canvas.drawColor(BACKGROUND_COLOR);
        posData.calcPoints();
        prepareYellowAndBlueArea();
        posData.calcDegrees();
        if (currentPage != null && currentPage.bitmap != null) {
            drawCurPageArea(canvas, currentPage.bitmap);
        }
        if (nextPage != null && nextPage.bitmap != null) {
            drawNextPageAreaAndShadow(canvas, nextPage.bitmap);
        }
        if (currentPage != null && currentPage.bitmap != null) {
            drawCurrentBackArea(canvas, currentPage.bitmap);
        }
        // The scroller counts as finished during a plain drag too, so edge shadows show while
        // dragging but not during the release animation.
        if (isScrollFinished()) {
            drawCurrentPageEdgeShadow(canvas);
        }
    }
    private void prepareYellowAndBlueArea() {
        yellowAndBlueArea.reset();
        yellowAndBlueArea.moveTo(posData.bezierLineA.start.x, posData.bezierLineA.start.y);
        yellowAndBlueArea.quadTo(posData.bezierLineA.control.x, posData.bezierLineA.control.y, posData.bezierLineA.end.x, posData.bezierLineA.end.y);
        yellowAndBlueArea.lineTo(posData.touchMoving.x, posData.touchMoving.y);
        yellowAndBlueArea.lineTo(posData.bezierLineB.end.x, posData.bezierLineB.end.y);
        yellowAndBlueArea.quadTo(posData.bezierLineB.control.x, posData.bezierLineB.control.y, posData.bezierLineB.start.x, posData.bezierLineB.start.y);
        yellowAndBlueArea.lineTo(posData.cornerX, posData.cornerY);
        yellowAndBlueArea.close();
    }
    private void drawCurPageArea(Canvas canvas, Bitmap currentBmp) {
        canvas.save();
        // XOR with the full canvas clip keeps everything outside the fold region, so the flat part
        // of the current page is drawn there.
        canvas.clipPath(yellowAndBlueArea, Region.Op.XOR);
        canvas.drawBitmap(currentBmp, 0, 0, null);
        canvas.restore();
    }
    private void drawNextPageAreaAndShadow(Canvas canvas, Bitmap nextBmp) {
        Path blue = createBlueArea();
        GradientDrawable shadow = prepareBackShadow();
        canvas.save();
        // The next page shows only where the fold region and the blue area overlap, which uncovers
        // it under the lifted page.
        canvas.clipPath(yellowAndBlueArea);
        canvas.clipPath(blue, Region.Op.INTERSECT);
        canvas.drawBitmap(nextBmp, 0, 0, null);
        // The shadow strip is drawn axis-aligned, then rotated about the start of curve A so it
        // lies along the fold.
        canvas.rotate(posData.degrees, posData.bezierLineA.start.x, posData.bezierLineA.start.y);
        shadow.draw(canvas);
        canvas.restore();
    }
    private void drawCurrentBackArea(Canvas canvas, Bitmap currentBmp) {
        Path yellow = createYellowArea();
        GradientDrawable folderShadowDrawable = prepareFolderShadow();
        canvas.save();
        canvas.clipPath(yellowAndBlueArea);
        canvas.clipPath(yellow, Region.Op.INTERSECT);
        Matrix matrix = getYellowAreaMatrix();
        // The back of the folded page is the same bitmap, mirrored and passed through the shared
        // color filter; the filter is cleared straight after so later draws with paint are
        // unaffected.
        paint.setColorFilter(ColorMatrixDefine.FILTER);
        canvas.drawBitmap(currentBmp, matrix, paint);
        paint.setColorFilter(null);
        canvas.rotate(posData.degrees, posData.bezierLineA.start.x, posData.bezierLineA.start.y);
        folderShadowDrawable.draw(canvas);
        canvas.restore();
    }
    /**
     * Builds a reflection across the line through curve A's control point with direction (f1, f2),
     * a unit vector. For f1 1 and f2 0, the entries become 1, 0, 0, -1, which flips y. The
     * translate pair moves the mirror line to pass through that control point instead of the
     * origin.
     */
    private Matrix getYellowAreaMatrix() {
        float dis = (float) Math.hypot(posData.cornerX - posData.bezierLineA.control.x, posData.bezierLineB.control.y - posData.cornerY);
        float f1 = (posData.cornerX - posData.bezierLineA.control.x) / dis;
        float f2 = (posData.bezierLineB.control.y - posData.cornerY) / dis;
        MATRIX_ARRAY[0] = 1 - 2 * f2 * f2;
        MATRIX_ARRAY[1] = 2 * f1 * f2;
        MATRIX_ARRAY[3] = MATRIX_ARRAY[1];
        MATRIX_ARRAY[4] = 1 - 2 * f1 * f1;
        Matrix matrix = new Matrix();
        matrix.setValues(MATRIX_ARRAY);
        matrix.preTranslate(-posData.bezierLineA.control.x, -posData.bezierLineA.control.y);
        matrix.postTranslate(posData.bezierLineA.control.x, posData.bezierLineA.control.y);
        return matrix;
    }
    /**
     * Triangle-like area between the two curve vertices, the curve ends and the touch point: the
     * visible back of the folded page.
     */
    private Path createYellowArea() {
        Path Yellow = new Path();
        Yellow.moveTo(posData.bezierLineB.vertex.x, posData.bezierLineB.vertex.y);
        Yellow.lineTo(posData.bezierLineA.vertex.x, posData.bezierLineA.vertex.y);
        Yellow.lineTo(posData.bezierLineA.end.x, posData.bezierLineA.end.y);
        Yellow.lineTo(posData.touchMoving.x, posData.touchMoving.y);
        Yellow.lineTo(posData.bezierLineB.end.x, posData.bezierLineB.end.y);
        Yellow.close();
        return Yellow;
    }
    private GradientDrawable prepareFolderShadow() {
        // The int cast applies to the sum before halving, so these midpoints are truncated
        // integers.
        int left = (int) (posData.bezierLineA.start.x + posData.bezierLineA.control.x) / 2;
        int top = (int) (posData.bezierLineB.start.y + posData.bezierLineB.control.y) / 2;
        float disBA = Math.abs(left - posData.bezierLineA.control.x);
        float disBB = Math.abs(top - posData.bezierLineB.control.y);
        float dis = Math.min(disBA, disBB);
        // The strip is dis wide, placed on the side of curve A's start given by the corner
        // orientation, and widened by 1 px on each side.
        left = (int) ((posData.rightTopOrLeftBottom ? posData.bezierLineA.start.x : posData.bezierLineA.start.x - dis) - 1);
        int right = (int) ((posData.rightTopOrLeftBottom ? posData.bezierLineA.start.x + dis : posData.bezierLineA.start.x) + 1);
        GradientDrawable folderShadowDrawable = gradients.getFolderShadow(posData.rightTopOrLeftBottom);
        folderShadowDrawable.setBounds(left, (int) posData.bezierLineA.start.y, right, (int) (posData.bezierLineA.start.y + MAX_LENGTH));
        return folderShadowDrawable;
    }
    public void drawCurrentPageEdgeShadow(Canvas canvas) {
        PointF shadowVertex = getShadowVertex();
        drawVEdgeShadow(canvas, shadowVertex);
        drawHEdgeShadow(canvas, shadowVertex);
    }
    /**
     * Vertical edge shadow: clipped to the flat page outside the fold and to the path along curve
     * A, then rotated to follow the line from the touch point to A's control point.
     */
    private void drawVEdgeShadow(Canvas canvas, PointF startPoint) {
        Path path = createVPath(startPoint);
        GradientDrawable drawable = prepareVShadow();
        final float rotateDegree = (float) Math.toDegrees(Math.atan2(posData.touchMoving.x - posData.bezierLineA.control.x, posData.bezierLineA.control.y
                - posData.touchMoving.y));
        canvas.save();
        canvas.clipPath(yellowAndBlueArea, Region.Op.XOR);
        canvas.clipPath(path, Region.Op.INTERSECT);
        canvas.rotate(rotateDegree, posData.bezierLineA.control.x, posData.bezierLineA.control.y);
        drawable.draw(canvas);
        canvas.restore();
    }
    private void drawHEdgeShadow(Canvas canvas, PointF startPoint) {
        Path path = createHPath(startPoint);
        GradientDrawable drawable = prepareHShadow();
        final float rotateDegree = (float) Math.toDegrees(Math.atan2(posData.bezierLineB.control.y - posData.touchMoving.y, posData.bezierLineB.control.x
                - posData.touchMoving.x));
        canvas.save();
        canvas.clipPath(yellowAndBlueArea, Region.Op.XOR);
        canvas.clipPath(path, Region.Op.INTERSECT);
        canvas.rotate(rotateDegree, posData.bezierLineB.control.x, posData.bezierLineB.control.y);
        drawable.draw(canvas);
        canvas.restore();
    }
    private GradientDrawable prepareHShadow() {
        // A 25 px band on the side of B's control point that depends on the corner orientation,
        // with 1 px of overlap the other way.
        int top = (int) (posData.rightTopOrLeftBottom ? posData.bezierLineB.control.y : posData.bezierLineB.control.y - 25);
        int bottom = (int) (posData.rightTopOrLeftBottom ? posData.bezierLineB.control.y + 25 : posData.bezierLineB.control.y + 1);
        GradientDrawable drawable = gradients.getHShadow(posData.rightTopOrLeftBottom);
        // When the control point lies above the page, HEIGHT is subtracted before the radius is
        // measured. If that radius passes the diagonal, the whole strip shifts left by the radius.
        float y = posData.bezierLineB.control.y < 0 ? posData.bezierLineB.control.y - HEIGHT : posData.bezierLineB.control.y;
        int shadowRadius = (int) Math.hypot(posData.bezierLineB.control.x, y);
        if (shadowRadius > MAX_LENGTH) {
            drawable.setBounds((int) (posData.bezierLineB.control.x - 25) - shadowRadius, top, (int) (posData.bezierLineB.control.x + MAX_LENGTH) - shadowRadius, bottom);
        } else {
            drawable.setBounds((int) (posData.bezierLineB.control.x - MAX_LENGTH), top, (int) posData.bezierLineB.control.x, bottom);
        }
        return drawable;
    }
    private Path createHPath(PointF startPoint) {
        Path path = new Path();
        path.moveTo(startPoint.x, startPoint.y);
        path.lineTo(posData.touchMoving.x, posData.touchMoving.y);
        path.lineTo(posData.bezierLineB.control.x, posData.bezierLineB.control.y);
        path.lineTo(posData.bezierLineB.start.x, posData.bezierLineB.start.y);
        path.close();
        return path;
    }
    private Path createVPath(PointF startPoint) {
        Path path = new Path();
        path.moveTo(startPoint.x, startPoint.y);
        path.lineTo(posData.touchMoving.x, posData.touchMoving.y);
        path.lineTo(posData.bezierLineA.control.x, posData.bezierLineA.control.y);
        path.lineTo(posData.bezierLineA.start.x, posData.bezierLineA.start.y);
        path.close();
        return path;
    }
    /**
     * Offsets the touch point by 35.35 px at an angle of 45 degrees minus the angle of the line
     * from curve A's control point to the touch point. The y step flips with the corner
     * orientation, so the shadow paths start just beyond the fold tip.
     */
    private PointF getShadowVertex() {
        double angle = Math.PI / 4 - (posData.rightTopOrLeftBottom ? Math.atan2(posData.bezierLineA.control.y
                - posData.touchMoving.y, posData.touchMoving.x - posData.bezierLineA.control.x) : Math.atan2(
                posData.touchMoving.y - posData.bezierLineA.control.y, posData.touchMoving.x
                        - posData.bezierLineA.control.x));
        double dx = Math.cos(angle) * 35.35;
        double dy = Math.sin(angle) * 35.35;
        float startX = (float) (posData.touchMoving.x + dx);
        float startY = (float) (posData.rightTopOrLeftBottom ? posData.touchMoving.y + dy : posData.touchMoving.y - dy);
        return new PointF(startX, startY);
    }
    private GradientDrawable prepareVShadow() {
        // Same 25 px band as the horizontal shadow, but across x, running MAX_LENGTH upward from
        // A's control point.
        int left = (int) (posData.rightTopOrLeftBottom ? posData.bezierLineA.control.x : posData.bezierLineA.control.x - 25);
        int right = posData.rightTopOrLeftBottom ? (int) posData.bezierLineA.control.x + 25 : (int) posData.bezierLineA.control.x + 1;
        GradientDrawable drawable = gradients.getVShadow(posData.rightTopOrLeftBottom);
        drawable.setBounds(left, (int) (posData.bezierLineA.control.y - MAX_LENGTH), right, (int) (posData.bezierLineA.control.y));
        return drawable;
    }
    /**
     * Quadrilateral from the curve starts through both vertices to the corner; clipped together
     * with the fold region, it is where the next page shows.
     */
    private Path createBlueArea() {
        Path blue = new Path();
        blue.moveTo(posData.bezierLineA.start.x, posData.bezierLineA.start.y);
        blue.lineTo(posData.bezierLineA.vertex.x, posData.bezierLineA.vertex.y);
        blue.lineTo(posData.bezierLineB.vertex.x, posData.bezierLineB.vertex.y);
        blue.lineTo(posData.bezierLineB.start.x, posData.bezierLineB.start.y);
        blue.lineTo(posData.cornerX, posData.cornerY);
        blue.close();
        return blue;
    }
    private GradientDrawable prepareBackShadow() {
        // Width is a sixth of the touch-to-corner distance, so the shadow grows as the fold opens.
        int left = (int) (posData.rightTopOrLeftBottom ? posData.bezierLineA.start.x : posData.bezierLineA.start.x - posData.touchToCornerDistance / 6.0f);
        int right = (int) (posData.rightTopOrLeftBottom ? posData.bezierLineA.start.x + posData.touchToCornerDistance / 6.0f : posData.bezierLineA.start.x);
        GradientDrawable backShadowDrawable = gradients.getBackShadowDrawable(posData.rightTopOrLeftBottom);
        backShadowDrawable.setBounds(left, (int) posData.bezierLineA.start.y, right, (int) (MAX_LENGTH + posData.bezierLineA.start.y));
        return backShadowDrawable;
    }
    @Override
    public void computeScroll() {
        super.computeScroll();
        // View drawing calls this each frame; while the scroller runs, it moves the touch point
        // and requests another frame, so the animation drives the same geometry as a drag.
        if (!scroller.computeScrollOffset()) {
            return;
        }
        posData.touchMoving.x = scroller.getCurrX();
        posData.touchMoving.y = scroller.getCurrY();
        postInvalidate();
    }
    private void startAnimation(int duringMillis) {
        abortAnimation();
        int dx, dy;
        // Forward sends the point to x = -(WIDTH + 80), fully off the left edge: with WIDTH 1000
        // and touch x 300, dx is -1380, ending at -1080. Any other direction, including a reversed
        // cancel, ends at x = WIDTH.
        if (dir == TurnPageDir.Forward) {
            dx = -(int) (WIDTH + posData.touchMoving.x + 80.0f);
        } else {
            dx = (int) (WIDTH - posData.touchMoving.x);
        }
        // The y target is the bottom edge or just below the top, depending on the corner. dy is
        // negative when the target is above the fold, so the animation can move upward.
        dy = (int) ((posData.cornerY > 0 ? HEIGHT : 0.01f) - posData.touchMoving.y);
        // Start and offsets are truncated to int, so the path can be up to a pixel off the float
        // touch point.
        scroller.startScroll((int) posData.touchMoving.x, (int) posData.touchMoving.y, dx, dy, duringMillis);
    }
}
