/*
 * Adds an interior fill flag and fill color to a shape node for its subclasses.
 */
package com.elnovex.enote.template.layout.node.shape;

/**
 * A closed shape whose interior may be painted with fillColor before its outline.
 */
public abstract class RefillableShape extends ShapeNode {
	/**
	 * Set only through the constructor; this class offers no setter for it.
	 */
	protected boolean fill;

	/**
	 * Stays 0 until setFillColor is called.
	 */
	protected int fillColor;

	protected RefillableShape(boolean fill) {
		this.fill = fill;
	}

	public int getFillColor() {
		return fillColor;
	}

	public void setFillColor(int fillColor) {
		this.fillColor = fillColor;
	}
}
