/*
 * Static helpers that add, insert, remove and select graphic nodes in a pennable document. They
 * come in two parallel sets with the same logic, one for a PennableLayout and one for a
 * DLPennableView. Changes are built as undo/redo actions by ActionHelper. With supportUndo the
 * host receives the action through addAndDoAction; otherwise the action's redo runs directly,
 * applying the change without handing it to the host. Text blocks whose TextBlockStyle value is 2
 * skip the action and go straight into the Editable. Adding or inserting a node then selects it,
 * if it is an image, an audio node or a non-span text block.
 */
package com.elnovex.widget;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.elnovex.eink.api.DLPennableView;
import com.elnovex.eink.api.PennableLayout;
import com.elnovex.eink.data.AudioNode;
import com.elnovex.eink.data.Editable;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.GraphicsNodeFactory;
import com.elnovex.eink.data.ImageNode;
import com.elnovex.eink.data.NodeSequence;
import com.elnovex.eink.data.SpanTextNode;
import com.elnovex.eink.data.draft.TextBlockNode;
import com.elnovex.eink.style.TextBlockStyle;
import com.elnovex.eink.style.Transform;
import com.elnovex.eink.undoredo.ActionHelper;
import com.elnovex.eink.util.undoredo.UndoRedo;
import com.elnovex.widget.ui.ShapeUI;

public class DLPennableLayoutUtils {
	public static void removeGraphicNode(PennableLayout pennableLayout,
			GraphicsNode entity, boolean supportUndo) {
		NodeSequence nodeSequence = pennableLayout.getInkData()
				.getNodeSequence();
		// Removal needs the node sequence to be Editable; otherwise nothing happens.
		if (nodeSequence instanceof Editable) {
			UndoRedo.Action action = ActionHelper.createDeleteAction(
					(Editable) nodeSequence, entity);
			if (supportUndo) {
				pennableLayout.addAndDoAction(action);
			} else {
				action.redo();
			}
		}
	}

	public static ImageNode insertImage(PennableLayout pennableLayout,
			float x, float y, Bitmap image, boolean supportUndo) {
		if (image == null) {
			return null;
		}
		Matrix matrix = new Matrix();
		// The translation moves the image origin to (x, y); x=10, y=20 offsets it by 10 right and
		// 20 down.
		matrix.setTranslate(x, y);
		ImageNode imageNode = GraphicsNodeFactory.newImageNode();
		imageNode.setBitmap(image);
		imageNode.setAttribute(new Transform(matrix));
		// The node is returned even when the layout has no Editable and nothing was added.
		addGraphicNode(pennableLayout, imageNode, supportUndo);
		return imageNode;
	}

	public static void addGraphicNode(PennableLayout pennableLayout,
			GraphicsNode entity, boolean supportUndo) {
		// Uses getEditable, while removal goes through the ink data's node sequence.
		Editable editable = pennableLayout.getEditable();
		if (editable == null) {
			return;
		}

		// Only a TextBlockNode with style value 2 bypasses the action; other text blocks take the
		// normal path.
		if (entity instanceof TextBlockNode) {
			TextBlockStyle attribute = entity
					.getAttribute(TextBlockStyle.class);
			// single-line text blocks are appended without an undo action
			if (attribute != null && attribute.getValue().intValue() == 2) {
				editable.append(entity);
				// The node is selected even though no action was made.
				selectGraphicNode(pennableLayout, entity);
				return;
			}
		}

		UndoRedo.Action action = ActionHelper.createAppendAction(editable,
				entity);
		if (supportUndo) {
			pennableLayout.addAndDoAction(action);
		} else {
			action.redo();
		}
		// Selection follows in both cases, after the node is in the document.
		selectGraphicNode(pennableLayout, entity);
	}

	public static void selectGraphicNode(PennableLayout pennableLayout,
			GraphicsNode node) {
		// A SpanTextNode is excluded even when it is also a TextBlockNode. Other node types leave
		// the current UI and its selection untouched.
		if (node instanceof ImageNode
				|| node instanceof AudioNode
				|| (node instanceof TextBlockNode && !(node instanceof SpanTextNode))) {
			// Ends any edit in the current UI before the selection changes.
			pennableLayout.getUI().endEdit();
			ShapeUI ui = pennableLayout.getUI(ShapeUI.class);
			if (ui != null) {
				// Clears the earlier selection so only the new node ends up selected.
				ui.clearSelection();
				ui.selectGraphicNode(node);
			}
		}
	}

