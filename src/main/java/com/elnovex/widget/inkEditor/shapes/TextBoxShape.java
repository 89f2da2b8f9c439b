/*
 * Edits a text-box graphics node in place by laying an editable text view, wrapped in a
 * ScaleLayout, over the ink canvas. A selection listener drives the whole cycle: when exactly one
 * supported node is selected, beginEditing hides the node, lines the overlay up with the node's
 * and the view's transforms and asks for the soft keyboard; any other selection calls stopEditing,
 * which commits, removes the overlay and passes an empty node to updateShapeNode with 3. Each text
 * change and each commit pushes an undo entry whose runnables swap the node's shape path and text
 * content. textEditorAdded tracks whether the overlay is on the canvas, and cachedSelectionStart
 * carries the caret from validateAction to the next beginEditing.
 */
package com.elnovex.widget.inkEditor.shapes;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;

import com.elnovex.util.TypefaceUtils;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.TextBoxNode;
import com.elnovex.widget.inkBrowser.gvt.TextBoxNode.TextContent;
import com.elnovex.widget.inkEditor.InkContext;
import com.elnovex.widget.inkEditor.canvas.InkCanvas;
import com.elnovex.widget.inkEditor.canvas.ShapeCanvasPainter;
import com.elnovex.widget.inkEditor.resource.Res;
import com.elnovex.widget.inkEditor.selection.SelectionChangedListener;
import com.elnovex.widget.inkEditor.selection.SelectionItem;
import com.elnovex.widget.inkEditor.undoRedo.UndoRedoAction;
import com.elnovex.widget.inkEditor.undoRedo.UndoRedoActionList;

import java.util.HashSet;

public class TextBoxShape extends AbstractShape {

	/**
	 * True only while scaleLayout is a child of the canvas; beginEditing, stopEditing and
	 * validateAction check and reset it so the layout is added and removed once per editing
	 * session.
	 */
	private boolean textEditorAdded = false;
	protected float firstPointX;
	protected float firstPointY;

	protected ShapeCanvasPainter ghostCanvasPainter;

	private SvgTextEditor textEditor;
	private ScaleLayout scaleLayout;

	private SelectionChangedListener selectionListener;
	private Matrix translateMatrix = new Matrix();

	// selection start of the text editor, saved when an action is validated
	// and restored when editing begins again.
	private int cachedSelectionStart = -1;


	/**
	 * Registers the selection listener during construction, so mInkCanvas must already be set by
	 * the super constructor.
	 */
	public TextBoxShape(InkContext context) {
		super(context);
		shapeModuleId = "TextShape";
		installSelectionListener();
	}

	@Override
	public boolean notifyDrawingAction(MotionEvent ev, int mode) {
		return true;
	}

	@Override
	public boolean notifyHoveringAction(MotionEvent ev) {
		return false;
	}


	/**
	 * get notification of a selection instance, determine whether enable
	 * editing action based on the selection.
	 */
	private void installSelectionListener() {

		// Reuses the same listener object on repeated calls, but addSelectionChangedListener still
		// runs on every call.
		if (selectionListener == null) {
			selectionListener = new SelectionChangedListener() {
				public void selectionChanged(HashSet<GraphicsNode> selectedElements) {
					// Editing is enabled only for a single selected node that passes
					// isElementTypeSupported; empty or multi-node selections stop editing.
					boolean needEdited = (selectedElements.size() == 1 &&
							isElementTypeSupported(selectedElements.iterator().next()));
					if (needEdited) {
						// Stopping first commits and detaches the previous editor before it is
						// bound to a different newly selected node.
						if (textEditor == null || textEditor.getShapeNode() != selectedElements.iterator().next()) {
							stopEditing();
						}
						beginEditing(selectedElements.iterator().next());
					} else {
						stopEditing();
					}
				}
			};
		}
		mInkCanvas.getSelection().addSelectionChangedListener(selectionListener);
	}

