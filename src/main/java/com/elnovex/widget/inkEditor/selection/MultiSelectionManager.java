/*
 * Treats several selected nodes as one block. The union of their document bounds, mapped to the
 * screen, places the handles. A drag on a handle becomes one matrix in document coordinates,
 * derived from the nodes' current union bounds. validateAction hands that same matrix to each
 * node's shape module and collects the resulting undo actions into one list.
 */
package com.elnovex.widget.inkEditor.selection;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkEditor.canvas.InkCanvas;
import com.elnovex.widget.inkEditor.shapes.AbstractShape;
import com.elnovex.widget.inkEditor.shapes.ShapeToolkit;
import com.elnovex.widget.inkEditor.undoRedo.UndoRedoAction;
import com.elnovex.widget.inkEditor.undoRedo.UndoRedoActionList;

import java.util.HashSet;

/**
 * Handles a selection of several nodes as one: one set of handles around all of them, and the
 * move (handle 4 or the bound 9), resize (5) and rotate (6) of every node together, each node
 * through the shape module that supports it, undone as one step.
 */
public class MultiSelectionManager {
	private static final String LABEL = "";

	private final Selection selection;
	private final InkCanvas canvas;

	public MultiSelectionManager(Selection selection) {
		this.selection = selection;
		this.canvas = selection.svgCanvas;
	}

	/**
	 * The handles around the nodes, whose screen bounds are united; null when none has bounds.
	 */
	public HashSet<SelectionItem> getSelectionItems(HashSet<GraphicsNode> nodes) {
		RectF rect = getScreenBounds(nodes);
		if (rect == null) {
			return null;
		}
		return selection.getSelectionResource().getSelectionItems(canvas, nodes, rect);
	}

	/**
	 * The union of the nodes' document bounds, or null.
	 */
	public RectF getBounds(HashSet<GraphicsNode> nodes) {
		RectF bounds = null;
		for (GraphicsNode node : nodes) {
			RectF b = ShapeToolkit.getNodeGeometryBounds(node);
			if (b == null) {
				continue;
			}
			if (bounds == null) {
				bounds = new RectF(b);
			} else {
				bounds.union(b);
			}
		}
		return bounds;
	}

	private RectF getScreenBounds(HashSet<GraphicsNode> nodes) {
		RectF bounds = getBounds(nodes);
		if (bounds != null) {
			// getBounds returns a new rect, so mapping it in place into screen coordinates changes
			// no node's bounds.
			canvas.mViewMatrix.mapRect(bounds);
		}
		return bounds;
	}

	/**
	 * The transform the handle's drag from start to end (document coordinates) gives, in the
	 * document; null for a handle that does not transform.
	 */
	public Matrix getActionMatrix(HashSet<GraphicsNode> nodes, SelectionItem item, PointF start, PointF end) {
		Matrix matrix = null;
		switch (item.mPosition) {
		case 4:
		case 9:
			matrix = new Matrix();
			// For example, a drag from (10, 10) to (30, 5) is a shift of 20, -5.
			matrix.setTranslate(end.x - start.x, end.y - start.y);
			break;
		case 5: {
			// the far (top-left) corner stays; the near corner follows the pen
			RectF bounds = getBounds(nodes);
			// Empty or flat bounds cannot be scaled, so no matrix is returned.
			if (bounds == null || bounds.width() <= 0 || bounds.height() <= 0) {
				break;
			}
			float width = bounds.width() + (end.x - start.x);
			float height = bounds.height() + (end.y - start.y);
			// A drag that would shrink the block below one unit either way is refused. From 100 x
			// 50, a drag of (-99.5, 0) leaves 0.5 wide and gives null.
			if (width < 1 || height < 1) {
				break;
			}
			matrix = new Matrix();
			// For example, bounds (0, 0, 100, 50) dragged by (20, 10) give 120 x 60, a scale of
			// 1.2 both ways about (0, 0).
			matrix.setScale(width / bounds.width(), height / bounds.height(), bounds.left, bounds.top);
			break;
		}
		case 6: {
			RectF bounds = getBounds(nodes);
			if (bounds == null) {
				break;
			}
			PointF center = new PointF(bounds.centerX(), bounds.centerY());
			// The angle turned is the one between center-to-start and center-to-end. Center (0,
			// 0), start (10, 0) and end (0, 10) give 0 and pi/2, a 90 degree rotation about the
			// center.
			double a0 = Math.atan2(start.y - center.y, start.x - center.x);
			double a1 = Math.atan2(end.y - center.y, end.x - center.x);
			matrix = new Matrix();
			matrix.setRotate((float) Math.toDegrees(a1 - a0), center.x, center.y);
			break;
		}
		default:
			break;
		}
		return matrix;
	}

	/**
	 * Applies the drag to every node, as one undo step; false when it transforms nothing.
	 */
	public boolean validateAction(HashSet<GraphicsNode> nodes, SelectionItem item, PointF start, PointF end) {
		Matrix matrix = getActionMatrix(nodes, item, start, end);
		// No matrix, or an identity one such as a drag back to the start, changes nothing, so no
		// undo step is made.
		if (matrix == null || matrix.isIdentity()) {
			return false;
		}
		UndoRedoActionList actionList = new UndoRedoActionList(LABEL, false);
		for (GraphicsNode node : nodes) {
			AbstractShape module = ShapeToolkit.getShapeModule(canvas.getInkContext(), node);
			// Nodes with no shape module, or whose module returns no action, are left out, while
			// the others are still transformed.
			if (module == null) {
				continue;
			}
			UndoRedoAction action = module.applyTransform(node, matrix, LABEL);
			if (action != null) {
				actionList.add(action);
			}
		}
		if (actionList.isEmpty()) {
			// With nothing to undo, nothing is added to the undo history and the caller gets
			// false.
			return false;
		}
		canvas.getUndoRedo().addActionList(actionList, true);
		return true;
	}
}
