/*
 * Inserts, deletes and selects text in ink text blocks: recognized handwriting, keyboard input and
 * clipboard text become CharNodes placed at a cursor, and finger or stylus touches move that
 * cursor, scroll, or build a word selection with draggable handles. Touches are mapped into
 * document space, then routed by tool and gesture to the tap trackers, the scroll controller or
 * the selection handlers, which share touchPoint, the selection ends and a separate hit-test
 * cursor. Paragraph edits go through Editable sequences, often as undo actions that restore the
 * cursor. Cursor and paste-button updates run through a Handler, and onLoad must run first.
 */
package com.elnovex.widget.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

import com.elnovex.eink.data.CompositeGraphicsNode;
import com.elnovex.eink.data.Editable;
import com.elnovex.eink.data.Flattenable;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.GraphicsNodeFactory;
import com.elnovex.eink.data.NodeSequence;
import com.elnovex.eink.data.RootGraphicsNode;
import com.elnovex.eink.data.draft.CharNode;
import com.elnovex.eink.data.draft.ParagraphNode;
import com.elnovex.eink.data.draft.TextBlockNode;
import com.elnovex.eink.data.event.Event;
import com.elnovex.eink.data.event.EventListener;
import com.elnovex.eink.data.event.EventTarget;
import com.elnovex.eink.data.impl.ArrayNodeSequence;
import com.elnovex.eink.data.impl.EditableImpl;
import com.elnovex.eink.recognizer.InkRecognizer;
import com.elnovex.eink.renderer.InkRenderer;
import com.elnovex.eink.renderer.Selection;
import com.elnovex.eink.style.TextBlockStyle;
import com.elnovex.eink.undoredo.ActionHelper;
import com.elnovex.eink.util.ArraysUtil;
import com.elnovex.eink.util.ClipBoardUtils;
import com.elnovex.eink.util.Helper;
import com.elnovex.eink.util.undoredo.UndoRedo;
import com.elnovex.epen.Strokes;
import com.elnovex.widget.InkView;
import com.elnovex.widget.ui.shape.resource.ResourceManager;

import java.util.ArrayList;

public class TextBlockInputUI extends FullScreenWritingUI {
	
	/**
	 * Delay before the first cursor refresh that onLoad posts.
	 */
	private static final int REFRESH_DELAY_MS = 500;
	/**
	 * Drag modes returned by getDragMode: no handle, the start handle or the end handle being
	 * dragged.
	 */
	private static final int MODE_NONE = 0;
	private static final int MODE_DRAG_START = 1;
	private static final int MODE_DRAG_END = 2;
	/**
	 * Message codes for the handler below: refresh relocates the cursor and shows or hides it,
	 * while show and hide control the paste button. onLoad also hands this handler to the scroll
	 * controller.
	 */
	public static final int MSG_REFRESH_CURSOR = 100;
	public static final int MSG_SHOW_PASTE = 101;
	public static final int MSG_HIDE_PASTE = 102;
	
	/**
	 * Latest touch position in document coordinates, shared by the selection handlers;
	 * offsetTouchForHandle replaces it with a shifted copy while a handle is dragged.
	 */
	private PointF touchPoint;
	
	/**
	 * Set once trackFingerClick has rewritten a move into a down for the current gesture, so that
	 * rewrite happens at most once per gesture; cleared on each down.
	 */
	private boolean downDispatched;
	
	/**
	 * Selection ends handed to wordSelection; extendStartSelection and extendEndSelection keep the
	 * start at or before the end in the block's node sequence.
	 */
	private CharNode startNode;
	
	private CharNode endNode;
	
	/**
	 * Tap detectors: fingerClicker is fed by trackFingerClick and penClicker by
	 * handleSelectionTouch; onLoad gives both the window density.
	 */
	private Clicker fingerClicker = new Clicker();
	
	private Clicker penClicker = new Clicker();
	
	/**
	 * Editing caret where text is inserted and deleted; onUnload clears and nulls it, which is why
	 * many methods check it for null.
	 */
	private Cursor cursor = new Cursor();
	
	/**
	 * Second cursor used only to hit-test touches for selection, so dragging a selection does not
	 * move the editing caret.
	 */
	private Cursor touchCursor = new Cursor();
	
	/**
	 * Owning view kept from onLoad; setInputMethodVisible takes its window token and context, and
	 * it receives the text after each paste.
	 */
	private InkView inkView2;
	
	private TextBlockScrollController scrollController;
	
	/**
	 * Selection model with its handle drawables; created in onLoad, so methods that use it without
	 * a null check need onLoad to have run.
	 */
	private WordSelection wordSelection;
	
	/**
	 * Tracks whether the cursor was last shown; showPasteButton positions the button only while
	 * this is true.
	 */
	private boolean cursorVisible;
	
	private boolean pasteButtonShown;
	
	/**
	 * Decided on each stylus down: true routes the rest of that stylus gesture to the selection
	 * handlers instead of caret placement and scrolling.
	 */
	private boolean selectionActive = false;
	
	ResourceManager resourceManager = ResourceManager.getDefault();
	Drawable pasteDrawable = resourceManager.getDrawable("eben_paste");
	
	/**
	 * Single-line paste length above which inputLongText cuts the text into chunks of this many
	 * chars.
	 */
	private int maxChunkLength = 100;
	
	private TextBlockScrollController.OnTextPatternScrollListener textPatternScrollListener;
	
	boolean startHandleDragging = false;
	
	boolean endHandleDragging = false;
	
	/**
	 * Indexes of the start and end chars when a free-drag selection began; only
	 * startSelectionAtTouch sets them, and extendSelectionRange compares new positions with these
	 * rather than with the current ends.
	 */
	private int startIndex = -1;
	
	private int endIndex = -1;
	
	/**
	 * Restricts the hit test in isOutsideSelection to paragraph nodes.
	 */
	private Selection.Filter paragraphFilter = new Selection.Filter() {
		@Override
		public boolean onSelect(GraphicsNode node) {
			return node instanceof ParagraphNode;
		}
	};
	
	/**
	 * True from a selection-mode stylus down until the first move that anchors a range, so a fresh
	 * range is started once per gesture.
	 */
	private boolean touchDown = false;
	
    /**
     * Runs UI updates posted from touch handling, edits and the ink-data listener; a refresh
     * relocates the cursor before testing whether it lies in range.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_CURSOR:
                    // cursor is null after onUnload, so messages that arrive late are dropped
                    // here.
                    if (cursor != null) {
                        cursor.locateCursor();
                        if (cursor.outOfRange()) {
                            cursorVisible = false;
                            cursor.hideCursor();
                        } else {
                            cursorVisible = true;
                            cursor.showCursor();
                        }
                    }
                    break;
                case MSG_SHOW_PASTE:
                    if (cursor != null){
                    	showPasteButton();
                    }
                    break;
                case MSG_HIDE_PASTE:
                    hidePasteButton();
                    break;
            }
        }
    };

    public TextBlockInputUI() {
    }

    public TextBlockInputUI(InkRecognizer recognizer) {
        super(recognizer);
    }
	
	/**
	 * Moves the selection end to the char under touchCursor while the end handle is dragged.
	 * Returns false with no change when that char is already the end or lies before startNode, so
	 * the end never passes the start; with start at index 4, touching index 2 is ignored and
	 * touching index 7 makes char 7 the end.
	 */
	private boolean extendEndSelection(TextBlockNode textBlock) {
		NodeSequence nodes = textBlock.getNodeSequence();
		
		CharNode newNode = touchCursor.getCharNode();
		if (endNode != null && endNode.equals(newNode)) {
			return false;
		}
		if (nodes.indexOf(newNode) < nodes.indexOf(startNode)) {
			return false;
		}

		endNode = newNode;
		wordSelection.setStartEndNode(startNode, endNode);
		
		return true;
	}

	/**
	 * Registers a listener on the document root so that each event delivered to it posts a cursor
	 * refresh; nothing is registered when the root is not an EventTarget.
	 */
	private void addInkDataListener() {
	    EventListener eventListener = new EventListener() {
			
			@Override
			public void handleEvent(Event evt) {
				handler.sendEmptyMessage(MSG_REFRESH_CURSOR);
			}
		};
		
		RootGraphicsNode inkData = getInkView().getInkData();
        if(inkData instanceof EventTarget){
            ((EventTarget)inkData).addEventListener(eventListener, true);
        }
	}

	/**
	 * Null when no view is attached.
	 */
	private InkRenderer getInkRenderer() {
		InkView iv = getInkView();
		return iv != null ? iv.getInkEditor().getInkRenderer() : null;
	}

