/*
 * Caches the drawables for the four corner items of a selection, keyed by integer id.
 * getSelectionItemDrawables loads a default from ResourceManager only for ids with no entry, so a
 * drawable given to setSelectionItemDrawable overrides the default and survives later loads.
 * resetSelectionItemDrawable removes one entry so the next get restores its default, and clear
 * drops the map, which is recreated lazily.
 */
package com.elnovex.widget.ui;

import android.graphics.drawable.Drawable;

import com.elnovex.widget.ui.shape.resource.ResourceManager;

import java.util.HashMap;

/**
 * 管理选择框四个角控制点的图片，并缓存图片对象。
 */
public class ItemDrawableController {
    
    private HashMap<Integer, Drawable> drawableCache;
    
    private void loadDefaultDrawables() {
        ResourceManager uom = ResourceManager.getDefault();

        if (drawableCache == null) {
            drawableCache = new HashMap<Integer, Drawable>();
        }

        loadDrawable(uom, 7, "selection_item_northwest");
        loadDrawable(uom, 5, "selection_item_southeast");
        loadDrawable(uom, 4, "selection_item_northeast");
        loadDrawable(uom, 6, "selection_item_southwest");
    }

    public void clear() {
        if (drawableCache != null) {
            drawableCache.clear();
        }
        drawableCache = null;
    }

    public HashMap<Integer, Drawable> getSelectionItemDrawables() {
        // Returns the cache map itself, so callers that change it change the cache.
        loadDefaultDrawables();
        return drawableCache;
    }
    
    public void resetSelectionItemDrawable(int id) {
        if (drawableCache != null && drawableCache.containsKey(id)) {
            drawableCache.remove(id);
        }
    }

    public void setSelectionItemDrawable(int id, Drawable drawable) {
        if (drawableCache == null) {
            drawableCache = new HashMap<Integer, Drawable>();
        }

        if (drawableCache.containsKey(id)) {
            drawableCache.remove(id);
        }

        drawableCache.put(id, drawable);
    }

    private void loadDrawable(ResourceManager uom, int id, String res) {
        // An existing entry, including a custom one, is never replaced by the default.
        if (drawableCache.containsKey(id)) {
            return;
        }
        
        Drawable d = uom.getDrawable(res);
        drawableCache.put(id, d);
    }
}
