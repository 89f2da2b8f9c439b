/*
 * Turns drags on the handles of a selection into a live preview and then into an undoable edit.
 * setElements must run first: it stores the nodes, picks the painter and reads the view matrix. On
 * the first showAction of a drag, the real nodes are hidden and the painter is added to the
 * canvas. Each call then maps the screen points into the document and hands the subclass's matrix
 * to the painter. validateAction removes the painter, shows the nodes again and turns the same
 * drag into an UndoRedo.Action. mNodes is shared state that visibility changes and applied edits
 * replace with the node objects the renderer or editable returns.
 */
package com.elnovex.widget.ui.shape;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.elnovex.eink.R;
import com.elnovex.eink.data.Editable;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.NodeSequence;
import com.elnovex.eink.data.draft.TextBlockNode;
import com.elnovex.eink.data.impl.ArrayNodeSequence;
import com.elnovex.eink.renderer.GraphicsNodeRenderer;
import com.elnovex.eink.renderer.InkRenderer;
import com.elnovex.eink.style.LayoutRectF;
import com.elnovex.eink.style.Transform;
import com.elnovex.eink.util.Helper;
import com.elnovex.eink.util.undoredo.UndoRedo;
import com.elnovex.widget.DLInkView;
import com.elnovex.widget.ui.DLShapeUI;
import com.elnovex.widget.ui.ItemDrawableController;
import com.elnovex.widget.ui.painter.ActionPainter;
import com.elnovex.widget.ui.painter.DefaultActionPainter;
import com.elnovex.widget.ui.painter.ShapeActionPainter;
import com.elnovex.widget.ui.painter.SnapshotActionPainter;

import java.util.HashMap;
import java.util.HashSet;

/**
 * The selected nodes of a {@link DLShapeUI} and what dragging their handles does: 4 (right-top)
 * and 9 (the bound) move, 5 (right-bottom) resizes, 6 (left-bottom) rotates, 7 (left-top)
 * deletes. While a handle is dragged the nodes are hidden and an action painter shows them where
 * the drop would put them; the drop becomes an undo step.
 */
public abstract class DLAbstractShape {
	/**
	 * From this many nodes on, a selection is shown as a bitmap while it moves.
	 */
	protected int mShowBitNum = 20;

	protected final DLShapeUI mUI;
	/**
	 * Null until setElements, and applyAttributes may set it back to null; getSelectedBound and
	 * the builders iterate it unchecked, so a selection must be set before they run.
	 */
	protected GraphicsNode[] mNodes;
	/**
	 * Null until setElements gets a non-empty array; showAction and getSelectRectF call it
	 * directly, so they also need setElements first.
	 */
	protected ActionPainter mActionsPainter;
	protected final ItemDrawableController mItemDrawableController = new ItemDrawableController();
	protected final Rect mViewPort = new Rect();
	protected final Matrix mViewTransform = new Matrix();
	/**
	 * The bounds of the selected nodes in the document, as {@link #getSelectedBound()} measured
	 * them last.
	 */
	protected final RectF selectRectF = new RectF();

	protected int lineColor = 0xff808080;
	protected float strokeWidth = 2;
	protected float painterDensity = 1;
	/**
	 * The smallest size (document units) a resize leaves.
	 */
	protected float minShowSize = 5;

	/**
	 * Keeps the painter from being added, and the nodes from being hidden, more than once per
	 * drag; only hideActionPainter clears it.
	 */
	private boolean actionPainterShown;

	public DLAbstractShape(DLShapeUI ui) {
		this.mUI = ui;
	}

	public abstract HashSet<SelectionItem> getSelectionItems();

	protected abstract void initActionPainter();

	/**
	 * The transform (in the document) the drag of the handle from one point to another gives.
	 */
	protected abstract Matrix measureActionMatrix(SelectionItem selectionItem, PointF from, PointF to);

	public void clearShapeBitmap() {
	}

	public void resetShapeBitmap() {
	}

	public void clear() {
		mItemDrawableController.clear();
	}

	public void setViewPort(Rect viewPort) {
	}

	public void setMinShowSize(float size) {
		// Zero or negative sizes are ignored, so the previous value (5 by default) stays.
		if (size > 0) {
			minShowSize = size;
		}
	}

