/*
 * Splits a label's text into a top-to-bottom column of character cells, one per char. Each cell
 * takes an equal share of the region's height and is then shrunk by the inset fraction.
 */
package com.elnovex.enote.template.layout.node.label;

import android.graphics.Rect;

public class LabelCol extends LabelNode {

	@Override
	public CharCell[] toCells() {
		char[] chars = text.toCharArray();
		// Empty text still yields one blank cell covering the whole region, without inset.
		if (chars.length == 0) {
			return new CharCell[] { new CharCell(this, ' ', region) };			
		}

		CharCell[] cells = new CharCell[chars.length];
		float stepIndentRatio = region.height() * 1.0f / cells.length;
		for (int i = 0; i < cells.length; i++) {
			Rect charRegion = new Rect(region.left, (int) (region.top + i * stepIndentRatio), region.right, (int) (region.top + i * stepIndentRatio + stepIndentRatio));
			charRegion.inset((int) (charRegion.width() * inset), (int) (charRegion.height() * inset));
			cells[i] = new CharCell(this, chars[i], charRegion);
		}
		return cells;
	}
}