	/**
	 * Puts the caret on the last new node so typing continues after it; null or empty sequences
	 * and a last node that is not a CharNode leave the caret alone.
	 */
	private void moveCursorToLast(NodeSequence newNodes) {
		if (newNodes == null || newNodes.length() == 0) {
			return;
		}

		if (cursor != null) {
			GraphicsNode g = newNodes.nodeAt(newNodes.length() - 1);
			if (g instanceof CharNode) {
				cursor.setCharNode((CharNode) g);
				handler.sendEmptyMessage(MSG_REFRESH_CURSOR);
			}
		}
	}
	
	/**
	 * Rectangle as wide and tall as the paste drawable, centred horizontally on the cursor top and
	 * ending there; halves use integer division. Example: cursor top (200,300) with an 80x40
	 * drawable gives left 160, top 260, right 240, bottom 300.
	 */
	private RectF getPasteButtonBounds(){
		PointF pt = cursor.getCursorTop();
		return new RectF(pt.x - pasteDrawable.getIntrinsicWidth() / 2,
				pt.y - pasteDrawable.getIntrinsicHeight(),
				pt.x + pasteDrawable.getIntrinsicWidth() / 2,
				pt.y);
	}

	/**
	 * One CharNode per Java char, each given attrs when present. Chars are UTF-16 units, so a
	 * character outside the Basic Multilingual Plane becomes two nodes; an empty string yields an
	 * empty sequence.
	 */
	public NodeSequence createCharNodeSequence(String text, Object[] attrs) {
		ArrayList<GraphicsNode> nodeList = new ArrayList<GraphicsNode>(text.length());
		for (int i=0; i<text.length(); i++) {
			CharNode ch = GraphicsNodeFactory.newCharNode();
			if (attrs!=null) ch.setAttributes(attrs);
			ch.setText(text.charAt(i)+"");
			nodeList.add(ch);
		}
		return new ArrayNodeSequence(nodeList);
	}

	/**
	 * Only exactly one handle flag set yields a drag mode; both set or neither set yield
	 * MODE_NONE, which the stylus handlers treat as a free-range drag.
	 */
	private int getDragMode() {
		if (startHandleDragging || endHandleDragging) {
			if (endHandleDragging && !startHandleDragging) {
				return MODE_DRAG_END;
			} else if (!endHandleDragging && startHandleDragging) {
				return MODE_DRAG_START;
			}
		}
		
		return MODE_NONE;
	}

	/**
	 * A stylus touch selects when the view is in selected mode or the button state equals the
	 * primary stylus button alone; any other button combination fails the equality test.
	 */
	private boolean isPenSelectGesture(MotionEvent event) {
		if (getInkView().isSelectedMode()) {
			return true;
		}

		return event.getButtonState() == MotionEvent.BUTTON_STYLUS_PRIMARY;
	}

	/**
	 * Starts a one-char selection at touchPoint: clears the shown selection, hit-tests with
	 * touchCursor and records the touched char as both ends, plus their indexes for
	 * extendSelectionRange. Returns false, leaving the previous ends, when the touch is not on a
	 * text block.
	 */
	private boolean startSelectionAtTouch() {
		wordSelection.hideSelectionStatu();
		touchCursor.anchorCursor(touchPoint, false);
		CharNode charNode = touchCursor.getCharNode();
		TextBlockNode textBlock = touchCursor.getTextBlockNode();
		if (textBlock == null) {
			return false;
		}

		NodeSequence nodeSequence = textBlock.getNodeSequence();
		wordSelection.setTextBlockNode(textBlock);
		startNode = charNode;
		endNode = charNode;
		startIndex = nodeSequence.indexOf(startNode);
		endIndex = nodeSequence.indexOf(endNode);
		wordSelection.setStartEndNode(startNode, endNode);
		return true;
	}

	/**
	 * Shifts touchPoint by the handle drawable's size before hit testing. For the end handle x
	 * moves left by the width less twice PIXEL_TOLERANCE; for the start handle x moves right by
	 * the width; y moves up by the height, or half of it when adjustVerticalCenter is set.
	 * Example: start handle, width 30, height 40, halved, (100,200) becomes (130,180).
	 */
	private void offsetTouchForHandle(boolean adjustVerticalCenter) {
		float width = wordSelection.getCursorDrawableWidth();
		float height = wordSelection.getCursorDrawableHeight();
		if (adjustVerticalCenter) {
			height = height / 2f;
		}

		if (startHandleDragging || endHandleDragging) {
			if (endHandleDragging && !startHandleDragging) {
				touchPoint = new PointF(touchPoint.x - width + WordSelection.PIXEL_TOLERANCE * 2, 
						touchPoint.y - height);
			} else if (!endHandleDragging && startHandleDragging) {
				touchPoint = new PointF(touchPoint.x + width, touchPoint.y - height);
			}
		} else {
			touchPoint = new PointF(touchPoint.x, touchPoint.y);
		}
	}

	/**
	 * Moves the caret into paragraph and posts a refresh; does nothing after onUnload.
	 */
	private void setCursorParagraph(ParagraphNode paragraph) {
		if (cursor == null) {
			return;
		}
		cursor.setParagraphNode(paragraph);
		handler.sendEmptyMessage(MSG_REFRESH_CURSOR);
	}

    /**
     * Finger touches on the writing surface: map to document space, show the caret, drop any
     * selection display and hide the paste button on each down. The scroll controller sees the
     * event before consumeFingerEvent, so it gets the original action even when trackFingerClick
     * rewrites a move into a down; the result is always true because consumeFingerEvent returns
     * true.
     */
    @Override
    protected boolean handleFingerTouch(MotionEvent event) {
    	PointF p = new PointF();
    	handleSetPointTranslate(event.getX(), event.getY(), p);
    	
    	event.setLocation(p.x, p.y);
    	
    	setCursorVisiable(true);
    	setWordSelectionVisiable(false);
    	
    	if (event.getAction() == MotionEvent.ACTION_DOWN) {
    		handler.sendEmptyMessage(MSG_HIDE_PASTE);
    	}
    	
    	boolean flag = scrollController.handleFinger(event);
    	flag |= consumeFingerEvent(event);
        return flag;
    }

    /**
     * Stylus touches on the writing surface. The down decides whether the whole gesture is a
     * selection; otherwise the tap tracker runs first and the scroll controller then receives the
     * event, including a move that trackFingerClick has turned into a down once the pen left tap
     * range.
     */
    @Override
    protected boolean dispatchStylusTouch(MotionEvent event) {
    	PointF p = new PointF();
    	handleSetPointTranslate(event.getX(), event.getY(), p);
    	
    	event.setLocation(p.x, p.y);
    	
    	if (event.getAction() == MotionEvent.ACTION_DOWN) {
    		selectionActive = isPenSelectGesture(event) && hasSelectableText();
    		if (selectionActive) {
    			setCursorVisiable(false);
    		} else {
    			setCursorVisiable(true);
    			setWordSelectionVisiable(false);
    			handler.sendEmptyMessage(MSG_HIDE_PASTE);
    		}
    	}
    	
    	boolean flag = false;
    	if (selectionActive) {
    		flag = handleSelectionTouch(event);
    	} else {
    		flag = consumeFingerEvent(event);
    		flag |= scrollController.handleFinger(event);
    	}
    	return flag;
    }

	/**
	 * True only when the caret's text block has at least one node, so a selection gesture never
	 * starts on an empty block.
	 */
	private boolean hasSelectableText() {
		Flattenable flattenable = cursor.getTextBlockNode();
		if (flattenable == null) {
			return false;
		}
		NodeSequence nodeSequence = flattenable.getNodeSequence();
		return nodeSequence != null && nodeSequence.length() != 0;
	}

	/**
	 * Routes a text-block touch by the tool type of its first pointer; tools other than stylus and
	 * finger return false.
	 */
	public boolean onTextBlockEvent(MotionEvent event) {
		if (event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS) {
			return handleStylusTextBlockEvent(event);
		}
		if (event.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER) {
			return handleFingerTextBlockEvent(event);
		}
		return false;
	}

