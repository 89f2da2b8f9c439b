/*
 * Stroke leaf node that keeps point data in a Strokes object, together with an outline path and an
 * ISF byte array. Its setters only assign the fields and fire no events. getPoints reads through
 * to the strokes, and clone copies only the strokes.
 */
package com.elnovex.eink.data.impl;

import android.graphics.Path;

import com.elnovex.eink.data.StrokesNode;
import com.elnovex.epen.Strokes;

/**
 * 表示一个笔画节点。
 * <br/>
 * 包含以下关键信息：
 * <ol>
 * <li>这个笔画对象的压缩数据ISF,相关方法{@link #setIsf(byte[])}...</li>
 * <li>这个笔画对象的轮廓,相关方法{@link #setOutline(Path)}...</li>
 * <li>这个笔画对象的笔画数据,相关方法 {@link #setStrokeData(Strokes)}...</li>
 * </ol>
 * */
public class StrokesNodeImpl extends GraphicsNodeImpl implements StrokesNode {
	
	/**
	 * Protected, so subclasses can read and replace the stroke data directly, without going
	 * through setStrokeData.
	 */
	protected Strokes strokes;
	private Path outline;
	private byte[] isf;

	public StrokesNodeImpl () {
		super();
	}

	/** {@inheritDoc} */
	@Override
	public byte[] getIsf() {
		return isf;
	}

	/** {@inheritDoc} */
	@Override
	public Path getOutline() {
		return outline;
	}

	/** {@inheritDoc} */
	@Override
	public float[] getPoints() {
		// With no strokes set, this returns null instead of an empty array.
		return strokes != null ? strokes.getPoints() : null;
	}

	/** {@inheritDoc} */
	@Override
	public Strokes getStrokeData() {
		return strokes;
	}

	/** {@inheritDoc} */
	@Override
	public void setIsf(byte[] isf) {
		this.isf = isf;
	}

	/** {@inheritDoc} */
	@Override
	public void setOutline(Path path) {
		this.outline = path;
	}

	/** {@inheritDoc} */
	@Override
	public void setStrokeData(Strokes strokes) {
		// Assigning the same instance again returns early, leaving the field as it was.
		if (strokes == this.strokes) return;
		this.strokes = strokes;
	}

	/** {@inheritDoc} */
	@Override
	public StrokesNodeImpl clone() {
		StrokesNodeImpl clone = (StrokesNodeImpl) super.clone();
		// The strokes are copied through the Strokes copy constructor. The outline and isf
		// references stay shared with the original through the shallow copy.
		clone.setStrokeData(new Strokes(this.strokes));
		return clone;
	}
}