	/**
	 * A single node is shown by a snapshot of itself, several by their outlines.
	 */
	public void setElements(GraphicsNode[] nodes) {
		// A null or empty array leaves the previous nodes and painter in place.
		if (nodes == null || nodes.length == 0) {
			return;
		}
		mNodes = nodes;
		if (nodes.length == 1) {
			mActionsPainter = new SnapshotActionPainter();
		} else {
			mActionsPainter = new ShapeActionPainter();
		}
		DLInkView view = mUI.getInkView();
		painterDensity = view.getWindowdensity();
		strokeWidth = view.getContext().getResources().getDimension(R.dimen.select_width);
		lineColor = view.getContext().getResources().getColor(R.color.select_color);
		// The matrix is read from the renderer before it is handed to the new painter.
		setViewMatrix();
		mActionsPainter.setViewTransform(mViewTransform);
	}

	public void setViewMatrix() {
		renderer().getViewTransform(mViewTransform);
	}

	public void updateWindowBound() {
		setViewMatrix();
	}

	/**
	 * The union of the selected nodes' bounds in the document.
	 */
	protected RectF getSelectedBound() {
		// Starting from empty matters: Android's RectF.union copies the first non-empty rect
		// instead of stretching from (0,0). Nodes whose bounds are null are skipped, so if none
		// measure, the result stays empty.
		selectRectF.setEmpty();
		InkRenderer renderer = renderer();
		for (GraphicsNode node : mNodes) {
			RectF bounds = renderer.measure(node, true);
			if (bounds != null) {
				selectRectF.union(bounds);
			}
		}
		return selectRectF;
	}

	/**
	 * {@link #getSelectedBound()} on the screen.
	 */
	public RectF getSelectedBoundForOut() {
		if (mUI.getInkView() == null) {
			return null;
		}
		// Copied because selectRectF is a shared field that the mapping would otherwise overwrite.
		RectF bound = new RectF(getSelectedBound());
		mViewTransform.mapRect(bound);
		return bound;
	}

	/**
	 * A one-unit strip just above the top of the action painter's box, on the screen: where the
	 * copy and paste buttons go.
	 */
	public void getSelectRectF(RectF rectF) {
		PointF lt = new PointF();
		PointF rt = new PointF();
		PointF lb = new PointF();
		PointF rb = new PointF();
		mActionsPainter.getLeftTopPoint(lt);
		mActionsPainter.getRightTopPoint(rt);
		mActionsPainter.getLeftBottomPoint(lb);
		mActionsPainter.getRightBottomPoint(rb);
		// Min and max over all four corners give an axis-aligned box even when the painter's box
		// is rotated. For example, corners spanning x 10..50 with top y 20 give (10, 19, 50, 20).
		rectF.left = Math.min(Math.min(lt.x, rt.x), Math.min(lb.x, rb.x));
		rectF.right = Math.max(Math.max(lt.x, rt.x), Math.max(lb.x, rb.x));
		float top = Math.min(Math.min(lt.y, rt.y), Math.min(lb.y, rb.y));
		rectF.top = top - 1;
		rectF.bottom = top;
		// Only a SnapshotActionPainter's points are mapped through the view matrix here; the other
		// painter's points are used as they come.
		if (mActionsPainter instanceof SnapshotActionPainter) {
			mViewTransform.mapRect(rectF);
		}
	}

	/**
	 * Shows where the drag (screen points) would put the nodes.
	 */
	public void showAction(SelectionItem item, PointF pointFrom, PointF pointTo) {
		// Does its setup only on the first call of a drag.
		activateActionPainter();
		// Screen points go through the inverse view matrix, so the subclass measures the drag in
		// document units.
		PointF from = toDocument(pointFrom);
		PointF to = toDocument(pointTo);
		Matrix action = measureActionMatrix(item, from, to);
		// The last flag is true only for the resize handle.
		mActionsPainter.setActionTransform(item, action, item.mPosition == 5);
		PointF point = new PointF();
		switch (item.mPosition) {
		case 4:
			mActionsPainter.getRightTopPoint(point);
			break;
		case 5:
			mActionsPainter.getRightBottomPoint(point);
			break;
		case 6:
			mActionsPainter.getLeftBottomPoint(point);
			break;
		// Other handles, such as 7 and 9, are not moved during the preview.
		default:
			return;
		}
		// Keeps the dragged handle on the painter corner it belongs to.
		setPosition(item, point);
	}

	/**
	 * The drop: the undo step of the drag (a delete for handle 7), or null when it changes
	 * nothing.
	 */
	public UndoRedo.Action validateAction(SelectionItem item, PointF pointFrom, PointF pointTo) {
		// Runs before any early return, so the nodes are always shown again after a drop.
		hideActionPainter();
		if (item.mPosition == 7) {
			// A delete ignores the drag points.
			return buildDeleteAction();
		}
		Matrix action = measureActionMatrix(item, toDocument(pointFrom), toDocument(pointTo));
		// A null matrix, for example from a zero-size rect, gives no undo step.
		if (action == null) {
			return null;
		}
		return buildTransformAction(item, action);
	}

