/*
 * Holds an ordered list of layout nodes and draws a page by having each node, in the order it was
 * added, paint itself onto the given canvas.
 */
package com.elnovex.enote.template.layout;

import android.graphics.Canvas;

import com.elnovex.enote.template.PageAttributes;
import com.elnovex.enote.template.layout.node.LayoutNode;

import java.util.ArrayList;
import java.util.List;

public class PageLayout {
	private List<LayoutNode> nodes = new ArrayList<LayoutNode>();
	
	public void draw(Canvas c, PageAttributes pageAttributes) {
		for (LayoutNode node : nodes) {
			node.draw(c, pageAttributes);
		}
	}
	
	public void addNode(LayoutNode node) {
		nodes.add(node);
	}
	
}
