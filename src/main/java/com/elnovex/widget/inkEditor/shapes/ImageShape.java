package com.elnovex.widget.inkEditor.shapes;

import android.graphics.RectF;
import android.view.MotionEvent;

import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkEditor.InkContext;
import com.elnovex.widget.inkEditor.selection.SelectionItem;

import java.util.HashSet;

/**
 * The shape module of images (node type 3): an image is not drawn with the pen, only selected,
 * moved, resized and rotated through the handles around it.
 */
public class ImageShape extends AbstractShape {
	public final static String ID = "ImageShape";

	public ImageShape(InkContext context) {
		super(context);
		shapeModuleId = ID;
	}

	@Override
	public boolean isElementTypeSupported(GraphicsNode node) {
		// node type 3 is an image
		return node != null && node.getNodeType() == 3;
	}

	@Override
	public HashSet<SelectionItem> getSelectionItems(HashSet<GraphicsNode> nodes, int mode) {
		GraphicsNode node = nodes.iterator().next();
		RectF bounds = ShapeToolkit.getNodeGeometryBounds(mInkCanvas, node);
		if (bounds == null) {
			return null;
		}
		return mInkCanvas.getSelection().getSelectionResource()
				.getSelectionItems(mInkCanvas, node, bounds);
	}

	/**
	 * The pen draws no image.
	 */
	@Override
	public boolean notifyDrawingAction(MotionEvent e, int type) {
		return false;
	}

	@Override
	public boolean notifyHoveringAction(MotionEvent e) {
		return false;
	}

	@Override
	public void dispose() {
	}
}
