/*
 * Pen settings are forwarded to a wrapped DrawingAttributesImpl, while text settings (size, line
 * height, font family, ascent and padding) are kept here and reported to an optional MonitorEx.
 * Size, line height and font family notify only when the value changes. Ascent and padding notify
 * on every call. Registering a monitor replays three current values before storing it.
 */
package com.elnovex.pennable.content.ink.impl;

import android.graphics.Color;
import android.graphics.RectF;

import com.elnovex.pennable.content.ink.DrawingAttributesEx;

/**
 * 
 * @internal
 */
public class DrawingAttributesExImpl implements DrawingAttributesEx{
	protected MonitorEx mMonitor;
	/**
	 * Every pen getter and setter below reads or writes this object, so replacing it through
	 * setDrawingAttributesImpl switches all pen values at once.
	 */
	public DrawingAttributesImpl attrs= new DrawingAttributesImpl();
    private float textSize  = DEFAULT_TEXT_SIZE;
	private float lineHeight = DEFAULT_LINE_HIEGHT;
	private String fontFamilyName = null;
	private float fontAscent = 0;
	private RectF padding = new RectF();
    public static interface MonitorEx{
    	public void onTextSizeChanged(float size);
    	public void onLineHeightChanged(float heigh);
    	public void onFontAscent(float ascent);
    	public void onFontFamilyName(String fontFamilyName);
    	public void onPaddingChanged(float left, float top, float right, float bottom);
    }
	
	public void setDrawingAttributesImpl(DrawingAttributesImpl impl){
		this.attrs = impl;
	}
	/**
	 * Sends the current text size, line height and font family (which can be null) before storing
	 * the monitor, so it starts in step with those three. Ascent and padding are not replayed. The
	 * argument must be non-null, because it is called before it is stored.
	 */
	public void setMonitorEx(MonitorEx MonitorEx){
		MonitorEx.onTextSizeChanged(textSize);
		MonitorEx.onLineHeightChanged(lineHeight);
		MonitorEx.onFontFamilyName(fontFamilyName);
		this.mMonitor = MonitorEx;
	}
	public int getFlags() {
		return attrs.getFlags();
	}
	public void setFlags(int flags) {
		attrs.setFlags(flags);
	}
	public int getColor() {
		return attrs.getColor();
	}
	public void setColor(int color) {
		attrs.setColor(color);
	}
	public float getWidth() {
		return attrs.getWidth();
	}
	public void setWidth(float width) {
		attrs.setWidth(width);
	}
	public float getHeight() {
		return attrs.getHeight();
	}
	public void setHeight(float height) {
		attrs.setHeight(height);
	}
	public int getPenTip() {
		return attrs.getPenTip();
	}
	public void setPenTip(int penTip) {
		attrs.setPenTip(penTip);
	}
	public void setTextSize(float textSize) {
		if (this.textSize != textSize) {
			this.textSize = textSize;
			if (mMonitor != null) {
				mMonitor.onTextSizeChanged(textSize);
			}
		}
	}
	public float getTextSize() {
		return textSize;
	}
	public void setLineHeight(float lineHeight) {
		if (this.lineHeight != lineHeight) {
			this.lineHeight = lineHeight;
			if (mMonitor != null) {
				mMonitor.onLineHeightChanged(lineHeight);
			}
		}
	}

	public float getLineHeight() {
		return lineHeight;
	}
	public void setFontFamilyName(String fontFamilyName) {
		// This compares references, not content, so an equal name held in a different String
		// object still counts as a change and notifies.
		if (this.fontFamilyName != fontFamilyName) {
			this.fontFamilyName = fontFamilyName;
			if (mMonitor != null) {
				mMonitor.onFontFamilyName(fontFamilyName);
			}
		}
	}
	public String getFontFamilyName() {
		return fontFamilyName;
	}
	/**
	 * There is no change check here, so setting the same four values again still calls
	 * onPaddingChanged.
	 */
	public void setPadding(float left, float top, float right, float bottom) {
		padding.set(left, top, right, bottom);
		if (mMonitor != null) {
			mMonitor.onPaddingChanged(left, top, right, bottom);
		}
	}
	public RectF getPadding() {
		// Returns the live RectF, so a caller that edits it changes the padding without any
		// notification.
		return padding;
	}
	/**
	 * Notifies on every call, even when the value is the same.
	 */
	public void setFontAscent(float fontAscent) {
		this.fontAscent = fontAscent;
		if (mMonitor != null) {
			mMonitor.onFontAscent(fontAscent);
		}
	}
	public float getFontAscent() {
		return fontAscent;
	}

	public static final float DEFAULT_TEXT_SIZE = 20.0f;
	public static final float DEFAULT_LINE_HIEGHT = 25.0f;
	public static final int DEFAULT_FLAGS = 1;
	public static final int DEFAULT_COLOR = Color.BLACK;
}
