package com.elnovex.epen;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Parcel;

import com.elnovex.utils.latest.Library;

/**
 * <code>StrokesFactory</code> is used to generate strokes.
 */

public class StrokesFactory {
    // common pentips
    public final static int PEN_TIP_FOUNTAIN = StrokesGenerator.PEN_TIP_FOUNTAIN;
    public final static int PEN_TIP_BALLPOINT = StrokesGenerator.PEN_TIP_BALLPOINT;
    public final static int PEN_TIP_HAND = StrokesGenerator.PEN_TIP_HAND;
    public final static int PEN_TIP_AUTO = StrokesGenerator.PEN_TIP_AUTO;
    public final static int DEFAULT_PEN_TIP = PEN_TIP_FOUNTAIN;

    /**
     * Pen width used until setWidth is called; each renderer also starts with it.
     */
    public final static float DEFAULT_PEN_WIDTH = 1f;
    public final static float DEFAULT_PRECISION = 0.25f;

    public static final int DEFAULT_PEN_COLOR = Color.BLACK;

    /**
     * Thread ids of the three most recent callers of getInstance, newest first. -1 means no thread
     * has been recorded in that slot yet.
     */
    private static long latestThreadId = -1;

    private static long previousThreadId = -1;
    private static long olderThreadId = -1;

    /**
     * Factories paired by position with the thread ids above; each is only handed to the thread
     * whose id sits in the same slot.
     */
    private static StrokesFactory latestFactory;
    private static StrokesFactory previousFactory;
    private static StrokesFactory olderFactory;

    private final StrokesGenerator generator;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int pentip = DEFAULT_PEN_TIP;
    private float width = DEFAULT_PEN_WIDTH;
    private float precision = DEFAULT_PRECISION;

    /**
     * Creates a <code>StrokesFactory</code> with default settings:
     * pentip = PEN_TIP_FOUNTAIN, width = 1.0f
     */
    public StrokesFactory() {
        // The native generator handle has a different width in each build, so the generator
        // subclass is picked once per factory.
        if (Library.is64bits()) {
            generator = new StrokesGenerator64(width, pentip, precision);
        } else {
            generator = new StrokesGenerator32(width, pentip, precision);
        }
        // The Paint starts with its own default color, so the pen color is set right after the
        // generator exists.
        setColor(DEFAULT_PEN_COLOR);
    }

    /**
     * The renderer takes this factory's current color, width and pen tip, so later changes to the
     * factory do not reach it.
     */
    private StrokesRenderer createRenderer(Strokes strokes, Path path) {
        StrokesRenderer renderer = new StrokesRendererImpl(strokes, path);
        renderer.setColor(paint.getColor());
        renderer.setWidth(width);
        renderer.setPentip(pentip);
        return renderer;
    }

    /**
     * Constructs a StrokesRenderer from parcel.
     *
     * @param parcel The parcel to create an instance from
     * @return a <code>StrokesRenderer</code>.
     */
    public static StrokesRenderer createFromParcel(Parcel parcel) {
        return StrokesRendererImpl.CREATOR.createFromParcel(parcel);
    }

    /**
     * Returns the StrokesFactory of the calling thread, rewound. Factories of
     * the three most recent threads are kept.
     *
     * @return the StrokesFactory of the calling thread
     */
    public static synchronized StrokesFactory getInstance() {
        long threadId = Thread.currentThread().getId();
        if (threadId == latestThreadId) {
            latestFactory.rewind();
            return latestFactory;
        } else if (threadId == previousThreadId) {
            previousFactory.rewind();
            return previousFactory;
        } else if (threadId == olderThreadId) {
            olderFactory.rewind();
            return olderFactory;
        }

        // A new thread pushes the others down one slot. The oldest factory is dropped, so a fourth
        // thread forces the first one to build a fresh factory next time.
        olderThreadId = previousThreadId;
        previousThreadId = latestThreadId;
        latestThreadId = threadId;
        olderFactory = previousFactory;
        previousFactory = latestFactory;
        latestFactory = new StrokesFactory();
        return latestFactory;
    }

