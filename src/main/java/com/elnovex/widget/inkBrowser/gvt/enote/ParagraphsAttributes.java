/*
 * Holds the paragraph layout settings and builds Layouts from them: width and height, line
 * spacing, base shift, input baselines, stroke width and a TextPaint. getLineHeight measures a
 * one-space line once and reuses the result until the text size, typeface or line spacing setters
 * mark it stale. createLayout writes the shift, baselines, line height and stroke width into a
 * ParagraphEditable before laying it out. It then returns either a dynamic or a static layout of
 * the configured width.
 */
package com.elnovex.widget.inkBrowser.gvt.enote;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.EbenStaticLayout;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.elnovex.pennable.enote.content.EnoteAttributes;
import com.elnovex.util.DynamicLayout;

/**
 * Paragraphs 泛指由笔画或文字组成，或者笔画和文字混合组成的多行文本段落
 * 此类保存的是段落排版类相关的属性，你可以使用 {@link ParagraphsAttributes#createLayout}来创建layout，
 * 因为layout的创建属于排版类，所以此类选择了职责封装的方式，而非数据类bean的方式，此类
 * 包含大量信息，排版算法中须要注意调用本类的方法分配Layout不要每次createLayout都跑一遍
 */
public class ParagraphsAttributes implements EnoteAttributes {
	public static final float DEFAULT_STROKE_WIDTH = 3;
	float lineSpacingAdd = 0;
	float lineSpacingMul = 1f;
	int lineBaseShift = 0;
	int layoutWidth = 0;
	int layoutHeight = 0;
	float inputTopBaseline = 0;
	float inputBottomBaseline = 0;
	float strokeWidth = DEFAULT_STROKE_WIDTH;
	TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);

	public TextPaint getTextPaint() {
		return textPaint;
	}

	/**
	 * Cached by getLineHeight. The stale flag starts true so the first call measures.
	 */
	private float cachedLineHeight = 0;
	private boolean lineHeightStale = true;
	/**
	 * One-space sample shared by all instances; getLineHeight sets its base shift before each
	 * measurement.
	 */
	private static final ParagraphEditable blankText = new ParagraphEditable(" ");
	/**
	 * 与其说是行高， 不如说是行高底部的Y值， 这个Method的结果应该用set线性动态画布高度函数
	 */
	public float getLineHeight() {
		// Remeasures only when stale: lays out the sample with the current paint, width and
		// spacing and takes the bottom of its first line.
		if (lineHeightStale) {
			blankText.setLinebaseShift(lineBaseShift);
			StaticLayout emptyLayout = new StaticLayout(blankText,
					textPaint,
					layoutWidth,
					Layout.Alignment.ALIGN_NORMAL,
					lineSpacingMul,
					lineSpacingAdd,
					true);
			cachedLineHeight = emptyLayout.getLineBottom(0);
			lineHeightStale = false;
		}
		return cachedLineHeight;
	}

	public ParagraphsAttributes() {
		// Text size stays 30 until setDefaultTextSize changes it.
		textPaint.setTextSize(30);
	}

	/**
	 * Copies the cached line height and stale flag along with the settings, so an up-to-date cache
	 * carries over without remeasuring.
	 */
	public void set(ParagraphsAttributes other) {
		lineSpacingAdd = other.lineSpacingAdd;
		lineSpacingMul = other.lineSpacingMul;
		lineBaseShift = other.lineBaseShift;
		layoutWidth = other.layoutWidth;
		layoutHeight = other.layoutHeight;
		inputTopBaseline = other.inputTopBaseline;
		inputBottomBaseline = other.inputBottomBaseline;
		textPaint.set(other.textPaint);
		cachedLineHeight = other.cachedLineHeight;
		lineHeightStale = other.lineHeightStale;
	}

	public void setLayoutSize(int w, int h) {
		layoutWidth = w;
		layoutHeight = h;
	}

	public int getLayoutWidth() {
		return layoutWidth;
	}

	public int getLayoutHeight() {
		return layoutHeight;
	}

	public void setDefaultTextSize(float size) {
		textPaint.setTextSize(size);
		lineHeightStale = true;
	}

	public float getDefaultTextSize() {
		return textPaint.getTextSize();
	}

	public void setTypeface(Typeface tf) {
		textPaint.setTypeface(tf);
		lineHeightStale = true;
	}

	public Typeface getTypeface() {
		return textPaint.getTypeface();
	}

	public void setLineSpaceing(float spaceMul, float spaceAdd) {
		lineSpacingAdd = spaceAdd;
		lineSpacingMul = spaceMul;
		lineHeightStale = true;
	}

	public float getLineSpaceingMul() {
		return lineSpacingMul;
	}

	public float getLineSpaceingAdd() {
		return lineSpacingAdd;
	}

	/**
	 * Does not mark the cached line height stale, so getLineHeight picks up the new shift only on
	 * its next remeasure.
	 */
	public void setLinebaseShift(int shift) {
		lineBaseShift = shift;
	}

	public float getLineBaseShift() {
		return lineBaseShift;
	}

	public void setInputBaseline(float top, float bottom) {
		inputTopBaseline = top;
		inputBottomBaseline = bottom;
	}

	public float getInputTopBaseline() {
		return inputTopBaseline;
	}

	public float getInputBottomBaseline() {
		return inputBottomBaseline;
	}

	public float getStrokeWidth() {
		return strokeWidth;
	}

	public void setStrokeWidth(float width) {
		strokeWidth = width;
	}

	/**
	 * A width of zero or less yields null. For a ParagraphEditable the input attributes are
	 * written into the text itself before layout, so they stay in it after the call. dynamic
	 * selects DynamicLayout and returns its inner layout; otherwise an EbenStaticLayout is built
	 * with the same paint, width and spacing.
	 */
	Layout createLayout(CharSequence text, boolean dynamic, int maxline) {
		if (layoutWidth <= 0)
			return null;
		if (text instanceof ParagraphEditable) {
			ParagraphEditable dest = (ParagraphEditable) text;
			dest.setLinebaseShift(lineBaseShift);
			dest.setInputAttribute(inputTopBaseline, inputBottomBaseline, getLineHeight(),
					strokeWidth);
		}
		if (dynamic) {
			return new DynamicLayout(text,
					textPaint,
					layoutWidth,
					Layout.Alignment.ALIGN_NORMAL,
					lineSpacingMul,
					lineSpacingAdd,
					true).getLayout();
		}
		return new EbenStaticLayout(text,
				textPaint,
				layoutWidth,
				Layout.Alignment.ALIGN_NORMAL,
				lineSpacingMul,
				lineSpacingAdd,
				true);
	}

}
