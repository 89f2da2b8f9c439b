/*
 * Holds four fixed shadow values that are read directly from the public fields.
 */
package com.elnovex.enote.template.layout.node.label;

/**
 * The values of a label's shadow-layer element, as Paint.setShadowLayer takes them.
 */
public class ShadowLayer {
	public final float radius;

	public final float dx;

	public final float dy;

	/**
	 * A packed color int, as the Paint method takes it.
	 */
	public final int color;

	public ShadowLayer(float radius, float dx, float dy, int color) {
		this.radius = radius;
		this.dx = dx;
		this.dy = dy;
		this.color = color;
	}
}