    /**
     * Clears stylus strokes.
     *
     * @see #rewind
     */
    public void clear() {
        generator.clear();
    }

    /**
     * Draws the outline of stylus strokes onto the given canvas.
     *
     * @param dst the given canvas
     */
    public void draw(Canvas dst) {
        // This reads the outline without copying it; an empty path skips the draw call.
        Path outline = generator.getOutline();
        if (!outline.isEmpty()) {
            dst.drawPath(getOutlineInternal(), paint);
        }
    }

    /**
     * Returns the bounds of the outline for the stylus strokes.
     *
     * @param dst The rect to receive the bounds of the stylus strokes
     * @return the passed in rect
     */
    public RectF getBounds(RectF dst) {
        return generator.getBounds(dst);
    }

    /**
     * Returns the color of the stylus strokes.
     *
     * @return the color of the stylus strokes
     */
    public int getColor() {
        return paint.getColor();
    }

    /**
     * Returns the actual dirty area of the stylus strokes.
     *
     * @param dst The rect to receive the dirty area
     * @return the actual dirty area of the stylus strokes
     */
    public RectF getDirty(RectF dst) {
        return generator.getDirty(dst);
    }

    /**
     * Returns a copy of the outline of the stylus strokes.
     *
     * @return the outline of the stylus strokes
     * @see #getOutlineInternal()
     */
    public Path getOutline() {
        return new Path(generator.getOutline());
    }

    /**
     * Returns the outline of the stylus strokes, directly.
     * <p>
     * Return the internal <code>Path</code>, instead of it's copy. <b>Don't
     * modify</b> the path returned, or else <b>StrokesFactory</b> will work
     * incorrectly.
     *
     * @return the outline of the stylus strokes
     * @see Path#Path(Path)
     * @see #getOutline()
     */
    public Path getOutlineInternal() {
        return generator.getOutline();
    }

    /**
     * Returns the paint of the stylus strokes.
     *
     * @return The paint used to draw the stylus strokes into a canvas
     */
    public final Paint getPaint() {
        return paint;
    }

    /**
     * Returns the pentip of the stylus strokes.
     *
     * @return the pentip of the stylus strokes
     */
    public int getPentip() {
        return pentip;
    }

    /**
     * Returns the precision of the stylus strokes.
     *
     * @return the precision of the stylus strokes
     * @see #setPrecision
     */
    public float getPrecision() {
        return precision;
    }

    /**
     * Returns a StrokesRenderer representing the stylus strokes.
     *
     * @return the <code>StrokesRenderer</code> representing the current stylus
     * strokes.
     * @see #getRenderer(Strokes)
     */
    public StrokesRenderer getRenderer() {
        // Both the strokes and the outline are new objects, so the renderer is unaffected when
        // this factory is rewound or drawn on later.
        return createRenderer(generator.getStrokes(new Strokes()), new Path(generator.getOutline()));
    }

    /**
     * Returns the pure data of the stylus strokes.
     *
     * @param dst The <code>Strokes</code> to receive the data of the stylus
     * strokes
     * @return the <code>Strokes</code> as the metadata of the stylus strokes
     */
    public Strokes getStrokes(Strokes dst) {
        return generator.getStrokes(dst);
    }

    /**
     * Returns the width of the stylus strokes.
     *
     * @return the width of the stylus strokes
     */
    public float getWidth() {
        return width;
    }

    /**
     * Returns whether or not the stylus strokes is empty.
     *
     * @return true if the strokes is empty, or else false
     */
    public boolean isEmpty() {
        return generator.isEmpty();
    }

    /**
     * Append a line segment, and tell the factory how much pen pressure is at
     * the end of the line segment.
     *
     * @param x The x-coordinate of the end of a new line to draw
     * @param y The y-coordinate of the end of a new line to draw
     * @param pressure The pen pressure value.
     * @param timestamp The timestamp when pressure is reached
     * @see #setPentip
     * @see #setPrecision
     * @see #setWidth
     */
    public void lineTo(float x, float y, float pressure, long timestamp) {
        generator.lineTo(x, y, pressure, timestamp);
    }

