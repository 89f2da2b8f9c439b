/*
 * Ignores setInkData when it is handed the same root node object the renderer already holds; any
 * other node goes to the base implementation.
 */
package com.elnovex.eink.renderer.impl;

import com.elnovex.eink.data.RootGraphicsNode;

public class EditableInkRI extends InkRenderImpl {
	@Override
	public void setInkData(RootGraphicsNode data) {
		if (data==rootNode)return;
		super.setInkData(data);
	}

}
