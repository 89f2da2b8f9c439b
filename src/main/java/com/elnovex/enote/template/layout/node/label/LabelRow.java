/*
 * Lays a label's text out left to right as equal-width character cells, each shrunk by the inset
 * fraction.
 */
package com.elnovex.enote.template.layout.node.label;

import android.graphics.Rect;

public class LabelRow extends LabelNode {

	@Override
	public CharCell[] toCells() {
		char[] chars = text.toCharArray();
		if (chars.length == 0) {
			return new CharCell[] { new CharCell(this, ' ', region) };			
		}
		CharCell[] cells = new CharCell[chars.length];
		float stepIndentRatio = region.width() * 1.0f / cells.length;
		for (int i = 0; i < cells.length; i++) {
			// Edges are truncated to ints, so the cells tile without gaps. For example, width 100
			// from 0 with 3 chars gives 0–33, 33–66 and 66–100.
			Rect charRegion = new Rect((int) (region.left + i * stepIndentRatio), region.top, (int) (region.left + i * stepIndentRatio + stepIndentRatio), region.bottom);
			charRegion.inset((int) (charRegion.width() * inset), (int) (charRegion.height() * inset));
			cells[i] = new CharCell(this, chars[i], charRegion);
		}
		return cells;
	}

}
