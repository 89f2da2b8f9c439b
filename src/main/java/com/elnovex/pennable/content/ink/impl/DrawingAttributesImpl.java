/*
 * Holds pen attributes (flags, color, width, height, pen tip) and reports changes to at most one
 * Monitor. Each setter stores the value and notifies only when the value differs from the current
 * one. setMonitor first pushes all five current values to the new monitor, so it starts in sync,
 * and then replaces any earlier monitor.
 */
package com.elnovex.pennable.content.ink.impl;

import android.graphics.Color;

import com.elnovex.pennable.content.ink.DrawingAttributes;

/**
 * 
 * 
 * @internal
 */
public class DrawingAttributesImpl implements DrawingAttributes {
	private Monitor monitor;
	private int penTip = DEFAULT_PEN_TIP;
	private float width = DEFAULT_PEN_WIDTH;
	/**
	 * Height starts from the pen width default, so a fresh instance reports width and height both
	 * 1.
	 */
	private float height = DEFAULT_PEN_WIDTH;
	private int color = DrawingAttributesImpl.DEFAULT_COLOR;
	private int flags = DrawingAttributesImpl.DEFAULT_FLAGS;

	public static interface Monitor{
		public void onWidthChanged(float width);
		public void onColorChanged(int color);
		public void onHeightChanged(float height);
		public void onFlagsChanged(int flags);
		public void onPenTipChanged(int penTip);
	}

	/**
	 * The monitor must be non-null, because all five callbacks run before it is stored. Replay
	 * order is flags, color, width, height, then pen tip.
	 */
	public void setMonitor(Monitor monitor){
		monitor.onFlagsChanged(flags);
		monitor.onColorChanged(color);
		monitor.onWidthChanged(width);
		monitor.onHeightChanged(height);
		monitor.onPenTipChanged(penTip);
		this.monitor = monitor;
	}

	public int getFlags() {
		return this.flags;
	}

	public void setFlags(int flags) {
		if (flags != this.flags) {
			this.flags = flags;
			if (monitor != null) {
				monitor.onFlagsChanged(flags);
			}
		}
	}

	public int getColor() {
		return this.color;
	}

	public void setColor(int color) {
		if(color != this.color){
			this.color = color;
			if(monitor != null){
				monitor.onColorChanged(color);
			}
		}
	}

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		// With float comparison, passing NaN always counts as a change, because NaN != NaN is
		// true.
		if(width != this.width){
			this.width = width;
			if(monitor != null){
				monitor.onWidthChanged(width);
			}
		}
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		if (height != this.height) {
			this.height = height;
			if (monitor != null) {
				monitor.onHeightChanged(height);
			}
		}
	}

	public int getPenTip() {
		return penTip;
	}

	public void setPenTip(int penTip) {
		if (penTip != this.penTip) {
			this.penTip = penTip;
			if (monitor != null) {
				monitor.onPenTipChanged(penTip);
			}
		}
	}
	public static final int DEFAULT_FLAGS = 1;
	public static final int DEFAULT_PEN_TIP = 0;
	public static final float DEFAULT_PEN_WIDTH = 1;
	public static final int DEFAULT_COLOR = Color.BLACK;
}
