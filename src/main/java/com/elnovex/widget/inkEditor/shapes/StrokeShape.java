/*
 * Turns pen motion events into ink strokes on the ink canvas and lets a handwriting listener
 * decide what becomes of each one. On a down event, resolveStrokeStart returns a flag word, then
 * StrokePainter feeds points into the shared StrokesFactory and draws them as a layer-2 paint
 * listener while the pen moves. On up, a StrokeImpl is built from the factory outline and passed
 * to commitStroke, which queues it in PendingStrokes. Pending strokes are shown through a layer-3
 * overlay when the end resolution is 2 and cleared otherwise. A pointer-up event goes to
 * erasingStroke instead, which records the erasure of crossed stroke nodes as an undo/redo action.
 */
package com.elnovex.widget.inkEditor.shapes;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.elnovex.epen.Strokes;
import com.elnovex.epen.StrokesFactory;
import com.elnovex.pennable.content.ink.Stroke;
import com.elnovex.pennable.content.ink.impl.StrokeImpl;
import com.elnovex.pennable.content.ink.impl.StrokesImpl;
import com.elnovex.pennable.widget.HandwritingEventListener;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkEditor.ColorManager;
import com.elnovex.widget.inkEditor.InkContext;
import com.elnovex.widget.inkEditor.OptionsManager;
import com.elnovex.widget.inkEditor.canvas.InkCanvas;
import com.elnovex.widget.inkEditor.selection.SelectionItem;
import com.elnovex.widget.inkEditor.undoRedo.UndoRedoAction;
import com.elnovex.widget.inkEditor.undoRedo.UndoRedoActionList;

import java.util.ArrayList;
import java.util.HashSet;

public class StrokeShape extends AbstractShape {
    public final static String ID = "StrokeShape";
    /**
     * Minimum move, on either axis, before addErasePoint extends the erase path; smaller moves are
     * dropped.
     */
    static final float MOVE_THRESHOLD = 3f;

    /**
     * Shared by StrokePainter and the up handler: points go in during down and move, the outline
     * and stroke data are read out on up, and reset then rewinds it.
     */
    protected StrokesFactory sf = new StrokesFactory(); // 绘制路径
    /**
     * Set on down and cleared on up; resetEdit uses it to finish a stroke left open.
     */
    protected boolean onWritting = false;// 是否正在写字状态

    // 核心数据
    protected ColorManager mColorManager;
    protected OptionsManager mOptionsManager;
    /**
     * mColor and mStrokeWidth are captured in StrokePainter.init at stroke start, so the committed
     * stroke keeps the values in effect when the pen went down.
     */
    protected int mColor; // 画笔颜色
    protected float mStrokeWidth; // 画笔宽度

    /**
     * Strokes handed to the listener but not yet accepted or dropped; they carry over to later
     * strokes while the end resolution stays 2.
     */
    protected PendingStrokes mPendingStrokes = new PendingStrokes();
    /**
     * Created on the first down event and reused for later strokes.
     */
    protected StrokePainter mStrokePainter;
    /**
     * True while bit 0x10 of the latest start or move resolution is set; only then does each move
     * ask resolvePenMove again.
     */
    protected boolean mTrace = false;

    private RectF mTempBounds = new RectF();
    private Path mErasePath = new Path();
    /**
     * Last accepted erase point; the erase path restarts from it after each query.
     */
    private PointF mLastPoint = new PointF();

    public StrokeShape(InkContext inkContext) {
        super(inkContext);
        this.shapeModuleId = ID;
        mColorManager = inkContext.getColorManager();
        mOptionsManager = inkContext.getOptionsManager();
        // FILL style makes the factory's outline paint as a filled shape.
        sf.getPaint().setStyle(Paint.Style.FILL);
    }

    @Override
    public void dispose() {
        ;// nothing
    }

    @Override
    public int getLevelCount() {
        return 0;
    }

    @Override
    public boolean isElementTypeSupported(GraphicsNode elementNode) {
        // node type 0 is a stroke
        return elementNode != null
                && elementNode.getNodeType() == 0;
    }

    @Override
    public Path getOutline(GraphicsNode node) {
        return null;
    }

