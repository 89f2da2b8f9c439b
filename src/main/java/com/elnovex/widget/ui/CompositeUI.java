/*
 * Bundles several UI objects and forwards each callback to them in list order. Hover, key and
 * touch events stop at the first UI that returns true; lifecycle, layout and attribute callbacks
 * reach every UI. When a ShapeUI or SpanTextUI consumes a touch, editing in the other of those two
 * types is ended. List order is the priority, set by addUI, statckUI and removeUI.
 */
package com.elnovex.widget.ui;

import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.elnovex.widget.InkView;
import com.elnovex.widget.UI;

import java.util.ArrayList;
import java.util.List;

/**
 * 组合UI
 * <p>
 * 这个类将多个{@link UI}合并为一个UI，用来处理 {@link UI}之间会因为相交而产生的冲突
 * 将触发输入交给和触摸点Z轴线相交的所有{@link UI}，事件首先交给第一个UI，如果返回true的话则不会交给剩余的UI，
 * 这里不包含{@link UI#onAttributeValueChanged},{@link UI#onLoad(InkView)}, {@link UI#onUnload()},
 * {@link UI#onViewSizeChanged(int, int)},{@link UI#onViewPortChanged(android.graphics.Rect, android.graphics.Rect)}
 * </p>
 */
public class CompositeUI extends UI.AbstractUI {
    /**
     * Order is dispatch priority: earlier entries see input first.
     */
    List<UI> uis = new ArrayList<UI>();

    public void addUI(UI ui) {
        uis.add(ui);
    }

    @Override
    public void dispose() {
        for (UI ui : uis)
            ui.dispose();
        uis.clear();
    }

    @Override
    public void endEdit() {
        for (UI ui : uis)
            ui.endEdit();
    }

    /**
     * Returns the first UI that is an instance of cls, or null.
     */
    public <T> T getUI(Class<T> cls) {
        for (UI ui : uis) {
            if (cls.isInstance(ui))
                return (T) ui;
        }
        return null;
    }

    @Override
    public void onAttributeValueChanged(String attr, Object oldValue,
                                        Object newValue) {
        for (UI ui : uis)
            ui.onAttributeValueChanged(attr, oldValue, newValue);
    }

    @Override
    public boolean onHover(View view, MotionEvent event) {
        for (UI ui : uis)
            if (ui.onHover(view, event))
                return true;
        return false;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        for (UI ui : uis)
            if (ui.onKey(view, keyCode, event))
                return true;
        return false;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right,
                         int bottom) {
        for (UI ui : uis)
            ui.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void onLoad(InkView inkView) {
        // The composite is loaded before its children; onUnload reverses that, unloading children
        // first.
        super.onLoad(inkView);
        for (UI ui : uis)
            ui.onLoad(inkView);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (UI ui : uis)
            ui.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        for (UI ui : uis) {
            if (ui.onTouch(view, event)) {
                if (ui instanceof ShapeUI || ui instanceof SpanTextUI) {
                    endConflictingEdits(ui);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps shape editing and span-text editing from running at once: the winning type calls
     * endEdit on every UI of the other type.
     */
    private void endConflictingEdits(UI activeUI) {
        if (activeUI instanceof ShapeUI) {
            for (UI ui : uis) {
                if (activeUI != ui && ui instanceof SpanTextUI) {
                    ui.endEdit();
                }
            }
        } else if (activeUI instanceof SpanTextUI) {
            for (UI ui : uis) {
                if (activeUI != ui && ui instanceof ShapeUI) {
                    ui.endEdit();
                }
            }
        }
    }

    @Override
    public void onUnload() {
        for (UI ui : uis)
            ui.onUnload();
        super.onUnload();
    }

    @Override
    public void onViewPortChanged(Rect oldRect, Rect newRect) {
        for (UI ui : uis)
            ui.onViewPortChanged(oldRect, newRect);
    }

    @Override
    public void onViewSizeChanged(int width, int height) {
        for (UI ui : uis)
            ui.onViewSizeChanged(width, height);
    }

    public void removeUI(Class<?> cls) {
        // Only the first match is removed; the break also ends iteration right after the removal,
        // before the iterator is advanced on the modified list.
        for (UI ui : uis) {
            if (cls.isInstance(ui)) {
                uis.remove(ui); // 类型唯一
                break;
            }
        }
    }

    /**
     * Inserts ui just ahead of the first instance of clazz, giving it higher priority; with no
     * match the index reaches uis.size() and ui is appended.
     */
    public void statckUI(Class<?> clazz, UI ui) {
        int index = 0;
        for (; index < uis.size(); index++) {
            if (clazz.isInstance(uis.get(index)))
                break;
        }

        uis.add(index, ui);
    }
}