    /**
     * Start a new contour at the given point (x,y), and tell the factory how
     * much pen pressure is at the beginning of the line segment.
     *
     * @param x The x-coordinate of the start of a new contour
     * @param y The y-coordinate of the start of a new contour
     * @param pressure The pen pressure value.
     * @param timestamp The timestamp when pressure is reached
     * @see #setPentip
     * @see #setPrecision
     * @see #setWidth
     */
    public void moveTo(float x, float y, float pressure, long timestamp) {
        generator.moveTo(x, y, pressure, timestamp);
    }

    /**
     * Remove all of stylus strokes, but retain the internal memory.
     *
     * @see #clear
     */
    public void rewind() {
        generator.rewind();
    }

    /**
     * Specifies the color of the stylus strokes.
     *
     * @param color The color of the stylus strokes
     */
    public void setColor(int color) {
        paint.setColor(color);
    }

    /**
     * Set the pentip.
     * <p>
     * Any pentip other than <code>PEN_TIP_FOUNTAIN</code> is set as
     * <code>PEN_TIP_BALLPOINT</code>.
     *
     * @param pentip The pentip to use for drawing the stroke.
     * @see #setWidth
     * @see #setPrecision
     */
    public void setPentip(int pentip) {
        // Only fountain and ballpoint reach the generator. PEN_TIP_HAND and PEN_TIP_AUTO are
        // stored as ballpoint, so getPentip returns PEN_TIP_BALLPOINT for them.
        if (pentip != StrokesGenerator.PEN_TIP_FOUNTAIN) {
            pentip = StrokesGenerator.PEN_TIP_BALLPOINT;
        }
        generator.setPentip(pentip);
        this.pentip = pentip;
    }

    /**
     * Set the precision for the stylus strokes drawing.
     *
     * @param precision The precision for the stylus strokes drawing
     * @see #setPentip
     * @see #setWidth
     * @see #DEFAULT_PRECISION
     */
    public void setPrecision(float precision) {
        generator.setPrecision(precision);
        this.precision = precision;
    }

    /**
     * Set the width for the stylus strokes drawing.
     *
     * @param width The width to use for drawing
     * @see #DEFAULT_PEN_WIDTH
     * @see #setPentip
     * @see #setPrecision
     */
    public void setWidth(float width) {
        generator.setWidth(width);
        this.width = width;
    }

    /**
     * Returns the outline of the given strokes.
     * <p>
     * Note: the <code>StrokesFactory</code> will be cleaned when this method
     * invoked.
     *
     * @param src the source strokes
     * @return outline of the given strokes
     */
    public Path getOutline(Strokes src) {
        return new Path(generator.getOutline(src));
    }

    /**
     * Return a StrokesRenderer representing the given strokes.
     * <p>
     * Note: the <b>StrokesFactory</b> will be cleaned when this method
     * invoked.
     *
     * @param src The strokes to receive <b>StrokesRenderer</b>
     * @return the delegate of the given strokes
     * @throws IllegalArgumentException When <code>src</code> is null
     */
    public StrokesRenderer getRenderer(Strokes src) {
        // Rejected here with IllegalArgumentException; the generator would throw
        // NullPointerException instead.
        if (src == null) {
            throw new IllegalArgumentException();
        }
        return createRenderer(src, new Path(generator.getOutline(src)));
    }

    /**
     * Returns the outline of the given data.
     *
     * @param points raw points to generate an outline
     * @return outline of the given data
     */
    public Path getOutline(float points[], float[] pressures, long[] eventTimes) {
        // Like getOutline(Strokes), this rewinds the generator first and returns a copy of its
        // path.
        return new Path(generator.getOutline(points, pressures, eventTimes));
    }

    /**
     * Set the pentip.
     *
     * @param pentip The pentip to use for drawing the stroke.
     * @param bitmap unused
     */
    public void setPentip(int pentip, Bitmap bitmap) {
        setPentip(pentip);
    }
}
