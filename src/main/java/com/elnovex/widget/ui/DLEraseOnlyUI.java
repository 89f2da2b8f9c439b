package com.elnovex.widget.ui;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.MotionEvent;
import android.view.View;

import com.elnovex.eink.data.Editable;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.NodeSequence;
import com.elnovex.eink.data.StrokesNode;
import com.elnovex.eink.renderer.Selection;
import com.elnovex.eink.undoredo.ActionHelper;
import com.elnovex.widget.DLInkView;
import com.elnovex.widget.DLUI;

/**
 * Erasing on a {@link DLInkView}: in erase mode, or with the pen's eraser end, the pen's path
 * (widened to the eraser width) deletes the strokes it crosses, one undo step per hit.
 */
public class DLEraseOnlyUI extends DLUI.DLAbstractUI {
	private static final float ERASER_WIDTH = 5;
	/**
	 * Moves shorter than this on both axes do not extend the path.
	 */
	private static final float MOVE_THRESHOLD = 3;

	private final Path eraserPath = new Path();
	private final Paint eraserPaint = new Paint();
	private final PointF lastPoint = new PointF();
	private final Path fillPath = new Path();
	private final RectF pathBounds = new RectF();
	private final Rect pathRect = new Rect();
	private final Region eraseRegion = new Region();
	private final Matrix viewTransform = new Matrix();

	private Selection selection;
	private Editable editable;

	public DLEraseOnlyUI() {
		eraserPaint.setStrokeWidth(ERASER_WIDTH);
		eraserPaint.setStyle(Paint.Style.STROKE);
	}

	@Override
	public void onLoad(DLInkView view) {
		super.onLoad(view);
		selection = view.getInkEditor().getInkRenderer().getSelection();
		NodeSequence sequence = view.getInkData().getNodeSequence();
		if (sequence instanceof Editable) {
			editable = (Editable) sequence;
		}
	}

	@Override
	public void onUnload() {
		selection = null;
		editable = null;
		super.onUnload();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (!getInkView().isEarseMode() && event.getToolType(0) != MotionEvent.TOOL_TYPE_ERASER) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			eraserPath.rewind();
			eraserPath.moveTo(x, y);
			lastPoint.set(x, y);
			break;
		case MotionEvent.ACTION_MOVE: {
			boolean extended = false;
			for (int i = 0; i < event.getHistorySize(); i++) {
				extended |= extendPath(event.getHistoricalX(i), event.getHistoricalY(i));
			}
			extended |= extendPath(x, y);
			if (extended) {
				NodeSequence nodes = findCrossedStrokes();
				if (nodes.length() > 0) {
					addAndDoAction(ActionHelper.createDeleteAction(editable, nodes));
					// later hits test only the new movement
					eraserPath.rewind();
					eraserPath.moveTo(lastPoint.x, lastPoint.y);
				}
			}
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			eraserPath.rewind();
			break;
		default:
			break;
		}
		return true;
	}

	private boolean extendPath(float x, float y) {
		float dx = x - lastPoint.x;
		float dy = y - lastPoint.y;
		if (Math.abs(dx) < MOVE_THRESHOLD && Math.abs(dy) < MOVE_THRESHOLD) {
			return false;
		}
		eraserPath.lineTo(x, y);
		lastPoint.set(x, y);
		return true;
	}

	private NodeSequence findCrossedStrokes() {
		eraserPaint.getFillPath(eraserPath, fillPath);
		fillPath.computeBounds(pathBounds, true);
		pathBounds.roundOut(pathRect);
		getInkView().getInkEditor().getInkRenderer().getViewTransform(viewTransform);
		eraseRegion.set(pathRect);
		eraseRegion.setPath(fillPath, eraseRegion);
		return selection.getIntersectingNodes(pathBounds, new Selection.Filter() {
			@Override
			public boolean onSelect(GraphicsNode node) {
				return node instanceof StrokesNode
						&& selection.isNodeIntersecting(node, eraseRegion, viewTransform);
			}
		});
	}
}
