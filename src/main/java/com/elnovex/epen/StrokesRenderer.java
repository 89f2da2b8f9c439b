/*
 * Extends Parcelable, so a renderer can be written to a Parcel. deepClone may throw
 * CloneNotSupportedException, getBounds takes a RectF to fill, and a pen tip can be set together
 * with a Bitmap.
 */
package com.elnovex.epen;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Parcelable;

/**
 * Draws one set of strokes: its data, the outline made from it, and the pen that made it.
 */
public interface StrokesRenderer extends Parcelable {

    StrokesRenderer deepClone() throws CloneNotSupportedException;

    void draw(Canvas canvas, Paint paint);

    RectF getBounds(RectF dst);

    int getColor();

    Strokes getData();

    Path getOutline();

    int getPentip();

    float getWidth();

    void setColor(int color);

    void setPentip(int pentip);

    void setPentip(int pentip, Bitmap bitmap);

    void setWidth(float width);
}
