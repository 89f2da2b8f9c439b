package com.elnovex.epen;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

class StrokesRendererImpl implements StrokesRenderer {
    /**
     * One byte marks whether strokes follow in the parcel. It must match the order used in
     * writeToParcel.
     */
    private final static byte FLAG_NO_STROKES = 0;
    private final static byte FLAG_HAS_STROKES = 1;

    public static final Parcelable.Creator<StrokesRenderer> CREATOR = new Parcelable.Creator<StrokesRenderer>() {
		// Reads fields in the order writeToParcel wrote them: width, color, pen tip, flag, then
		// strokes.
		public StrokesRenderer createFromParcel(Parcel in) {
			float width = in.readFloat();
			int color = in.readInt();
			int pentip = in.readInt();
			byte flag = in.readByte();
			if (flag == FLAG_HAS_STROKES) {
				Strokes strokes = Strokes.CREATOR.createFromParcel(in);
				// Uses the calling thread's shared factory, whose state is rewound and whose pen
				// tip and width are changed here.
				StrokesFactory factory = StrokesFactory.getInstance();
				factory.setPentip(pentip);
				factory.setWidth(width);
				StrokesRenderer renderer = factory.getRenderer(strokes);
				renderer.setColor(color);
				return renderer;
			} else {
				return null;
			}
		}

		public StrokesRenderer[] newArray(int size) {
			return new StrokesRendererImpl[size];
		}
	};

    protected final Path outline;

    protected final Strokes strokes;
    protected float width = StrokesFactory.DEFAULT_PEN_WIDTH;
    protected int pentip = StrokesFactory.DEFAULT_PEN_TIP;
    protected int color = StrokesFactory.DEFAULT_PEN_COLOR;
    /**
     * modCount of the strokes when the outline was last built. -1 forces a rebuild, since it
     * differs from any starting count.
     */
    protected int cachedVersion = 0;

    public StrokesRendererImpl(StrokesRendererImpl other) {
        // Copies the strokes and the up-to-date outline of the original, so changes through one do
        // not show in the other. The copied outline matches the copy's starting version.
        this(new Strokes(other.strokes), new Path(other.getOutline()));
        width = other.width;
        cachedVersion = strokes.modCount;
        pentip = other.pentip;
        color = other.color;
    }

    public StrokesRenderer deepClone() throws CloneNotSupportedException {
        return new StrokesRendererImpl(this);
    }

    /**
     * Draw strokes onto the canvas.
     */
    public void draw(Canvas canvas, Paint paint) {
        Path outline = getOutline();
        if (!outline.isEmpty()) {
            // The caller's paint color is put back afterwards, so the paint can be reused.
            int oldColor = paint.getColor();
            paint.setColor(color);
            canvas.drawPath(outline, paint);
            paint.setColor(oldColor);
        }
    }

    /**
     * Returns the bounds of this renderer.
     */
    public RectF getBounds(RectF dst) {
        getOutline().computeBounds(dst, false);
        return dst;
    }

    /**
     * Returns the color of this renderer.
     */
    public int getColor() {
        return color;
    }

    /**
     * Returns the data of this renderer.
     */
    public Strokes getData() {
        return strokes;
    }

    /**
     * Returns the outline of this renderer.
     */
    public Path getOutline() {
        // Empty strokes always give an empty outline, even if an old one was cached.
        if (strokes.isEmpty()) {
            if (!outline.isEmpty()) {
                outline.rewind();
            }
            return outline;
        }
        int version = strokes.modCount;
        // A rebuild happens only when the strokes' modCount moves. The shared factory is set up
        // with this renderer's width and pen tip first, because another user may have changed
        // them.
        if (version != cachedVersion) {
            cachedVersion = version;
            StrokesFactory factory = StrokesFactory.getInstance();
            factory.setWidth(width);
            factory.setPentip(pentip);
            // factory.getOutline returns a copy, and set copies it into this renderer's own path,
            // so the factory is free to reuse its state.
            outline.set(factory.getOutline(strokes));
        }
        return outline;
    }

    /**
     * Returns the pentip of this renderer.
     */
    public int getPentip() {
        return pentip;
    }

    /**
     * Returns the width of this renderer.
     */
    public float getWidth() {
        return width;
    }

    /**
     * Set the color of this renderer.
     */
    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Set the pen tip.
     */
    public void setPentip(int pentip) {
        this.pentip = pentip;
    }


    /**
     * Set the pen width.
     */
    public void setWidth(float width) {
        this.width = width;
    }

    /**
     * Implement Parcelable.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Flatten this object in to a Parcel.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(getWidth());
        dest.writeInt(getColor());
        dest.writeInt(getPentip());
        // strokes is never null after construction, so the flag is always HAS_STROKES here.
        if (strokes != null) {
            dest.writeByte(FLAG_HAS_STROKES);
            strokes.writeToParcel(dest, flags);
        } else {
            dest.writeByte(FLAG_NO_STROKES);
        }
    }

    public void setPentip(int pentip, Bitmap bitmap) {
        setPentip(pentip);
    }

    /**
     * Initializes a renderer with the specified data strokes, and whose outline
     * is specified by the specified outline
     */
    public StrokesRendererImpl(Strokes strokes, Path outline) {
        this.outline = outline != null ? outline : new Path();
        this.strokes = strokes != null ? strokes : new Strokes();
        // With no outline supplied, an empty one is made and marked stale so the first getOutline
        // builds it. A supplied outline is assumed to match the strokes' starting version.
        if (outline == null) {
            cachedVersion = -1;
        }
    }
}
