/*
 * Keeps an ordered list of finished stroke renderers, draws them, and turns each stroke finished
 * by the base StrokeBoard either into a new stored stroke or into an eraser pass that removes
 * every stroke it touches. An optional transform maps stored stroke coordinates onto the board,
 * and its inverse maps new strokes and eraser paths back into stored coordinates. Two optional
 * bitmap caches exist: the stroke cache holds all stored strokes and is redrawn whenever
 * cacheDirty is set, and the clip cache is cleared in the dirty area of the stroke in progress.
 * The caches exist only after setSizeChanged receives a positive size and cacheFlags allow them.
 * Stroke-start, move and end hooks let a listener choose erasing, reject a touch or consume a
 * finished stroke.
 */
package com.elnovex.epen.scrawl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.elnovex.epen.StrokesFactory;
import com.elnovex.epen.StrokesRenderer;
import com.elnovex.resource.Res;
import com.elnovex.util.Disposable;

import java.util.ArrayList;

/**
 * A board is used to display and manage strokes.
 */
public class ScrawlBoard extends StrokeBoard implements Scrawl {
    private static final String TAG = "ScrawlBoard";

    /**
     * Offscreen ARGB_8888 bitmap with a Canvas drawing into it; if the size makes createBitmap
     * throw IllegalArgumentException, the instance disposes itself, so callers must check isValid
     * right after construction.
     */
    static class Cache implements Disposable {
        private static final Paint clearPaint = new Paint();

        private Bitmap bitmap;
        private Canvas canvas;

        public Cache(int width, int height) {
            try {
                this.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                this.canvas = new Canvas(this.bitmap);

                // The paint is static, so every successful construction sets these values again on
                // the one paint shared by all caches.
                clearPaint.setStyle(Paint.Style.FILL);
                clearPaint.setColor(Color.TRANSPARENT);
            } catch (IllegalArgumentException e) {
                /* The size exceeds the limit. */
                dispose();
            }
        }

        /**
         * CLEAR mode sets every pixel inside the current clip to fully transparent; once disposed
         * there is no bitmap and nothing happens.
         */
        public void clear() {
            if (bitmap != null) {
                this.canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            }
        }

        /**
         * Clears one rectangle only: save and restore confine the temporary clip to this call.
         * From API 28, clipRect no longer accepts REPLACE, so the plain intersecting form is used
         * there.
         */
        public void clearClip(int left, int top, int right, int bottom) {
            if (bitmap != null) {
                this.canvas.save();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    this.canvas.clipRect(left, top, right, bottom);
                } else {
                    this.canvas.clipRect(left, top, right, bottom, Region.Op.REPLACE);
                }
                this.canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                this.canvas.restore();
            }
        }

        /**
         * The bitmap is recycled and nulled, so a second call only nulls the canvas again and
         * isValid turns false.
         */
        public void dispose() {
            this.canvas = null;
            if (bitmap != null) {
                this.bitmap.recycle();
                this.bitmap = null;
            }
        }

        /**
         * Copies the whole cache at the target origin; the cache must still be valid, since the
         * bitmap is passed without a check.
         */
        public void draw(Canvas canvas, Paint paint) {
            canvas.drawBitmap(this.bitmap, 0, 0, paint);
        }

        public final Bitmap getBitmap() {
            return this.bitmap;
        }

        public final Canvas getCanvas() {
            return this.canvas;
        }

        public final boolean isValid() {
            return this.bitmap != null;
        }

        /**
         * Later drawing into the cache, such as draw(StrokesRenderer, Paint), is mapped through
         * this matrix, so stored strokes land at board positions; a null matrix resets the canvas
         * to identity.
         */
        public void setTransform(Matrix matrix) {
            if (this.canvas != null) {
                this.canvas.setMatrix(matrix);
            }
        }

        public void clear(RectF rect) {
            if (bitmap != null) {
                this.canvas.drawRect(rect, clearPaint);
            }
        }

        /**
         * Source and destination rectangles are the same, so only that region is copied, pixel for
         * pixel, to the same place.
         */
        public void draw(Canvas canvas, Rect rect, Paint paint) {
            canvas.drawBitmap(bitmap, rect, rect, paint);
        }

        public void clear(int left, int top, int right, int bottom) {
            if (bitmap != null) {
                this.canvas.drawRect(left, top, right, bottom, clearPaint);
            }
        }

