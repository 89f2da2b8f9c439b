/*
 * Builds a text Layout through a platform class named by clsName when the runtime has it, and
 * through android.text.StaticLayout otherwise, then forwards a set of Layout queries to whichever
 * object was built. The class is looked up by reflection each time a wrapper is constructed, and
 * its constructor with the same nine parameters as the platform StaticLayout is invoked. If the
 * class exists but that constructor cannot be found or invoked, the error is printed and
 * IllegalArgumentException is thrown instead of falling back.
 */
package com.elnovex.util;

import android.text.Layout;
import android.text.TextPaint;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public final class StaticLayout {
	private Layout layout;
	private static final String clsName="android.text.EbenStaticLayout";

	public StaticLayout(CharSequence source, TextPaint paint, int width, Layout.Alignment align, float spacingmult,
			float spacingadd, boolean includepad) {
		// The short form lays out the whole source, from 0 to source.length().
		this(source, 0, source.length(), paint, width, align, spacingmult, spacingadd, includepad);
	}

	@SuppressWarnings("unchecked")
	public StaticLayout(CharSequence source, int bufstart, int bufend, TextPaint paint, int outerwidth, Layout.Alignment align,
			float spacingmult, float spacingadd, boolean includepad) {
		Class cls = null;
		try {
			cls = Class.forName(clsName);
		} catch (ClassNotFoundException e) {
			// Only a missing class leads to the platform StaticLayout.
			layout = new android.text.StaticLayout(source, bufstart, bufend, paint, outerwidth, align, spacingmult,
					spacingadd, includepad);
			return;
		}
		Constructor constructor = null;
		try {
			constructor = cls.getConstructor(CharSequence.class, // source
					int.class, // bufstart
					int.class, // bufend
					TextPaint.class, // paint
					int.class, // outerwidth
					Layout.Alignment.class, // align
					float.class, // mult
					float.class, // addi
					boolean.class); // includepad
			Object obj = constructor.newInstance(source, // source
					bufstart, // bufstart
					bufend, // bufend
					paint, // paint
					outerwidth, // outerwidth
					align, // align
					spacingmult, // mult
					spacingadd, // addi
					includepad); // includepad
			// A ClassCastException here is not among the caught types and propagates to the
			// caller.
			layout = (Layout) obj;
			return;
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		// Reached only after one of the reflection failures above was caught and printed.
		throw new IllegalArgumentException();
	}
	
	/**
	 * Never null once a constructor has returned, because every path either assigns layout or
	 * throws.
	 */
	public Layout getLayout(){
		return layout;
	}
	
	public int getLineForVertical(int vertical) {
		return layout.getLineForVertical(vertical);
	}

	public int getLineCount(){
		return layout.getLineCount();
	}

	public int getLineTop(int line){
		return layout.getLineTop(line);
	}
	
	public int getLineDescent(int line) {
        return layout.getLineDescent(line);
    }
	
	public int getLineStart(int line) {
        return layout.getLineStart(line);
    }
	
	public int getParagraphDirection(int line) {
		return layout.getParagraphDirection(line);
		}
	
	public boolean getLineContainsTab(int line){
		return layout.getLineContainsTab(line);
	}
	

	public final Layout.Directions getLineDirections(int line) {
        return layout.getLineDirections(line);
    }
	
	public int getTopPadding() {
        return layout.getTopPadding();
    }

    public int getBottomPadding(){
    	return layout.getBottomPadding();
    }
    
    public int getEllipsisCount(int line) {
        return layout.getEllipsisCount(line);
    }
    
    public int getEllipsisStart(int line) {
        return layout.getEllipsisStart(line);
    }
    
    public int getEllipsizedWidth() {
        return layout.getEllipsizedWidth();
    }
}
