/*
 * A View that hands drawing, touch input, pen settings and stroke storage to a ScrawlBoard, and
 * adds measurement from content bounds, a lazily computed content transform, density scaling and
 * state saving. Adding strokes, changing the content mode and each measure pass with content set
 * transformPending. The next onDraw then asks ScrawlUtils.measure for a matrix built from the
 * measured size, padding and content bounds, and gives it to the board. Stroke and eraser widths
 * are stored on the board in pixels and exposed divided by display density. SavedState parcels the
 * pen settings and all strokes so they can be re-added on restore.
 */
package com.elnovex.epen.scrawl;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.elnovex.eink.builder.dom.SimpleStrokesBuilder;
import com.elnovex.epen.Libraries;
import com.elnovex.epen.StrokesFactory;
import com.elnovex.epen.StrokesRenderer;

import java.io.IOException;

/**
 * A canvas to handwrite.
 */
public class ScrawlView extends View implements Scrawl {

    private static final String TAG = "ScrawlView";

    /**
     * Display density read once in init; setters multiply by it and getters divide by it, so
     * callers work in density-independent units.
     */
    private float density;

    private ScrawlBoard board;

    /**
     * Starts true so the first draw computes the content transform.
     */
    private boolean transformPending = true;

    /**
     * Parcel layout is color, stroke width, content mode, stroke count, then each stroke; the
     * reading constructor and writeToParcel must keep this exact order.
     */
    static class SavedState extends BaseSavedState {
        int color;
        float strokeWidth;
        StrokesRenderer[] strokes;
        Matrix transform;
        int contentMode;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);

            color = in.readInt();
            strokeWidth = in.readFloat();
            contentMode = in.readInt();