	/**
	 * Same down-time decision as dispatchStylusTouch, but outside a selection gesture it returns
	 * false and does no tap tracking or scrolling.
	 */
	protected boolean handleStylusTextBlockEvent(MotionEvent event) {
		PointF p = new PointF();
		handleSetPointTranslate(event.getX(), event.getY(), p);

		event.setLocation(p.x, p.y);

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			selectionActive = isPenSelectGesture(event) && hasSelectableText();
			if (selectionActive) {
				setCursorVisiable(false);
			} else {
				setCursorVisiable(true);
				setWordSelectionVisiable(false);
				handler.sendEmptyMessage(MSG_HIDE_PASTE);
			}
		}
		return selectionActive ? handleStylusSelection(event) : false;
	}

	/**
	 * Finger touches on a text block can only drag existing selection handles; see
	 * handleFingerSelection.
	 */
	protected boolean handleFingerTextBlockEvent(MotionEvent event) {
		PointF p = new PointF();
		handleSetPointTranslate(event.getX(), event.getY(), p);

		event.setLocation(p.x, p.y);
		return handleFingerSelection(event);
	}

	/**
	 * Stylus selection without tap detection: the down records which handle, if any, was hit, and
	 * each move re-hit-tests and either grows a fresh range from the touch or moves the dragged
	 * handle. Always returns true so the gesture stays here.
	 */
	private boolean handleStylusSelection(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		touchPoint = new PointF(x, y);

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchDown = true;
			handler.sendEmptyMessage(MSG_HIDE_PASTE);
			startHandleDragging = wordSelection.isIntersectStart(touchPoint);
			endHandleDragging = wordSelection.isIntersectEnd(touchPoint);
			break;
		case MotionEvent.ACTION_MOVE:
			offsetTouchForHandle(true);
			touchCursor.anchorCursor(touchPoint, false);
			TextBlockNode textBlock = touchCursor.getTextBlockNode();
			if (textBlock == null) {
				break;
			}
			wordSelection.setTextBlockNode(textBlock);
			// A move off the paragraphs or beyond the block's bounds is consumed without changing
			// the selection.
			if (isOutsideSelection(textBlock)) {
				return true;
			}
			int dragMode = getDragMode();
			if (dragMode == MODE_NONE) {
				// The first move of a free drag anchors the range at the current point; later
				// moves only extend it.
				if (touchDown) {
					startSelectionAtTouch();
					touchDown = false;
				}
				extendSelectionRange(textBlock);
			} else if (dragMode == MODE_DRAG_START) {
				extendStartSelection(textBlock);
			} else if (dragMode == MODE_DRAG_END) {
				extendEndSelection(textBlock);
			}
			break;
		}

		return true;
	}
	
	/**
	 * Stylus selection used by dispatchStylusTouch. While penClicker still counts the gesture as a
	 * tap, moves only feed the tracker, and an up that is still a tap drops the selection and
	 * places the caret at the tap point. Once the pen leaves tap range, moves behave as in
	 * handleStylusSelection.
	 */
	private boolean handleSelectionTouch(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		touchPoint = new PointF(x, y);

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchDown = true;
			handler.sendEmptyMessage(MSG_HIDE_PASTE);
			penClicker.stratTrace(x, y);
			startHandleDragging = wordSelection.isIntersectStart(touchPoint);
			endHandleDragging = wordSelection.isIntersectEnd(touchPoint);
			break;
		case MotionEvent.ACTION_MOVE:
			if (penClicker.isClick()) {
				penClicker.trace(x, y);
				break;
			}
			offsetTouchForHandle(true);
			touchCursor.anchorCursor(touchPoint, false);
			TextBlockNode textBlock = touchCursor.getTextBlockNode();
			if (textBlock == null) {
				break;
			}
			wordSelection.setTextBlockNode(textBlock);
			if (isOutsideSelection(textBlock)) {
				return true;
			}
			int dragMode = getDragMode();
			if (dragMode == MODE_NONE) {
				if (touchDown) {
					startSelectionAtTouch();
					touchDown = false;
				}
				extendSelectionRange(textBlock);
			} else if (dragMode == MODE_DRAG_START) {
				extendStartSelection(textBlock);
			} else if (dragMode == MODE_DRAG_END) {
				extendEndSelection(textBlock);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (penClicker.isClick()) {
				setCursorVisiable(true);
				setWordSelectionVisiable(false);
				moveCursorToClick(penClicker);
			}
			break;
		}

		return true;
	}

	/**
	 * Grows a free-drag range using the indexes captured at its start: a char at or after
	 * startIndex becomes the end, one before it becomes the start when its index is at or below
	 * endIndex. Example: started at 5, a move to 8 sets end to char 8 and a move back to 3 sets
	 * start to char 3 while end stays at 8. Null ends are first filled with the touched char.
	 */
	private void extendSelectionRange(TextBlockNode textBlock) {
		NodeSequence nodes = textBlock.getNodeSequence();

		CharNode newNode = touchCursor.getCharNode();
		if (endNode == null) {
			endNode = newNode;
		}

		if (startNode == null) {
			startNode = newNode;
		}

		int index = nodes.indexOf(newNode);
		if (index >= startIndex) {
			if (!endNode.equals(newNode)) {
				endNode = newNode;
			}
		} else if (index <= endIndex) {
			if (!startNode.equals(newNode)) {
				startNode = newNode;
			}
		}

		wordSelection.setStartEndNode(startNode, endNode);
	}

	/**
	 * Places the editing caret at the tracked tap position and raises the soft keyboard; the
	 * tracker holds document coordinates because callers translate the event first.
	 */
	private void moveCursorToClick(Clicker clicker) {
		setInputMethodVisible(true);
        PointF pf = new PointF(clicker.getX(), clicker.getY());
        cursor.anchorCursor(pf, true);
		handler.sendEmptyMessage(MSG_REFRESH_CURSOR);
	}

	/**
	 * Tracks the finger tap but reports the event as not consumed.
	 */
	private boolean peekFingerEvent(MotionEvent event) {
		trackFingerClick(event);
		return false;
	}
	
	/**
	 * Tracks the finger tap and always reports the event as consumed.
	 */
	private boolean consumeFingerEvent(MotionEvent event){
		trackFingerClick(event);
        return true;
    }

	/**
	 * Shared tap tracker: a down starts a trace, moves continue it while it still counts as a tap,
	 * and an up that is still a tap moves the caret there. The event is changed in place, so
	 * callers that pass it on afterwards see any rewritten action.
	 */
	private void trackFingerClick(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downDispatched = false;
			fingerClicker.stratTrace(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			if (fingerClicker.isClick()) {
				fingerClicker.trace(x, y);
			} else if (!downDispatched) {
				// the gesture stopped being a tap: hand it on once as a fresh down event
				downDispatched = true;
				event.setAction(MotionEvent.ACTION_DOWN);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (fingerClicker.isClick()) {
				moveCursorToClick(fingerClicker);
			}
			break;
		}
	}

    /**
     * Lets a finger drag only the existing selection handles. Returns true for a down on a handle
     * and for each move that drags one; every other finger event returns false, including free
     * drags, so no new range is started here.
     */
    private boolean handleFingerSelection(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        touchPoint = new PointF(x, y);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            	handler.sendEmptyMessage(MSG_HIDE_PASTE);
            	startHandleDragging = wordSelection.isIntersectStart(touchPoint);
    			endHandleDragging = wordSelection.isIntersectEnd(touchPoint);
    			
    			if (startHandleDragging|| endHandleDragging) {
    				return true;
    			}
                break;
            case MotionEvent.ACTION_MOVE:
            	// Finger drags shift by the full drawable height, unlike the stylus handlers which
            	// use half.
            	offsetTouchForHandle(false);
    			touchCursor.anchorCursor(touchPoint, false);
    			TextBlockNode textBlock = touchCursor.getTextBlockNode();
    			if (textBlock == null) {
    				break;
    			}
    			wordSelection.setTextBlockNode(textBlock);
    			if (isOutsideSelection(textBlock)) {
    				break;
    			}
    			int dragMode = getDragMode();
    			if (dragMode == MODE_DRAG_START) {
    				extendStartSelection(textBlock);
    				return true;
    			} else if (dragMode == MODE_DRAG_END) {
    				extendEndSelection(textBlock);
    				return true;
    			}
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        return false;
    }

	/**
	 * Mirror of extendEndSelection for the start handle: ignores an unchanged char and any char
	 * after endNode, so the start never passes the end.
	 */
	private boolean extendStartSelection(TextBlockNode textBlock) {
		NodeSequence nodes = textBlock.getNodeSequence();
		
		CharNode newNode = touchCursor.getCharNode();
		if (startNode != null && startNode.equals(newNode)) {
			return false;
		}
		if (nodes.indexOf(newNode) > nodes.indexOf(endNode)) {
			return false;
		}

		startNode = newNode;
		wordSelection.setStartEndNode(startNode, endNode);
		
		return true;
	}

	/**
	 * True when touchPoint hits no paragraph in the renderer's selection, or the char under
	 * touchCursor is not in this block or sticks out of the block's measured bounds.
	 */
	private boolean isOutsideSelection(TextBlockNode textBlock) {
		Selection selection = getInkRenderer().getSelection();
		GraphicsNode hitNode = selection.getNode(touchPoint, paragraphFilter);
		if (hitNode == null) {
			return true;
		}

		return !isCharInBlockBounds(textBlock, touchCursor.getCharNode());
	}

	/**
	 * Puts the caret on refNode when it is found in nodes; when it is not found the caret's char
	 * is cleared instead. Undo of a delete uses this to land on the restored char.
	 */
	private void moveCursorToNode(NodeSequence nodes, GraphicsNode refNode) {
		if (nodes == null || cursor == null) {
			return;
		}
		
		int index = nodes.indexOf(refNode);
		if (index >= 0 && index <= nodes.length() - 1) {
			GraphicsNode g = nodes.nodeAt(index);
			if (g instanceof CharNode) {
				cursor.setCharNode((CharNode)g);
				handler.sendEmptyMessage(MSG_REFRESH_CURSOR);
			}
		} else {
			cursor.setCharNode(null);
			handler.sendEmptyMessage(MSG_REFRESH_CURSOR);
		}
	}

	/**
	 * Needs both membership in the block and geometric containment; a null measurement of either
	 * node counts as outside.
	 */
	private boolean isCharInBlockBounds(TextBlockNode textBlock, CharNode charNode) {
		if (!textBlock.getNodeSequence().contains(charNode)) {
			return false;
		}

		RectF blockBounds = getInkRenderer().measure(textBlock, true);
		RectF charBounds = getInkRenderer().measure(charNode, true);
		return blockBounds != null && charBounds != null && blockBounds.contains(charBounds);
	}
    
    /**
     * Selects the whole paragraph under the caret. An empty paragraph always returns, first
     * requesting the paste button when the clipboard has content and it is hidden; a caret at line
     * end returns only when the clipboard has content. Selecting hides the caret and paste button,
     * and is skipped when the same nodes, compared by reference, are already selected. The
     * parameter shadows the endNode field, hence this.endNode below.
     */
    public void doFingleSelection(TextBlockNode endNode){
    	if(wordSelection==null || cursor==null)
    		return;
    	
    	wordSelection.setTextBlockNode(endNode);
    	Flattenable fl = cursor.getParagraphNode();
    	if (fl == null) {
			return;
		}
    	
    	NodeSequence nodes = fl.getNodeSequence();
    	if (nodes == null || nodes.length() == 0){
    		if(getInkView()!=null && 
    				ClipBoardUtils.isHasPasteContent(getInkView().getContext()) && 
    				!pasteButtonShown){
    			handler.sendEmptyMessage(MSG_SHOW_PASTE);
    		}
    		return;
    	}
    	
    	if(cursor.isLineEnd() && 
    			getInkView()!=null && 
    			ClipBoardUtils.isHasPasteContent(getInkView().getContext())){
    		
    		if(!pasteButtonShown){
    			handler.sendEmptyMessage(MSG_SHOW_PASTE);
    		}
    		
    		return;
    	}
    	
    	// The paragraph's first and last nodes become the ends; the casts expect CharNodes there.
    	startNode = (CharNode) nodes.nodeAt(0);
    	this.endNode = (CharNode) nodes.nodeAt(nodes.length()-1);
        
    	if (startNode == wordSelection.getStartNode() && this.endNode == wordSelection.getEndNode())
        	return;
        
    	wordSelection.setStartEndNode(startNode, this.endNode);
        setCursorVisiable(false);
    
    	hidePasteButton();
    }
    
    /**
     * Binds this UI to its view: builds wordSelection and the scroll controller, rebinds both
     * cursors (recreating them if onUnload nulled them), moves the caret to the head when its
     * anchored position is out of range, and schedules a refresh after REFRESH_DELAY_MS. The soft
     * keyboard is hidden when the view's current pattern is 1 and shown otherwise.
     */
    @Override
    public void onLoad(InkView owner) {
        super.onLoad(owner);
       
        inkView2 = owner;
        
        if(inkView2.getCurrentPattern()==1){
    		setInputMethodVisible(false);
    	}else{
    		setInputMethodVisible(true);
    	}
        
        wordSelection = new WordSelection(owner);
        
        scrollController = new TextBlockScrollController(this);
        scrollController.setHandler(handler);
        
        if (cursor == null) {
            cursor = new Cursor();
        }
        cursor.setInkView(owner);
        cursor.anchorCursor();
        cursor.locateCursor();
        if (cursor.outOfRange()) {
        	cursor.anchorCursorToHead();
        }
        handler.sendEmptyMessageDelayed(MSG_REFRESH_CURSOR, REFRESH_DELAY_MS);
        
        if(touchCursor == null){
        	touchCursor = new Cursor();
        }
        touchCursor.setInkView(owner);
        touchCursor.anchorCursor();
        
        fingerClicker.setDensity(owner.getWindowdensity());
        penClicker.setDensity(owner.getWindowdensity());
        
        addInkDataListener();
    }
    
    /**
     * Returning 1 consumes the strokes: a gesture the finger tracker still counts as a tap is
     * dropped, and a stroke recognized as a delete symbol runs deleteText instead of being
     * recognized as text.
     */
    @Override
    public int onScrawlFinished(Strokes strokes) {
    	if(fingerClicker.isClick()){
    		return 1;
    	}
        if (Helper.isDeleteSymbol(strokes)) {
            deleteText();
            return 1;
        }
        return super.onScrawlFinished(strokes);
    }

    /**
     * Hides keyboard, selection and paste button, then drops both cursors so late handler messages
     * and null-checking methods do nothing; onLoad recreates them.
     */
    @Override
    public void onUnload() {
    	setInputMethodVisible(false);
    	wordSelection.hideSelectionStatu();
    	hidePasteButton();
    	
    	if(touchCursor!=null) {
    		touchCursor = null;
    	}
    	
    	if(cursor!=null) {
    		cursor.clear();
            cursor = null;
    	}
    	
        super.onUnload();
    }

    @Override
    public void onViewSizeChanged(int width, int height) {
        handler.sendEmptyMessage(MSG_REFRESH_CURSOR);
    }
    
    /**
     * When editing ends on an empty text block, the block is removed through an undoable delete,
     * unless it has no TextBlockStyle or the style value is 2.
     */
    @Override
    public void endEdit() {
        super.endEdit();
        
        if (cursor != null) {
            cursor.clear();
            if (cursor.getTextBlockNode() != null) {
                NodeSequence nodeSequence = cursor.getTextBlockNode().getNodeSequence();
                if (nodeSequence == null || nodeSequence.length() == 0) {
                    TextBlockStyle style = cursor.getTextBlockNode().getAttribute(TextBlockStyle.class);
                    if (style != null && style.getValue().intValue() != 2) {
                        deleteNodeWithUndo(cursor.getTextBlockNode());
                    }
                }
            }
        }
        
        setInputMethodVisible(false);
        wordSelection.hideSelectionStatu();
        
        hidePasteButton();
    }

    /**
     * Deletes node from the document root's top-level sequence as an undoable action; nothing
     * happens when that sequence is not Editable.
     */
    private void deleteNodeWithUndo(GraphicsNode node) {
        NodeSequence nodes = getInkView().getInkData().getNodeSequence();
        if (nodes instanceof Editable) {
            doAndAddAction(ActionHelper.createDeleteAction((Editable) nodes, node));
        }
    }
    
    
    /**
     * Paste button whose click pastes at the caret using the given context; showPasteButton
     * creates it once and reuses it.
     */
    private PasteButtonView createPasteButton(final Context context){
    	PasteButtonView	pasteButton = new PasteButtonView(context);
        pasteButton.setBackground(pasteDrawable);
        pasteButton.setOnClickPasteButtonListener(new PasteButtonView.OnClickPasteButtonListener() {
			@Override
			public void doPaste() {
				paste(context);
			}
		});
        
        return pasteButton;
    }
    
    
    private PasteButtonView pasteButton;
	/**
	 * Re-shows by hiding a visible button first, then positions it above the caret; when the caret
	 * is hidden the button stays hidden and pasteButtonShown stays false.
	 */
	public void showPasteButton(){
        
		if(pasteButtonShown){
			hidePasteButton();
		}
    	
		if(pasteButton == null){
			pasteButton = createPasteButton(getInkView().getContext());
		}
		
        if(cursorVisible){
        	pasteButton.setPosition(getPasteButtonBounds());
        	pasteButtonShown = true;
        }
    }
    
    /**
     * Does nothing when the button is not shown, so repeated calls are harmless.
     */
    public void hidePasteButton(){
        if(pasteButtonShown){
        	pasteButton.dismiss();
        	pasteButtonShown = false;
        }
    }
    
    
    /**
     * Moves the caret to the translated point, then requests the paste button only when the
     * paragraph is empty or the caret is at line end, the clipboard has content and the button is
     * not showing. Returns true only when it posted that request, after clearing any selection
     * display.
     */
    public boolean showPasteByPen(float x,float y){
    	PointF p = new PointF();
	
		if(cursor != null && handler != null){
			handleSetPointTranslate(x, y, p);
			cursor.anchorCursor(p, true);
		}

		Flattenable paragaph = cursor.getParagraphNode();
		if (paragaph == null) {
			return false;
		}
		
    	NodeSequence nodes = paragaph.getNodeSequence();
    	
    	if (nodes == null || nodes.length() == 0){
    		if(getInkView()!=null && 
    				ClipBoardUtils.isHasPasteContent(getInkView().getContext()) && 
    				!pasteButtonShown){
    			
    			hideSelectionStatu();
    			handler.sendEmptyMessage(MSG_SHOW_PASTE);
    			
    			return true;
    		}
    		return false;
    	}
    	
    	if(cursor.isLineEnd() && 
    			getInkView()!=null && 
    			ClipBoardUtils.isHasPasteContent(getInkView().getContext())){
    		
    		if(!pasteButtonShown){
    			
    			hideSelectionStatu();
    			handler.sendEmptyMessage(MSG_SHOW_PASTE);
    			
    			return true;
    		}
    		return false;
    	}
    	
    	return false;
    }
    
    
	/**
	 * Applies a recognition result: a lone newline breaks the line, a lone backspace deletes, and
	 * text containing newlines is inserted piece by piece with a break between pieces.
	 * String.split drops trailing empty strings, so "ab\n" inserts "ab" with no break, while
	 * "\nab" yields an empty first piece and so breaks before "ab".
	 */
	@Override
    protected void onBestResult(String text) {
		if(text == null || text.length()==0){
			return;
		}
		if("\n".equals(text)){
			breakLine();
		}
		
		else if("\b".equals(text)){
			deleteText();
		}else if(text.contains("\n")){
            String[] strings = text.split("\n");
            for(int i= 0;i<= strings.length-1;i++){
            	inputText(strings[i], null, true, true);
            	if(i != strings.length-1){
            		breakLine();
            	}
            }
		}else{
			inputText(text, null, true, true);
		}
    }

    /**
     * Inserts at the caret as one undoable action.
     */
    public boolean inputText(String text) {
        return inputText(text, null, true, true);
    }
    
    /**
     * Inserts str at the caret and returns refreshView's result, which is false when the scroll
     * controller re-anchored the layout; a missing paragraph or non-editable sequence returns true
     * without inserting. With differentClass the insert goes through an undo action that also
     * moves the caret; otherwise it is applied directly.
     */
    public boolean inputText(String str, Object[] attrs, boolean differentClass, boolean letterOrIme) {
        ParagraphNode targetParagraph = cursor.getParagraphNode();
        if (targetParagraph == null) {
            return true;
        }
        Editable editable = getEditableOf(targetParagraph);
        if (editable == null) {
            return true;
        }

        // Position comes from the caret char: normally right after it, but before it at a line
        // beginning. Example: caret char at index 3 gives position 4, or 3 at a line beginning
        // with the caret stepped back to the previous char; a line-begin caret on index 0 gives 0.
        int insertPosition = 0;
        CharNode charNode = cursor.getCharNode();
        if (charNode != null) {
            int i = editable.indexOf(charNode) + 1;
            if (i == 1 && cursor.isLineBegin()) {
                insertPosition = 0;
                cursor.setLineAfter(true);
            } else if(cursor.isLineBegin()) {
                cursor.setCursorToPreCharNode();
                cursor.setLineAfter(true);
                insertPosition = i - 1;
            } else{
                insertPosition = i;
            }
        } else {
            insertPosition = 0;
            if(cursor.isLineBegin()){
                cursor.setLineAfter(true);
            }
        }

        if (str != null && str.length() > 0) {
            NodeSequence newNodes = createCharNodeSequence(str, attrs);
            if (differentClass) {
                doAndAddAction(createInsertAction(editable, insertPosition, newNodes));
            } else {
                editable.insert(insertPosition, newNodes);
                moveCursorToLast(newNodes);
            }
        }
        return refreshView(true, letterOrIme);
    }

    /**
     * Feeds text one char at a time, stopping at the first false result; returns the last result,
     * or true for an empty string.
     */
    public boolean inputSingleText(String text, Object[] attrs, boolean differentClass) {
        int start = 0;
        boolean flag = true;
        while(start < text.length()) {
            flag = inputText(text.substring(start, start + 1), attrs, differentClass, false);
            if(!flag) break;
            start++;
        }
        return flag;
    }
    
    /**
     * Tries the whole string first; when that reports false it feeds the same string again char by
     * char and reports false, which ends the loops in inputLongText.
     */
    public boolean inputMultiModeText(String str, Object[] attrs, boolean differentClass) {
        boolean flag = inputText(str, attrs, differentClass, false);
        if(!flag) {
            inputSingleText(str, attrs, differentClass);
            return false;
        }
        return true;
    }
    
    /**
     * Undoable single-node delete. The index is captured now, before any deletion, so undo can
     * reinsert the node at the same place; redo steps the caret back before deleting so it does
     * not rest on the removed node.
     */
    public UndoRedo.Action deleteTextAction(final Editable target, final GraphicsNode node) {
        final int index = target.indexOf(node);
        return new UndoRedo.Action() {
            @Override
            public void redo() {
                if (target != null) {
                    moveCursorBackward(target, node);
                    target.delete(node);
                }
            }

            @Override
            public void undo() {
                if (target != null) {
                    target.insert(index, node);
                    moveCursorToNode(target, node);
                }
            }
        };
    }
    
    public void deleteText() {
        deleteText(true);
    }
    
    @SuppressWarnings("unchecked")
    public void deleteText(boolean differentClass) {
        ParagraphNode par = cursor.getParagraphNode();
        if (par == null) {
            return;
        }
        Editable editable = getEditableOf(par);
        if (editable == null) {
            return;
        }

        CharNode currentNode = cursor.getCharNode();
        if (currentNode == null || cursor.isHeadCharNode()) {
            ParagraphNode previousParagraph = getPreviousParagraph(par);
            if (previousParagraph != null) {
                // The caret moves to the previous paragraph's last char before the merge, so it
                // stays at the join.
                focusParagraphEnd(previousParagraph);
                NodeSequence preSequence = previousParagraph.select(CharNode.class);

                int deletePosition = 0;
                if (preSequence != null) {
                    deletePosition = preSequence.length();
                }

                mergeParagraph(previousParagraph, par);
                recordAction(createMergeAction(previousParagraph, deletePosition, par));

                cursor.setLineAfter(true);
            }
        } else if (cursor.isLineBegin()) {
            cursor.setCursorToPreCharNode();
            currentNode = cursor.getCharNode();
            cursor.setLineAfter(true);
            if (differentClass) {
                doAndAddAction(deleteTextAction(editable, currentNode));
            } else {
                moveCursorBackward(editable, currentNode);
                editable.delete(currentNode);
            }
            cursor.setLineAfter(true);
        } else {
            if (differentClass) {
                doAndAddAction(deleteTextAction(editable, currentNode));
            } else {
                moveCursorBackward(editable, currentNode);
                editable.delete(currentNode);
            }
            cursor.setLineAfter(true);
        }
        refreshView(false, true);
    }

    /**
     * Deletes the selected range: puts the caret on the selection start and its parent paragraph,
     * then lets wordSelection delete. The returned node decides the caret: null sends it to that
     * paragraph's end, otherwise it steps back from that node.
     */
    public void deleteSelection() {
        CharNode charNode = null;

        TextBlockNode textBlock = cursor.getTextBlockNode();
        if (textBlock == null) {
            return;
        }

        charNode = wordSelection.getStartNode();
        if(charNode.getParent()!=null){
        	cursor.setCharNode(charNode);
        	cursor.setParagraphNode((ParagraphNode)charNode.getParent());
        }
        
        ParagraphNode par = cursor.getParagraphNode();
        if (par == null) {
            return;
        }
        Editable editable = getEditableOf(textBlock);
        if (editable == null) {
            return;
        }
        charNode = (CharNode) wordSelection.delete();
        if (charNode == null) {
        	focusParagraphEnd(par);
        } else {
            moveCursorBackward(editable, charNode);
        }
        
    }

    /**
     * Splits the caret's paragraph. An empty paragraph, a caret char not found, or a caret on the
     * last char gets a new empty paragraph after it; no caret char inserts one before it.
     * Otherwise chars from the split index move to a new right paragraph: in "abcd" with the caret
     * on 'b' the split is at 2, giving "ab" and "cd", or at 1 giving "a" and "bcd" at a line
     * beginning.
     */
    public boolean breakLine() {
        ParagraphNode paragraph = cursor.getParagraphNode();
        if (paragraph == null) {
            return true;
        }
        NodeSequence nodes = paragraph.getNodeSequence();
        if (nodes == null || nodes.length() == 0) {
            splitParagraph(paragraph, false);
            return true;
        }
        CharNode charNode = cursor.getCharNode();
        if (charNode == null) {
            splitParagraph(paragraph, true);
            return true;
        }
        int index = nodes.indexOf(charNode);
        if (index == -1 || index == nodes.length() - 1) {
            splitParagraph(paragraph, false);
        } else {
            if (!cursor.isLineBegin()) {
                index++;
            }
            ParagraphNode rightParagraph = paragraph.split(index);
            insertParagraph(paragraph, rightParagraph, false);
            setCursorParagraph(rightParagraph);

            recordAction(createSplitAction(paragraph, index, rightParagraph, false, false));
            // Scrolls one line when the caret's new position is out of range.
            cursor.locateCursor();
            if (cursor.outOfRange()) {
            	cursor.scrollOneLine();
            }
            return refreshView(true, true);
        }
        return true;
    }

    /**
     * Inserts an empty paragraph left or right of paragraph; the caret stays in paragraph when
     * inserting left and moves to the new one when inserting right. The split action is recorded
     * with differentClass true, marking a whole inserted paragraph.
     */
    private void splitParagraph(ParagraphNode paragraph, boolean insertLeft) {
        ParagraphNode newParagraph = GraphicsNodeFactory.newParagraphNode();
        int index = insertParagraph(paragraph, newParagraph, insertLeft);
        if (insertLeft) {
            setCursorParagraph(paragraph);
        } else {
            setCursorParagraph(newParagraph);
        }
        recordAction(createSplitAction(paragraph, index, newParagraph, true, insertLeft));
        refreshView(true, true);
    }

    /**
     * The node's child sequence when it can be edited in place, else null.
     */
    private Editable getEditableOf(GraphicsNode node) {
        if (node instanceof Flattenable) {
            NodeSequence nodes = ((Flattenable) node).getNodeSequence();
            if (nodes instanceof Editable) {
                return (Editable) nodes;
            }
        }
        return null;
    }

    /**
     * Previous sibling paragraph in the same parent line, or null for the first paragraph or when
     * the parent is missing or not Flattenable.
     */
    private ParagraphNode getPreviousParagraph(ParagraphNode paragraph) {
        CompositeGraphicsNode line = paragraph.getParent();
        if (line == null) {
            return null;
        }
        if (!(line instanceof Flattenable)) {
            return null;
        }
        NodeSequence paragraphs = ((Flattenable) line).select(ParagraphNode.class);
        if (paragraphs == null) {
            return null;
        }
        int index = paragraphs.indexOf(paragraph);
        if (index > 0 && index <= paragraphs.length() - 1) {
            return (ParagraphNode) paragraphs.nodeAt(index - 1);
        }
        return null;
    }

    private RectF measureNode(GraphicsNode node) {
        InkRenderer ink = getInkRenderer();
        if (ink != null) {
            return ink.measure(node, true);
        }

        return null;
    }

    /**
     * Removes par from the parent line, then merges it into preParagraph; nothing changes when the
     * line is missing or not editable.
     */
    private void mergeParagraph(ParagraphNode preParagraph, ParagraphNode par) {
        CompositeGraphicsNode parentLine = preParagraph.getParent();
        if(parentLine == null){
        	return;
        }
        Editable sequeue = getEditableOf(parentLine);
        if (sequeue == null) {
            return;
        }
        sequeue.delete(par);
        preParagraph.merge(par);
    }

    /**
     * Caret to the char at index; -1, indexes past the end and non-CharNodes leave it unchanged.
     */
    private void moveCursorToIndex(NodeSequence nodes, int index) {
        if (nodes == null || nodes.length() == 0 || cursor == null) {
            return;
        }
        if (index == -1) {
            return;
        }
        if (index < nodes.length()) {
            GraphicsNode g = nodes.nodeAt(index);
            if (g instanceof CharNode) {
                cursor.setCharNode((CharNode) g);
                handler.sendEmptyMessage(MSG_REFRESH_CURSOR);
            }
        }
    }

    /**
     * Bounds rounded outward to whole pixels; an empty Rect when measuring is not possible.
     */
    private Rect getNodeBounds(GraphicsNode g) {
        RectF r = measureNode(g);
        Rect rect = new Rect();
        if (r != null) {
            r.roundOut(rect);
        }
        return rect;
    }

    /**
     * Re-lays out after an edit. When the scroll controller reports that it re-anchored the
     * layout, the text-pattern listener is told with onlyOrIme and false is returned, skipping
     * invalidation and the cursor refresh; otherwise the block's area is redrawn and true is
     * returned. The listener must be set before any edit that can scroll.
     */
    private boolean refreshView(boolean needAdjust, boolean onlyOrIme) {
        getInkRenderer().prepareDraw();
        TextBlockNode targetText = cursor.getTextBlockNode();
        boolean flag = scrollController.anchorLayoutScroll(targetText, needAdjust, cursor);
        Rect r = getNodeBounds(targetText);
        if (flag) {
        	textPatternScrollListener.onTextPatternAction(onlyOrIme);
            return false;
        } else if(r!=null){
            getInkView().invalidate(r);
        }else{
            getInkView().invalidate();
        }
        handler.sendEmptyMessage(MSG_REFRESH_CURSOR);
        return true;
    }

    /**
     * Inserts rightParagraph into leftParagraph's line at leftParagraph's index among the line's
     * paragraphs (insertLeft) or one past it, and returns that index; -1 means no usable line and
     * nothing is inserted. Example: left at paragraph index 2 inserts at 3, or at 2 when inserting
     * left.
     */
    private int insertParagraph(ParagraphNode leftParagraph, ParagraphNode rightParagraph, boolean insertLeft) {
        int rightSeriesIndex = 0;
        CompositeGraphicsNode line = leftParagraph.getParent();
        if (line == null || !(line instanceof Flattenable)) {
            return -1;
        }

        Flattenable inkTextBlockLine = (Flattenable) line;
        NodeSequence paragraphs = inkTextBlockLine.select(ParagraphNode.class);
        if (paragraphs != null) {
            if (insertLeft) {
                rightSeriesIndex = paragraphs.indexOf(leftParagraph);
            } else {
                rightSeriesIndex = paragraphs.indexOf(leftParagraph) + 1;
            }
        }
        NodeSequence owner = inkTextBlockLine.getNodeSequence();
        if (owner instanceof Editable) {
            ((Editable) owner).insert(rightSeriesIndex, rightParagraph);
        }
        return rightSeriesIndex;
    }

    /**
     * Inserts at a known index, so redo puts the paragraph back where it was first inserted.
     */
    private void insertParagraphAt(ParagraphNode leftParagraph, ParagraphNode paragraph, int index) {
        CompositeGraphicsNode line = leftParagraph.getParent();
        if (line == null || !(line instanceof Flattenable)) {
            return;
        }

        Flattenable inkTextBlockLine = (Flattenable) line;
        NodeSequence owner = inkTextBlockLine.getNodeSequence();
        if (owner instanceof Editable) {
            ((Editable) owner).insert(index, paragraph);
        }
    }

    /**
     * Moves the caret into preParagraph and onto its last CharNode when there is one; with no
     * chars the caret keeps its current char.
     */
    private void focusParagraphEnd(ParagraphNode preParagraph) {
        if (cursor == null) {
            return;
        }
        cursor.setParagraphNode(preParagraph);

        NodeSequence chars = preParagraph.select(CharNode.class);
        if (chars != null && chars.length() > 0) {
            cursor.setCharNode((CharNode) chars.nodeAt(chars.length() - 1));
        }

        handler.sendEmptyMessage(MSG_REFRESH_CURSOR);
    }

    /**
     * Undoable insert of nodes at index. Undo deletes them and puts the caret on the last node
     * before index; when nothing precedes it and the block's style value is 2, the caret is
     * re-seated in its paragraph instead.
     */
    private UndoRedo.Action createInsertAction(final Editable target, final int index, final NodeSequence nodes) {
        return new UndoRedo.Action() {
            @Override
            public void redo() {
                if (target != null) {
                    target.insert(index, nodes);
                    moveCursorToLast(nodes);
                }
            }

            @Override
            public void undo() {
                if (target != null) {
                    target.delete(nodes);
                    NodeSequence realSequence = target.subSequence(0, index);
                    moveCursorToLast(realSequence);
                    if (realSequence != null && realSequence.length() == 0 && cursor != null) {
                        TextBlockStyle style = cursor.getTextBlockNode().getAttribute(TextBlockStyle.class);
                        if (style != null && style.getValue().intValue() == 2) {
                            setCursorParagraph(cursor.getParagraphNode());
                        }
                    }
                }
            }
        };
    }

    /**
     * Undoable paragraph split. With differentClass a whole new paragraph was inserted, so redo
     * re-inserts it at index and undo removes it; without it, existing chars from index on were
     * moved, so redo deletes them from the left paragraph and re-inserts the right one after it,
     * and undo merges them back and returns the caret to index.
     */
    private UndoRedo.Action createSplitAction(final ParagraphNode leftParagraph, final int index, final ParagraphNode rightParagraph,
            final boolean differentClass, final boolean insertLeft) {
        return new UndoRedo.Action() {
            @SuppressWarnings("unchecked")
            @Override
            public void redo() {
                Editable editable = getEditableOf(leftParagraph);
                if (editable == null) {
                    return;
                }
                if (cursor != null) {
                    // Line-after is cleared before the caret is moved into a paragraph.
                    cursor.setLineAfter(false);
                }
                if (!differentClass) {
                    editable.delete(editable.subSequence(index, editable.length()));
                    insertParagraph(leftParagraph, rightParagraph, false);
                    setCursorParagraph(rightParagraph);
                } else {
                    if (insertLeft) {
                        setCursorParagraph(leftParagraph);
                    } else {
                        setCursorParagraph(rightParagraph);
                    }
                    insertParagraphAt(leftParagraph, rightParagraph, index);
                }
            }

            @Override
            public void undo() {
                Editable editable = getEditableOf(leftParagraph);
                if (!differentClass) {
                    mergeParagraph(leftParagraph, rightParagraph);
                    if (index == 0 && cursor != null) {
                        cursor.setLineAfter(false);
                    }
                    moveCursorToIndex(editable, index);
                } else {
                    removeParagraph(leftParagraph, rightParagraph);
                    if (insertLeft) {
                        if (cursor != null) {
                            cursor.setLineAfter(false);
                        }
                        setCursorParagraph(leftParagraph);
                    } else {
                        if (cursor != null) {
                            cursor.setLineAfter(true);
                        }
                        focusParagraphEnd(leftParagraph);
                    }
                }
            }
        };
    }

    /**
     * Undoable paragraph merge. index is where nextParagraph's chars begin inside preParagraph;
     * undo cuts as many chars as nextParagraph's sequence holds, starting at index, and reinserts
     * nextParagraph after preParagraph. Example: index 5 with 3 chars removes positions 5 to 7.
     */
    private UndoRedo.Action createMergeAction(final ParagraphNode preParagraph, final int index, final ParagraphNode nextParagraph) {
        return new UndoRedo.Action() {
            @Override
            public void redo() {
                if (cursor != null) {
                    cursor.setLineAfter(true);
                }
                focusParagraphEnd(preParagraph);
                mergeParagraph(preParagraph, nextParagraph);
            }

            @SuppressWarnings("unchecked")
            @Override
            public void undo() {
                Editable editable = getEditableOf(preParagraph);
                if (editable == null) {
                    return;
                }
                editable.delete(editable.subSequence(index, index + nextParagraph.getNodeSequence().length()));
                insertParagraph(preParagraph, nextParagraph, false);
                if (cursor != null) {
                    cursor.setLineAfter(true);
                }
                setCursorParagraph(nextParagraph);
            }
        };
    }

    /**
     * Steps the caret to the char before currSelectedNode and marks it line-after; for the first
     * node it only clears line-after and keeps the char. A node not found leaves the caret
     * unchanged.
     */
    private void moveCursorBackward(NodeSequence editable, GraphicsNode currSelectedNode) {
        if (editable == null || cursor == null) {
            return;
        }
        int index = editable.indexOf(currSelectedNode);
        if (index > 0 && index <= editable.length() - 1) {
            GraphicsNode g = editable.nodeAt(index - 1);
            if (g instanceof CharNode) {
                cursor.setCharNode((CharNode) g);
                cursor.setLineAfter(true);
                handler.sendEmptyMessage(MSG_REFRESH_CURSOR);
            }
        } else if (index == 0) {
            cursor.setLineAfter(false);
            handler.sendEmptyMessage(MSG_REFRESH_CURSOR);
        }
    }

    /**
     * Steps the caret to the next char; a node not found moves it to the first node, and the last
     * node keeps it in place but sets line-after.
     */
    private void moveCursorForward(NodeSequence editable, GraphicsNode currSelectedNode) {
        if (editable == null || cursor == null) {
            return;
        }
        int index = editable.indexOf(currSelectedNode);
        if (index >= 0 && index < editable.length() - 1) {
            GraphicsNode g = editable.nodeAt(index + 1);
            if (g instanceof CharNode) {
                cursor.setCharNode((CharNode) g);
                handler.sendEmptyMessage(MSG_REFRESH_CURSOR);
            }
        } else if (index == -1) {
            GraphicsNode g = editable.nodeAt(0);
            if (g instanceof CharNode) {
                cursor.setCharNode((CharNode) g);
                handler.sendEmptyMessage(MSG_REFRESH_CURSOR);
            }
        }
        if (index == editable.length() - 1) {
            cursor.setLineAfter(true);
        }
    }

    /**
     * Removes paragraph from leftParagraph's line when that line's sequence is editable.
     */
    private void removeParagraph(ParagraphNode leftParagraph, ParagraphNode paragraph) {
        CompositeGraphicsNode line = leftParagraph.getParent();
        if (line == null || !(line instanceof Flattenable)) {
            return;
        }

        Flattenable inkTextBlockLine = (Flattenable) line;
        NodeSequence owner = inkTextBlockLine.getNodeSequence();
        if (owner instanceof Editable) {
            ((Editable) owner).delete(paragraph);
        }
    }

	/**
	 * Maps view coordinates into document space with the renderer's document transform, writing
	 * into temp; with no renderer the new Matrix stays identity and the point is copied unchanged.
	 */
	public void handleSetPointTranslate(float x, float y, PointF temp) {
		Matrix m =new Matrix();
		if(getInkRenderer()!=null)
			getInkRenderer().getDocTransform(m);
		Helper.mapPoint(x,y, m, temp);
	}

	/**
	 * Shows or hides the soft keyboard for the view. Showing first makes the view focusable; when
	 * showSoftInput reports failure the keyboard is forced with SHOW_FORCED through the window
	 * token.
	 */
	private void setInputMethodVisible(boolean visible) {
		InputMethodManager imm = (InputMethodManager) inkView2.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
		if (visible) {
			if (getInkView().requestFocus()) {
				getInkView().setFocusableInTouchMode(true);
				getInkView().setFocusable(true);
				getInkView().requestFocus();
			}

			if (!imm.showSoftInput(inkView2, 0)) {
				imm.toggleSoftInputFromWindow(inkView2.getWindowToken(),
						InputMethodManager.SHOW_FORCED, 0);
			}
			
		} else {
			imm.hideSoftInputFromWindow(inkView2.getWindowToken(), 0);
		}
	}

    /**
     * Long-press placement: translates p in place, moves the caret there, refreshes it and
     * requests the paste button whenever the clipboard has content. Always returns true.
     */
    @Override
    protected boolean shouldTrackPoint(PointF p) {
    	handleSetPointTranslate(p.x, p.y, p);
    	
        cursor.anchorCursor(p, true);
    	handler.sendEmptyMessage(MSG_REFRESH_CURSOR);
    	if(getInkView()!=null && 
				ClipBoardUtils.isHasPasteContent(getInkView().getContext())){
			handler.sendEmptyMessage(MSG_SHOW_PASTE);
		}
    	return true;
    }

    public boolean doHandleLongEvent(PointF p) {
    	return shouldTrackPoint(p);
    }

	/**
	 * Called by paste for blocks whose style value is 2. Single-line text up to maxChunkLength
	 * goes in char by char; longer text is cut into chunks, so 250 chars become [0,100), [100,200)
	 * and [200,250). Multi-line text goes in line by line with breaks between. The loops stop at
	 * the first false from inputMultiModeText or breakLine, and the whole text is then passed to
	 * the view.
	 */
	private void inputLongText(String text) {
		if (!text.contains("\n")) {
			if (text.length() <= maxChunkLength) {
				inputSingleText(text, null, true);
				setCursorVisiable(true);
			} else {
                // Ceiling division, so a partial last chunk still counts.
                int count = text.length()/maxChunkLength;
                if(text.length()%maxChunkLength > 0){
                    count += 1;
                }
                String[] strings = new String[count];
                for(int i=0;i<count;i++){
                    if(i != count -1){
                        strings[i] = text.substring(i*maxChunkLength, (i+1)*maxChunkLength);
                    }else{
                        strings[i] = text.substring(i*maxChunkLength,text.length());
                    }
                }
                int x = 0;
                while(x <= strings.length -1){
                    boolean flag = inputMultiModeText(strings[x], null, true);
                    if(flag){
                       x++; 
                       continue;
                    }
                    break;
                }
			}
		} else {
			String[] strings = text.split("\n");
			for (int i = 0; i <= strings.length - 1; i++) {
				boolean flag = inputMultiModeText(strings[i], null, true);
				if (flag) {
					// The last piece needs no break, so only earlier pieces call breakLine; a
					// false from it ends the loop.
					if (i != strings.length - 1 ? breakLine() : true) {
						continue;
					}
				}
			    break;
			}
		}

		if (inkView2 != null) {
			inkView2.onAgentAction(text);
		}
	}
	
	/**
	 * Replaces any selection with clipboard text at the caret; a null clipboard or no caret block
	 * stops after the selection is removed and the button hidden.
	 */
	public void paste(Context context){
		if(isSelectWord()){
			deleteSelection();
		}
		
		hidePasteButton();
		
        setWordSelectionVisiable(false); 
		
		String content = ClipBoardUtils.paste(context);
		if (content == null) {
			return;
		}
		
		TextBlockNode textBlock = cursor.getTextBlockNode();
		if (textBlock == null) {
		    return;
		}
		
		TextBlockStyle style = textBlock.getAttribute(TextBlockStyle.class);
        if (style != null && style.getValue().intValue() == 2) {
            inputLongText(content);
            return;
        }
		
		// Other blocks insert directly; multi-line text gets one break per newline, with trailing
		// empty lines dropped by split.
		if(!content.contains("\n")){
		    inputText(content);
	        setCursorVisiable(true);
		}else{
		    String[] strings = content.split("\n");
            for(int i= 0;i<= strings.length-1;i++){
                inputText(strings[i], null, true, true);
                if(i != strings.length-1){
                    breakLine();
                }
            }
		}
		
		if (inkView2 != null) {
			inkView2.onAgentAction(content);
		}
	}


	public boolean isSelectWord() {
		if(wordSelection == null){
			return false;
		}
		return wordSelection.isSelected();
	}


	public String getSelectionString() {
		return wordSelection == null ? null : wordSelection.getString();
	}
	
	
	public void setOnWordSelectionListener(WordSelection.OnWordSelectionListener l) {
		wordSelection.setOnWordSelectionListener(l);
	}

	/**
	 * Also rewrites the event to document coordinates, like the touch handlers; only a down over a
	 * handle returns true.
	 */
	public boolean isInStartOrEndArea(MotionEvent event) {
		PointF p = new PointF();
		handleSetPointTranslate(event.getX(), event.getY(), p);
		
		event.setLocation(p.x, p.y);
		
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			boolean intersectStart = wordSelection.isIntersectStart(p);
			boolean intersectEnd = wordSelection.isIntersectEnd(p);
			if(intersectStart || intersectEnd) {
				return true;
			}
		}
		return false;
	}
	
	public WordSelection getSelection() {
		return wordSelection;
	}
	
	public void setSelection(boolean active) {
		selectionActive = active;
	}
	
	/**
	 * Only acts while a stylus selection gesture is active.
	 */
	public void cancelSelected() {
		if (selectionActive) {
			setCursorVisiable(true);
			setWordSelectionVisiable(false);
			
			handler.sendEmptyMessage(MSG_HIDE_PASTE);
		}
	}

	/**
	 * Commits the view's text block, then translates position in place and places the caret there,
	 * so the caller's PointF is changed.
	 */
	public void setCursor(PointF position) {
		if(inkView2!=null)
			inkView2.CommitTextBlock();
		
    	if(cursor!=null && handler!=null){
    		handleSetPointTranslate(position.x, position.y, position);
    		cursor.anchorCursor(position, true);
    		handler.sendEmptyMessage(MSG_REFRESH_CURSOR);
    	}
    }

	/**
	 * Aims one line down by reflecting the cursor top across its bottom and adding 20. Example:
	 * top 100 and bottom 140 give 200; targets at or beyond 1700 are ignored.
	 */
	public void moveCursorToDownNode() {
		PointF top = cursor.getCursorTop();
		PointF bottom = cursor.getCursorBottom();
		PointF target = new PointF(top.x, bottom.y * 2.0F - top.y + 20.0F);
		if (target.y < 1700.0F) {
			setCursor(target);
		}
	}

	/**
	 * Same reflection upward plus 20: top 400 and bottom 440 give 380 and move the caret, while
	 * top 100 and bottom 140 give 80, not above 250, so the caret stays.
	 */
	public void moveCursorToUpNode() {
		PointF top = cursor.getCursorTop();
		PointF bottom = cursor.getCursorBottom();
		PointF target = new PointF(top.x, top.y * 2.0F - bottom.y + 20.0F);
		if (target.y > 250.0F) {
			setCursor(target);
		}
	}

	/**
	 * Steps left within the text block's sequence; a missing caret char or the head char is left
	 * alone.
	 */
	public void moveCursorToLeftNode() {
		if (cursor.getCharNode() != null && !cursor.isHeadCharNode()) {
			Editable editable = getEditableOf(cursor.getTextBlockNode());
			if (editable == null) {
				return;
			}
			moveCursorBackward(editable, getCursorCharNode());
		}
	}

	/**
	 * Steps right; moveCursorForward handles the first and last node cases.
	 */
	public void moveCursorToNextNode() {
		Editable editable = getEditableOf(cursor.getTextBlockNode());
		if (editable == null) {
			return;
		}
		moveCursorForward(editable, getCursorCharNode());
	}
	
	/**
	 * Showing relocates the cursor and succeeds only when it is in range; cursorVisible follows
	 * the outcome and gates the paste button.
	 */
	public void setCursorVisiable(boolean flag) {
		if (cursor == null)
			return;
		cursor.setVisiable(flag);
		if (flag) {
			if (!cursor.outOfRange()) {
				cursor.locateCursor();
	            cursor.showCursor();
	            cursorVisible = true;
	        } else {
	            cursor.hideCursor();
	            cursorVisible = false;
	        }
		} else {
			cursor.hideCursor();
			cursorVisible = false;
		}
	}
	
	public PointF getCursorTop() {
		if (cursor == null)
			return null;
		return cursor.getCursorTop();
	}
	
	public PointF getCursorBottom() {
		if (cursor == null)
			return null;
		return cursor.getCursorBottom();
	}
	
	public CharNode getCursorCharNode() {
		if (cursor == null)
			return null;
		return cursor.getCharNode();
	}
	
	public Cursor getCursor() {
		return cursor;
	}
	
	/**
	 * Replaces the selected range with new CharNodes for text and puts the caret after them.
	 */
	public void replace(String text) {
		
		NodeSequence charNodes = createCharNodeSequence(text, null);
		wordSelection.replace(charNodes);
		moveCursorToLast(charNodes);
	}
	
	/**
	 * Applies styles to the caret char through the block's EditableImpl, then puts the caret on
	 * whatever node now sits at the same index before refreshing.
	 */
	public void changeTextAttribute(final Object[] styles) {
	    final CharNode charNode = cursor.getCharNode();
	    if (charNode == null) {
	    	return;
	    }
	    
	    final TextBlockNode textblockLine = cursor.getTextBlockNode();
	    final int p = textblockLine.getNodeSequence().indexOf(charNode);
	    
	    if (charNode != null) {
	    	EditableImpl editableImpl = (EditableImpl) cursor.getTextBlockNode().getNodeSequence();
	    	editableImpl.setAttributes(new ArrayNodeSequence(ArraysUtil.toList(charNode)), styles);
	    }
	    
	    if (p != -1) {
            cursor.setCharNode((CharNode) cursor.getTextBlockNode().getNodeSequence().nodeAt(p));
        }
	    
	    refreshView(true, true);
	}
	
	public void resetCursorNode() {
	    if(cursor != null){
	        cursor.resetAnchor();
	    }
	}
	
	public void setWordSelectionVisiable(boolean flag) {
		if (wordSelection == null)
			return;
		if (flag)
			wordSelection.showSelectionStatu();
		else
			wordSelection.hideSelectionStatu();
	}
	
	/**
	 * Clears the selection display and brings the caret back.
	 */
	public void hideSelectionStatu() {
		wordSelection.hideSelectionStatu();
		setCursorVisiable(true);
	}
	
	public String getSelectionStringWithBreak() {
		return wordSelection == null ? null : wordSelection.getStringWithBreakLine();
	}

	/**
	 * Both cursors follow the same block so selection hit tests and editing agree.
	 */
	public void focus(TextBlockNode textBlockNode) {
		cursor.focus(textBlockNode);
		touchCursor.focus(textBlockNode);
	}
	
	/**
	 * Selects every node of the block last hit by touchCursor; a missing or empty block does
	 * nothing, and the casts expect CharNodes at both ends.
	 */
	public void selectionAllWord() {
		if(wordSelection == null){
			return;
		}
		TextBlockNode textBlockNode = touchCursor.getTextBlockNode();
		if(textBlockNode == null){
			return;
		}
		NodeSequence nodes = textBlockNode.getNodeSequence();
    	if (nodes == null || nodes.length() == 0){
    		return;
    	}
    	
    	startNode = (CharNode) nodes.nodeAt(0);
    	endNode = (CharNode) nodes.nodeAt(nodes.length()-1);
    	wordSelection.setStartEndNode(startNode, endNode);
	}
	
	/**
	 * Must be set before edits that can scroll, because refreshView calls it when the layout is
	 * re-anchored.
	 */
	public void setOnTextPatternScrollListener(TextBlockScrollController.OnTextPatternScrollListener listener) {
		textPatternScrollListener = listener;
	}
}
