/*
 * Edits the text of a text block drawn on an ink view. Pen and finger motion events are first
 * mapped into document coordinates. A tap places the edit cursor, and a drag moves the ends of a
 * word selection. Typed, recognized or pasted strings become CharNode sequences inserted into the
 * cursor's paragraph through undoable actions; line breaks split or add ParagraphNodes, and
 * deleting at a paragraph head merges it into the previous one. After each edit, reLayout asks the
 * scroll controller to re-anchor, then either notifies the pattern scroll listener or invalidates
 * the block. Cursor and paste-button redraws are mostly posted to mHandler. onLoad must run first,
 * since it creates the word selection and scroll controller and binds both cursors.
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
import android.view.View;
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
import com.elnovex.eink.util.undoredo.UndoRedo.Action;
import com.elnovex.epen.Strokes;
import com.elnovex.widget.DLInkView;
import com.elnovex.widget.ui.shape.resource.ResourceManager;

import java.util.ArrayList;

public class DLTextBlockInputUI extends DLFullScreenWritingUI {
    /**
     * Delay in milliseconds before the first cursor refresh that onLoad posts;
     * sendEmptyMessageDelayed takes milliseconds.
     */
    private static final int LAYOUT_DELAY = 500;
    /**
     * Message codes handled by mHandler; the constants are public, but inside this class they are
     * only posted through mHandler.
     */
    public static final int MSG_REFRESH_CURSOR = 100;
    public static final int MSG_SHOW_PASTE = 101;
    public static final int MSG_HIDE_PASTE = 102;
    /**
     * Codes returned by getSelectionType, chosen from which selection label the last down event
     * hit.
     */
    private static final int SELECTION_NO_LABEL = 0;
    private static final int SELECTION_START = 1;
    private static final int SELECTION_END = 2;
    /**
     * mClicker follows taps for cursor placement, and mSelectedClicker follows taps made while a
     * pen selection gesture is active, so the two gestures never share trace state.
     */
    private Clicker mClicker = new Clicker();
    private Clicker mSelectedClicker = new Clicker();
    /**
     * mCursor is the edit cursor that all insertions and deletions use; mSelection is a second
     * cursor that selection drags move with anchorCursor(point, false) to find the character under
     * the pen.
     */
    private Cursor mCursor = new Cursor();
    private Cursor mSelection = new Cursor();
    /**
     * Set on each pen ACTION_DOWN and kept for the rest of that gesture, so move and up events
     * follow the same branch as the down event.
     */
    private boolean mOnSelection = false;
    /**
     * True only while mPasteButton has been positioned by showPasteButton; hidePasteButton
     * dismisses the button only when this is set.
     */
    private boolean mIsShowPasteButton;
    /**
     * Mirrors whether the cursor was last shown or hidden; showPasteButton positions the button
     * only when this is true, because the button is placed above the cursor top.
     */
    private boolean mIsShowCursor;
    private DLInkView mInkView;
    private PasteButtonView mPasteButton;
    ResourceManager mRm = ResourceManager.getDefault();
    /**
     * Its intrinsic width and height set the size and offset of the paste button in
     * getPasteButtonBounds.
     */
    Drawable mPasteDrawable = mRm.getDrawable("eben_paste");
    
    /**
     * Set by the first move after a tap stops counting as a click, so onTouchForCursor rewrites
     * only one move per gesture into ACTION_DOWN.
     */
    private boolean mClickFristChange;
    /**
     * Chunk length used by pasteInPattern for single-line text longer than this many characters.
     */
    private int mSplitStrNum = 100;
    /**
     * Set on each selection ACTION_DOWN from whether the point hit the start or end label;
     * convertPointF and getSelectionType read them on later moves.
     */
    boolean mIsIntersectStart = false;
    boolean mIsIntersectEnd = false;
    private DLTextBlockScrollController mTextScroll;
    private DLTextBlockScrollController.OnTextPatternScrollListener mOnTextPatternScrollListener;
    private WordSelection mWordSelection;
    /**
     * Indices in the block sequence of the node under the point when reSelection last ran;
     * noSelectionLabel compares each dragged node against them, and they stay -1 until then.
     */
    private int mDownStartIndex = -1;
    private int mDownEndIndex = -1;
    /**
     * Current ends of the word selection, always passed together to setStartEndNode.
     */
    private CharNode mFirstNode, mLastNode;
    /**
     * Latest point of a selection gesture in document coordinates, possibly shifted by
     * convertPointF before it is used for hit tests.
     */
    private PointF mPointF;
    
    /**
     * Lets isStopSelection hit-test only paragraph nodes, so a drag point outside any paragraph
     * ends selection updates for that move.
     */
    private Selection.Filter mParagraphNodeFilter = new Selection.Filter() {
        public boolean onSelect(GraphicsNode node) {
            if (node instanceof ParagraphNode) {
                return true;
            }
            return false;
        }        
    };
    
    
    public DLTextBlockInputUI() {
        super();
    }
    
    public DLTextBlockInputUI(InkRecognizer recognizer) {
        super(recognizer);      
    }

    @Override
    public void onLoad(DLInkView dlInkView) {        
        // The superclass loads first, so getInkView and the other base helpers are ready before
        // the soft input and cursors use them.
        super.onLoad(dlInkView);
        mInkView = dlInkView;
        
        // Pattern value 1 keeps the soft keyboard hidden; any other value opens it.
        if (mInkView.getCurrentPattern() == 1) {
            showSoftInput(false);
        } else {
            showSoftInput(true);
        }
        
        // The word selection and scroll controller are created only here, so onUnload, endEdit,
        // handleFingerEvent and reLayout, which use them without null checks, need onLoad to have
        // run.
        mWordSelection = new WordSelection(mInkView);
        mTextScroll = new DLTextBlockScrollController(this);
        mTextScroll.setHandler(mHandler);
        // onUnload sets mCursor to null, so a second load builds a fresh cursor here.
        if (mCursor == null) mCursor = new Cursor();
        mCursor.setInkView(dlInkView);
        // The cursor is anchored and then located; if the located position is out of range, it
        // falls back to the head of the block.
        mCursor.anchorCursor();
        mCursor.locateCursor();
        if(mCursor.outOfRange()) {
            mCursor.anchorCursorToHead();
        }
        
        // Posts a delayed refresh so that the cursor is located again after the delay.
        mHandler.sendEmptyMessageDelayed(MSG_REFRESH_CURSOR, LAYOUT_DELAY);
        
        // onUnload also sets mSelection to null, so it is rebuilt on reload.
        if (mSelection == null) mSelection = new Cursor();
        mSelection.setInkView(dlInkView);
        mSelection.anchorCursor();
        // Both clickers get the window density from the view before any touch reaches them.
        mClicker.setDensity(mInkView.getWindowdensity());
        mSelectedClicker.setDensity(mInkView.getWindowdensity());
        // Registers a listener on the root data node so that every data event posts a cursor
        // refresh.
        addEventListener();
    }

    @Override
    public void onUnload() {
        // The keyboard, selection labels and paste button are hidden before the cursors are
        // dropped and the superclass unloads.
        showSoftInput(false);
        mWordSelection.hideSelectionStatu();
        hidePasteButton();
        if (mSelection != null) {
            mSelection = null;
        }
        if (mCursor != null) {
            mCursor.clear();
            mCursor = null;
        }
        super.onUnload();
    }

    @Override
    protected boolean handleFingerEvent(MotionEvent event) {
        // Maps the screen point through the document transform and writes it back into the event,
        // so the scroll controller and cursor code read document coordinates.
        PointF translate = new PointF();
        handleSetPointTranslate(event.getX(), event.getY(), translate);
        event.setLocation(translate.x, translate.y);
        // Any finger touch shows the cursor and hides the word selection, so finger input ends a
        // selection.
        setCursorVisiable(true);
        setWordSelectionVisiable(false);
        if (event.getAction() == MotionEvent.ACTION_DOWN)  {
            mHandler.sendEmptyMessage(MSG_HIDE_PASTE);
        }
        // Both handlers run for every event because both results are computed before they are
        // combined; the result is always true, since onTouchTrueForCursor always returns true.
        boolean ret = mTextScroll.handleFinger(event);
        boolean retb = onTouchTrueForCursor(event);
        return ret | retb;
    }

    @Override
    protected boolean handlePenEvent(MotionEvent event) {
        // Pen events take the same coordinate mapping as finger events before they are routed.
        PointF translate = new PointF();
        handleSetPointTranslate(event.getX(), event.getY(), translate);
        event.setLocation(translate.x, translate.y);
        if (event.getAction() == MotionEvent.ACTION_DOWN)  {
            // Selection mode needs both a selection trigger, from isSelected, and a text block
            // that holds at least one node; otherwise the gesture places the cursor and the paste
            // button is hidden.
            mOnSelection = isSelected(event) && (haveChild());
            if (mOnSelection) setCursorVisiable(false);
            else {
                setCursorVisiable(true);
                setWordSelectionVisiable(false);
                mHandler.sendEmptyMessage(MSG_HIDE_PASTE);
            }
        }
        return mOnSelection ? onTouchForSelection(event) : onTouchTrueForCursor(event);
    }
    
    /**
     * The view's selected mode wins; otherwise selection depends on the stylus secondary button
     * being pressed, which is tested as a bit in the button state.
     */
    private boolean isSelected(MotionEvent event) {
        if (getInkView().isSelectedMode()) {
            return true;
        } else {
            return (event.getButtonState() & MotionEvent.BUTTON_SECONDARY) == MotionEvent.BUTTON_SECONDARY;
        }
    }
    
    /**
     * Checks the block of the edit cursor, not of mSelection; false when there is no block or its
     * sequence is null or empty.
     */
    private boolean haveChild() {        
        TextBlockNode textBlockNode = mCursor.getTextBlockNode();
        if (textBlockNode == null) return false;
        NodeSequence sequence = textBlockNode.getNodeSequence();
        return (sequence != null && sequence.length() != 0) ? true : false;
    }

    
    @Override
    protected boolean handleLongClickEvent(PointF point) {
        // Translates the point in place, so the caller's PointF holds document coordinates
        // afterward.
        handleSetPointTranslate(point.x, point.y, point);
        mCursor.anchorCursor(point, true);
        mHandler.sendEmptyMessage(MSG_REFRESH_CURSOR);
        // The paste button is requested only when the clipboard reports paste content for the
        // view's context.
        if (getInkView() != null && ClipBoardUtils.isHasPasteContent(getInkView().getContext()))
            mHandler.sendEmptyMessage(MSG_SHOW_PASTE);            
        return true;
    }


    
    /**
     * Builds a new paste button with the paste drawable as background; clicking it pastes with the
     * same context.
     */
    private PasteButtonView getPasteButton(final Context context) {
        PasteButtonView pasteButton = new PasteButtonView(context);
        pasteButton.setBackground(mPasteDrawable);
        pasteButton.setOnClickPasteButtonListener(new PasteButtonView.OnClickPasteButtonListener() {
            
            @Override
            public void doPaste() {
                paste(context);    
            }
        });
        return pasteButton;
    }
    
    /**
     * Replaces any current word selection with the clipboard text and then inserts the text at the
     * cursor.
     */
    public void paste(Context context) {
        boolean isSelected = isSelectWord();
        // The selection is deleted first, so the pasted text lands where the selection started.
        if (isSelected) deleteSelection();
        hidePasteButton();
        setWordSelectionVisiable(false);
        String content = ClipBoardUtils.paste(context);
        // Nothing is inserted when the clipboard returns null or the cursor has no block; the
        // selection may already be gone by then.
        if (content == null) return;
        TextBlockNode textBlockNode = mCursor.getTextBlockNode();
        if (textBlockNode == null) return;
        TextBlockStyle style = textBlockNode.getAttribute(TextBlockStyle.class);
        // Blocks whose TextBlockStyle value is 2 go through pasteInPattern, which stops at the
        // first failed insert.
        if (style != null && style.getValue().intValue() == 2) {
            pasteInPattern(content);              
        } else {
            // Multi-line text is split on newlines and a line break is added between parts. Since
            // String.split drops trailing empty strings, "ab\ncd" gives "ab", break, "cd", while
            // "ab\n" gives only "ab" and no break.
            if (!content.contains("\n")) {
                inputText(content);
                setCursorVisiable(true);
            } else {            
                String[] strsall = content.split("\n");
                for (int i = 0; i <= strsall.length - 1; i++) {
                    inputText(strsall[i], null, true, true);
                    if (i != strsall.length - 1) breakLine();           
                }
            }
                     
            // Reports the pasted content to the view after the insertion.
            if (mInkView != null) {
                mInkView.onAgentAction(content);
            }
        }
    }
    
    /**
     * Inserts pasted text into a style-2 block, checking the boolean each insert returns and
     * stopping at the first false.
     */
    private void pasteInPattern(String content) {
        if (!content.contains("\n")) {
            // Short single-line text is inserted one character at a time through inputSingleText.
            if (content.length() <= mSplitStrNum) {
                inputSingleText(content, null, true);
                setCursorVisiable(true);
            } else {
                // split long text into chunks of mSplitStrNum characters
                int pasteCount = content.length() / mSplitStrNum;
                // Rounds the chunk count up. For example, 250 characters with mSplitStrNum 100
                // give 2 full chunks plus a remainder of 50, so 3 chunks: [0,100), [100,200) and
                // [200,250).
                if ((content.length() % mSplitStrNum) > 0) {
                    pasteCount += 1;
                }
                String[] pasteStrings = new String[pasteCount];
                
                for (int i =0; i < pasteCount; i++) {
                    if (i != (pasteCount - 1)) {
                        pasteStrings[i] = content.substring(i * mSplitStrNum, (i + 1) * mSplitStrNum);
                    } else {
                        pasteStrings[i] = content.substring(i * mSplitStrNum, content.length());
                    }
                }
                // Each chunk goes through inputMultiModeText, which returns false after its
                // per-character fallback, so later chunks are skipped.
                for (int i = 0; i <= pasteStrings.length - 1; i++) {
                    boolean isInsertSuccess = inputMultiModeText(pasteStrings[i], null, true);
                    if (!isInsertSuccess) {
                        break;
                    }
                }            
            }
        } else {
            // Each line is inserted, then a line break follows unless it is the last line; a
            // failed insert or a failed breakLine stops the loop.
            String[] strsall = content.split("\n");
            for (int i = 0; i <= strsall.length - 1; i++) {
                boolean isInsertSuccess = inputMultiModeText(strsall[i], null, true);
                if (!isInsertSuccess) {
                    break;
                }
                if (i != strsall.length - 1) {
                    boolean isBreakSuccess = breakLine();
                    if (!isBreakSuccess) {
                        break;
                    }
                }           
            }
        }
        // The agent action is reported even when the loop stopped early.
        if (mInkView != null) {
            mInkView.onAgentAction(content);
        }
    }
    
    /**
     * Hides any shown button first so it is re-placed, creates the button once, and positions it
     * only while the cursor is shown.
     */
    public void showPasteButton() {
        if (mIsShowPasteButton) {
            hidePasteButton();
        }
        if (mPasteButton == null) mPasteButton = getPasteButton(getInkView().getContext());        
        if (mIsShowCursor) {
            mPasteButton.setPosition(getPasteButtonBounds());
            mIsShowPasteButton = true;
        }
    }
    
    /**
     * Centres the button on the cursor top and places it just above. For example, a top at (100,
     * 200) and a 40 by 30 drawable give (80, 170, 120, 200); the half width uses integer division.
     */
    private RectF getPasteButtonBounds() {
        PointF top = mCursor.getCursorTop();
        return new RectF(top.x - mPasteDrawable.getIntrinsicWidth() / 2, 
                    top.y - mPasteDrawable.getIntrinsicHeight(), 
                    top.x + mPasteDrawable.getIntrinsicWidth() / 2, top.y);
    } 
    
    /**
     * Safe to call repeatedly; the button is dismissed only when it is marked as shown.
     */
    public void hidePasteButton() {
        if (mIsShowPasteButton) {
            mPasteButton.dismiss();
            mIsShowPasteButton = false;
        }
    }
    

    public void setOnTextPatternScrollListener(DLTextBlockScrollController.OnTextPatternScrollListener onPatternScrollListener) {
        mOnTextPatternScrollListener = onPatternScrollListener;        
    }
    
    /**
     * Passes the listener to mWordSelection, which exists only after onLoad.
     */
    public void setOnWordSelectionListener(WordSelection.OnWordSelectionListener onWordSelectionListener) {
        mWordSelection.setOnWordSelectionListener(onWordSelectionListener);
    }
    
    /**
     * Both getters return null before onLoad has created the word selection.
     */
    public String getSelectionString() {
        if (mWordSelection == null) return null;
        return mWordSelection.getString();
    }
    
    public String getSelectionStringWithBreak() {
        if (mWordSelection == null) return null;
        return mWordSelection.getStringWithBreakLine();
    }
    
    public boolean isSelectWord() {
        if (this.mWordSelection == null) return false;
        return mWordSelection.isSelected();
    }
    
    /**
     * Selects from the first to the last node of mSelection's block. Both ends are cast to
     * CharNode, so the block's first and last nodes must be CharNodes.
     */
    public void selectionAllWord() {
        if (mWordSelection == null) return;
        TextBlockNode textBlockNode = this.mSelection.getTextBlockNode();
        if (textBlockNode == null) return;
        NodeSequence sequence = textBlockNode.getNodeSequence();
        if (sequence == null || sequence.length() == 0) return;
        mFirstNode = (CharNode) sequence.nodeAt(0);
        mLastNode = (CharNode) sequence.nodeAt(sequence.length() - 1);
        mWordSelection.setStartEndNode(mFirstNode, mLastNode);
    }
    
    public WordSelection getSelection() {
        return mWordSelection;
    }
    
    /**
     * Restarts the selection as a single character under mPointF and records that character's
     * index as both mDownStartIndex and mDownEndIndex for noSelectionLabel.
     */
    private boolean reSelection() {
        mWordSelection.hideSelectionStatu();
        mSelection.anchorCursor(mPointF, false);
        CharNode node = this.mSelection.getCharNode();
        TextBlockNode textBlockNode = mSelection.getTextBlockNode();
        // When the point has no block, the old selection has already been hidden and false is
        // returned.
        if (textBlockNode == null) return false;
        NodeSequence sequence = textBlockNode.getNodeSequence();
        mWordSelection.setTextBlockNode(textBlockNode);
        this.mFirstNode = node;
        this.mLastNode = node;
        mDownStartIndex = sequence.indexOf(mFirstNode);
        mDownEndIndex = sequence.indexOf(mLastNode);
        mWordSelection.setStartEndNode(mFirstNode, mLastNode);
        return true;
    }
    
    /**
     * Moves the start label to the character under mSelection. The move is skipped when that is
     * already the start or lies after the end; for example, with the end at index 5, a node at
     * index 7 is rejected.
     */
    private boolean selectionStartLabel(TextBlockNode textBlockNode) {
        NodeSequence sequence = textBlockNode.getNodeSequence();
        CharNode node = this.mSelection.getCharNode();
        if (mFirstNode != null && mFirstNode.equals(node)) return false;
        else if (sequence.indexOf(node) > sequence.indexOf(mLastNode)) return false;
        else this.mFirstNode = node;
        mWordSelection.setStartEndNode(mFirstNode, mLastNode);        
        return true;
    }
    
    /**
     * Moves the end label. The move is skipped when the node is already the end or lies before the
     * start; for example, with the start at index 5, a node at index 3 is rejected.
     */
    private boolean selectionEndLabel(TextBlockNode textBlockNode) {
        NodeSequence sequence = textBlockNode.getNodeSequence();
        CharNode node = this.mSelection.getCharNode();
        if (mLastNode != null && mLastNode.equals(node)) return false;
        else if (sequence.indexOf(node) < sequence.indexOf(mFirstNode)) return false;
        else this.mLastNode = node;
        mWordSelection.setStartEndNode(mFirstNode, mLastNode);               
        return true;
    }
    
    /**
     * Handles a free drag that began off both labels, measured from the character chosen by
     * reSelection.
     */
    private void noSelectionLabel(TextBlockNode textBlockNode) {
        NodeSequence sequence = textBlockNode.getNodeSequence();
        CharNode node = this.mSelection.getCharNode();
        // A missing end is filled with the current node so that the equals calls below have a
        // receiver.
        if (mLastNode == null) this.mLastNode = node;
        if (mFirstNode == null) this.mFirstNode = node;
        int sindex = sequence.indexOf(node);        
        // A node at or after the down index becomes the end; otherwise, a node at or before it
        // becomes the start, and the other end keeps its value. Dragging from index 4 to 7 and
        // then back to 2 leaves the range 2 to 7.
        if (sindex >= mDownStartIndex) {
            if (!mLastNode.equals(node)) this.mLastNode =  node;
        } else if (sindex <= mDownEndIndex) {
            if (!mFirstNode.equals(node)) this.mFirstNode =  node;
        }        
        mWordSelection.setStartEndNode(mFirstNode, mLastNode);
    }

    /**
     * Shifts mPointF from the grabbed label toward the text it marks. With a 20 by 40 label and
     * isCorrect true, offsetY is 20, so a start-label point at (100, 300) becomes (120, 280).
     */
    private void convertPointF(boolean isCorrect) {        
        float offsetX = mWordSelection.getCursorDrawableWidth();
        float offsetY = mWordSelection.getCursorDrawableHeight();
        if (isCorrect) {
            offsetY = offsetY / 2.0F;
        }
        // When both flags are set, no branch matches and the point keeps its current value.
        if (!mIsIntersectStart && !mIsIntersectEnd) {
            mPointF = new PointF(mPointF.x, mPointF.y);
        } else if (mIsIntersectEnd && !mIsIntersectStart) {
            // End-label drags move left by the label width less twice PIXEL_TOLERANCE, and up by
            // offsetY.
            mPointF = new PointF(mPointF.x - offsetX + WordSelection.PIXEL_TOLERANCE * 2, mPointF.y - offsetY);
        } else if (!mIsIntersectEnd && mIsIntersectStart) {
            mPointF = new PointF(mPointF.x + offsetX, mPointF.y - offsetY);
        }
    }
    
    /**
     * Both flags false, or both true, give SELECTION_NO_LABEL, since neither single-label branch
     * matches.
     */
    private int getSelectionType() {
        int ret = SELECTION_NO_LABEL;
        if (!mIsIntersectStart && !mIsIntersectEnd) {
            ret = SELECTION_NO_LABEL;
        } else if (mIsIntersectEnd && !mIsIntersectStart) {
            ret = SELECTION_END;
        } else if (!mIsIntersectEnd && mIsIntersectStart) {
            ret = SELECTION_START;
        }
        return ret;
    }
    
    /**
     * True when the point is over no paragraph, or when mSelection's character is not drawn fully
     * inside the block; callers then ignore the move.
     */
    private boolean isStopSelection(TextBlockNode textBlockNode) {
        GraphicsNode node = getInkRender().getSelection().getNode(mPointF, mParagraphNodeFilter);
        if (node == null) return true;
        return !isVisibility(textBlockNode, this.mSelection.getCharNode());
    }
    
    /**
     * Pen selection gesture. A down event starts a tap trace and tests which label was hit. Moves
     * only trace while the gesture still counts as a click, then drag the labels. An up event that
     * is still a click ends the selection and places the cursor there.
     */
    private boolean onTouchForSelection(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        mPointF = new PointF(x, y);
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // Makes the first free-drag move of this gesture call reSelection.
            mFirstIntoMove = true;
            mHandler.sendEmptyMessage(MSG_HIDE_PASTE);
            mSelectedClicker.stratTrace(x, y);
            mIsIntersectStart = mWordSelection.isIntersectStart(mPointF);
            mIsIntersectEnd = mWordSelection.isIntersectEnd(mPointF);            
            break;
        case MotionEvent.ACTION_MOVE:
            // Until the clicker stops reporting a click, moves only extend the trace and leave the
            // selection alone.
            if (mSelectedClicker.isClick()) mSelectedClicker.trace(x, y);
            else {
                // Halves the vertical offset for pen drags; the finger path uses the full offset.
                convertPointF(true);
                mSelection.anchorCursor(mPointF, false);
                TextBlockNode textBlockNode = mSelection.getTextBlockNode();
                if (textBlockNode == null) break;
                mWordSelection.setTextBlockNode(textBlockNode);
                // The gesture stays consumed, but the selection keeps its previous ends.
                if (isStopSelection(textBlockNode)) return true;
                int type = getSelectionType();
                if (type == SELECTION_NO_LABEL) {
                    if (this.mFirstIntoMove) {
                        reSelection();
                        mFirstIntoMove = false;
                    }
                    noSelectionLabel(textBlockNode);
                } else if (type == SELECTION_START) {
                    selectionStartLabel(textBlockNode);
                } else if (type == SELECTION_END) {
                    selectionEndLabel(textBlockNode);
                }
            }            
            break;
        case MotionEvent.ACTION_UP:
            // A pen tap in selection mode leaves the selection and moves the cursor to the tapped
            // point.
            if (mSelectedClicker.isClick()) {
                setCursorVisiable(true);
                setWordSelectionVisiable(false);
                anchorCursor(mSelectedClicker);
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            break;
        }
        
        return true;
    }
        
    /**
     * True only when the character is in the block's sequence and its measured bounds lie wholly
     * inside the block's measured bounds.
     */
    private boolean isVisibility(TextBlockNode textBlockNode, CharNode charNode) {
        NodeSequence sequence = textBlockNode.getNodeSequence();
        if (!sequence.contains(charNode)) return false;
        RectF nodeBound = getInkRender().measure(textBlockNode, true);
        RectF startNodeBound = getInkRender().measure(charNode, true);
        return nodeBound.contains(startNodeBound) ? true : false;
    }
    
    /**
     * Reset on each selection ACTION_DOWN, and cleared after reSelection on the first free-drag
     * move.
     */
    private boolean mFirstIntoMove = false;
    
    
    /**
     * Works on mInkView, so it needs onLoad to have stored the view.
     */
    private void showSoftInput(boolean isOpen) {
        View view = mInkView;
        InputMethodManager imm = (InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (isOpen) {
            // Focusability is set and focus requested again only when the first requestFocus
            // succeeds.
            if (getInkView().requestFocus()) {
                getInkView().setFocusableInTouchMode(true);                
                getInkView().setFocusable(true);
                getInkView().requestFocus();
            }            
            // When showSoftInput reports failure, the keyboard is toggled with SHOW_FORCED
            // instead.
            if (!imm.showSoftInput(view, 0)) {
                imm.toggleSoftInputFromWindow(view.getWindowToken(), InputMethodManager.SHOW_FORCED, 0);
            }
        } else {
            imm.hideSoftInputFromWindow(view.getWindowToken(),0);
        }
    }
    
    /**
     * The two wrappers run the same cursor gesture logic and differ only in the value they return.
     */
    private boolean onTouchTrueForCursor(MotionEvent event) {
        onTouchForCursor(event);
        return true;
    }
    
    private boolean onTouchFalseForCursor(MotionEvent event) {
        onTouchForCursor(event);
        return false;
    }
    
    /**
     * Tracks a tap for cursor placement: a down event starts the trace, moves extend it while it
     * still counts as a click, and an up event that is still a click anchors the cursor.
     */
    private void onTouchForCursor(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mClickFristChange = false;
            mClicker.stratTrace(x, y);
            break;
        case MotionEvent.ACTION_MOVE:
            if (mClicker.isClick()) mClicker.trace(x, y);
            else if(mClickFristChange == false){
                mClickFristChange = true;
                event.setAction((MotionEvent.ACTION_DOWN));
                return;
            }
            break;
        case MotionEvent.ACTION_UP:
            if (mClicker.isClick()) anchorCursor(mClicker);
            break;
        case MotionEvent.ACTION_CANCEL:
            break;
        }
    }
    
    /**
     * Placing the cursor by tap also opens the soft keyboard.
     */
    private void anchorCursor(Clicker clicker) {
        showSoftInput(true);
        PointF point = new PointF(clicker.getX(), clicker.getY());
        mCursor.anchorCursor(point, true);
        mHandler.sendEmptyMessage(MSG_REFRESH_CURSOR);
    }

    /**
     * A stroke that finished while mClicker still reports a click returns 1 without recognition. A
     * delete symbol deletes one character and also returns 1, and all other strokes go to the
     * superclass.
     */
    @Override
    public int onScrawlFinished(Strokes strokes) {
        if (mClicker.isClick()) return 1;
        if (Helper.isDeleteSymbol(strokes)) {
            deleteText();
            return 1;
        }
        return super.onScrawlFinished(strokes);
    }

    @Override
    public void endEdit() {
        // After the superclass ends editing, an empty block is removed through an undoable delete
        // when it has a TextBlockStyle whose value is not 2; blocks with no style are kept.
        super.endEdit();
        if (mCursor != null) {
            mCursor.clear();
            if (mCursor.getTextBlockNode() != null) {
                NodeSequence sequence = mCursor.getTextBlockNode().getNodeSequence();
                if (sequence == null || sequence.length() == 0) {
                    TextBlockStyle style = mCursor.getTextBlockNode().getAttribute(TextBlockStyle.class);
                    if (style != null && style.getValue().intValue() != 2) {
                        removeGraphicNode(mCursor.getTextBlockNode());
                    }
                }
            }
        }        
        // Ends with the keyboard, selection labels and paste button hidden, the same as onUnload.
        showSoftInput(false);
        mWordSelection.hideSelectionStatu();
        hidePasteButton();
    }
    
    
    /**
     * Does nothing once onUnload has set the cursor to null.
     */
    public void resetCursorNode() {
        if (mCursor != null) mCursor.resetAnchor();
    }
    
    /**
     * Deletes the node from the root sequence through a recorded action, so the removal can be
     * undone. Nothing happens when that sequence is not Editable.
     */
    private void removeGraphicNode(GraphicsNode node) {
        RootGraphicsNode root = getInkView().getInkData();
        NodeSequence sequence = root.getNodeSequence();
        if (sequence instanceof Editable) {
            Action action = ActionHelper.createDeleteAction((Editable) sequence, node);
            addAndDoAction(action);
        }
    }

    /**
     * A recognized "\n" breaks the line and "\b" deletes one character; any other text is
     * inserted, and embedded newlines are split with the same trailing-empty rule as paste.
     */
    @Override
    protected void doRecognizerChar(String chars) {
        if (chars == null || chars.length() == 0) return;
        if (chars.equals("\n")) {
            breakLine();
        } else if (chars.equals("\b")) {
            deleteText();
        } else {
            if (!chars.contains("\n")) {
                inputText(chars, null, true, true);
            } else {            
                String[] strsall = chars.split("\n");
                for (int i = 0; i <= strsall.length - 1; i++) {
                    inputText(strsall[i], null, true, true);
                    if (i != strsall.length - 1) breakLine();        
                }
            }
        }           
    }
    
    
    /**
     * The cursor is shown only when that is requested and its position is in range; mIsShowCursor
     * records the outcome, not the request.
     */
    public void setCursorVisiable(boolean isVisiable) {        
        if (mCursor == null) return;
        mCursor.setVisiable(isVisiable);
        if (isVisiable && !mCursor.outOfRange()) {
            mCursor.locateCursor();
            mCursor.showCursor();
            mIsShowCursor = true;
        } else {
            mCursor.hideCursor();
            mIsShowCursor = false;
        }
        
    }
    
    /**
     * Does nothing before onLoad.
     */
    public void setWordSelectionVisiable(boolean isVisiable) {        
        if (mWordSelection == null) return;
        if (isVisiable) {
            mWordSelection.showSelectionStatu();            
        } else {
            mWordSelection.hideSelectionStatu();
        }        
    }
    
    /**
     * Points both the edit cursor and the selection cursor at the same block.
     */
    public void focus(TextBlockNode textblock){
        mCursor.focus(textblock);
        mSelection.focus(textblock);        
    }
    
    /**
     * Inserts text as an undoable edit whose relayout counts as an action.
     */
    public boolean inputText(String text) {
        return inputText(text, null, true, true);
    }
    
    /**
     * Inserts text just after the cursor character in its paragraph. Returns true when there is no
     * paragraph or editable and nothing is done; otherwise returns the reLayout result, which is
     * false when the scroll controller re-anchored.
     */
    public boolean inputText(String text, Object[] attrs, boolean isUndo, boolean isAction) {
        ParagraphNode paragraphNode = mCursor.getParagraphNode();
        if (paragraphNode == null) return true;
        Editable editable = getEditable(paragraphNode);
        if (editable == null) return true;        
        int index = 0;
        CharNode node = mCursor.getCharNode();
        if (node != null) {
            // Inserts after the cursor character. For example, a cursor on index 3 inserts at 4;
            // at a line begin, the cursor moves back one character and the text goes in at 3. For
            // the first character at a line begin, it goes in at 0.
            index = editable.indexOf(node) + 1;
            if (index == 1 && mCursor.isLineBegin()) {
                mCursor.setLineAfter(true);
                index = 0;
            } else if (mCursor.isLineBegin()){
                mCursor.setCursorToPreCharNode();
                mCursor.setLineAfter(true);
                index -= 1;
            }
        } else {
            if (mCursor.isLineBegin()) mCursor.setLineAfter(true);
        }
            
        // Null or empty text skips the insertion but still relayouts.
        if (text != null && text.length() > 0) {            
            NodeSequence seq = createCharNodeSequence(text, attrs);
            // Undoable inserts are recorded and done by addAndDoAction; either way the cursor ends
            // on the last inserted character.
            if (isUndo) {
                Action action = insertTextAction(editable, index, seq);
                addAndDoAction(action);
            } else {
                editable.insert(index, seq);
                moveCursorToLastNode(seq);
            }
            
        }
        return reLayout(true, isAction);
        }
    
    /**
     * Inserts one character per inputText call with isAction false, and stops at the first false.
     * Returns the last result, so empty text returns true.
     */
    public boolean inputSingleText(String text, Object[] attrs, boolean isUndo) {
        int length = text.length();
        int who = 0;
        boolean isInsertCorrect = true;
        while (who < length) {
            isInsertCorrect = inputText(text.substring(who, who + 1), attrs, isUndo, false);
            if (!isInsertCorrect) {
                break;
            }
            who++;
        }
        return isInsertCorrect;
    }
    
    /**
     * Tries the whole string first. When that returns false, it calls inputSingleText with the
     * same text and returns false whatever that call returns.
     */
    public boolean inputMultiModeText(String text, Object[] attrs, boolean isUndo) {
        boolean isInsertCorrect = true;
        isInsertCorrect = inputText(text, attrs, isUndo, false);
        if (!isInsertCorrect) {
            inputSingleText(text, attrs, isUndo);  
            return false;
        } else {
            return true;
        }
    }
    
    /**
     * The word selection replaces its range with the new characters, then the cursor moves to the
     * last one; with empty text the cursor stays where it was.
     */
    public void replace(String text) {
        NodeSequence seq = createCharNodeSequence(text, null);
        this.mWordSelection.replace(seq);
        moveCursorToLastNode(seq);
    }
    
    /**
     * Builds one CharNode per UTF-16 char, so a surrogate pair becomes two nodes; the same
     * attribute array goes to every node when it is not null.
     */
    public NodeSequence createCharNodeSequence(String text, Object[] attrs) {
        ArrayList<GraphicsNode> list = new ArrayList<GraphicsNode>(text.length());
        for (int i = 0; i < text.length(); i++) {
            CharNode node = GraphicsNodeFactory.newCharNode();
            if (attrs != null) node.setAttributes(attrs);
            node.setText(text.charAt(i) + "");
            list.add(node);
        }
        return new ArrayNodeSequence(list);
    }
    
    /**
     * Breaks the line at the cursor. An empty paragraph, or a cursor on the last character or not
     * found, adds a new paragraph after it; no cursor character adds one before it; otherwise the
     * paragraph splits.
     */
    public boolean breakLine() {
        ParagraphNode paragraphNode = mCursor.getParagraphNode();
        if(paragraphNode == null) return true;
        NodeSequence nodeSequence = paragraphNode.getNodeSequence();
        if(nodeSequence == null || nodeSequence.length() == 0) {
            insertParagraph(paragraphNode, false);
            return true;
        }
        
        CharNode node = mCursor.getCharNode();
        if (node == null) {
            insertParagraph(paragraphNode, true);
            return true;
        }
        int index = nodeSequence.indexOf(node);
        if (index == -1 || index == nodeSequence.length() - 1) {
            insertParagraph(paragraphNode, false);
            return true;
        }
        // Splits after the cursor character unless the cursor is at a line begin. In "hello" with
        // the cursor on 'e' (index 1), the split index is 2, giving "he" and "llo".
        if (!mCursor.isLineBegin()) {
            index += 1;
        }
        
        // The split is already applied here, so the action is only recorded with addAction and not
        // done again.
        ParagraphNode newparagraphNode = paragraphNode.split(index);
        appendNewParagraph(paragraphNode, newparagraphNode, false);
        moveCursorToParagraphHead(newparagraphNode);
        Action action = getSplitAction(paragraphNode, index, newparagraphNode, false, false);
        addAction(action);        
        mCursor.locateCursor();
        // Scrolls one line when the new cursor position falls outside the visible range.
        if(mCursor.outOfRange()) {
            mCursor.scrollOneLine();
        }
       
        // Only this split path returns the reLayout result; the early returns above are always
        // true.
        return reLayout(true, true);
    }
    
    /**
     * Adds an empty paragraph before or after the given one. With isBefore, the cursor goes to the
     * head of the original paragraph, which now sits below the new one.
     */
    private void insertParagraph(ParagraphNode paragraphNode, boolean isBefore) {
        ParagraphNode newparagraphNode = GraphicsNodeFactory.newParagraphNode();
        int index = appendNewParagraph(paragraphNode, newparagraphNode, isBefore);
        if (isBefore) {
            moveCursorToParagraphHead(paragraphNode);
        } else {
            moveCursorToParagraphHead(newparagraphNode);            
        }
        // The parent index returned by appendNewParagraph becomes the redo key for
        // insertLocateParagraph.
        Action action = getSplitAction(paragraphNode, index, newparagraphNode, true, isBefore);
        addAction(action);  
        reLayout(true, true);
    }
    
    /**
     * Deletes the selected range and puts the cursor near where the range began.
     */
    public void deleteSelection() {
        TextBlockNode textBlockNode = mCursor.getTextBlockNode();
        if (textBlockNode == null) return;
        CharNode firstNode = mWordSelection.getStartNode();        
        // The cursor first moves to the selection's start character and its parent paragraph, so
        // it sits in the right paragraph when the range is removed.
        if (firstNode.getParent() != null) {
            mCursor.setCharNode(firstNode);
            mCursor.setParagraphNode((ParagraphNode)firstNode.getParent());
        }        
        ParagraphNode paragraphNode = mCursor.getParagraphNode();
        if(paragraphNode == null) return;
        Editable editable = getEditable(textBlockNode);
        if(editable == null) return;
        // The word selection deletes the range and returns a node; null moves the cursor to the
        // paragraph tail, and otherwise that node goes to moveCursorToPreNode with the block's
        // sequence.
        CharNode preNode = (CharNode) mWordSelection.delete();
        if (preNode == null) moveCursorToParagrahTail(paragraphNode);
        else moveCursorToPreNode(editable, preNode);        
    }
    
    public void deleteText() {
        deleteText(true);
    }
    
    /**
     * Deletes one character behind the cursor. When the cursor is at the paragraph head, the
     * paragraph merges into the previous one; when there is no previous paragraph, nothing is
     * deleted but the block still relayouts.
     */
    public void deleteText(boolean isAction) {
        ParagraphNode paragraphNode = mCursor.getParagraphNode();
        if(paragraphNode == null) return;
        Editable editable = getEditable(paragraphNode);
        if(editable == null) return;
        CharNode node = mCursor.getCharNode();
        if (node == null || mCursor.isHeadCharNode()) {
            ParagraphNode headParagrahNode = getPreParagraph(paragraphNode);
            if (headParagrahNode != null) {
                moveCursorToParagrahTail(headParagrahNode);
                // The previous paragraph's CharNode count before the merge is the undo key;
                // merging "ab" with "cd" records 2.
                NodeSequence nodeSequence = headParagrahNode.select(CharNode.class);
                int length = 0;
                if (nodeSequence != null) {
                    length = nodeSequence.length();
                }
                mergeParagraph(headParagrahNode, paragraphNode);
                Action action = getMergeAction(headParagrahNode, length, paragraphNode);
                addAction(action);
            }
        } else {
            // At a line begin, the character to delete is the one before the cursor, so the cursor
            // steps back first.
            if (mCursor.isLineBegin()) {
                mCursor.setCursorToPreCharNode();
                node = mCursor.getCharNode();
                mCursor.setLineAfter(true);
            }
            // The undoable path deletes through a recorded action, while the direct path moves the
            // cursor and then deletes the node itself.
            if (isAction) {
                Action action = deleteTextAction(editable, node);
                addAndDoAction(action);
            } else {
                moveCursorToPreNode(editable, node);
                editable.delete(node);
            }
        }
        // After every delete the cursor is marked line-after, and the relayout runs without the
        // scroll flag.
        mCursor.setLineAfter(true);
        reLayout(false, true);
    }
    
    /**
     * Applies the attributes to the cursor character only, by casting the block's sequence to
     * EditableImpl.
     */
    @SuppressWarnings("unchecked")
    public void changeTextAttribute(Object[] attrs) {
        CharNode lastNode = mCursor.getCharNode();
        if (lastNode == null) return;
        int index = mCursor.getTextBlockNode().getNodeSequence().indexOf(lastNode);
        if (lastNode != null) {
            ((EditableImpl)mCursor.getTextBlockNode().getNodeSequence()).setAttributes(new ArrayNodeSequence(
                    ArraysUtil.toList(lastNode)), attrs);
        }
        // Re-reads the node at the cursor character's old index, so the cursor points at whatever
        // node the sequence holds there after setAttributes.
        if (index != -1)
            mCursor.setCharNode((CharNode)mCursor.getTextBlockNode().getNodeSequence().nodeAt(index));
        reLayout(true, true);    
    }
    
    /**
     * Builds the undo action for a line break. For a split, key is the split index inside the
     * paragraph; for an inserted paragraph, it is the new paragraph's index in the parent.
     */
    private Action getSplitAction(final ParagraphNode paragraphNode, final int key,
            final ParagraphNode newParagraphNode,
            boolean isInsertParagraph, boolean isBefore) {
        final boolean isInsert = isInsertParagraph;
        final boolean isBefor = isBefore;
        Action action = new Action() {

            @Override
            public void redo() {
                Editable editable = getEditable(paragraphNode);
                if (editable == null) return;
                if (mCursor != null) mCursor.setLineAfter(false);
                if (!isInsert) {
                    // Redo of a split removes the original paragraph's nodes from key to its end,
                    // then inserts the saved newParagraphNode after it again.
                    NodeSequence nodeSequence = editable.subSequence(key, editable.length());
                    editable.delete(nodeSequence);                    
                    appendNewParagraph(paragraphNode, newParagraphNode, false);                         
                    moveCursorToParagraphHead(newParagraphNode);
                } else {
                    if (isBefor) {
                        moveCursorToParagraphHead(paragraphNode);
                    } else {
                        moveCursorToParagraphHead(newParagraphNode);
                    }
                    // Redo of an inserted paragraph puts it back at the saved parent index.
                    insertLocateParagraph(paragraphNode, newParagraphNode, key);
                }
            }

            @Override
            public void undo() {
                Editable editable = getEditable(paragraphNode);
                if(!isInsert) {
                    // Undo of a split merges the two paragraphs again and puts the cursor at index
                    // key; a key of 0 also clears line-after.
                    mergeParagraph(paragraphNode, newParagraphNode);                
                    if (key == 0 && mCursor != null) mCursor.setLineAfter(false);
                    moveCursorToIndex(editable, key);
                } else {
                    // Undo of an inserted paragraph removes it; the cursor goes to the head of the
                    // original paragraph for an insert before, or to its tail for an insert after.
                    deleteLocateParagraph(paragraphNode, newParagraphNode);
                    if (isBefor) {
                        if (mCursor != null) mCursor.setLineAfter(false);
                        moveCursorToParagraphHead(paragraphNode);
                    }
                    else {
                        if (mCursor != null) mCursor.setLineAfter(true);
                        moveCursorToParagrahTail(paragraphNode);
                    }
                }
            }

        };
        return action;
    }
    
    /**
     * Builds the undo action for a merge; key is the earlier paragraph's character count before
     * the merge.
     */
    private Action getMergeAction(final ParagraphNode paragraphNode, final int key,
            final ParagraphNode newParagraphNode) {
        Action action = new Action() {

            @Override
            public void redo() {
                if (mCursor != null) mCursor.setLineAfter(true);
                moveCursorToParagrahTail(paragraphNode);
                mergeParagraph(paragraphNode, newParagraphNode);                
            }

            @Override
            public void undo() {                
                Editable editable = getEditable(paragraphNode);
                if(editable == null) return;
                // Undo removes the merged nodes again. For "ab" merged with "cd", key 2 deletes
                // the range [2, 4), using the second paragraph's sequence length read at undo
                // time.
                NodeSequence nodeSequence = editable.subSequence(key, key + newParagraphNode.getNodeSequence().length());
                editable.delete(nodeSequence);
                appendNewParagraph(paragraphNode, newParagraphNode, false);
                if (mCursor != null) mCursor.setLineAfter(false);
                moveCursorToParagraphHead(newParagraphNode);
            }

        };
        return action;
    }
    
    /**
     * Builds the undo action for an insert; the editable is the paragraph's sequence, and index is
     * where the characters go.
     */
    private Action insertTextAction(final Editable editable, final int index,
            final NodeSequence seq) {
        Action action = new Action() {

            @Override
            public void redo() {
                if (editable != null) {
                    editable.insert(index, seq);                    
                    moveCursorToLastNode(seq);
                }
            }

            @Override
            public void undo() {
                if (editable != null) {
                    editable.delete(seq);
                    // After undo, the cursor goes to the last node before the insertion point.
                    // When that prefix is empty and the block style value is 2, it goes to the
                    // paragraph head instead.
                    NodeSequence nodeSequence = editable.subSequence(0, index);
                    moveCursorToLastNode(nodeSequence);
                    if (nodeSequence != null && nodeSequence.length() == 0) {  
                        if (mCursor != null) {
                            TextBlockStyle style = mCursor.getTextBlockNode().getAttribute(TextBlockStyle.class);
                            if (style != null && style.getValue().intValue() == 2) {
                                moveCursorToParagraphHead(mCursor.getParagraphNode());
                            }
                        }
                    }
                }
            }

        };
        return action;
    }
    
    /**
     * The index is captured at creation, before redo deletes the node, so undo can put the node
     * back in the same place.
     */
    public Action deleteTextAction(final Editable editable, final GraphicsNode node) {
        final int index = editable.indexOf(node);
        Action action = new Action() {

            @Override
            public void redo() {
                if (editable != null) {
                    moveCursorToPreNode(editable, node);
                    editable.delete(node);
                }
            }

            @Override
            public void undo() {
                if (editable != null) {
                    editable.insert(index, node);
                    // Undo puts the cursor on the restored node; at index 0, moveCursorToCurNode
                    // clears the cursor character instead.
                    moveCursorToCurNode(editable, node);
                }
            }

        };
        return action;
    }
    
    /**
     * Inserts newparagraphNode beside paragraphNode in the parent and returns the index used. The
     * index is counted among the parent's ParagraphNode children: with paragraphs P0, P1, P2 and
     * an insert after P1, the key is 2. Returns -1 when the parent is missing or not Flattenable,
     * and 0 when select returns null.
     */
    private int appendNewParagraph(ParagraphNode paragraphNode, ParagraphNode newparagraphNode, boolean before) {
        int key = -1;        
        CompositeGraphicsNode compositeGraphicsNode = paragraphNode.getParent();
        if(compositeGraphicsNode == null || !(compositeGraphicsNode instanceof Flattenable))
            return key;
        Flattenable flattenable = (Flattenable)compositeGraphicsNode;
        NodeSequence nodeSequence = flattenable.select(ParagraphNode.class);
        if(nodeSequence != null){
            if (before) {
                key = nodeSequence.indexOf(paragraphNode);
            } else {
                key = nodeSequence.indexOf(paragraphNode) + 1;
            }            
        } else {
            key = 0;
        }
        // The insert goes into the parent's full node sequence and happens only when that sequence
        // is Editable.
        nodeSequence = flattenable.getNodeSequence();
        if (nodeSequence instanceof Editable){
            Editable editable = (Editable)nodeSequence;
            editable.insert(key, newparagraphNode);            
        }
        return key;
    }
    
    /**
     * Used by redo to put a paragraph back at the index recorded when it was first inserted.
     */
    private void insertLocateParagraph (ParagraphNode paragraphNode, ParagraphNode newParagraphNode, int key) {
        int index = -1;
        CompositeGraphicsNode compositeGraphicsNode = paragraphNode.getParent();
        if(compositeGraphicsNode == null || !(compositeGraphicsNode instanceof Flattenable))
            return;
        Flattenable flattenable = (Flattenable)compositeGraphicsNode;
        index = key;
        NodeSequence nodeSequence = flattenable.getNodeSequence();
        if (nodeSequence instanceof Editable){
            Editable editable = (Editable)nodeSequence;
            editable.insert(index, newParagraphNode);            
        }
    }
    
    /**
     * Removes the new paragraph from the parent sequence when that sequence is Editable.
     */
    private void deleteLocateParagraph(ParagraphNode paragraphNode, ParagraphNode newParagraphNode) {
        CompositeGraphicsNode compositeGraphicsNode = paragraphNode.getParent();
        if(compositeGraphicsNode == null || !(compositeGraphicsNode instanceof Flattenable))
            return;
        Flattenable flattenable = (Flattenable)compositeGraphicsNode;
        NodeSequence nodeSequence = flattenable.getNodeSequence();
        if (nodeSequence instanceof Editable){
            Editable editable = (Editable)nodeSequence;
            editable.delete(newParagraphNode);
        }
    }
    
    /**
     * Removes the second paragraph from the parent before merging its content into the first;
     * nothing happens without a parent or an editable parent sequence.
     */
    private void mergeParagraph(ParagraphNode paragraphNode, ParagraphNode newParagraphNode) {        
        CompositeGraphicsNode compositeGraphicsNode = paragraphNode.getParent();
        if(compositeGraphicsNode == null)
            return;
        Editable editable = getEditable(compositeGraphicsNode);
        if(editable == null) return;        
        editable.delete(newParagraphNode);
        paragraphNode.merge(newParagraphNode);
    }   
    
    
    /**
     * Returns the paragraph just before this one among the parent's ParagraphNode children. The
     * first paragraph, or one not found (index -1), gets null.
     */
    private ParagraphNode getPreParagraph(ParagraphNode paragraphNode) {
        CompositeGraphicsNode compositeGraphicsNode = paragraphNode.getParent();
        if(compositeGraphicsNode == null)
            return null;
        if (!(compositeGraphicsNode instanceof Flattenable)) return null;
        Flattenable flattenable = (Flattenable)compositeGraphicsNode;
        NodeSequence nodeSequence = flattenable.select(ParagraphNode.class);
        if(nodeSequence == null) return null;
        int index = nodeSequence.indexOf(paragraphNode);
        ParagraphNode preParagraphnode = null;
        if (index <= nodeSequence.length() - 1 &&  index > 0) {
            preParagraphnode = (ParagraphNode) nodeSequence.nodeAt(index - 1);
        }
        return preParagraphnode;
    }
    
    
    /**
     * Prepares drawing and re-anchors the scroll for the cursor's block. When the scroll
     * controller reports true, the pattern scroll listener is told and false is returned without a
     * cursor refresh, so a listener must be set before such an edit. Otherwise the block is
     * invalidated, a refresh is posted, and true is returned.
     */
    private boolean reLayout(boolean isScroll, boolean isAction) {
        getInkRender().prepareDraw();
        TextBlockNode textBlockNode = mCursor.getTextBlockNode();
        boolean ret = mTextScroll.anchorLayoutScroll(textBlockNode, isScroll);     
        Rect boundRect = getBound(textBlockNode);
        if (ret) {
            mOnTextPatternScrollListener.onTextPatternAction(isAction);
            return false;
        } else {
            if (boundRect != null) getInkView().invalidate(boundRect);
            else getInkView().invalidate();
        }
        mHandler.sendEmptyMessage(MSG_REFRESH_CURSOR);
        return true;
    }
    
    /**
     * Puts the cursor on the node before the given one. When that node is at index 0 or not found,
     * the cursor character becomes null; when the node before is not a CharNode, nothing changes
     * and no refresh is posted.
     */
    private void moveCursorToPreNode(NodeSequence sequence, GraphicsNode node) {
        if (sequence == null || mCursor == null) return;
        int index = sequence.indexOf(node);
        GraphicsNode lastNode;
        if (index > 0 && index <= sequence.length() - 1) {
            lastNode = sequence.nodeAt(index - 1);                
            if (lastNode instanceof CharNode) {
                mCursor.setCharNode((CharNode)lastNode);
                mHandler.sendEmptyMessage(MSG_REFRESH_CURSOR);
            }
        } else {
            mCursor.setCharNode(null);
            mHandler.sendEmptyMessage(MSG_REFRESH_CURSOR);
        }
    }
    
    /**
     * Puts the cursor on the given node itself, but index 0 or a missing node clears the cursor
     * character, as in moveCursorToPreNode.
     */
    private void moveCursorToCurNode(NodeSequence sequence, GraphicsNode node) {
        if (sequence == null || mCursor == null) return;
        int index = sequence.indexOf(node);
        if (index > 0 && index <= sequence.length() - 1) {
            GraphicsNode lastNode = sequence.nodeAt(index);                
            if (lastNode instanceof CharNode) {
                mCursor.setCharNode((CharNode)lastNode);
                mHandler.sendEmptyMessage(MSG_REFRESH_CURSOR);
            }
        } else {
            mCursor.setCharNode(null);
            mHandler.sendEmptyMessage(MSG_REFRESH_CURSOR);
        }
    }
    
    /**
     * Does nothing for a null or empty sequence, or when the last node is not a CharNode.
     */
    private void moveCursorToLastNode(NodeSequence sequence) {
        if (sequence == null || sequence.length() == 0 || mCursor == null) return;
        GraphicsNode lastNode = sequence.nodeAt(sequence.length() - 1);
        if (lastNode instanceof CharNode) {
            mCursor.setCharNode((CharNode)lastNode);
            mHandler.sendEmptyMessage(MSG_REFRESH_CURSOR);            
        }
    }
    
    /**
     * Ignores an index of -1 or any index past the end of the sequence.
     */
    private void moveCursorToIndex(NodeSequence sequence, int index) {
        if (sequence == null || sequence.length() == 0 || mCursor == null || index == -1 || index >= sequence.length())
            return;
        GraphicsNode lastNode = sequence.nodeAt(index);
        if (lastNode instanceof CharNode) {
            mCursor.setCharNode((CharNode)lastNode);
            mHandler.sendEmptyMessage(MSG_REFRESH_CURSOR);            
        }
    }
    
    /**
     * Sets only the paragraph on the cursor and posts a refresh.
     */
    private void moveCursorToParagraphHead(ParagraphNode paragraphNode) {
        if (this.mCursor == null) return;
        mCursor.setParagraphNode(paragraphNode);        
        mHandler.sendEmptyMessage(MSG_REFRESH_CURSOR);
    }
    
    /**
     * Sets the paragraph, then its last CharNode when it has any; an empty paragraph keeps only
     * the paragraph change.
     */
    private void moveCursorToParagrahTail(ParagraphNode paragraphNode) {
        if (this.mCursor == null) return;
        mCursor.setParagraphNode(paragraphNode);
        NodeSequence nodeSequence = paragraphNode.select(CharNode.class);
        if (nodeSequence != null && nodeSequence.length() > 0) {
            mCursor.setCharNode((CharNode) nodeSequence.nodeAt(nodeSequence.length() - 1));
        }
        mHandler.sendEmptyMessage(MSG_REFRESH_CURSOR);
    }
    
    /**
     * Returns the node's own child sequence when the node is Flattenable and that sequence is
     * Editable, otherwise null.
     */
    private Editable getEditable(GraphicsNode graphicsNode) {
        if(graphicsNode instanceof Flattenable) {
            NodeSequence nodeSequence = ((Flattenable)graphicsNode).getNodeSequence();
            if(nodeSequence instanceof Editable) {
                return (Editable)nodeSequence;
            }
        }
        return null;
    }
    
    /**
     * Null when there is no view; several callers use the result without checking.
     */
    private InkRenderer getInkRender() {
        DLInkView inkView = getInkView();
        return inkView!=null?inkView.getInkEditor().getInkRenderer():null;
    }
    
    public Cursor getCursor() {
        return mCursor;
    }

    private RectF getBounds(GraphicsNode node) {
        InkRenderer renderer = getInkRender();
        return renderer!=null?renderer.measure(node, true):null;
    }
    
    /**
     * Rounds the measured bounds outward to whole pixels and returns an empty Rect when nothing
     * could be measured, so the result is never null.
     */
    private Rect getBound(GraphicsNode node) {
        RectF rectF = getBounds(node);
        Rect rect = new Rect();
        if (rectF != null) {
            rectF.roundOut(rect);
        }
        return rect;
    }

    /**
     * A size change only posts a cursor refresh, so the cursor is located again against the new
     * view size.
     */
    @Override
    public void onViewSizeChanged(int w, int h) {
        mHandler.sendEmptyMessage(MSG_REFRESH_CURSOR);
    }
    
    private void addEventListener() {
        EventListener listener = new EventListener() {
            @Override
            public void handleEvent(Event evt) {
                mHandler.sendEmptyMessage(MSG_REFRESH_CURSOR);
            }
        };
        RootGraphicsNode node = getInkView().getInkData();
        if (node instanceof EventTarget)
            ((EventTarget)node).addEventListener(listener, true);
    }
    
    /**
     * Maps a point through the renderer's document transform into translate; without a renderer,
     * the matrix stays identity. translate may be the input PointF itself.
     */
    public void handleSetPointTranslate(float x, float y, PointF translate) {
        Matrix matrix = new Matrix();
        if (getInkRender() != null)
            getInkRender().getDocTransform(matrix);
        Helper.mapPoint(x, y, matrix, translate);
    }
    
    public CharNode getCursorCharNode() {
        if (mCursor == null) {
            return null;
        } 
        return mCursor.getCharNode();
    }
    
    public PointF getCursorTop() {
        if (mCursor == null) {
            return null;
        } 
        return mCursor.getCursorTop();
    }
    
    public PointF getCursorBottom() {
        if (mCursor == null) {
            return null;
        } 
        return mCursor.getCursorBottom();
    }
    
    
    /**
     * Pen selection drag used by handleTextpatternPenEvent. It works like onTouchForSelection
     * without tap tracking, so every move adjusts the selection and an up event does nothing.
     */
    private boolean onPenTouchForSelection(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        mPointF = new PointF(x, y);
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mFirstIntoMove = true;
            mHandler.sendEmptyMessage(MSG_HIDE_PASTE);
            mIsIntersectStart = mWordSelection.isIntersectStart(mPointF);
            mIsIntersectEnd = mWordSelection.isIntersectEnd(mPointF);            
            break;
        case MotionEvent.ACTION_MOVE:
                convertPointF(true);
                mSelection.anchorCursor(mPointF, false);
                TextBlockNode textBlockNode = mSelection.getTextBlockNode();
                if (textBlockNode == null) break;
                mWordSelection.setTextBlockNode(textBlockNode);
                if (isStopSelection(textBlockNode)) return true;
                int type = getSelectionType();
                if (type == SELECTION_NO_LABEL) {
                    if (mFirstIntoMove) {
                        reSelection();
                        mFirstIntoMove = false;
                    }
                    noSelectionLabel(textBlockNode);
                } else if (type == SELECTION_START) {
                    selectionStartLabel(textBlockNode);
                } else if (type == SELECTION_END) {
                    selectionEndLabel(textBlockNode);
                }           
            break;
        case MotionEvent.ACTION_UP:
            break;
        case MotionEvent.ACTION_CANCEL:
            break;
        }
        return true;
    }
    
    /**
     * Same down-event routing as handlePenEvent, but non-selection gestures return false so that
     * the caller can handle them.
     */
    protected boolean handleTextpatternPenEvent(MotionEvent event) {
        PointF translate = new PointF();
        handleSetPointTranslate(event.getX(), event.getY(), translate);
        event.setLocation(translate.x, translate.y);
        if (event.getAction() == MotionEvent.ACTION_DOWN)  {
            mOnSelection = isSelected(event) && (haveChild());
            if (mOnSelection) setCursorVisiable(false); 
            else {
                setCursorVisiable(true);
                setWordSelectionVisiable(false);
                mHandler.sendEmptyMessage(MSG_HIDE_PASTE);
            }
        }
        return mOnSelection ? onPenTouchForSelection(event) : false;       
    }
    
    /**
     * A finger can only drag an existing label. A down event is claimed only over a label, and
     * moves apply the full vertical offset; free drags or stopped moves return false.
     */
    private boolean onFingleTouchForSelection(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        mPointF = new PointF(x, y);
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:            
            mHandler.sendEmptyMessage(MSG_HIDE_PASTE);
            mIsIntersectStart = mWordSelection.isIntersectStart(mPointF);
            mIsIntersectEnd = mWordSelection.isIntersectEnd(mPointF);  
            if (mIsIntersectStart || mIsIntersectEnd) {
                return true;
            } else
                return false;           
        case MotionEvent.ACTION_MOVE: 
            convertPointF(false);
            mSelection.anchorCursor(mPointF, false);
            TextBlockNode textBlockNode = mSelection.getTextBlockNode();
            if (textBlockNode == null) break;
            mWordSelection.setTextBlockNode(textBlockNode);
            if (isStopSelection(textBlockNode)) return false;
            int type = getSelectionType();
            if (type == SELECTION_START) {
                selectionStartLabel(textBlockNode);
                return true;
            } else if (type == SELECTION_END) {
                selectionEndLabel(textBlockNode);
                return true;
            } else {
                return false;
            }
        case MotionEvent.ACTION_UP:
            break;
        case MotionEvent.ACTION_CANCEL:
            break;
        }
        return false;
    }
    
    /**
     * Maps the event into document coordinates before the finger selection logic reads it.
     */
    protected boolean handleFingerTouchEvent(MotionEvent event) {
        PointF translate = new PointF();
        handleSetPointTranslate(event.getX(), event.getY(), translate);
        event.setLocation(translate.x, translate.y);
        return onFingleTouchForSelection(event);
    }
    
    /**
     * Routes by the tool type of pointer 0: a stylus goes to pen selection, a finger to label
     * dragging, and any other tool is not handled.
     */
    public boolean onTextBlockEvent(MotionEvent event) {
        if (event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS) {
            return handleTextpatternPenEvent(event);
        } else if (event.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER) {
            return handleFingerTouchEvent(event);
        } else {
            return false;
        }
    }
    
    /**
     * Also rewrites the event's location into document coordinates. Returns true only for a down
     * event over the start or end label.
     */
    public boolean isInStartOrEndArea(MotionEvent event) {
        PointF translate = new PointF();
        handleSetPointTranslate(event.getX(), event.getY(), translate);
        event.setLocation(translate.x, translate.y);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            boolean isInStart = mWordSelection.isIntersectStart(translate);
            boolean isInEnd = mWordSelection.isIntersectEnd(translate);
            if (isInStart || isInEnd) {
                return true;
            } else
                return false;
        } else
            return false;
    }
    
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates this object.
     */
    private Handler mHandler = new Handler() {       
        
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_REFRESH_CURSOR:
                if (mCursor != null) {
                    // The cursor is hidden when its located position is out of range and shown
                    // otherwise, and mIsShowCursor records which.
                    mCursor.locateCursor();
                    if (mCursor.outOfRange()) {
                        mIsShowCursor = false;
                        mCursor.hideCursor();
                        return;
                    } else {
                        mIsShowCursor = true;
                        mCursor.showCursor();
                    }
                }
                break;

            case MSG_SHOW_PASTE:
                if (mCursor != null) showPasteButton();                
                break;

            case MSG_HIDE_PASTE:
                hidePasteButton();
                break;
            }
        }       
    };
    
    /**
     * Translates the given point in place and moves the cursor there; nothing happens after
     * onUnload.
     */
    public void setCursor(PointF point) {
        if (mCursor != null && mHandler != null) {
            handleSetPointTranslate(point.x, point.y, point);
            mCursor.anchorCursor(point, true);
            mHandler.sendEmptyMessage(MSG_REFRESH_CURSOR);        
        }
    }
    
    /**
     * Drops the selection labels and brings the cursor back.
     */
    public void hideSelectionStatu() {
        mWordSelection.hideSelectionStatu();
        setCursorVisiable(true);
    }
    
    /**
     * Acts only when the last pen down event chose selection mode.
     */
    public void cancelSelected() {
        if (mOnSelection) {
            setCursorVisiable(true);
            setWordSelectionVisiable(false);
            mHandler.sendEmptyMessage(MSG_HIDE_PASTE);            
        }
    }
    
    /**
     * Moves the cursor to the pen point, then requests the paste button when the paragraph is
     * empty or the cursor is at a line end, the clipboard has content, and the button is not
     * already shown.
     */
    public boolean showPasteByPen(float x, float y) {
        PointF point = new PointF();
        if (mCursor != null && mHandler != null) { 
            handleSetPointTranslate(x, y, point);
            mCursor.anchorCursor(point, true);
        } 
        ParagraphNode paragraphNode = mCursor.getParagraphNode();
        if (paragraphNode == null) return false;
        NodeSequence nodeSequence = paragraphNode.getNodeSequence();
        if ((nodeSequence == null || nodeSequence.length() == 0) && getInkView() != null && 
                ClipBoardUtils.isHasPasteContent(getInkView().getContext()) && !mIsShowPasteButton) {
            hideSelectionStatu();
            mHandler.sendEmptyMessage(MSG_SHOW_PASTE);
            return true;            
        } else if (mCursor.isLineEnd()) {
            if (getInkView() != null && ClipBoardUtils.isHasPasteContent(getInkView().getContext()) && !mIsShowPasteButton) {
                hideSelectionStatu();
                mHandler.sendEmptyMessage(MSG_SHOW_PASTE);
                return true;    
            }
        }
        return false;
    }
    
    /**
     * Selects the cursor's whole paragraph. An empty paragraph, or a cursor at a line end while
     * the clipboard has content, instead offers the paste button and returns; a line end without
     * clipboard content still selects.
     */
    public void doFingleSelection(TextBlockNode textBlockNode) {
        if (mWordSelection == null || mCursor == null) return;
        mWordSelection.setTextBlockNode(textBlockNode);
        ParagraphNode paragraphNode = mCursor.getParagraphNode();
        if (paragraphNode == null) return;
        NodeSequence nodeSequence = paragraphNode.getNodeSequence();
        if (nodeSequence == null || nodeSequence.length() == 0) {
            if (getInkView() != null && 
                    ClipBoardUtils.isHasPasteContent(getInkView().getContext()) && !mIsShowPasteButton) {
                mHandler.sendEmptyMessage(MSG_SHOW_PASTE);
            }
            return;
        } else if (mCursor.isLineEnd()) {
            if (getInkView() != null && ClipBoardUtils.isHasPasteContent(getInkView().getContext())) {
                if (!mIsShowPasteButton) {
                    mHandler.sendEmptyMessage(MSG_SHOW_PASTE);
                }
                return;
            }
        }
        // Both ends are cast to CharNode, so the paragraph's first and last nodes must be
        // CharNodes.
        mFirstNode = (CharNode) nodeSequence.nodeAt(0);
        mLastNode = (CharNode) nodeSequence.nodeAt(nodeSequence.length() - 1);
        // Compares by identity, so selecting the same paragraph again leaves the cursor and paste
        // button untouched.
        if (mFirstNode == mWordSelection.getStartNode() && mLastNode == mWordSelection.getEndNode()) return;
        mWordSelection.setStartEndNode(mFirstNode, mLastNode);
        setCursorVisiable(false);
        hidePasteButton();
    }
    
    /**
     * Exposes the long-click handling, which translates the point in place.
     */
    public boolean doHandleLongEvent(PointF point) {
        return handleLongClickEvent(point);
    }
    
    /**
     * Overrides the routing flag that handlePenEvent and handleTextpatternPenEvent otherwise set
     * on each down event.
     */
    public void setSelection(boolean isSelection) {
        mOnSelection = isSelection;
    }
}