	/**
	 * Places a handle at a point of the action painter.
	 */
	protected void setPosition(SelectionItem item, PointF point) {
		// Coordinates are truncated to whole pixels.
		item.setPoint((int) point.x, (int) point.y);
	}

	protected DrawableSelectionItem createDrawableSelectionItem(int position, DefaultActionPainter painter,
			HashMap<Integer, Drawable> drawables, boolean toViewPoint) {
		// Looks the drawable up by position; a position with no entry gives a null drawable.
		DrawableSelectionItem item = new DrawableSelectionItem(position, drawables.get(position));
		PointF point = new PointF();
		switch (position) {
		case 4:
			painter.getRightTopPoint(point);
			break;
		case 5:
			painter.getRightBottomPoint(point);
			break;
		case 6:
			painter.getLeftBottomPoint(point);
			break;
		case 7:
			painter.getLeftTopPoint(point);
			break;
		// Positions other than 4 to 7 leave the point at (0, 0).
		default:
			break;
		}
		// Painter points are in document units; the flag converts them to screen points through
		// mViewTransform.
		if (toViewPoint) {
			Helper.mapPoint(point.x, point.y, mViewTransform, point);
		}
		item.setPoint(point.x, point.y);
		return item;
	}

	/**
	 * The scale about the left-top corner of the node's bounds that moves its right-bottom corner
	 * by the drag, keeping the size at least {@link #minShowSize}.
	 */
	protected Matrix getResizeTransform(GraphicsNodeRenderer renderer, SelectionItem item, PointF from, PointF to) {
		RectF rect = renderer.measure(true, true);
		// Bounds that cannot be measured give no transform.
		if (rect == null) {
			return null;
		}
		return getResizeTransform(rect, from, to);
	}

	private Matrix getResizeTransform(RectF rect, PointF from, PointF to) {
		// A zero width or height would divide by zero in the scale factors below.
		if (rect.width() <= 0 || rect.height() <= 0) {
			return null;
		}
		// The drag delta is added to the size and clamped. For example, a 100×50 rect at (10, 20)
		// dragged from (0, 0) to (30, -60) gives width 130 and height max(5, -10) = 5, so the
		// scale is 1.3 by 0.1 about (10, 20).
		float width = Math.max(minShowSize, rect.width() + to.x - from.x);
		float height = Math.max(minShowSize, rect.height() + to.y - from.y);
		Matrix matrix = new Matrix();
		// With the pivot at the left-top, that corner stays fixed.
		matrix.setScale(width / rect.width(), height / rect.height(), rect.left, rect.top);
		return matrix;
	}

	protected Matrix getRotationTransform(GraphicsNodeRenderer renderer, PointF from, PointF to) {
		RectF rect = renderer.measure(false, false);
		if (rect == null) {
			return null;
		}
		return getRotationTransform(rect, from, to);
	}

	/**
	 * The rotation about the centre of the rect by the angle the drag sweeps.
	 */
	protected Matrix getRotationTransform(RectF rect, PointF from, PointF to) {
		PointF center = new PointF(rect.centerX(), rect.centerY());
		// Matrix.setSinCos takes sine then cosine, so the helper's x is read as the sine and y as
		// the cosine of the swept angle.
		PointF sinCos = Helper.getAngleSincos(center, from, to);
		Matrix matrix = new Matrix();
		matrix.setSinCos(sinCos.x, sinCos.y, center.x, center.y);
		return matrix;
	}

	private InkRenderer renderer() {
		// Walks the view chain on every call, so the ink view must exist.
		return mUI.getInkView().getInkEditor().getInkRenderer();
	}

	private PointF toDocument(PointF point) {
		Matrix inverse = new Matrix();
		mViewTransform.invert(inverse);
		PointF result = new PointF();
		Helper.mapPoint(point.x, point.y, inverse, result);
		return result;
	}

	private void activateActionPainter() {
		if (actionPainterShown || mActionsPainter == null) {
			return;
		}
		actionPainterShown = true;
		// Refreshed here because the view may have scrolled or zoomed since setElements.
		setViewMatrix();
		mActionsPainter.setViewTransform(mViewTransform);
		// Called for its side effect: selectRectF holds the current bounds when initActionPainter
		// runs.
		getSelectedBound();
		initActionPainter();
		mUI.getInkView().getInkCanvas().addDrawable(2, mActionsPainter);
		// Hides the real nodes so only the preview is drawn while dragging.
		setNodesVisible(false);
	}