    @Override
    public HashSet<SelectionItem> getSelectionItems(
            HashSet<GraphicsNode> elementNodeSet, int mode) {
        HashSet<SelectionItem> items = null;
        // Only the first node of the set is used; an empty set makes next() throw
        // NoSuchElementException.
        GraphicsNode node = elementNodeSet.iterator().next();
        RectF bounds = ShapeToolkit.getNodeGeometryBounds(mInkCanvas, node);
        items = mInkCanvas.getSelection().getSelectionResource()
                .getSelectionItems(mInkCanvas, node, bounds);
        return items;
    }

    /**
     * Handles a drawing action.
     * 
     * @return true - the shape consumes the event
     * 
     * <pre>
     * case Down:
     *   begin the current stroke unless the stroke start is rejected;
     *   
     * case Move:
     *   append the points and redraw the dirty region;
     *       
     * case Up:
     *   end the stroke and pass it to the listeners;
     *   
     * case PointerUp:
     *   erase the strokes crossed by the pen;
     * </pre>
     */
    @Override
    public boolean notifyDrawingAction(final MotionEvent event, int action) {
        StrokePainter painter = mStrokePainter;
        switch (action) {
        case MotionEvent.ACTION_DOWN: {
            onWritting = true;
            float x = event.getX();
            float y = event.getY();
            // Resolution 0 means the listener left the choice to onStrokeStart, 1 rejects painting
            // and bit 0x10 keeps tracing. For example, 0x12 starts painting and tracing, while the
            // default value 2 paints without tracing.
            int resolution = resolveStrokeStart(new PointF(x, y));
            // 1: the stroke is not painted
            if (resolution != 1) {
                if (painter == null) {
                    painter = new StrokePainter();
                    mStrokePainter = painter;
                }
                // init must run before addPoint: it loads color and scaled width into sf and
                // registers the painter; the true flag starts a new subpath at the down point.
                painter.init();
                painter.addPoint(x, y, event.getPressure(), event.getEventTime(), true);
            }
            // 0x10: keep tracing the pen moves
            mTrace = (resolution & 0x10) != 0;
            return true;
        }

        case MotionEvent.ACTION_MOVE: {
            if (painter != null && painter.mPainting) {
                // Without tracing the resolution stays 2, which has no 0x20 bit, so the stroke
                // stays visible.
                int resolution = 2;
                if (mTrace) {
                    resolution = resolvePenMove(event);
                    mTrace = (resolution & 0x10) != 0;
                }
                // add the historical points before the current one
                int size = event.getHistorySize();
                // Historical samples come first so the path follows the pen in time order up to
                // the current sample.
                for (int i = 0; i < size; i++) {
                    painter.addPoint(event.getHistoricalX(i), event.getHistoricalY(i),
                            event.getHistoricalPressure(i), event.getHistoricalEventTime(i), false);
                }
                painter.addPoint(event.getX(), event.getY(), event.getPressure(), event.getEventTime(), false);

                // 0x20: hide the stroke being written
                if ((resolution & 0x20) != 0) {
                    painter.setVisible(false, false);
                } else {
                    painter.setVisible(true, false);
                    // Only the region touched by the new points is invalidated, not the whole
                    // layout.
                    Rect rect = painter.getDirtyRegion();
                    mInkCanvas.getPennableLayout().invalidate(rect);
                }
            }
            return true;
        }

        case MotionEvent.ACTION_UP: {
            // Cleared before the early return so tracing and writing end even when painting was
            // never started.
            mTrace = false;
            onWritting = false;
            if (painter == null || !painter.mPainting) {
                return true;
            }
            sf.getOutlineInternal().computeBounds(mTempBounds, false);
            // filter a special case, that line point without move;
            if (mTempBounds.isEmpty() || mTempBounds.width() * mTempBounds.height() <= 1f) {
                commitStroke((StrokeImpl) null);
            } else {
                StrokeImpl stroke = new StrokeImpl(sf.getOutline());
                // The outline is in view coordinates and gets the canvas inverse matrix as its
                // transform; the stored width is the option value, not the zoom-scaled width used
                // while drawing.
                stroke.setTransform(mInkCanvas.mInvertMatrix);
                stroke.setStrokeWidth(mStrokeWidth);
                stroke.setStrokeColor(mColor);
                stroke.setStrokeData(sf.getStrokes(new Strokes()));
                commitStroke(stroke);
            }
            // reset rewinds sf and unregisters the painter only after the stroke has copied its
            // outline and data out of sf.
            return painter.reset();
        }

        case MotionEvent.ACTION_POINTER_UP:
            // A lifted secondary pointer sends the event to the eraser instead of the drawing
            // path.
            erasingStroke(event);
            return true;

        default:
            return true;
        }
    }