	/**
	 * Builds a fresh editor and layout in place of any previous ones and resets textEditorAdded,
	 * since the new layout is not yet on the canvas; beginEditing calls this when no editor exists
	 * yet.
	 */
	public void initSvgTextEditor() {
		textEditor = null;
		scaleLayout = null;
		scaleLayout = new ScaleLayout(mInkCanvas.getContext());
		textEditor = new SvgTextEditor(mInkCanvas.getContext());
		textEditor.setGravity(Gravity.TOP | Gravity.LEFT);
		textEditor.setHint("\u8bf7\u8f93\u5165\u6587\u672c");
		textEditor.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		textEditor.setMaxLines(50);

		textEditor.setBackgroundDrawable(Res.text_box_bg);
		textEditor.setWidth(LayoutParams.MATCH_PARENT);
		textEditor.setHeight(LayoutParams.MATCH_PARENT);
		scaleLayout.addView(textEditor, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		textEditor.setTextSize(20);
		final float lineSpacingMultiplier = 1.1f;
		final float lineSpacingExtra = 0f;
		// setLineSpacing takes the extra pixels first and the multiplier second, so each line is
		// 1.1 times the font's line height with nothing added.
		textEditor.setLineSpacing(lineSpacingExtra, lineSpacingMultiplier);
		textEditor.setTypeface(TypefaceUtils.getTypefaceFZKT());
		textEditor.setPadding(12, 6, 0, 0);
		// Every single text change records its own undo entry; when no node is bound getShapeNode
		// gives null and recordTextUndo does nothing.
		TextWatcher tw = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				recordTextUndo(textEditor.getShapeNode());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
		textEditor.addTextChangedListener(tw);
		textEditorAdded = false;
	}

	/**
	 * check if the current textEditor is supported to operate on
	 * this element.
	 */
	@Override
	public boolean isElementTypeSupported(GraphicsNode node) {
		boolean supported = false;
		if (node != null) {
			// Only nodes whose getNodeType returns 2 are edited; null is rejected.
			supported = (node.getNodeType() == 2);
		}
		return supported;
	}

	/**
	 * Pushes an undo entry whose execute step clears the selection, sets mStatus to 1 and stores
	 * the content, and whose undo step sets mStatus to 3. It returns the same node, or null
	 * without pushing anything when node is null.
	 */
	protected TextBoxNode insertTextElement( final InkCanvas canvas,
			final TextBoxNode node, final TextBoxNode.TextContent content) {
		if (node != null) {
			Runnable doRunnable = new Runnable() {
				public void run() {
					canvas.getSelection().clearSelection();
					node.mStatus = 1;
					node.setTextContent(content);
				}
			};
			Runnable unDoRunnable = new Runnable() {
				public void run() {
					node.mStatus = 3;
				}
			};
			HashSet<GraphicsNode> elements = new  HashSet<GraphicsNode>();
			elements.add(node);
			UndoRedoAction undoRedoAction = ShapeToolkit.getUndoRedoAction(
					mCreateUndoRedoLabel, doRunnable, unDoRunnable, elements);
			UndoRedoActionList undoRedoActionList = new UndoRedoActionList(
					mCreateUndoRedoLabel, false);
			undoRedoActionList.add(undoRedoAction);
			canvas.getUndoRedo().addActionList(undoRedoActionList, false);
			return node;
		}
		return null;
	}

	@Override
	public void showAction(int mode, HashSet<GraphicsNode> selectedElements,
			SelectionItem item, PointF beginPosition, PointF currentPosition) {
		GraphicsNode node = selectedElements.iterator().next();
		if (item == null) {
			// just move
			translateMatrix.setTranslate(currentPosition.x - beginPosition.x, currentPosition.y - beginPosition.y);
			textEditor.transform(translateMatrix);
		} else {
			// Handle positions 5 and 6 apply the resize transform from getResizeTransform, 4 moves
			// like a plain drag, and any other position leaves the editor unchanged.
			switch(item.mPosition) {
			case 5:
			case 6:
				Matrix tokenMatrix = getResizeTransform(node, item, beginPosition, currentPosition);
				textEditor.transform(tokenMatrix);
				break;
			case 4:
				translateMatrix.setTranslate(currentPosition.x - beginPosition.x, currentPosition.y - beginPosition.y);
				textEditor.transform(translateMatrix);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public int getLevelCount() {
		return 3;
	}

	@Override
	public void showTranslateAction(HashSet<GraphicsNode> selectedElements,
			PointF beginPosition, PointF currentPosition) {
		// Mode 0 and a null item select the plain-move branch of showAction.
		showAction(0, selectedElements, null, beginPosition, currentPosition);
	}

	@Override
	public UndoRedoAction validateAction(int mode,
			HashSet<GraphicsNode> selectedElements, SelectionItem item,
			PointF beginPosition, PointF currentPosition) {
		// The caret is saved before the editor is unbound so beginEditing can restore it.
		cachedSelectionStart = textEditor.getSelectionStart();
		TextBoxNode node = (TextBoxNode)selectedElements.iterator().next();
		RectF dirty = node.getGeometryBounds();
		mInkCanvas.invalidate(dirty);
		if (mInActionMovie) {
			mInActionMovie = false;
			mInkCanvas.removePaintListener(mActionsPainter);
			mActionsPainter.setShape(null);
			mInkCanvas.getSvgBrowser().showShapeNode(node, true);
		}
		// Detaches the overlay without calling commitEditing; the change is carried by the action
		// returned below instead.
		if (textEditor != null && textEditorAdded) {
			textEditor.setShapeNode(null);
			mInkCanvas.removeView(scaleLayout);
			textEditor.clearFocus();
			textEditorAdded = false;
		}
		// The action is returned rather than added to the undo stack here.
		return createTextUndoAction(node);
	}

	@Override
	public HashSet<SelectionItem> getSelectionItems(
			HashSet<GraphicsNode> selectedElements, int selectedElementsType) {
		GraphicsNode element = selectedElements.iterator().next();
		RectF bounds = ShapeToolkit.getNodeGeometryBounds(mInkCanvas, element);
		HashSet<SelectionItem> sel = mInkCanvas.getSelection().getSelectionResource().
				getTextBoxSelectionItems(mInkCanvas, element, bounds);
		return sel;
	}

	@Override
	protected boolean isOriginalShapeVisible(SelectionItem selectionItem) {
		return false;
	}

	@Override
	public void dispose() {
	}

	@Override
	public UndoRedoAction validateTranslateAction(
			HashSet<GraphicsNode> selectedElements, PointF beginPosition,
			PointF currentPosition) {
		return validateAction(0, selectedElements, null, beginPosition,
			currentPosition);
	}

	@Override
	public void resetEdit() {
		// Commits the current text but leaves the overlay attached and bound.
		commitEditing();
	}

	/**
	 * Returns early when the same node is already being edited; when the overlay is attached to a
	 * different node, that edit is committed before the editor is rebound.
	 */
	private void beginEditing(GraphicsNode node) {
		if (textEditor == null) {
			initSvgTextEditor();
		} else {
			if (textEditorAdded && (textEditor.getShapeNode() == node)) {
				return ;
			}
		}

		if (!textEditorAdded) {
			mInkCanvas.addView(scaleLayout);
			textEditorAdded = true;
		} else {
			commitEditing();
		}

		// hide the text node
		mInkCanvas.getSvgBrowser().showShapeNode(node, false);
		// The overlay combines the node's global transform with the canvas view matrix so the
		// editor sits where the node is drawn on screen.
		scaleLayout.setElementTransform(node.getGlobalTransform(false));
		scaleLayout.setViewTransform(mInkCanvas.mViewMatrix);

		// setup the text editor for the current text node
		textEditor.setShapeNode((TextBoxNode)node);
		textEditor.requestFocus();
		Editable text =  textEditor.getText();
		// Clamps the saved caret to the text length, e.g. a saved 12 with 5 characters puts the
		// caret at 5; values of 0 or -1 keep the editor's default selection.
		if (text.length() < cachedSelectionStart) {
			cachedSelectionStart = text.length();
		}
		if (cachedSelectionStart > 0) {
			textEditor.setSelection(cachedSelectionStart);
		}
		InputMethodManager ipm = (InputMethodManager)mInkCanvas.
				getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// When showSoftInput reports failure, the keyboard is forced through the window token.
		if (ipm.showSoftInput(textEditor, 0) == false) {
			ipm.toggleSoftInputFromWindow(textEditor.getWindowToken(),
					InputMethodManager.SHOW_FORCED, 0);
		}
	}

	/**
	 * Shows the node again and records an undo entry only when the editor reports a change;
	 * createTextUndoAction clears that flag, so a second commit with no new typing records
	 * nothing.
	 */
	private void commitEditing() {
		// commit the edit if it is modified.
		mInkCanvas.getSvgBrowser().showShapeNode(textEditor.getShapeNode(), true);

		if (textEditor.isModified() == true) {
			recordTextUndo(textEditor.getShapeNode());
		}
	}

	private void stopEditing() {
		if (textEditor != null && textEditorAdded) {
			// Commits before unbinding, because commitEditing reads the node still bound to the
			// editor.
			commitEditing();

			InputMethodManager imm = (InputMethodManager)mInkCanvas.getContext().
					getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(textEditor.getWindowToken(), 0);

			TextBoxNode node = textEditor.getShapeNode();
			textEditor.setShapeNode(null);
			mInkCanvas.removeView(scaleLayout);
			textEditor.clearFocus();
			textEditorAdded = false;
			// Cleared so the next session does not reuse this node's caret.
			cachedSelectionStart = -1;
			TextContent tc = node.getTextContent();
			// A node left with null or empty text is passed to updateShapeNode with 3.
			if (tc.mContent == null || tc.mContent.length() == 0) {
				mInkCanvas.getInk().updateShapeNode(node, 3);
			}
		}
	}

	/**
	 * Snapshots the node's current content and a copy of its path as the undo state, and the
	 * editor's content and outline as the redo state, then clears the editor's modified flag. The
	 * node is changed only when the returned action's execute runnable runs; a null old path makes
	 * undo keep whatever shape the node has.
	 */
	private UndoRedoAction createTextUndoAction(final TextBoxNode node) {
		final TextContent oldTextContent = node.getTextContent();
		TextContent tc = new TextContent();
		textEditor.getTextContent(tc);
		textEditor.setModified(false);
		Path shapePath = node.getShape();
		final Path oldShapePath = shapePath != null ? new Path(shapePath) : null;
		final TextContent newTextContent = tc;
		final Path newShapePath = textEditor.getTextOutline();
		Runnable doRunnable = new Runnable() {
			@Override
			public void run() {
				RectF dirty = node.getGlobalBounds();
				dirty.set(node.getGlobalBounds());
				// A negative dy grows the rectangle by 10 above and below, e.g. top 100 and bottom
				// 140 become 90 and 150, before it is invalidated.
				dirty.inset(0, -10f);
				mInkCanvas.invalidate(dirty);
				node.setShape(newShapePath);
				node.setTextContent(newTextContent);
				mInkCanvas.getInk().updateShapeNode(node, 2);
			}
		};
		Runnable unDoRunnable = new Runnable() {
			public void run() {
				RectF dirty = node.getGlobalBounds();
				dirty.set(node.getGlobalBounds());
				dirty.inset(0, -10f);
				mInkCanvas.invalidate(dirty);
				if (oldShapePath != null) {
					node.setShape(oldShapePath);
				}
				node.setTextContent(oldTextContent);
				mInkCanvas.getInk().updateShapeNode(node, 2);
			}
		};
		HashSet<GraphicsNode> elements = new  HashSet<GraphicsNode>();
		elements.add(node);
		UndoRedoAction undoRedoAction = ShapeToolkit.getUndoRedoAction(
				mCreateUndoRedoLabel, doRunnable, unDoRunnable, elements);
		return undoRedoAction;
	}

	/**
	 * Wraps the action in a list of its own and adds it; addActionList enqueues the execute
	 * runnable, which writes the editor's text into the node. A null node or canvas records
	 * nothing.
	 */
	private void recordTextUndo(TextBoxNode node) {
		if (node != null && mInkCanvas != null) {
			UndoRedoAction action = createTextUndoAction(node);
			UndoRedoActionList list = new UndoRedoActionList(mCreateUndoRedoLabel, false);
			list.add(action);
			mInkCanvas.getUndoRedo().addActionList(list, false);
		}
	}

}