	private void hideActionPainter() {
		if (actionPainterShown) {
			mUI.getInkView().getInkCanvas().removeDrawable(mActionsPainter);
			setNodesVisible(true);
			actionPainterShown = false;
		}
	}

	/**
	 * The renderer may hand back other node objects; the selection follows them.
	 */
	private void setNodesVisible(boolean visible) {
		InkRenderer renderer = renderer();
		if (renderer == null) {
			return;
		}
		NodeSequence nodes = new ArrayNodeSequence(mNodes);
		// 1 makes the nodes visible and 0 hides them.
		renderer.setGraphicsNodeVisible(nodes, visible ? 1 : 0);
		renderer.onInvalidate(null);
		// An empty result keeps the old array rather than emptying the selection.
		if (nodes.length() > 0) {
			mNodes = nodes.toArray();
		}
	}

	private Editable editable() {
		// Assumes the document's node sequence is also Editable.
		return (Editable) mUI.getInkView().getInkEditor().getInkData().getNodeSequence();
	}

	/**
	 * Each node's transform before and after; a resized text block gets a new layout rect instead
	 * (its text reflows). A single node resized keeps the drag in its own space.
	 */
	private UndoRedo.Action buildTransformAction(SelectionItem item, Matrix action) {
		// The nodes are captured at drop time, so later changes to mNodes do not affect this step.
		final GraphicsNode[] nodes = mNodes;
		final Object[] undo = new Object[nodes.length];
		final Object[] redo = new Object[nodes.length];
		// preConcat applies the action before the node's own transform, in its local coordinates;
		// postConcat applies it afterwards, in document coordinates.
		boolean preConcat = nodes.length == 1 && item.mPosition == 5;
		for (int i = 0; i < nodes.length; i++) {
			Transform old = nodes[i].getAttribute(Transform.class);
			// A node without a Transform counts as identity, and that identity becomes its undo
			// value.
			undo[i] = old != null ? old : new Transform(new Matrix());
			Matrix result = new Matrix(((Transform) undo[i]).getValue());
			if (preConcat) {
				result.preConcat(action);
			} else {
				result.postConcat(action);
			}
			// For a resized text block, the combined matrix is computed but discarded; undo and
			// redo hold layout rects instead.
			if (item.mPosition == 5 && nodes[i] instanceof TextBlockNode) {
				LayoutRectF layoutRect = nodes[i].getAttribute(LayoutRectF.class);
				undo[i] = layoutRect;
				redo[i] = resizeLayoutRect(action, layoutRect);
			} else {
				redo[i] = new Transform(result);
			}
		}
		final Editable editable = editable();
		// One sequence serves both directions of the step.
		final NodeSequence sequence = new ArrayNodeSequence(nodes);
		return new UndoRedo.Action() {
			@Override
			public void redo() {
				applyAttributes(editable, sequence, redo);
			}

			@Override
			public void undo() {
				applyAttributes(editable, sequence, undo);
			}
		};
	}

	private void applyAttributes(Editable editable, NodeSequence nodes, Object[] attributes) {
		NodeSequence result = editable.setBatchAttributes(nodes, attributes);
		// The selection follows the nodes the edit returns, and becomes null when none come back.
		mNodes = result != null && result.length() > 0 ? result.toArray() : null;
	}

	/**
	 * The layout rect keeps its left-top and takes the size scaled by the action.
	 */
	private static LayoutRectF resizeLayoutRect(Matrix action, LayoutRectF layoutRect) {
		RectF old = layoutRect.getValue();
		float[] values = new float[9];
		// Only the scale entries are read; translation, skew and rotation in the action do not
		// affect the layout rect. For example, a 200×100 rect at (10, 10) with scales 1.5 and 0.5
		// becomes (10, 10, 310, 60).
		action.getValues(values);
		return new LayoutRectF(new RectF(old.left, old.top,
				old.left + old.width() * values[Matrix.MSCALE_X], old.top + old.height() * values[Matrix.MSCALE_Y]));
	}

	/**
	 * Undoing puts the nodes back at the end of the document.
	 */
	private UndoRedo.Action buildDeleteAction() {
		final Editable editable = editable();
		// The nodes are captured when the step is built, so redo and undo act on the same objects.
		final NodeSequence sequence = new ArrayNodeSequence(mNodes);
		return new UndoRedo.Action() {
			@Override
			public void redo() {
				editable.delete(sequence);
			}

			@Override
			public void undo() {
				editable.append(sequence);
			}
		};
	}
}
