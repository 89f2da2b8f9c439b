/*
 * Declares an offscreen cache that the document is drawn into through its Callback and that is
 * then painted onto a screen canvas. invalidate marks an area to be redrawn.
 */
package com.elnovex.cache;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import com.elnovex.util.Disposable;

/**
 * An offscreen copy of the rendered document, redrawn through its callback where it is dirty.
 */
public interface Cache extends Disposable {

    void clear();

    void draw(Canvas canvas);

    void invalidate(RectF rectF);

    void setCallback(Callback callback);

    void setCanvasSize(int width, int height);

    void setMaxSize(int maxSize);

    void setTransform(Transform transform);

    void setViewport(Rect viewport);

    /**
     * Draws the document into the cache and hears of the areas it has to refresh.
     */
    interface Callback {
        void onDraw(Canvas canvas);

        void onInvalidate(RectF dirty);
    }
}
