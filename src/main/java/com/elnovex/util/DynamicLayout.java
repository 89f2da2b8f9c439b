/*
 * Wraps an android.text.Layout chosen once in the constructor and forwards line, padding,
 * direction and ellipsis queries to it. On Lollipop and later the platform DynamicLayout is used.
 * On older versions a class is loaded by name through reflection and built with the same seven
 * arguments, and the platform class is used only if that class is absent. Other reflection
 * failures are printed and rethrown as IllegalArgumentException.
 */
package com.elnovex.util;

import android.os.Build;
import android.text.Layout;
import android.text.TextPaint;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class DynamicLayout {

    private Layout layout;

    public DynamicLayout(CharSequence base, TextPaint paint, int width, Layout.Alignment align, float spacingmult,
            float spacingadd, boolean includepad) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            layout = new android.text.DynamicLayout(base, paint, width, align, spacingmult, spacingadd, includepad);
        } else {
            String className = "android.text.EbenDynamicLayout";
            Class<?> c = null;

            try {
                c = Class.forName(className);
                // The lookup needs a public constructor with exactly these parameter types in this
                // order, or NoSuchMethodException follows.
                Constructor<?> cons = c.getConstructor(CharSequence.class, TextPaint.class, int.class, Layout.Alignment.class,
                        float.class, float.class, boolean.class);
                layout = (Layout) cons.newInstance(base, paint, width, align, spacingmult, spacingadd, includepad);
            } catch (ClassNotFoundException e) {
                // A missing class is the only failure that falls back instead of throwing.
                layout = new android.text.DynamicLayout(base, paint, width, align, spacingmult, spacingadd, includepad);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                // The new exception carries neither message nor cause; only the printed stack
                // trace shows what went wrong.
                throw new IllegalArgumentException();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                throw new IllegalArgumentException();
            } catch (InstantiationException e) {
                e.printStackTrace();
                throw new IllegalArgumentException();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new IllegalArgumentException();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                // Here the constructor itself threw; its exception is reachable only through the
                // printed trace.
                throw new IllegalArgumentException();
            }
        }
    } 

    public Layout getLayout() {
        return layout;
    }

    /**
     * The field is set on every path that finishes the constructor, so these delegating getters do
     * not see null.
     */
    public int getLineCount() {

        return layout.getLineCount();
    }

    public int getLineTop(int line) {

        return layout.getLineTop(line);
    }

    public int getLineDescent(int line) {

        return layout.getLineDescent(line);
    }

    public int getLineStart(int line) {

        return layout.getLineStart(line);
    }

    public boolean getLineContainsTab(int line) {
        return layout.getLineContainsTab(line);
    }

    public int getParagraphDirection(int line) {

        return layout.getParagraphDirection(line);
    }

    public final Layout.Directions getLineDirections(int line) {

        return layout.getLineDirections(line);
    }

    public int getTopPadding() {
        return layout.getTopPadding();
    }

    public int getBottomPadding() {
        return layout.getBottomPadding();
    }

    public int getEllipsizedWidth() {

        return layout.getEllipsizedWidth();
    }

    public int getEllipsisStart(int line) {

        return layout.getEllipsisStart(line);
    }

    public int getEllipsisCount(int line) {

        return layout.getEllipsisCount(line);
    }

}