            // The count comes first so the array can be sized before each stroke is read back
            // through the factory.
            int n = in.readInt();
            strokes = new StrokesRenderer[n];
            for (int i = 0; i < n; i++) {
                strokes[i] = StrokesFactory.createFromParcel(in);
            }
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);

            out.writeInt(color);
            out.writeFloat(strokeWidth);
            out.writeInt(contentMode);

            // strokes must be non-null here; it is filled from getAllStrokes in
            // onSaveInstanceState.
            out.writeInt(strokes.length);
            for (StrokesRenderer s : strokes) {
                s.writeToParcel(out, flags);
            }
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    public ScrawlView(Context context) {
        super(context);
        init();
    }

    public ScrawlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScrawlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Installs the libraries before the board exists and reads density from the default display.
     * It then sets pen tip 3 with a default hand pen, black ink and width 2, which setStrokeWidth
     * stores as 2 × density pixels.
     */
    private void init() {
        Context context = getContext();

        Libraries.install(context);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        final DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        density = metrics.density;

        board = new ScrawlBoard(true, 3);
        // default
        board.setPentip(3, ScrawlBoard.getDefaultHandPen(context));
        setColor(Color.BLACK);
        setStrokeWidth(2);
    }

    /**
     * The flag is cleared before measuring so a later change re-arms it. Uses the measured size
     * rather than the laid-out size. When measure returns null, the board's previous transform is
     * left as it was.
     */
    private void updateTransform() {
        if (transformPending) {
            transformPending = false;

            Matrix transform;
            int cm = board.getContentMode();

            RectF cb = board.computeBounds(null, true);

            transform = ScrawlUtils.measure(getMeasuredWidth(),
                                            getMeasuredHeight(),
                                            new Rect(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom()),
                                            cb,
                                            cm);

            if (transform != null) {
                board.setTransform(transform);

                // Bit 0x1000 bakes the transform into the strokes themselves, as in
                // ScrawlUtils.setContentMode.
                if ((cm & 0x1000) != 0) {
                    board.bakeTransform();
                }
            }
        }
    }

    /**
     * Each addStrokes overload only marks the transform as pending and does not invalidate, so the
     * strokes appear on the next draw the caller or layout triggers.
     */
    public void addStrokes(StrokesRenderer[] strokes) {
        board.addStrokes(strokes);
        transformPending = true;
    }

    public void addStrokes(StrokesRenderer[] strokes, RectF bounds) {
        board.addStrokes(strokes, bounds);
        transformPending = true;
    }

    public void addStrokes(StrokesRenderer[] strokes, Matrix transform) {
        board.addStrokes(strokes, transform);
        transformPending = true;
    }

    /**
     * Redraws at once but leaves any pending-transform state untouched.
     */
    public void clear() {
        board.clear();
        invalidate();
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        super.dispatchRestoreInstanceState(container);
    }

    public void dispose() {
        board.dispose();
    }

    /**
     * Trimming exports only the board's content bounds; otherwise the full view area from 0,0 is
     * exported.
     */
    public Bitmap export(boolean trim) {
        Rect bounds = null;

        if (trim) {
            bounds = board.getBounds(new Rect());
        } else {
            bounds = new Rect(0, 0, getWidth(), getHeight());

        }
        return board.exportBitmap(bounds);
    }

    public StrokesRenderer[] getAllStrokes() {
        return board.getAllStrokes();
    }

    public RectF getCanvasRectF() {
        if(null != board) {
            return board.getCanvasRectF();
        }
        return null;
    }

    public int getColor() {
        return board.getColor();
    }

    public final int getContentMode() {
        return board.getContentMode();
    }

    public float getEraserWidth() {
        // Converts the board's pixel width back into density-independent units.
        return board.getEraserWidth() / density;
    }

    public HandwritingEventListener getHandwritingEventListener() {
        return board.getHandwritingEventListener();
    }

    public int getPentip() {
        return board.getPentip();
    }

    public float getStrokeWidth() {
        return board.getStrokeWidth() / density;
    }

    public final boolean isDataChanged() {
        return board.isDataChanged();
    }

    public final boolean isEmpty() {
        return board.isEmpty();
    }

    public final boolean isReadOnly() {
        return !board.isEditable();
    }

    /**
     * Clears the board first so the file replaces the current content, then resets the changed
     * flag so loaded strokes do not count as an edit.
     */
    public void load(String file) throws IOException {
        SimpleStrokesBuilder builder = new SimpleStrokesBuilder();
        RectF bounds = new RectF();
        board.clear();

        addStrokes(builder.load(file, bounds), bounds);
        board.setDataChanged(false);

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The transform is computed here, lazily, because it depends on the measured size, which
        // is known only after onMeasure.
        if (transformPending) {
            updateTransform();
        }
        board.draw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);

        RectF cb = board.computeBounds(null, true);

        int cm = board.getContentMode();

        // When both dimensions are exact or there is no content, default View measuring applies.
        // With no content, it returns without re-arming the transform.
        if (widthMode == View.MeasureSpec.EXACTLY && heightMode == View.MeasureSpec.EXACTLY ||
            cb.isEmpty()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            if (cb.isEmpty()) {
                return;
            }
        } else {
            int padW = getPaddingLeft() + getPaddingRight();
            int padH = getPaddingTop() + getPaddingBottom();

            int w = (int) ScrawlUtils.measureWidth(widthMeasureSpec, padW, cb, cm);
            int h = (int) ScrawlUtils.measureHeight(heightMeasureSpec, padH, cb, cm);
            // Exact width with free height: if the content plus padding is wider than the given
            // width, the height shrinks by the same ratio. Example: exact width 300, content width
            // 600 and height 400 give height 200.
            if (widthMode == View.MeasureSpec.EXACTLY && heightMode != View.MeasureSpec.EXACTLY) {
                float nw = w;
                float pw = ScrawlUtils.getWidth(0, padW, cb, cm);
                if (pw > nw) {
                    h = (int) (h * (nw / pw));
                }
            } else if (heightMode == View.MeasureSpec.EXACTLY && widthMode != View.MeasureSpec.EXACTLY) {
                // Mirror case: exact height with free width scales the width by the height ratio.
                float nh = h;
                float ph = ScrawlUtils.getHeight(0, padH, cb, cm);
                if (ph > nh) {
                    w = (int) (w * (nh / ph));
                }
            } else if (widthMode != View.MeasureSpec.EXACTLY && heightMode != View.MeasureSpec.EXACTLY && (cm & 8) == 0) {
                float nw = w;
                float pw = ScrawlUtils.getWidth(0, padW, cb, cm);
                float sx = 1.0f;
                if (pw > nw) {
                    sx = nw / pw;
                }

                float nh = h;
                float ph = ScrawlUtils.getHeight(0, padH, cb, cm);
                float sy = 1.0f;
                if (ph > nh) {
                    sy = nh / ph;
                }

                if (sx != 1 || sy != 1) {
                    float s = Math.min(sx, sy);
                    w = (int) (nw * s);
                    h = (int) (nh * s);
                }
            }

            setMeasuredDimension(w, h);
        }

        // Any measure pass with content re-arms the transform, since the measured size feeds into
        // measure.
        transformPending = true;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        SavedState ss = (SavedState) state;

        super.onRestoreInstanceState(ss.getSuperState());

        // Restores pen settings and the content mode before re-adding the strokes; the saved width
        // is in density-independent units, so setStrokeWidth converts it back to the same pixels.
        setColor(ss.color);
        setStrokeWidth(ss.strokeWidth);
        setContentMode(ss.contentMode);
        addStrokes(ss.strokes);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);

        ss.color = getColor();
        // Stored after dividing by density, which keeps the round trip through
        // onRestoreInstanceState exact.
        ss.strokeWidth = getStrokeWidth();
        ss.strokes = getAllStrokes();
        ss.contentMode = getContentMode();

        return ss;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Skips resizing the board while a monkey test drives the UI.
        if(ActivityManager.isUserAMonkey()) {
            return;
        }
        board.setSizeChanged(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The board decides whether the event is consumed.
        return board.onTouch(this, ev);
    }

    public void save(String file) throws IOException {
        SimpleStrokesBuilder builder = new SimpleStrokesBuilder();
        // The saved bounds are the whole view rectangle, not the content bounds.
        RectF bounds = new RectF(0, 0, getWidth(), getHeight());
        StrokesRenderer[] strokes = getAllStrokes();

        builder.save(file, bounds, strokes);
    }

    public void setCacheFlags(int flags) {
        board.setCacheFlags(flags);
        invalidate();
    }

    public void setColor(int color) {
        board.setColor(color);
    }

    public void setContentMode(int cm) {
        // Re-arms the transform and invalidates so the next draw re-measures content under the new
        // mode.
        board.setContentMode(cm);
        transformPending = true;
        invalidate();
    }

    public final void setDataChanged(boolean dataChanged) {
        board.setDataChanged(dataChanged);
    }

    public void setEraserWidth(float eraserWidth) {
        board.setEraserWidth(eraserWidth * density);
    }

    public void setHandwritingEventListener(HandwritingEventListener listener) {
        board.setHandwritingEventListener(listener);
    }

    public void setPentip(int pentip) {
        board.setPentip(pentip);
    }

    public void setPentip(int pentip, Bitmap pen) {
        board.setPentip(pentip, pen);
    }

    public final void setReadonly(boolean readonly) {
        board.setEditable(!readonly);
    }

    public void setStrokeWidth(float strokeWidth) {
        // Takes density-independent units and stores pixels on the board.
        board.setStrokeWidth(strokeWidth * density);
    }

    public final int size() {
        return board.size();
    }

    @Override
    public int stopCurrentStroke() {
        return board.stopCurrentStroke();
    }
}