    @Override
    public boolean notifyHoveringAction(MotionEvent event) {
        return false;
    }

    /**
     * Builds an erase path from pen moves and erases the stroke nodes it crosses, flushing the
     * path after each query so each query tests only the segments added since the last one.
     */
    protected void erasingStroke(MotionEvent event) {
        Path erasePath = mErasePath;
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN: {
            float x = event.getX();
            float y = event.getY();
            erasePath.moveTo(x, y);
            mLastPoint.set(x, y);
            break;
        }

        case MotionEvent.ACTION_MOVE: {
            int size = event.getHistorySize();
            boolean moved = false;
            for (int i = 0; i < size; ++i) {
                if (addErasePoint(event.getHistoricalX(i),
                        event.getHistoricalY(i))) {
                    moved = true;
                }
            }
            if (addErasePoint(event.getX(), event.getY())) {
                moved = true;
            }

            if (moved) {
                // Nodes within 5 units of the path are found, then only node type 0 is kept so
                // other shapes are untouched.
                ArrayList<GraphicsNode> nodes = mInkCanvas.getSvgBrowser()
                        .getIntersectingNodes(erasePath, 5f);
                
                ArrayList<GraphicsNode> strokeNodes = new ArrayList<GraphicsNode>();
                for(GraphicsNode node : nodes){
                    if(node.getNodeType() == 0){
                        strokeNodes.add(node);
                    }
                }
                eraseNodes(strokeNodes);
                erasePath.rewind();
                // Restarting at the last point keeps the next segment joined to where this query
                // ended.
                erasePath.moveTo(mLastPoint.x, mLastPoint.y);
            }
            break;
        }

        case MotionEvent.ACTION_UP:{
                // Dropping the path on lift makes the next down start a fresh one.
                erasePath.rewind();
            
        }

        }
    }

    /**
     * Returns true only when the point moved at least MOVE_THRESHOLD on some axis. From (0,0), the
     * point (2,2.9) is ignored, while (3,0) is added because dx is not below 3.
     */
    private boolean addErasePoint(float x, float y) {
        float dx = x - mLastPoint.x;
        float dy = y - mLastPoint.y;
        if ((dx < MOVE_THRESHOLD && dx > -MOVE_THRESHOLD)
                && (dy < MOVE_THRESHOLD && dy > -MOVE_THRESHOLD)) {
            return false;
        }
        mErasePath.lineTo(x, y);
        mLastPoint.set(x, y);

        return true;
    }

    /**
     * Records the erasure as a one-action undo/redo list: redo calls updateShapeNodes with 3 and
     * undo with 1, both on the same captured node list.
     */
    private void eraseNodes(final ArrayList<GraphicsNode> nodes) {
        // Empty queries add nothing to the undo history.
        if(nodes == null || nodes.size() == 0){
            return;
        }
        
        // add the erased nodes to undoredo
        Runnable redo = new Runnable() {
            
            @Override
            public void run() {
                mInkCanvas.getInk().updateShapeNodes(nodes, 3);
            }
        };
        
        Runnable undo = new Runnable() {

            @Override
            public void run() {
                mInkCanvas.getInk().updateShapeNodes(nodes, 1);            
            }
        };
        
        HashSet<GraphicsNode> set = new HashSet<GraphicsNode>();
        set.addAll(nodes);
        
        UndoRedoAction erase = ShapeToolkit.getUndoRedoAction(
                "", redo, undo, set);
        
        UndoRedoActionList list = new UndoRedoActionList("", false);
        list.add(erase);
        mInkCanvas.getUndoRedo().addActionList(list, true);
        
    }
    
    /**
     * Holds strokes awaiting the listener's decision. While shown, it paints them through an
     * overlay registered at canvas layer 3, and each change invalidates the strokes' view-space
     * bounds.
     */
    protected class PendingStrokes implements HandwritingEventListener.PendingStrokes {
        private com.elnovex.pennable.content.ink.Strokes mStrokes = new StrokesImpl();
        private boolean mShown = false;
        private Drawable mOverlayDrawable = new Drawable() {
            @Override
            public void setAlpha(int alpha) {
            }

            @Override
            public int getOpacity() {
                return PixelFormat.TRANSLUCENT;
            }

            @Override
            public void setColorFilter(ColorFilter colorFilter) {
            }

            @Override
            public void draw(Canvas canvas) {
                final com.elnovex.pennable.content.ink.Strokes strokes = mStrokes;
                // Each stroke draws itself through StrokeImpl.viewPaint, so every added stroke
                // must be a StrokeImpl.
                for (final Stroke s : strokes.getStrokeData()) {
                    ((StrokeImpl) s).viewPaint(canvas);
                }
            }
        };

        public void addStroke(Stroke stroke) {
            mStrokes.getStrokeData().add(stroke);
            if (mShown) {
                refreshBounds();
            }
        }

        @Override
        public void remove(com.elnovex.pennable.content.ink.Strokes strokes) {
            // Invalidating before and after the removal repaints both the old area, which still
            // includes the removed strokes, and the new one.
            if (mShown) {
                refreshBounds();
            }
            mStrokes.getStrokeData().removeAll(strokes.getStrokeData());
            if (mShown) {
                refreshBounds();
            }
        }

        @Override
        public void clear() {
            // Clearing also removes the overlay. hide() runs first so it refreshes the bounds of
            // the strokes being dropped.
            hide();
            mStrokes.getStrokeData().clear();
        }

        @Override
        public com.elnovex.pennable.content.ink.Strokes getStrokes() {
            return mStrokes;
        }

        @Override
        public int size() {
            return mStrokes.getStrokeData().size();
        }

        public void show() {
            // The guard makes repeat calls add no duplicate listener.
            if (!mShown) {
                mInkCanvas.addLayerPaintListener(3,
                        mOverlayDrawable);
                mShown = true;
                refreshBounds();
            }
        }

        public void hide() {
            if (mShown) {
                mInkCanvas.removePaintListener(3,
                        mOverlayDrawable);
                mShown = false;
                // Refreshing after unregistering repaints the area the overlay covered, now
                // without it.
                refreshBounds();
            }
        }

        private void refreshBounds() {
            final InkCanvas canvas = mInkCanvas;
            final RectF bounds = mStrokes.getBoundingBox();
            // Stroke bounds are mapped through the view matrix into screen space before
            // invalidating.
            canvas.mViewMatrix.mapRect(bounds);
            canvas.invalidate(bounds);
        }
    }

    /**
     * Drawable that paints the in-progress stroke from sf while registered at layer 2; init
     * registers it and reset removes it.
     */
    private final class StrokePainter extends Drawable {
        static final float MIN_DISTANCE = 1;

        private boolean mPainting = false;
        private boolean mFirstPoint = true;
        private float mLastX;
        private float mLastY;
        private RectF mDirtyRect = new RectF();
        private Rect mDirtyRegion = new Rect();

        public void init() {
            InkCanvas canvas = mInkCanvas;
            int color = mColorManager.getCurrentColor();
            mColor = color;
            sf.getPaint().setColor(color);
            sf.setColor(color);
            mStrokeWidth = mOptionsManager.getSrokeWidth();
            // Width scales with the geometric mean of the zoom: scales of 2 and 2, or 4 and 1,
            // both double the option width.
            sf.setWidth((float) (mStrokeWidth * Math.sqrt(canvas.mScaleX
                    * canvas.mScaleY)));
            mPainting = true;
            canvas.addLayerPaintListener(2, this);
        }

        public boolean reset() {
            mPainting = false;
            sf.rewind();
            mInkCanvas.removePaintListener(2, this);
            setBounds(0, 0, 0, 0);
            return true;
        }

        public void addPoint(float x, float y, float pressure, long time,
                boolean first) {
            if (first) {
                mDirtyRect.set(x, y, x, y);
                sf.moveTo(x, y, pressure, time);
                mFirstPoint = true;
            } else {
                // Once sf holds something, points closer than MIN_DISTANCE on both axes to the
                // last kept point are dropped. For example, after keeping (10,10), the point
                // (10.7,10.2) is skipped.
                if (!mFirstPoint) {
                    float dx = x - mLastX;
                    float dy = y - mLastY;
                    if (dx < MIN_DISTANCE && dx > -MIN_DISTANCE
                            && dy < MIN_DISTANCE && dy > -MIN_DISTANCE)
                        return;
                }
                mDirtyRect.union(x, y);
                sf.lineTo(x, y, pressure, time);
                if (mFirstPoint) {
                    // While sf stays empty, points keep being appended without the distance check
                    // and the last point is not updated.
                    mFirstPoint = sf.isEmpty();
                    if (mFirstPoint)
                        return;
                }
            }
            mLastX = x;
            mLastY = y;
        }

        public Rect getDirtyRegion() {
            // sf.getDirty receives the accumulated rect before it is rounded outward to whole
            // pixels.
            sf.getDirty(mDirtyRect);
            mDirtyRect.roundOut(mDirtyRegion);
            return mDirtyRegion;
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public void setAlpha(int alpha) {
            sf.getPaint().setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            sf.getPaint().setColorFilter(colorFilter);
        }

        @Override
        public void draw(Canvas canvas) {
            // After setVisible(false) from a 0x20 move resolution, nothing is drawn while points
            // keep accumulating.
            if (isVisible())
                sf.draw(canvas);
        }
    }

    /**
     * Just a callback to process the pen move event.
     * 
     * @param event
     *            The MotionEvent object containing full information about the
     *            event.
     * @return For the flags, see {@link HandwritingEventListener}
     */
    protected int onPenMove(MotionEvent event) {
        // Used when the listener returns 0: the value 2 has neither the 0x10 nor the 0x20 bit, so
        // tracing stops and the stroke stays visible.
        return 2;
    }

    /**
     * Just a callback to process the stroke start event.
     * 
     * @param point
     *            The coordinates of the event.
     * @return For the flags, see {@link HandwritingEventListener}
     */
    protected int onStrokeStart(PointF point) {
        // The default 2 is not 1, so the stroke is painted, and it lacks bit 0x10, so moves are
        // not traced.
        return 2;
    }

    /**
     * Just a callback to process the stroke end event.
     * 
     * @param strokes
     *            A list of pending strokes, busy for processing, maybe empty.
     * @return For the flags, see {@link HandwritingEventListener}
     */
    protected int onStrokeEnd(com.elnovex.pennable.content.ink.Strokes strokes) {
        // Inserts every pending stroke as a shape element; returning 1 makes commitStroke clear
        // them.
        for (Stroke stroke : strokes.getStrokeData()) {
            insertShapeElement((StrokeImpl) stroke);
        }
        return 1;
    }

    @Override
    public void resetEdit() {
        if(this.onWritting){
            // The up branch never reads the event, so passing null finishes the open stroke.
            notifyDrawingAction(null, MotionEvent.ACTION_UP);
        }
        mPendingStrokes.clear();
    }
    
    private int resolveStrokeStart(PointF point) {
        int resolution = 0;
        HandwritingEventListener listener = mInkContext.getHandwritingEventListener();
        if (listener != null) {
            resolution = listener.onStrokeStart(mPendingStrokes, point);
        }
        // 0 means the listener left the decision, and a missing listener also gives 0, so the
        // local callback supplies it.
        if (resolution == 0) {
            resolution = onStrokeStart(point);
        }
        return resolution;
    }

    private int resolvePenMove(MotionEvent event) {
        int resolution = 0;
        HandwritingEventListener listener = mInkContext.getHandwritingEventListener();
        if (listener != null) {
            resolution = listener.onPenMove(event);
        }
        if (resolution == 0) {
            resolution = onPenMove(event);
        }
        return resolution;
    }

    private void commitStroke(StrokeImpl stroke) {
        // A null stroke adds nothing but still lets the listener act on the strokes already
        // pending.
        if (stroke != null) {
            mPendingStrokes.addStroke(stroke);
        }

        int resolution = 0;
        HandwritingEventListener listener = mInkContext.getHandwritingEventListener();
        if (listener != null) {
            resolution = listener.onStrokeEnd(mPendingStrokes);
        }
        if (resolution == 0) {
            resolution = onStrokeEnd(mPendingStrokes.getStrokes());
        }
        // 2: keep the pending strokes displayed
        if (resolution == 2) {
            mPendingStrokes.show();
        } else {
            // Any resolution other than 2, such as the default 1, hides and drops every pending
            // stroke.
            mPendingStrokes.clear();
        }
    }
}
