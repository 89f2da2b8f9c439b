/*
 * Decides whether a touch gesture was a click by growing a bounding box over every traced point
 * and comparing its size with a tolerance given in dp. stratTrace must start each gesture before
 * trace and isClick are used.
 */
package com.elnovex.freeinputeditor.utils;

import android.content.res.Resources;
import android.graphics.RectF;
import android.util.TypedValue;

/**
 * Usage:<br>
 * Clicker clicker = new Clicker();<br>
 * clicker.stratTrace(downX, downY);<br>
 * clicker.trace(moveX, moveY);<br>
 * ......<br>
 * if (clicker.isClick()) {<br>
 * .....<br>
 * }
 *
 */
public class Clicker {

	private static final float DEFAULT_TOLERANCE = 10;

	private final RectF traceBounds = new RectF();

	private float tolerance = DEFAULT_TOLERANCE;

	private float density;

	public Clicker() {
		// Pixels per dp, taken from the system display metrics; isClick multiplies the tolerance
		// by it to get pixels.
		density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, Resources.getSystem().getDisplayMetrics());
	}

	public void stratTrace(float startX, float startY) {
		traceBounds.left = startX;
		traceBounds.right = startX;
		traceBounds.top = startY;
		traceBounds.bottom = startY;
	}

	public void trace(float x, float y) {
		traceBounds.left = Math.min(x, traceBounds.left);
		traceBounds.right = Math.max(x, traceBounds.right);
		traceBounds.top = Math.min(y, traceBounds.top);
		traceBounds.bottom = Math.max(y, traceBounds.bottom);
	}

	public boolean isClick() {
		// Both sides must fit. With tolerance 10 and density 2 the limit is 20 px, so a trace from
		// (100,100) to (115,118) spans 15 by 18 px and counts as a click.
		if (traceBounds.width() <= tolerance * density && traceBounds.height() <= tolerance * density) {
			return true;
		}else {
			return false;
		}
	}

	public void setTolearte(float tolerance) {
		this.tolerance  = tolerance;
	}

	public float getX() {
		// Centre of the traced box, not the down point.
		return traceBounds.left + traceBounds.width() / 2;
	}
	public float getY() {
		return traceBounds.top + traceBounds.height() / 2;
	}

	public void setDensity(float density) {
		this.density = density;
	}
}
