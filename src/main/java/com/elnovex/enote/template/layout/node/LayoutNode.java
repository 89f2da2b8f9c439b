/*
 * Base for page layout elements, each painting itself on a canvas.
 */
package com.elnovex.enote.template.layout.node;

import android.graphics.Canvas;

import com.elnovex.enote.template.PageAttributes;

public abstract class LayoutNode {
	public abstract void draw(Canvas c, PageAttributes pageAttributes);
}