        public void clear(Rect rect) {
            if (bitmap != null) {
                this.canvas.drawRect(rect, clearPaint);
            }
        }

        /**
         * Rasterises one renderer into the cache under the matrix last set by setTransform.
         */
        public void draw(StrokesRenderer renderer, Paint paint) {
            renderer.draw(this.canvas, paint);
        }
    }

    /**
     * Passed to toArray so an empty list returns this shared array and any other list gets a new
     * array of the right length.
     */
    private final static StrokesRenderer[] EMPTY_RENDERERS = new StrokesRenderer[0];

    /**
     * Default precision.
     */
    public static final float DEFAULT_PRECISION = 0.25f;

    /**
     * Default stroke width.
     */
    public static final float DEFAULT_STROKE_WIDTH = 3.0f;

    public static final int DEFAULT_STROKE_COLOR = Color.BLACK;

    public static final int DEFAULT_PEN_TIP = 0;

    /**
     * Default eraser width.
     */
    public static final float DEFAULT_ERASER_WIDTH = 10.0f;

    /**
     * Loads the bundled brush image through Res from the epen resource path.
     */
    public static Bitmap getDefaultHandPen(Context context) {
        return Res.getBitmap("/com/elnovex/epen/res", "brush.png");
    }

    /**
     * Stored strokes in drawing order: later entries are painted on top, and the eraser searches
     * from the end.
     */
    private final ArrayList<StrokesRenderer> strokes = new ArrayList<StrokesRenderer>();

    /**
     * Fixed at construction; when false, isEraseGesture never reports an erase, whatever the
     * listener or tool reports.
     */
    private final boolean eraserEnabled;
    /**
     * Decided for each stroke in onActionDown and read by onTracing and onResult to choose between
     * erasing and adding.
     */
    private boolean erasing;

    /**
     * Board size in pixels, set by setSizeChanged and zeroed by releaseCaches; it also bounds the
     * eraser region and the clip-cache dirty rectangle.
     */
    private int boardWidth = 0;
    private int boardHeight = 0;
    /**
     * Any of bits 0x1 and 0x2 (mask 3) enables the stroke cache; bit 0x2 also allows the clip
     * cache when no stroke cache exists.
     */
    private int cacheFlags;
    private Cache clipCache;

    /**
     * True when the stroke cache bitmap no longer matches the stroke list or the transform; draw
     * rebuilds the cache before using it.
     */
    private boolean cacheDirty = false;
    private boolean editable = true;
    /**
     * Passed to ScrawlUtils.setContentMode; bit 0x1000 makes the first addStrokes on an empty
     * board apply the matrix to the stroke data instead of keeping it as the transform.
     */
    private int contentMode = 0;
    /**
     * Source rectangle of the last segment added through addStrokes(StrokesRenderer[], RectF);
     * when it is non-null, the next stroke or segment first bakes the current transform into the
     * data.
     */
    private RectF canvasRectF;
    private boolean dataChanged = false;
    private HandwritingEventListener handwritingListener;
    /**
     * Maps stored stroke coordinates to board coordinates; null means identity. inverseTransform
     * is recomputed by setTransform only for a non-null matrix.
     */
    private Matrix transform;
    private final Matrix inverseTransform = new Matrix();

    /** The selected pentip. */
    private int mPentip = DEFAULT_PEN_TIP;

    /** The width of strokes. */
    private float strokeWidth = DEFAULT_STROKE_WIDTH;

    /** The width of the eraser. */
    private float eraserWidth = DEFAULT_ERASER_WIDTH;

    /**
     * Anti-aliased paint passed to every renderer and used to blit both caches.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Cache strokeCache;

    /**
     * No cache exists yet; setSizeChanged must be called with a positive size before anything is
     * cached.
     */
    public ScrawlBoard(boolean eraserEnabled, int cacheFlags) {
        setColor(DEFAULT_STROKE_COLOR);
        this.cacheFlags = cacheFlags;
        this.eraserEnabled = eraserEnabled;
    }

    /**
     * Accepts stylus and eraser events, and finger events for pentips 2 and 3.
     * 
     * @see com.elnovex.epen.scrawl.StrokeBoard#acceptEvent(MotionEvent)
     */
    @Override
    protected boolean acceptEvent(MotionEvent event) {
        if (!this.editable) {
            return false;
        }
        // Only the tool type of the first pointer decides the whole event.
        int type = event.getToolType(0);
        if (type == MotionEvent.TOOL_TYPE_STYLUS || type == MotionEvent.TOOL_TYPE_ERASER) {
            return true;
        } else if (type == MotionEvent.TOOL_TYPE_FINGER) {
            int pentipid = this.mPentip;
            if (pentipid == 2 || pentipid == 3) {
                return true;
            }
        }
        return false;
    }

    /**
     * @see Scrawl#addStrokes(StrokesRenderer[])
     */
    public void addStrokes(StrokesRenderer[] renderers) {
        addStrokes(renderers, (RectF) null);
    }

    /**
     * Stores a finished stroke whose data is in board coordinates. If a transform exists and came
     * from a segment (canvasRectF set), the transform is baked into all stored strokes so that
     * stored coordinates equal board coordinates, and the whole view is redrawn. Otherwise the new
     * stroke is mapped back through the inverse so it shares the stored coordinates, and drawing
     * it into the stroke cache through the cache matrix puts it at its board position again.
     */
    private void addRenderer(View view, StrokesRenderer renderer) {
        Log.i("ScrawlBoard", "addStrokes: 1111111111"+ renderer);
        if (renderer != null) {
            boolean needDraw = true;

            if (this.transform != null) {
                if (this.canvasRectF != null) {
                    // bakeTransform clears the transform, which sets cacheDirty, so the next draw
                    // rebuilds the cache with the new stroke included.
                    bakeTransform();
                    this.canvasRectF = null;
                    view.invalidate();
                    /*
                     * The whole view is redrawn.
                     */
                    needDraw = false;
                } else {
                    renderer.getData().transform(this.inverseTransform);
                }
            }

            setDataChanged(true);
            strokes.add(renderer);

            if (needDraw) {
                if (strokeCache != null) {
                    strokeCache.draw(renderer, paint);
                }
                invalidate(view, renderer.getBounds(new RectF()));
            }
        }
    }

    /**
     * Multiplies each stored stroke's data by the transform so that stored coordinates become
     * board coordinates, then drops the transform; strokes look the same before and after.
     */
    protected void bakeTransform() {
        if (this.transform != null) {
            for (StrokesRenderer renderer : this.strokes) {
                renderer.getData().transform(this.transform);
            }
            setTransform(null);
            setDataChanged(true);
        }
    }

    /**
     * With no listener the result is 0: pentip mode 0, no tracing bit and not consumed.
     */
    protected int dispatchPenMove(MotionEvent event) {
        return this.handwritingListener == null ? 0 : this.handwritingListener.onPenMove(event);
    }

    protected int dispatchStrokeEnd(StrokesRenderer renderer) {
        return this.handwritingListener == null ? 0 : this.handwritingListener.onStrokeEnd(renderer);
    }

    protected int dispatchStrokeStart(MotionEvent event) {
        return this.handwritingListener == null ? 0 : this.handwritingListener.onStrokeStart(event);
    }

    private void drawStrokes(Canvas canvas) {
        for (StrokesRenderer renderer : this.strokes) {
            renderer.draw(canvas, this.paint);
        }
    }

    @Override
    public float getEraserWidth() {
        return this.eraserWidth;
    }

    @Override
    public final HandwritingEventListener getHandwritingEventListener() {
        return this.handwritingListener;
    }

    /**
     * @see Scrawl#getAllStrokes()
     */
    @Override
    public StrokesRenderer[] getAllStrokes() {
        return this.strokes.toArray(EMPTY_RENDERERS);
    }

    @Override
    public final float getStrokeWidth() {
        return this.strokeWidth;
    }

    /**
     * Listener mode 3 forces erasing; mode 0 erases only when the first pointer is an eraser tool;
     * any other mode never erases. For example, result 0x13 gives mode 3 and erases, while 0x10
     * with a stylus draws.
     */
    private boolean isEraseGesture(int mode, MotionEvent event) {
        if (this.eraserEnabled && getPentipMode(mode) == 3) {
            return true;
        }

        /*
         * Erase with the eraser tool.
         */
        if (this.eraserEnabled && getPentipMode(mode) == 0) {
            return event.getToolType(0) == MotionEvent.TOOL_TYPE_ERASER;
        }

        return false;
    }

    @Override
    protected boolean onActionMove(View view, MotionEvent event) {
        // A listener may stop tracing on any move by returning a value without bit 0x10; the base
        // move handling still runs afterwards.
        if (isTracing() && this.handwritingListener != null) {
            final int result = dispatchPenMove(event);
            /* Bit 0x10 keeps tracing. */
            if ((result & 0x10) == 0) {
                setTracing(false);
            }
        }
        return super.onActionMove(view, event);
    }

    @Override
    protected boolean onActionDown(View view, MotionEvent event) {
        // The listener's low nibble picks the behaviour of the whole stroke, and bit 0x10 asks for
        // onTracing calls during the move.
        int result = dispatchStrokeStart(event);

        /* Mode 1 rejects the touch. */
        if (getPentipMode(result) == 1) {
            return false;
        }

        // Tracing is forced on so onTracing can erase while the pen moves; the stroke is hidden
        // and drawn with pentip 0 at the eraser width, so only its outline is used.
        if (isEraseGesture(result, event)) {
            setTracing(true);
            setHide(true);
            this.erasing = true;
            super.setWidth(this.eraserWidth);
            super.setPentip(0);
        } else {
            setHide(false);
            this.erasing = false;
            // The clip cache must exist before the base class starts drawing the new stroke.
            ensureClipCache();
            super.setPentip(this.mPentip);
            super.setWidth(this.strokeWidth);
            setTracing((result & 0x10) != 0);
        }

        return super.onActionDown(view, event);
    }

    /**
     * Low four bits of a listener result; for example, 0x13 gives 3.
     */
    private static int getPentipMode(int result) {
        return (result & 0xf);
    }

    /**
     * Removes the strokes that intersect the eraser path.
     */
    public void onErase(View view, Path path) {
        /*
         * 1. Probe the erasing path. 2. Punch the paths.
         */
        if (this.strokes.size() <= 0) {
            return;
        }

        // The eraser path is in board coordinates; the inverse maps it into stored coordinates so
        // it can be compared with stroke outlines.
        if (this.transform != null) {
            /*
             * Adjust the coordinate system of the eraser path.
             */
            Path inverse = new Path();
            path.transform(this.inverseTransform, inverse);
            path = inverse;
        }

        RectF eraserBounds = new RectF();
        path.computeBounds(eraserBounds, false);

        Region pathRegion = new Region();

        // Truncating to int could drop the right and bottom edge, so one pixel is added: bounds
        // 10.2 to 20.7 give the region 10 to 21.
        pathRegion.set((int) eraserBounds.left,
                (int) eraserBounds.top,
                (int) eraserBounds.right + 1,
                (int) eraserBounds.bottom + 1);
        // The region becomes the eraser path's area, clipped to its bounding rectangle.
        pathRegion.setPath(path, pathRegion);
        // Only a starting value; setPath replaces it for each stroke tested.
        Region strokeRegion = new Region(0, 0, this.boardWidth, this.boardHeight);

        RectF bounds = new RectF();
        boolean removed = false;
        /*
         * Search from the last stroke to the first.
         */
        for (int i = this.strokes.size() - 1; i >= 0; i--) {
            StrokesRenderer renderer = this.strokes.get(i);
            renderer.getBounds(bounds);
            /*
             * Check the overlapping rectangular area.
             */
            if (pathRegion.quickReject((int) bounds.left,
                    (int) bounds.top,
                    (int) bounds.right,
                    (int) bounds.bottom)) {
                continue;
            }

            // The outline is clipped to the eraser region; op returns true when the intersection
            // is not empty.
            strokeRegion.setPath(renderer.getOutline(), pathRegion);
            if (strokeRegion.op(pathRegion, Region.Op.INTERSECT)) {
                this.strokes.remove(i);
                removed = true;
            }
        }

        if (removed) {
            // Removed strokes cannot be undrawn from the bitmap, so the whole cache is rebuilt on
            // the next draw.
            this.cacheDirty = true;
            setDataChanged(true);
            view.invalidate();
        }
    }

    @Override
    protected void onInvalidate(int left, int top, int right, int bottom) {
        if (this.clipCache != null) {
            this.clipCache.clearClip(left, top, right, bottom);
            /*
             * Keep the dirty area inside the board.
             */
            if (mDirtyAll.left < 0) {
                mDirtyAll.left = 0;
            }
            if (mDirtyAll.top < 0) {
                mDirtyAll.top = 0;
            }
            if (mDirtyAll.right > this.boardWidth) {
                mDirtyAll.right = this.boardWidth;
            }
            if (mDirtyAll.bottom > this.boardHeight) {
                mDirtyAll.bottom = this.boardHeight;
            }
        }
    }

    @Override
    protected void onResult(View view, StrokesFactory factory) {

        StrokesRenderer renderer = null;

        if (this.handwritingListener != null) {
            renderer = factory.getRenderer();
            int result = dispatchStrokeEnd(renderer);

            /* Bit 1 marks the event as consumed. */
            if ((result & 1) != 0) {
                return;
            }
        }

        if (this.erasing) {
            // A final erase pass with the complete eraser outline catches anything the tracing
            // passes missed.
            onErase(view, factory.getOutlineInternal());
        } else {
            addRenderer(view, renderer == null ? factory.getRenderer() : renderer);
            if (this.clipCache != null) {
                // The stroke now lives in the stroke list and cache, so the temporary layer is
                // emptied.
                this.clipCache.clear();
            }
        }
    }

    @Override
    protected void onTracing(View view, MotionEvent event, StrokesFactory factory) {
        if (this.handwritingListener != null) {
            final int result = dispatchPenMove(event);
            if ((result & 0x10) == 0) {
                setTracing(false);
                return;
            }

            if ((result & 1) != 0) {
                setTracing(false);
                stopDrawing();
                return;
            }
        }

        if (this.erasing) {
            onErase(view, factory.getOutlineInternal());
        }
    }

    @Override
    public void setEraserWidth(float width) {
        this.eraserWidth = width;
    }

    @Override
    public final void setHandwritingEventListener(HandwritingEventListener listener) {
        this.handwritingListener = listener;
    }

    @Override
    public final void setPentip(int pentip) {
        super.setPentip(pentip);
        this.mPentip = pentip;
    }

    @Override
    public final void setPentip(int pentip, Bitmap handpenSource) {
        super.setPentip(pentip, handpenSource);
        this.mPentip = pentip;
    }

    @Override
    public final void setStrokeWidth(float width) {
        this.strokeWidth = width;
    }

    /**
     * The result is always 0.
     */
    @Override
    public final int stopCurrentStroke() {
        if (isDrawing()) {
            stopDrawing();
        }
        return 0;
    }

    /**
     * Clears the whole board.
     */
    @Override
    public void clear() {
        // Any stroke in progress is ended before the list is emptied; cacheDirty makes the next
        // draw wipe the cached bitmap.
        stopCurrentStroke();
        this.strokes.clear();

        // Mark the stroke cache as dirty.
        cacheDirty = true;
        super.clear();
    }

    /**
     * Get the bounding rectangle of all data.
     * 
     * @param outRect This function will fill this rectangle with the bounds
     *            data
     * @return the <code>outRect</code> parameter
     */
    public RectF computeBounds(RectF outRect, boolean clipToCanvas) {
        // The rectangle is reset to empty, and RectF.union replaces an empty rectangle with the
        // first non-empty bounds, so a board with no strokes yields an empty rectangle.
        if (outRect == null) {
            outRect = new RectF();
        } else {
            outRect.setEmpty();
        }

        RectF tmp = new RectF();
        for (StrokesRenderer renderer : this.strokes) {
            outRect.union(renderer.getBounds(tmp));
        }

        // Only a segment rectangle recorded by addStrokes limits the result.
        if (clipToCanvas && this.canvasRectF != null) {
            outRect.intersect(this.canvasRectF);
        }

        return outRect;
    }

    @Override
    public void dispose() {
        clear();
        releaseCaches();
    }

    @Override
    public void draw(Canvas canvas) {
        if (this.strokeCache != null) {
            if (this.cacheDirty) {
                /*
                 * Before drawing the scrawl, sync the drawing records and draw
                 * the final result with a bitmap instead of drawing all records
                 * each time can improve performance.
                 */
                refreshCache();
            }
            this.strokeCache.draw(canvas, this.paint);
            super.draw(canvas);
            if (this.clipCache != null) {
                this.clipCache.draw(canvas, mDirtyAll, this.paint);
            }
        } else {
            if (this.transform != null) {
                canvas.save();
                canvas.concat(transform);
            }
            drawStrokes(canvas);
            if (this.transform != null) {
                canvas.restore();
            }
            super.draw(canvas);
        }
    }

    /**
     * With a stroke cache, the area is cropped from the cached bitmap, so the bound must lie
     * inside the board. Otherwise the strokes are drawn into a new bitmap shifted by the bound's
     * corner: bound (10, 20, 110, 70) gives a 100 by 50 bitmap with translate(-10, -20).
     */
    public Bitmap exportBitmap(Rect bound) {
        if (this.strokeCache != null) {
            return Bitmap.createBitmap(this.strokeCache.getBitmap(),
                    bound.left,
                    bound.top,
                    bound.width(),
                    bound.height());
        }

        Bitmap result = Bitmap.createBitmap(bound.width(), bound.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.translate(-bound.left, -bound.top);
        drawStrokes(canvas);

        return result;
    }

    public final int getBoardHeight() {
        return this.boardHeight;
    }

    public final int getBoardWidth() {
        return this.boardWidth;
    }

    /**
     * Union of all stroke bounds, rounded outward to whole pixels.
     */
    public Rect getBounds(Rect outBounds) {
        RectF rf = new RectF();
        RectF rfTmp = new RectF();
        for (StrokesRenderer renderer : this.strokes) {
            rfTmp.union(renderer.getBounds(rf));
        }

        rfTmp.roundOut(outBounds);
        return outBounds;
    }

    public final RectF getCanvasRectF() {
        return this.canvasRectF;
    }

    public final int getContentMode() {
        return this.contentMode;
    }

    public final int getCurrentPentip() {
        return this.mPentip;
    }

    public final boolean isDataChanged() {
        return this.dataChanged;
    }

    public final boolean isEditable() {
        return this.editable;
    }

    /**
     * Creates the clip cache only while editable, only when a stroke cache exists or flag 0x2 is
     * set, and only for a positive board size; if allocation fails, every cache is released and
     * the board size drops to 0.
     */
    private void ensureClipCache() {
        if (!this.editable) {
            return;
        }
        if ((this.strokeCache == null) && ((this.cacheFlags & 2) == 0)) {
            return;
        }

        if (this.clipCache == null && this.boardHeight > 0 && this.boardWidth > 0) {
            this.clipCache = new Cache(this.boardWidth, this.boardHeight);
            if (!this.clipCache.isValid()) {
                releaseCaches();
            }
        }
    }

    /**
     * Wipes the bitmap and redraws every stored stroke through the cache matrix, so the bitmap
     * matches the list and transform again.
     */
    private void refreshCache() {
        if (this.cacheDirty && this.strokeCache != null) {
            this.strokeCache.clear();
            drawStrokes(this.strokeCache.getCanvas());
            this.cacheDirty = false;
        }
    }

    /**
     * Zeroing the size makes the next setSizeChanged see a change and allocate fresh caches.
     */
    private void releaseCaches() {
        if (this.clipCache != null) {
            this.clipCache.dispose();
            this.clipCache = null;
        }

        if (this.strokeCache != null) {
            this.strokeCache.dispose();
            this.strokeCache = null;
        }

        this.boardWidth = 0;
        this.boardHeight = 0;
    }

    @Override
    public void setContentMode(int contentMode) {
        if (this.contentMode != contentMode) {
            if (this.strokes.size() > 0) {
                RectF deviceRect = this.canvasRectF;
                /*
                 * Explicitly specified coordinate system.
                 */
                if (deviceRect == null) {
                    deviceRect = new RectF(0, 0, boardWidth, boardHeight);
                }

                /*
                 * Transform the stroke data.
                 */
                Matrix matrix = ScrawlUtils
                        .setContentMode(getAllStrokes(), deviceRect, boardWidth, boardHeight, null, contentMode);
                setTransform(matrix);
            }

            this.contentMode = contentMode;
            this.cacheDirty = true;
        }
    }

    public final void setDataChanged(boolean dataChanged) {
        this.dataChanged = dataChanged;
    }

    /**
     * The clip cache only serves editing, so it is freed here; ensureClipCache recreates it on the
     * next stroke after editing is enabled again.
     */
    public final void setEditable(boolean editable) {
        this.editable = editable;
        /* in edit mode only */
        if (!editable && this.clipCache != null) {
            this.clipCache.dispose();
            this.clipCache = null;
        }
    }

    /**
     * The size is saved first because releaseCaches zeroes it; setSizeChanged then rebuilds the
     * caches under the new flags.
     */
    public void setCacheFlags(int flags) {
        if (flags != this.cacheFlags) {
            int width = this.boardWidth;
            int height = this.boardHeight;
            releaseCaches();
            this.cacheFlags = flags;
            setSizeChanged(width, height);
            this.cacheDirty = true;
        }
    }

    /**
     * A non-positive size frees all caches. With flags 1 and 800 by 600, a stroke cache is
     * allocated; a repeated call with the same size keeps it. If allocation fails, the caches are
     * released, yet the size is still stored at the end.
     */
    public void setSizeChanged(int boardWidth, int boardHeight) {
        if (boardWidth <= 0 || boardHeight <= 0) {
            releaseCaches();
            return;
        }

        if ((this.cacheFlags & 3) != 0) {
            if (this.boardWidth != boardWidth
                    || this.boardHeight != boardHeight
                    || this.strokeCache == null) {
                // A new stroke cache starts empty. It is filled on the next draw because
                // cacheDirty is set here.
                this.strokeCache = new Cache(boardWidth, boardHeight);
                if (this.strokeCache.isValid()) {
                    this.cacheDirty = true;
                    this.boardHeight = boardHeight;
                    this.boardWidth = boardWidth;
                    if (this.transform != null) {
                        this.strokeCache.setTransform(this.transform);
                    }
                } else {
                    releaseCaches();
                }
            }
        }

        this.boardHeight = boardHeight;
        this.boardWidth = boardWidth;
    }

    /**
     * Matrices are compared by reference, so changing the same Matrix object in place and passing
     * it again is not noticed.
     */
    public final void setTransform(Matrix matrix) {
        if (this.transform != matrix) {
            this.transform = matrix;
            if (this.transform != null) {
                /*
                 * Saves for later. (Erase at the runtime)
                 */
                this.transform.invert(this.inverseTransform);
            }
            this.cacheDirty = true;
            if (this.strokeCache != null) {
                this.strokeCache.setTransform(this.transform);
            }
        }
    }

    public final Matrix getTransform() {
        return this.transform;
    }

    public final int size() {
        return strokes.size();
    }

    @Override
    public void addStrokes(StrokesRenderer[] renderers, RectF canvasRectF) {
        boolean empty = isEmpty();
        Matrix transform = ScrawlUtils.setContentMode(renderers,
                canvasRectF,
                boardWidth,
                boardHeight,
                null,
                contentMode);

        addStrokes(renderers, transform);

        /*
         * If segmented, it is necessary to determine whether to set the
         * canvasRectF parameters. When the canvasRectF parameters are empty,
         * they will not participate in the change of transform when erased.
         * Therefore, if this paragraph content is edited, an error will occur
         * in the subsequent content.
         */
        /*
         * If the first written paragraph, is empty.
         */
        if (this.transform != null || empty) {
            this.canvasRectF = canvasRectF;
        }
    }

    public final boolean isEmpty() {
        return this.strokes.isEmpty();
    }

    /**
     * On an empty board the matrix either becomes the transform or, with mode bit 0x1000, is
     * applied straight to the data. Otherwise new data is brought into stored coordinates: a
     * segment transform is baked first, or the inverse is appended to the matrix. Example:
     * transform scale 2 and contentMatrix translate(10, 0) give data translated by 10 then scaled
     * by 0.5, which the transform draws as the plain translate. postConcat changes the caller's
     * matrix.
     */
    public void addStrokes(StrokesRenderer[] renderers, Matrix contentMatrix) {
        if (isEmpty()) {
            if ((this.contentMode & 0x1000) != 0 && contentMatrix != null) {
                /*
                 * Staggered mode, no transform any more.
                 */
                ScrawlUtils.applyTransform(renderers, contentMatrix);
            } else {
                /*
                 * Set new transform for all strokes.
                 */
                setTransform(contentMatrix);
            }
        } else {
            if (this.transform != null) {
                /*
                 * Restore to the origin coordinates coordinate.
                 */
                if (this.canvasRectF != null) {
                    bakeTransform();
                } else {
                    if (contentMatrix != null) {
                        contentMatrix.postConcat(this.inverseTransform);
                    } else {
                        contentMatrix = this.inverseTransform;
                    }
                }
            }

            /*
             * Transform the new records.
             */
            if (contentMatrix != null) {
                ScrawlUtils.applyTransform(renderers, contentMatrix);
            }
        }

        this.canvasRectF = null;
        for (StrokesRenderer stroke : renderers) {
            this.strokes.add(stroke);
        }

        this.cacheDirty = true;
        // The flag is true only when at least one stroke was added; an empty array resets an
        // earlier true.
        setDataChanged(renderers.length > 0);
    }
}