	/**
	 * Same as the PennableLayout version, with the view holding the undo history.
	 */
	public static void removeGraphicNode(DLPennableView view,
			GraphicsNode entity, boolean supportUndo) {
		NodeSequence nodeSequence = view.getInkData().getNodeSequence();
		if (nodeSequence instanceof Editable) {
			UndoRedo.Action action = ActionHelper.createDeleteAction(
					(Editable) nodeSequence, entity);
			if (supportUndo) {
				view.addAndDoAction(action);
			} else {
				action.redo();
			}
		}
	}

	public static ImageNode insertImage(DLPennableView view, float x, float y,
			Bitmap image, boolean supportUndo) {
		if (image == null) {
			return null;
		}
		Matrix matrix = new Matrix();
		matrix.setTranslate(x, y);
		ImageNode imageNode = GraphicsNodeFactory.newImageNode();
		imageNode.setBitmap(image);
		imageNode.setAttribute(new Transform(matrix));
		addGraphicNode(view, imageNode, supportUndo);
		return imageNode;
	}

	/**
	 * Like the previous insertImage, but places the node at index in the sequence through
	 * insertGraphicNode.
	 */
	public static ImageNode insertImage(DLPennableView view, int index,
			float x, float y, Bitmap image, boolean supportUndo) {
		if (image == null) {
			return null;
		}
		Matrix matrix = new Matrix();
		matrix.setTranslate(x, y);
		ImageNode imageNode = GraphicsNodeFactory.newImageNode();
		imageNode.setBitmap(image);
		imageNode.setAttribute(new Transform(matrix));
		insertGraphicNode(view, index, imageNode, supportUndo);
		return imageNode;
	}

	public static void addGraphicNode(DLPennableView view,
			GraphicsNode entity, boolean supportUndo) {
		Editable editable = view.getEditable();
		if (editable == null) {
			return;
		}

		if (entity instanceof TextBlockNode) {
			TextBlockStyle attribute = entity
					.getAttribute(TextBlockStyle.class);
			if (attribute != null && attribute.getValue().intValue() == 2) {
				editable.append(entity);
				selectGraphicNode(view, entity);
				return;
			}
		}

		UndoRedo.Action action = ActionHelper.createAppendAction(editable,
				entity);
		if (supportUndo) {
			view.addAndDoAction(action);
		} else {
			action.redo();
		}
		selectGraphicNode(view, entity);
	}

	public static void insertGraphicNode(DLPennableView view, int position,
			GraphicsNode entity, boolean supportUndo) {
		// Only this helper also checks that ink data exists before asking for the Editable.
		if (view.getInkData() == null) {
			return;
		}
		Editable editable = view.getEditable();
		if (editable == null) {
			return;
		}

		if (entity instanceof TextBlockNode) {
			TextBlockStyle attribute = entity
					.getAttribute(TextBlockStyle.class);
			if (attribute != null && attribute.getValue().intValue() == 2) {
				// Inserts at position directly, with no action, mirroring the append case.
				editable.insert(position, entity);
				selectGraphicNode(view, entity);
				return;
			}
		}

		UndoRedo.Action action = ActionHelper.createInsertAction(editable,
				position, entity);
		if (supportUndo) {
			view.addAndDoAction(action);
		} else {
			action.redo();
		}
		selectGraphicNode(view, entity);
	}

	/**
	 * Same rules as the PennableLayout version, applied to the view's UIs.
	 */
	public static void selectGraphicNode(DLPennableView view, GraphicsNode node) {
		if (node instanceof ImageNode
				|| node instanceof AudioNode
				|| (node instanceof TextBlockNode && !(node instanceof SpanTextNode))) {
			view.getUI().endEdit();
			ShapeUI ui = view.getUI(ShapeUI.class);
			if (ui != null) {
				ui.clearSelection();
				ui.selectGraphicNode(node);
			}
		}
	}
}
