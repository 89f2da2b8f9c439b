/*
 * Keeps one shared text-box background and hands out a fresh Drawable built from its constant
 * state each time, or null until one is set.
 */
package com.elnovex.pennable.content.ink;

import android.graphics.drawable.Drawable;

/**
 * Provide drawable resources for TextEditer.
 * @internal 
 */
public abstract class UIResource {

	private static Drawable textBoxBackground;

	public static void setTextBoxBackgrouond(Drawable background){
		textBoxBackground = background;
	}
	
	public static Drawable newTextBoxBackgrouond(){
		return textBoxBackground != null ? textBoxBackground.getConstantState().newDrawable() : null;
	}

}
