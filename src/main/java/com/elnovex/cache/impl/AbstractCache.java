/*
 * Base Cache whose drawing hooks are empty, so subclasses override only what they need, while
 * maxSize, callback and transform are stored here for them to read.
 */
package com.elnovex.cache.impl;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import com.elnovex.cache.Cache;
import com.elnovex.cache.Transform;

public abstract class AbstractCache implements Cache {
    protected Transform transform;
    protected Callback callback;
    protected int maxSize;

    @Override
    public void invalidate(RectF rectF) {
    }

    @Override
    public void setCanvasSize(int width, int height) {
    }

    @Override
    public void setViewport(Rect viewport) {
    }

    @Override
    public void draw(Canvas canvas) {
    }

    @Override
    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    @Override
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void setTransform(Transform transform) {
        // A null transform is ignored and the earlier one, if any, is kept.
        if (transform != null) {
            this.transform = transform;
        }
    }
}
