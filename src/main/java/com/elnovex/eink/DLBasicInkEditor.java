/*
 * Keeps one ink tree and a renderer from the DL renderer family in step. The constructor chooses
 * the read-only or editable renderer, then seeds a root holding one canvas node through
 * setInkData. Callers that replace the tree use the same method, which adds a canvas node first
 * when the root reports no focus node.
 */
package com.elnovex.eink;

import com.elnovex.eink.builder.InkBuilder;
import com.elnovex.eink.data.GraphicsNodeFactory;
import com.elnovex.eink.data.RootGraphicsNode;
import com.elnovex.eink.renderer.InkRenderer;
import com.elnovex.eink.renderer.impl.DLEditableInkRI;
import com.elnovex.eink.renderer.impl.DLInkRenderImpl;
import com.elnovex.eink.renderer.impl.DLReadonlyInkRI;
import com.elnovex.eink.util.ArraysUtil;

public class DLBasicInkEditor implements InkEditor {
	private RootGraphicsNode mRoot;

	private DLInkRenderImpl mInkRender;

	private boolean mReadOnly;

	public DLBasicInkEditor() {
		this(false);
	}

	/**
	 * mInkRender is set before initInkData because setInkData calls into it at once.
	 */
	public DLBasicInkEditor(boolean readOnly) {
		mReadOnly = readOnly;
		if (readOnly) {
			mInkRender = new DLReadonlyInkRI();
		} else {
			mInkRender = new DLEditableInkRI();
		}
		initInkData();
	}

	private void initInkData() {
		// An editable root is used here whatever mReadOnly says; only newRootGraphicsNode follows
		// the flag.
		RootGraphicsNode root = GraphicsNodeFactory.newEditableRootGraphicsNode();
		GraphicsNodeFactory.addChildren(root, ArraysUtil.toList(GraphicsNodeFactory.newCanvasGraphicsNode()));
		setInkData(root);
	}

	@Override
	public void dispose() {
		if (mInkRender != null) {
			mInkRender.dispose();
			mInkRender = null;
		}
		mRoot = null;
	}

	@Override
	public void setInkData(RootGraphicsNode ink) {
		// Make sure the root always has a canvas node to draw into
		if (ink.getFocusNode() == null) {
			GraphicsNodeFactory.addChildren(ink, ArraysUtil.toList(GraphicsNodeFactory.newCanvasGraphicsNode()));
		}
		mRoot = ink;
		mInkRender.setInkData(mRoot);
	}

	@Override
	public RootGraphicsNode getInkData() {
		return mRoot;
	}

	@Override
	public InkRenderer getInkRenderer() {
		return mInkRender;
	}

	@Override
	public RootGraphicsNode newRootGraphicsNode() {
		return mReadOnly ? GraphicsNodeFactory.newReadOnlyRootGraphicsNode() : GraphicsNodeFactory
				.newEditableRootGraphicsNode();
	}

	@Override
	public InkBuilder newInkBuilder() {
		return null;
	}

}
