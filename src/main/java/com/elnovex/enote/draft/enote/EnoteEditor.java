/*
 * Provides a scrollable note editor view that shows an EnoteLayout of paragraphs and turns finger,
 * pen and side-key input into cursor moves, line or drag selections, scrolling with over-scroll
 * glows, and erasing. Edits such as typed words, enter, backspace, paste, replace, delete, image
 * insertion and alignment reset are built as do/undo Runnable pairs and handed to UndoRedo, whose
 * pre/post callbacks come back to onPreUndoRedo and onPostUndoRedo. Drawing stacks backgrounds,
 * selection, eraser, layout, handles, search marks and a blinking cursor, and draw() holds the
 * same SEMAPHORE_UNDOREDO lock as saveFile and the background paste actions. init(), run from
 * onFinishInflate, must come before touch, drawing or editing because it builds the layout,
 * cursor, eraser and auto-scroller. Scroll state lives in an OverScroller and the View scroll
 * fields, and it is pushed to the paragraphs through setScrollOffset on every scroll change.
 */
package com.elnovex.enote.draft.enote;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Layout;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.EdgeEffect;
import android.widget.FrameLayout;
import android.widget.OverScroller;
import android.widget.TextView;

import com.elnovex.enote.draft.R;
import com.elnovex.enote.draft.content.EnoteFactory;
import com.elnovex.enote.draft.content.EnoteLayout;
import com.elnovex.enote.draft.content.EnoteLayoutListener;
import com.elnovex.enote.draft.enote.undoredo.UndoRedo;
import com.elnovex.enote.draft.enote.undoredo.UndoRedoAction;
import com.elnovex.enote.draft.enote.undoredo.UndoRedoActionList;
import com.elnovex.enote.draft.function.selection.SelectionBar;
import com.elnovex.enote.draft.function.selection.style.TextStrokeSizeInfo;
import com.elnovex.enote.draft.function.setting.ParaIndentSpan;
import com.elnovex.enote.draft.input.OnPenListener;
import com.elnovex.enote.draft.input.SoftKeyboardManager;
import com.elnovex.enote.draft.util.Constants;
import com.elnovex.enote.draft.util.DraftOnTouchListener;
import com.elnovex.enote.draft.util.EnoteSelectionUtil;
import com.elnovex.enote.draft.util.Log;
import com.elnovex.enote.draft.util.UMengAgent;
import com.elnovex.enote.draft.widget.EnoteToast;
import com.elnovex.enote.draft.widget.WaitingPopup;
import com.elnovex.pennable.enote.content.EnoteException;
import com.elnovex.pennable.enote.content.Paragraph;
import com.elnovex.pennable.enote.content.ParagraphPosition;
import com.elnovex.pennable.enote.content.Paragraphs;
import com.elnovex.pennable.enote.content.Word;
import com.elnovex.widget.inkBrowser.gvt.enote.ISpan;
import com.elnovex.widget.inkBrowser.gvt.enote.ImageProvider;
import com.elnovex.widget.inkBrowser.gvt.enote.ParagraphEditable;
import com.elnovex.widget.inkBrowser.gvt.enote.ParagraphNode;
import com.elnovex.widget.inkBrowser.gvt.enote.ParagraphSpans;
import com.elnovex.widget.inkBrowser.gvt.enote.Peditable;
import com.elnovex.widget.inkBrowser.gvt.enote.SpanCollection;
import com.elnovex.widget.inkBrowser.gvt.enote.SpanData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class EnoteEditor extends FrameLayout implements EditCursor.CursorChangeListener, EnoteLayoutListener, OnPenListener,
        UndoRedo.UndoRedoListener {
    /**
     * compatible for different screen resolution<br>
     * define a fixed size for the page layout, all size will scale based on
     * this size
     **/
    private static final float density = Resources.getSystem().getDisplayMetrics().density;

    /**
     * Fixed layout width handed to EnoteFactory whenever a layout is built; at density 2.0 it is
     * 1536 px, and SCREEN_HEIGHT is 2048 px. The real layout size is set later from the view size
     * in resetLayout and onSizeChanged.
     */
    private static final int SCREEN_WIDTH = (int)(768.0f * density);

    private static final int SCREEN_HEIGHT = (int)(1024.0f * density);

    /**
     * Stroke width used by init when the preference holds no saved value, and always used by
     * resetLayout.
     */
    private static final float DEFAULT_STROKE_WIDTH = 3.0f;

    /**
     * Extra line spacing in dp. The constructor multiplies it by the context density, which is why
     * it is a per-instance, non-final field.
     */
    private float SPACING_ADD = 10.0f;

    private static final float SPACING_MUL = 1.0f;

    /**
     * Half of the cursor blink period in milliseconds: drawCursor shows the cursor for 500 ms and
     * then hides it for 500 ms.
     */
    private static final int BLINK = 500;

    /**
     * Bits of mPrivateFlags. PRESSED stays set from ACTION_DOWN until the pointer moves more than
     * 10 px from the down point or the gesture is cancelled, so at ACTION_UP it marks a tap.
     */
    private static final int PRESSED = 0x01;

    /**
     * Set on ACTION_DOWN when the stylus side button is held or pen selection is on. The first
     * qualifying move turns it into a selection start at the down point and clears it.
     */
    private static final int SIDE_KEY_PRESSED = 0x02;

    /**
     * Set on ACTION_DOWN when the touch lands on a selection handle. The bit follows the handle's
     * logical role, so after the handles cross, touching the visual start handle sets the end bit
     * instead.
     */
    private static final int SELECTION_START_FLAG_PRESSED = 0x04;

    private static final int SELECTION_END_FLAG_PRESSED = 0x08;

    private static final String TAG = "EnoteEditor";

    private static final String UNDO_REDO_LABEL = "edraft_undo_redo";

    /**
     * Character total above which checkWordCount starts showing warnings.
     */
    private static final int WORD_LIMIT = 10 * 1000;

    /**
     * Bounds the warnings: checkWordCount shows a toast on every fourth call past the limit and
     * stops after the fourth toast.
     */
    private static final int WORD_OVER_LIMIT_WARNING_TIMES = 3;

    /**
     * Input baselines in dp. init multiplies them by density before passing them to the layout
     * attributes, giving 60 and 210 px at density 2.0.
     */
    public static final int TOP_BASE_LINE = 30;

    public static final int BOTTOM_BASE_LINE = 105;

    /**
     * Minimum gap in ms between smoothScrollBy calls for a move to be animated; calls closer
     * together jump directly to the target.
     */
    static final int ANIMATED_SCROLL_GAP = 50;

    /**
     * Paragraph model and renderer, created in init or replaced by resetLayout; most methods use
     * it without a null check.
     */
    private EnoteLayout mLayout;

    private EdgeEffect mEdgeGlowTop;

    private EdgeEffect mEdgeGlowBottom;

    private EnoteListener mEnoteListener;

    /**
     * Line base shift in dp, converted to px by the constructor. Because int *= float truncates,
     * density 1.5 gives 15.
     */
    private int LINE_BASE_SHIFT = 10;

    private EditCursor mEditCursor;

    private EditorEraser mEraser;

    private Blink mBlink;

    private Paint mPaint;

    /**
     * Uptime in ms of the last makeBlink call; drawCursor measures the blink phase from this
     * moment.
     */
    private long mShowCursor;
    
    private UndoRedo mUndoRedo;

    /**
     * Lock shared by draw, saveFile, the import-paste actions and the import message handler, so a
     * background action does not change paragraphs while a frame is drawn or a file is written.
     */
    private final Integer SEMAPHORE_UNDOREDO = 1;

    private SelectionBar mSelectionBar;

    /**
     * Created on the first long press or pen drag, and set back to null by cancelSelection, so a
     * later selection starts with a fresh object.
     */
    private EnoteSelection mSelection;

    /**
     * Action mode started by enterSelectionMode; a non-null value means the selection action mode
     * is showing.
     */
    private ActionMode mSelectionActionMode = null;

    private ActionMode.Callback mActionModeCallback;

    private SoftKeyboardManager mKeyManager = SoftKeyboardManager.getInstance();

    /**
     * Fling thresholds from ViewConfiguration, filled in by initScrollView and used at ACTION_UP
     * and in fling.
     */
    private int mMinimumVelocity;

    private int mMaximumVelocity;

    /**
     * Creates the scroller and reads the platform touch constants. setWillNotDraw(false) is needed
     * because a ViewGroup skips onDraw by default, and without it nothing drawn in onDraw would
     * appear.
     */
    private void initScrollView() {
        mScroller = new OverScroller(getContext());
        setFocusable(false);
        setWillNotDraw(false);
        final ViewConfiguration configuration = ViewConfiguration.get(mContext);
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        mOverscrollDistance = configuration.getScaledOverscrollDistance();
        mOverflingDistance = configuration.getScaledOverflingDistance();
    }

    /**
     * Draws the frame in layers: the contrast-mode background, the selection highlight, the eraser
     * background, the layout, the eraser foreground, the handles, the search results and then the
     * cursor. The edge glows come last, outside the try block.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Until the layout has paragraphs, nothing is drawn.
        final Paragraphs paragraphs = mLayout.getParagraphs();
        if (paragraphs == null)
            return;
        try {
            // Recomputes the visible paragraph range before the contrast background loop reads its
            // start and end indexes.
            paragraphs.updateViewRange();
            // Mode 2 paints a background behind the second layout of each visible paragraph first,
            // so the text is drawn over it.
            if (mLayout.getMode() == 2) {
                drawContrastModeTextBg(canvas, paragraphs.getViewStartIndex(), paragraphs.getViewEndIndex());
            }
            // draw search result and select rect
            if (null != mSelection) {
                mSelection.drawSelectContent(canvas);
            }
            if (null != mEraser) {
                mEraser.drawBackground(canvas);
            }
            canvas.save();
            // View drawing has already shifted the canvas by -mScrollY. Adding mScrollY back draws
            // the layout in view coordinates, and the paragraphs apply the scroll themselves
            // through the offset set in onScrollChanged and onOverScrolled.
            canvas.translate(mPaddingLeft, mScrollY + mPaddingTop);
            mLayout.draw(canvas);
            canvas.restore();
            if (null != mEraser) {
                mEraser.drawForeground(canvas);
            }
            drawSelectionFlag(canvas);
            if (null != mSearch) {
                mSearch.drawSearchResults(canvas);
            }
            // The cursor is drawn last, so it sits above content, handles and search marks.
            drawCursor(canvas);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        drawEdgeGlow(canvas);
    };

    /**
     * Draws the selection handles and keeps the edit cursor hidden while a selection is active,
     * showing it again once selecting ends. Without a selection object it does nothing.
     */
    private void drawSelectionFlag(Canvas canvas) {
        if (mSelection != null) {
            mSelection.drawSelectFlag(canvas);
            if (mSelection.isSelecting()) {
                mEditCursor.showCursor(false);
            } else {
                mEditCursor.showCursor(true);
            }
        }
    }

    /**
     * Draws the cursor only in the first half of each 1000 ms cycle measured from mShowCursor. For
     * example, 1300 ms after makeBlink the remainder is 300, so the cursor is shown; at 1700 ms
     * the remainder is 700, so it is hidden. Blink triggers the redraws.
     */
    private void drawCursor(Canvas canvas){
        long uptime = SystemClock.uptimeMillis();
        if ((uptime - mShowCursor) % (2 * BLINK) < BLINK) {
                canvas.save();
                // Only the padding is applied here. The canvas is still scrolled, so the cursor is
                // drawn in content coordinates.
                canvas.translate(mPaddingLeft, mPaddingTop);
                mEditCursor.draw(canvas);
                canvas.restore();
        }
    }

    /**
     * Draws the over-scroll glows. Both glows are null in OVER_SCROLL_NEVER mode, so one check
     * covers both. The top glow sits at min(0, scrollY), which is the over-scrolled top edge. The
     * bottom glow is moved below max(range, scrollY) plus the height and rotated 180 degrees so it
     * faces up. A true result from EdgeEffect.draw means the glow is still animating, so another
     * frame is requested.
     */
    private void drawEdgeGlow(Canvas canvas){
        if (mEdgeGlowTop != null) {
            final int scrollY = mScrollY;
            if (!mEdgeGlowTop.isFinished()) {
                final int restoreCount = canvas.save();
                final int width = getWidth() - mPaddingLeft - mPaddingRight;

                canvas.translate(mPaddingLeft, Math.min(0, scrollY));
                mEdgeGlowTop.setSize(width, getHeight());
                if (mEdgeGlowTop.draw(canvas)) {
                    invalidate();
                }
                canvas.restoreToCount(restoreCount);
            }
            if (!mEdgeGlowBottom.isFinished()) {
                final int restoreCount = canvas.save();
                final int width = getWidth() - mPaddingLeft - mPaddingRight;
                final int height = getHeight();

                canvas.translate(-width + mPaddingLeft,
                        Math.max(getScrollRange(), scrollY) + height);
                canvas.rotate(180, width, 0);
                mEdgeGlowBottom.setSize(width, height);
                if (mEdgeGlowBottom.draw(canvas)) {
                    invalidate();
                }
                canvas.restoreToCount(restoreCount);
            }
        }
    }

    /**
     * Paints a rectangle behind the second layout of each visible, non-empty paragraph that has
     * more than one layout. Paragraphs with only one layout, or with no text, are skipped.
     */
    private void drawContrastModeTextBg(Canvas canvas, int viewStartIndex, int viewEndIndex) {
        for(int index = viewStartIndex ; index <= viewEndIndex; ++index){
            Paragraph p = getParagraph(index);
            if(null == p){
                continue;
            }
            // The visible top of the content area, in scrolled canvas coordinates.
            int paddingTopScroll = getScrollY() + mPaddingTop; 
            Layout[] layout = p.getLayout();
            if(null == layout){
                continue;
            }
            Layout topLayout = layout[0];
            float offset = p.getOffset();
            // only the second layout of a non-empty paragraph gets a background
            if(layout.length > 1 && p.length() > 0){
                offset += topLayout.getHeight();
                topLayout = layout[1];
            } else {
                continue;
            }
            // Content coordinates: the canvas is already scrolled, so these values are not shifted
            // by the scroll.
            float top = getPaddingTop() + offset;
            float left = getPaddingLeft();
            float right = left + topLayout.getWidth();
            float bottom = top + topLayout.getHeight();
            // A background that lies wholly above the visible top is skipped, and one that crosses
            // it is clipped to start there. For example, with scroll 400 and padding 20, a
            // rectangle from 380 to 460 is drawn from 420 to 460.
            if(bottom < paddingTopScroll){
                continue;
            }
            if(top < paddingTopScroll){
                top = paddingTopScroll ;
            }
            RectF rect = new RectF(left, top, right, bottom);
            // The paint is built on first use and reused by later frames.
            if(null == mPaint){
                mPaint = new Paint();
                mPaint.setColor(0xFFFFF8DC);
                mPaint.setStyle(Paint.Style.FILL);
            }
            canvas.drawRect(rect, mPaint);
        }
    }

    /**
     * While the layout has no paragraphs, this skips the whole draw, including the background and
     * children. Otherwise it draws under the undo/redo lock, so a background action cannot change
     * paragraphs in the middle of a frame.
     */
    @Override
    public void draw(Canvas canvas) {
        if (mLayout.getParagraphs() == null)
            return;
        synchronized (SEMAPHORE_UNDOREDO) {
            super.draw(canvas);
        }
    }

    /**
     * Sends pen-eraser events to the eraser, using content positions from getEnotePosition, and
     * sends moves to the auto-scroller.
     */
    @Override
    public void onPenErase(MotionEvent event) {
        // While a fling or scroll animation is running, down and up events are not given to the
        // eraser, but moves still are.
        boolean scrolling = !mScroller.isFinished();
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // Any selection action mode ends when erasing begins.
            stopSelectionMode();
            if (!scrolling) {
                mEraser.start(getEnotePosition(x, y));
            }
            break;
        case MotionEvent.ACTION_UP:
            if (!scrolling) {
                mEraser.stop(getEnotePosition(x, y));
            }
            // Auto-scroll stops on pen up even when the eraser was not stopped because a scroll
            // was running.
            mAutoScroller.stop();
            break;
        case MotionEvent.ACTION_MOVE:
            mEraser.move(getEnotePosition(x, y));
            // Moves drive the auto-scroller, and init registers the eraser as its listener, so
            // auto-scrolling is reported back to the eraser.
            mAutoScroller.scroll(x, y);
            break;
        }
    }

    public EnoteEditor(Context context) {
        this(context, null);
    }

    public EnoteEditor(Context context, AttributeSet attrs) {
        // Uses the platform scroll view style as the default style attribute.
        this(context, attrs, android.R.attr.scrollViewStyle);
    }

    /**
     * Converts the two per-instance dp fields to px before init builds the layout from them. It
     * also creates the undo/redo manager and registers this editor for its pre/post callbacks.
     */
    public EnoteEditor(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float dp = context.getResources().getDisplayMetrics().density;
        LINE_BASE_SHIFT *= dp;
        SPACING_ADD *= dp;
        mUndoRedo = new UndoRedo();
        mUndoRedo.setUndoRedoListener(this);
    }

    /**
     * Passes a ready-made action list on; a null list or manager is ignored.
     */
    public void addActionList(UndoRedoActionList list, boolean isOneStep) {
        if (null != mUndoRedo && null != list) {
            mUndoRedo.addActionList(list, isOneStep);
        }
    }

    /**
     * Undo and redo do nothing when there is no step in that direction.
     */
    public void undo() {
        if (mUndoRedo.canUndo())
            mUndoRedo.undoLastAction();
    }

    public void redo() {
        if (mUndoRedo.canRedo())
            mUndoRedo.redoLastAction();
    }

    /**
     * Deletes everything, from offset 0 of the first paragraph to the end of the last, as one
     * undoable step through doDeleteContent. With no paragraphs it logs and returns.
     */
    public void cleanContent() {
        int lastIndex = getParagraphCount() - 1;
        if (lastIndex < 0) {
            Log.e(TAG, "[selectAll] there is no paragraph.");
            return;
        }
        EnotePosition doStart = new EnotePosition(0, 0);
        EnotePosition doEnd = new EnotePosition(lastIndex, getParagraph(lastIndex).length());
        // set isFocusStroke, keep editable info when undo delete
        if (getMode() == 0) {
            doStart.setFocusStroke(false);
            doEnd.setFocusStroke(false);
        } else {
            doStart.setFocusStroke(true);
            doEnd.setFocusStroke(true);
        }
        doDeleteContent(doStart, doEnd);
    }

    /**
     * Sets the width in the shared layout attributes and on every paragraph node, then invalidates
     * the paragraphs. The width is not written to preferences here and cannot be undone.
     */
    public void setStrokeWidth(float width) {
        mLayout.getAtributes().setStrokeWidth(width);
        Paragraphs paragraphs = mLayout.getParagraphs();
        for (int i = 0; i < paragraphs.count(); i++) {
            ((ParagraphNode) paragraphs.getParagraph(i)).setStrokeWidth(width);
        }
        paragraphs.invalidate();
    }

    public float getStrokeWidth() {
        return mLayout.getAtributes().getStrokeWidth();
    }

    /**
     * pen mode and pen selection
     **/
    private boolean mPenSelected = false;

    /**
     * When set, pen touches behave as if the stylus side button were held: a pen drag selects and
     * a tap reports onSideKeyClick.
     */
    public void setPenSelecte(boolean penSelected) {
        mPenSelected = penSelected;
    }

    public boolean isPenSelect() {
        return mPenSelected;
    }
    
    private EditorHandler mEditorHandler = new EditorHandler(this);
    
    /**
     * Holds the editor through a weak reference and forwards import-paragraph messages to it on
     * the looper of the thread that built the editor. Messages that arrive after the editor is
     * collected are dropped.
     */
    private static class EditorHandler extends Handler {
        WeakReference<EnoteEditor> mEnoteEditor;

        EditorHandler(EnoteEditor editor) {
            mEnoteEditor = new WeakReference<EnoteEditor>(editor);
        }

        public void handleMessage(Message msg) {
            final EnoteEditor editor = mEnoteEditor.get();
            if (editor == null)
                return;
            switch (msg.what) {
                case MSG_UPDATE_IMPORT_PARAGRAPH:
                    editor.handsendUpdateImportParagraphMsg(msg);
                    break;
            }
        }
    }
    
    /**
     * Character total cached by postWordChangeInfo. checkWordCount compares it against WORD_LIMIT,
     * so postWordChangeInfo must run first.
     */
    private int mWordCount; 
    
    /**
     * Counts checkWordCount calls made while over the limit; it is reset to 0 once the total falls
     * back under the limit.
     */
    private int mWordOverLimitWarningCount; 
    
    /**
     * True while the last paragraph is the empty one added by tapping below the content. A tap
     * back above it removes it, and each edit path clears the flag so the paragraph stays as real
     * content.
     */
    private boolean mIsLastParagraphVirtual = false;
    
    /**
     * Set by CheckForLongPress when a long press opened a line selection; ACTION_UP then only
     * clears flags.
     */
    private boolean mHasPerformedLongPress;
    
    private CheckForLongPress mPendingCheckForLongPress;

    private WaitingPopup waitingPopup;

    /**
     * Posted from ACTION_DOWN with the platform long-press timeout. When it fires, it selects the
     * line at the remembered down point, but only if PRESSED is still set and the view still has a
     * parent.
     */
    class CheckForLongPress implements Runnable {
        private int X;
        private int Y;

        public void run() {
            if ((mPrivateFlags & PRESSED) != 0 && mParent != null) {
                if (performLongClick(X, Y)) {
                    mHasPerformedLongPress = true;
                }
            }
        }

        /**
         * One instance is reused across gestures, so each down overwrites the stored point.
         */
        public void rememberLongClickPosition(int x, int y) {
            X = x;
            Y = y;
        }
    }
    
    /**
     * Handles finger and pen touches. A tap moves the cursor or closes a selection; a drag
     * scrolls, drags a selection handle, or, with a pen and the side key or pen selection, draws a
     * selection. A long press selects a line. Releases end with a fling or a spring back.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getActionMasked();
        final int b = ev.getButtonState();
        // The stylus side button is reported as the secondary button.
        final boolean sideKeyPressed = (b & MotionEvent.BUTTON_SECONDARY) == MotionEvent.BUTTON_SECONDARY;
        // any tool other than a finger
        final boolean penInput = ev.getToolType(0) != MotionEvent.TOOL_TYPE_FINGER;
        // A disabled view, or a globally disabled DraftOnTouchListener, makes this return false
        // and not handle the event.
        if (!isEnabled()) {
            return false;
        }
        if(!DraftOnTouchListener.isEnable()) {
            Log.i(TAG, "DraftOnTouch is now disable!");
            return false;
        }
        // A down event that starts on a screen edge is refused, so the rest of that gesture is not
        // delivered to this view.
        if (action == MotionEvent.ACTION_DOWN && ev.getEdgeFlags() != 0) {
            return false;
        }
        // One tracker is used per gesture; it is recycled on up and cancel.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        if (mVelocityTracker != null) {
            mVelocityTracker.addMovement(ev);
        }
        switch (action & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN: {
            mLastMotionY = ev.getY();
            mLastMotionX = ev.getX();
            // The down point is kept apart from mLastMotion, so the 10 px tap threshold is
            // measured from the start of the gesture and not from the previous move.
            mDownY = ev.getY();
            mDownX = ev.getX();
            boolean touchStart = false;
            boolean touchEnd = false;
            mPrivateFlags |= PRESSED;
            if (null != mSelection && mSelection.isSelecting()) {
               // Handle rectangles are in content coordinates, so the touch point is shifted by
               // the scroll before it is tested.
               touchStart = EnoteUtil.touchInArea(mLastMotionX + mScrollX, mLastMotionY + mScrollY,
                        mSelection.getStartRect());
               touchEnd = EnoteUtil.touchInArea(mLastMotionX + mScrollX, mLastMotionY + mScrollY,
                        mSelection.getEndRect());
            }

            // When the handles have crossed, the visual start handle is the logical end. The flag
            // that is set follows the logical role, so moveStartTo and moveEndTo always get the
            // right end.
            if (touchStart) {
                if (mSelection.isRealStartPosition()) {
                    mPrivateFlags |= SELECTION_START_FLAG_PRESSED;
                } else {
                    mPrivateFlags |= SELECTION_END_FLAG_PRESSED;
                }
            } else if (touchEnd) {
                if (mSelection.isRealEndPosition()) {
                    mPrivateFlags |= SELECTION_END_FLAG_PRESSED;
                } else {
                    mPrivateFlags |= SELECTION_START_FLAG_PRESSED;
                }
            } else if (sideKeyPressed || isPenSelect()) {
                mPrivateFlags |= SIDE_KEY_PRESSED;
            }

            mHasPerformedLongPress = false;
            // No long press is armed while a handle is being dragged.
            if((mPrivateFlags & SELECTION_START_FLAG_PRESSED) == 0
                 && (mPrivateFlags & SELECTION_END_FLAG_PRESSED) == 0) {
                checkForLongClick((int) mDownX, (int) mDownY);
            }
            // A touch stops a running fling at once.
            if (!mScroller.isFinished()) {
                mScroller.abortAnimation();
            }
            break;
        }
        case MotionEvent.ACTION_UP:
            // After a long press, performLongClick has already set up the selection, so only the
            // flags and the tracker are reset.
            if (mHasPerformedLongPress) {
                mPrivateFlags &= ~SELECTION_START_FLAG_PRESSED;
                mPrivateFlags &= ~SELECTION_END_FLAG_PRESSED;
                mPrivateFlags &= ~PRESSED;
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                break;
            }
            removeLongPressCallback();
            // PRESSED is clear here only after a drag. An active selection is then finished: an
            // empty one (start equals end) ends the action mode or is cancelled, and a non-empty
            // one shows the selection bar and action mode.
            if (null != mSelection && mSelection.isSelecting() && mEnoteListener != null
                    && (mPrivateFlags & PRESSED) == 0) {
                if (mSelection.getStartPosition().equals(mSelection.getEndPosition())) {
                    if (mSelectionActionMode != null) {
                        stopSelectionMode();
                    } else {
                        cancelSelection();
                    }
                } else {
                    enterSelectionMode();
                }
            }
            // A tap closes an active selection, or else moves the cursor. Side-key and
            // pen-selection taps report onSideKeyClick, and other taps report onClick, both with
            // the cursor bottom in window coordinates.
            if ((mPrivateFlags & PRESSED) != 0) {
                if (null != mSelection && mSelection.isSelecting()) {
                    stopSelectionMode();
                    if (mEnoteListener != null) {
                        mEnoteListener.enoteSelectionCancel();
                    }
                    invalidate();
                } else if (sideKeyPressed || isPenSelect()) {
                    setCursorPosition(ev.getX(), ev.getY());
                    makeBlink();
                    if (this.mEnoteListener != null) {
                        Point p = getPostCursorPositon();
                        mEnoteListener.onSideKeyClick(this, p.x, p.y);
                        mEditCursor.showCursor(true);
                        mEnoteListener.enoteLineChange(getCursorLine(), getTotalLines());
                    }
                } else {
                    setCursorPosition(ev.getX(), ev.getY());
                    if (this.mEnoteListener != null) {
                        Point p = getPostCursorPositon();
                        mEnoteListener.onClick(this, p.x, p.y);
                        mEditCursor.showCursor(true);
                        mEnoteListener.enoteLineChange(getCursorLine(), getTotalLines());
                        makeBlink();
                    }
                }
            } else if (((mPrivateFlags & SELECTION_START_FLAG_PRESSED) == 0)
                    && ((mPrivateFlags & SELECTION_END_FLAG_PRESSED) == 0)
                    && (!sideKeyPressed && !isPenSelect() || !penInput)) {
                // A finger release, or a pen release without the side key or pen selection, ends
                // in a fling when fast enough or else in a spring back.
                final VelocityTracker velocityTracker = mVelocityTracker;
                // Velocity is in px per second, capped at the platform maximum. The sign is
                // inverted because dragging up gives a negative velocity but must raise the scroll
                // Y; a flick at -3000 px/s flings with +3000.
                velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                int initialVelocity = (int) velocityTracker.getYVelocity();
                if ((Math.abs(initialVelocity) > mMinimumVelocity)) {
                    fling(-initialVelocity);
                } else {
                    final int bottom = getScrollRange();
                    // A slow release moves an over-scrolled position back into the range 0 to
                    // getScrollRange().
                    if (mScroller.springBack(mScrollX, mScrollY, 0, 0, 0, bottom)) {
                        postInvalidate();
                    }
                }
            }
            mPrivateFlags &= ~SELECTION_START_FLAG_PRESSED;
            mPrivateFlags &= ~SELECTION_END_FLAG_PRESSED;
            if (mVelocityTracker != null) {
                mVelocityTracker.recycle();
                mVelocityTracker = null;
            }
            break;
        // Cancel clears every gesture bit and drops a pending long press.
        case MotionEvent.ACTION_CANCEL:
            mPrivateFlags &= ~SELECTION_START_FLAG_PRESSED;
            mPrivateFlags &= ~SELECTION_END_FLAG_PRESSED;
            mPrivateFlags &= ~PRESSED;
            if (!mHasPerformedLongPress) {
                removeLongPressCallback();
            }
            if (mVelocityTracker != null) {
                mVelocityTracker.recycle();
                mVelocityTracker = null;
            }
            break;
        case MotionEvent.ACTION_MOVE:
            final float y = ev.getY();
            final float x = ev.getX();
            // deltaY, measured from the previous event, drives scrolling. The deltas from the down
            // point decide whether the gesture is still a tap.
            float deltaY = mLastMotionY - y;
            float scrolledDeltaY = mDownY - y;
            float scrolledDeltaX = mDownX - x;
            final int oldY = mScrollY;
            final int range = getScrollRange();
            // Beyond 10 px in either axis the gesture is no longer a tap, and the pending long
            // press is dropped.
            if (Math.abs(scrolledDeltaY) > 10 || Math.abs(scrolledDeltaX) > 10) {
                mPrivateFlags &= ~PRESSED;
                if (!mHasPerformedLongPress) {
                    removeLongPressCallback();
                }
                if (mSelection != null && mSelection.isSelecting()
                        && ((mPrivateFlags & SELECTION_START_FLAG_PRESSED) != 0 ||(mPrivateFlags & SELECTION_END_FLAG_PRESSED) != 0)) {
                    // For both handles, the position is taken one end-handle height above the
                    // touch point.
                    float offset = mSelection.getEndFlagHeight();
                    EnotePosition mPosition = getEnotePosition(x, y - offset);
                    if (mPosition != null) {
                        if ((mPrivateFlags & SELECTION_START_FLAG_PRESSED) != 0) {
                            mSelection.moveStartTo(mPosition);
                        } else if ((mPrivateFlags & SELECTION_END_FLAG_PRESSED) != 0) {
                            mSelection.moveEndTo(mPosition);
                        }
                        if (mEnoteListener != null) {
                            mEnoteListener.enoteSelectionStart();
                        }
                        invalidate();
                    }
                } // side key press for edit
                else if ((sideKeyPressed || isPenSelect()) && penInput) {
                    if (mSelection == null) {
                        mSelection = new EnoteSelection(this);
                        mKeyManager.dismissTemp();
                        mSelection.setBitmap(
                                EnoteUtil.getBitmapFromResource(R.drawable.select_start, getContext()),
                                EnoteUtil.getBitmapFromResource(R.drawable.select_end, getContext()));
                    }
                    // Only the first move after down starts the selection, at the down point, and
                    // clears SIDE_KEY_PRESSED; later moves only extend the end. If the down point
                    // maps to no paragraph, the flag stays set and the next move tries again.
                    if ((mPrivateFlags & SIDE_KEY_PRESSED) != 0) {
                        if (null != mSelection && mSelection.isSelecting()) {
                            mSelection.cancelSelection();
                        }
                        EnotePosition mEnotePosition = getEnotePosition(mDownX, mDownY);
                        if (mEnotePosition != null) {
                            mSelection.setStart(mEnotePosition);
                            mPrivateFlags &= ~SIDE_KEY_PRESSED;
                        }
                    }
                    EnotePosition mEnotePosition = getEnotePosition(x, y);
                    if (mEnotePosition != null) {
                        mSelection.moveEndTo(mEnotePosition);
                        if (mEnoteListener != null) {
                            mEnoteListener.enoteSelectionStart();
                        }
                    }
                    invalidate();
                } else {
                    // The target scroll for listeners, floored at 0. The actual move goes through
                    // overScrollBy, which limits it to the range plus mOverscrollDistance.
                    mScrollFinalY = mScrollY + (int) deltaY;
                    if (mScrollFinalY < 0) {
                        mScrollFinalY = 0;
                    }
                    // A true result means the scroll hit its limit, so earlier motion is cleared
                    // from the tracker and a release right after does not fling with it.
                    if (overScrollBy(0, (int) deltaY, 0, mScrollY, 0, range, 0, mOverscrollDistance, true)) {
                        mVelocityTracker.clear();
                    }
                }
            }
            /** auto scroll and move while selecting **/
            boolean isScroll = false;
            // While selecting, a finger above the top padding or below the bottom padding scrolls
            // 20 px that way on each move event and extends the selection to the new point.
            int delta = 20;
            if (y > getHeight() - getPaddingBottom() || y < getPaddingTop()) {
                isScroll = true;
                delta = (y < getPaddingTop()) ? -20 : 20;
            }
            if (null != mSelection && mSelection.isSelecting() && isScroll) {
                if (!mHasPerformedLongPress) {
                    removeLongPressCallback();
                }
                overScrollBy(0, delta, 0, mScrollY, 0, range, 0, mOverscrollDistance, true);
                EnotePosition mEnotePosition = getEnotePosition(x, y);
                if (mEnotePosition != null) {
                    // Pen selection and end-handle drags move the end; start-handle drags move the
                    // start.
                    if (sideKeyPressed || isPenSelect() || (mPrivateFlags & SELECTION_END_FLAG_PRESSED) != 0) {
                        mSelection.moveEndTo(mEnotePosition);
                    } else if ((mPrivateFlags & SELECTION_START_FLAG_PRESSED) != 0) {
                        mSelection.moveStartTo(mEnotePosition);
                    }
                    if (mEnoteListener != null) {
                        mEnoteListener.enoteSelectionStart();
                    }
                }
            }
            mLastMotionY = y;
            mLastMotionX = x;
            // Edge glows follow the unclamped position oldY + deltaY: below 0 pulls the top glow,
            // and beyond the range pulls the bottom glow, releasing the other one. For example, at
            // scroll 0 a 30 px downward drag gives deltaY -30, so the top glow is pulled by -30
            // divided by the view height.
            if (range > 0) {
                final int scrolledDeltaY1 = (int) deltaY;
                final int maxScrollY = range;
                final int overscrolledDeltaY = oldY + scrolledDeltaY1;
                if (overscrolledDeltaY < 0) {
                    mEdgeGlowTop.onPull(deltaY / getHeight());
                    if (!mEdgeGlowBottom.isFinished()) {
                        mEdgeGlowBottom.onRelease();
                    }
                } else if (overscrolledDeltaY > maxScrollY) {
                    mEdgeGlowBottom.onPull(deltaY / getHeight());
                    if (!mEdgeGlowTop.isFinished()) {
                        mEdgeGlowTop.onRelease();
                    }
                }
                if (mEdgeGlowTop != null && (!mEdgeGlowTop.isFinished() || !mEdgeGlowBottom.isFinished())) {
                    invalidate();
                }
            }
            break;
        }
        // Each event that passes the early checks is consumed, so the view keeps the whole
        // gesture.
        return true;
    }

    /**
     * Removes the pending long-press check, if one was ever created.
     */
    private void removeLongPressCallback() {
        if (mPendingCheckForLongPress != null) {
            removeCallbacks(mPendingCheckForLongPress);
        }
    }

    private float mDownY;

    private float mDownX;

    /**
     * Makes View's protected overScrollBy public and forwards the call unchanged; the clamped
     * result arrives in onOverScrolled.
     */
    @Override
    public boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    /**
     * Called before UndoRedo runs a list. It ends the selection mode when the list asks for that
     * and always cancels search, since the text is about to change.
     */
    @Override
    public void onPreUndoRedo(int source, UndoRedoActionList actionList) {
        if (actionList.isCancelSelection()) {
            stopSelectionMode();
        }
        cancelSearch();
        // A waiting popup is shown only for lists that run off the UI thread and ask for one. Any
        // previous popup is dismissed first, so only one is tracked.
        if (!actionList.isInvokeInUIThread() && actionList.isShowWaitDialog()) {
            if (null != waitingPopup) {
                waitingPopup.dismiss();
            }
            waitingPopup = new WaitingPopup(this);
            waitingPopup.show();
        }
    }

    @Override
    public void onPostUndoRedo(int source, UndoRedoActionList actionList) {
        // Uses the same condition as onPreUndoRedo, so the popup shown there is dismissed here.
        if (!actionList.isInvokeInUIThread() && actionList.isShowWaitDialog()) {
            if (null != waitingPopup) {
                waitingPopup.dismiss();
            }
        }
    }

    /**
     * Returns the handle rectangles only while a selection is active, and null otherwise.
     */
    public Rect getSelectStartRect() {
        if (isSelecting()) {
            return mSelection.getStartRect();
        }
        return null;
    }

    public Rect getSelectEndRect() {
        if (isSelecting()) {
            return mSelection.getEndRect();
        }
        return null;
    }

    /**
     * Arms the long-press check at the down point. ACTION_UP, ACTION_CANCEL and moves past 10 px
     * remove it before it fires.
     */
    private void checkForLongClick(int X, int Y) {
        mHasPerformedLongPress = false;
        if (mPendingCheckForLongPress == null) {
            mPendingCheckForLongPress = new CheckForLongPress();
        }
        mPendingCheckForLongPress.rememberLongClickPosition(X, Y);
        postDelayed(mPendingCheckForLongPress, ViewConfiguration.getLongPressTimeout());
    }

    /**
     * Selects the whole visual line under the press. It returns false, leaving the gesture a plain
     * press, when no paragraph is there or the line is empty (start equals end). Otherwise it
     * notifies onLongClick with view coordinates, drops any old selection, sets start and end to
     * the line bounds and enters selection mode.
     */
    private boolean performLongClick(int X, int Y) {
        EnotePosition positon[] = getEnoteLineStartandEndPosition(X, Y);
        if (positon == null || positon.length <= 1 || positon[0] == null || positon[0].equals(positon[1]))
            return false;
        if (mEnoteListener != null)
            mEnoteListener.onLongClick(this, X, Y);
        if (null == mSelection) {
            mSelection = new EnoteSelection(this);
            mKeyManager.dismissTemp();
            mSelection.setBitmap(
                    EnoteUtil.getBitmapFromResource(R.drawable.select_start, getContext()),
                    EnoteUtil.getBitmapFromResource(R.drawable.select_end, getContext()));
        }
        mSelection.cancelSelection();
        if (null != mEnoteListener) {
            mEnoteListener.enoteSelectionStart();
        }
        if (positon != null && positon.length > 0) {
            mSelection.setStart(positon[0]);
            mSelection.setEnd(positon[1]);
        }
        enterSelectionMode();
        invalidate();
        return true;
    }

    /**
     * On first use, builds the layout with the fixed page size, density-scaled spacing and base
     * shift, a 40 dp text size, the baselines, the saved stroke width and this editor as content
     * listener, and then builds the edit cursor. The scroller is also created only once. The
     * eraser and auto-scroller are replaced on every call, with the eraser listening to
     * auto-scroll.
     */
    public void init() {
        if (mLayout == null) {
            SharedPreferences prefs = mContext.getSharedPreferences("enote_document_info", Context.MODE_PRIVATE);
            mLayout = EnoteFactory.createEnoteLayout(SCREEN_WIDTH, SCREEN_HEIGHT);
            mLayout.getAtributes().setLineSpaceing(SPACING_MUL, SPACING_ADD);
            mLayout.getAtributes().setLinebaseShift(LINE_BASE_SHIFT);
            mLayout.getAtributes().setDefaultTextSize(40 * getResources().getDisplayMetrics().density);
            mLayout.getAtributes().setInputBaseline(TOP_BASE_LINE * getResources().getDisplayMetrics().density,
                    BOTTOM_BASE_LINE * getResources().getDisplayMetrics().density);
            mLayout.getAtributes().setStrokeWidth(prefs.getFloat("writing_storke_width", DEFAULT_STROKE_WIDTH));
            mLayout.setEnoteContentListener(this);
            mEditCursor = new EditCursor(this);
            mEditCursor.setOnCursroChangeListener(this);
            // The cursor height defaults to one line height of the new layout.
            mEditCursor.setDefaultCursorHeight((int) getLineHeight());
            // Starts the blink cycle, so the cursor is shown from now.
            makeBlink();
        }
        if (null == mScroller) {
            initScrollView();
        }
        mEraser = new EditorEraser(this);
        mAutoScroller = new EditorAutoScroller(this);
        mAutoScroller.setOnAutoScrollListener(mEraser);
    }

    /**
     * Throws away the current layout and builds a fresh one sized to the view minus padding, then
     * lays it out at once.
     */
    public void resetLayout() {
        int w = getWidth(), h = getHeight();
        if (mLayout != null) {
            // The size comes from the view; if the view has no width yet it comes from the old
            // layout, and failing that from the full display size.
            if (w <= 0) {
                w = mLayout.getAtributes().getLayoutWidth();
                h = mLayout.getAtributes().getLayoutHeight();
            }
            mLayout = null;
        }
        if (w <= 0) {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager mWm = (WindowManager) getContext().getSystemService(
                    Context.WINDOW_SERVICE);
            mWm.getDefaultDisplay().getMetrics(dm);
            w = dm.widthPixels;
            h = dm.heightPixels;
        }
        if (mLayout == null) {
            // Unlike init, the new layout gets the default stroke width rather than the saved
            // preference, and its size is set at once. The edit cursor is not rebuilt here.
            mLayout = EnoteFactory.createEnoteLayout(SCREEN_WIDTH, SCREEN_HEIGHT);
            mLayout.getAtributes().setLineSpaceing(SPACING_MUL, SPACING_ADD);
            mLayout.getAtributes().setLinebaseShift(LINE_BASE_SHIFT);
            mLayout.getAtributes().setDefaultTextSize(40 * getResources().getDisplayMetrics().density);
            mLayout.getAtributes().setInputBaseline(TOP_BASE_LINE * getResources().getDisplayMetrics().density,
                    BOTTOM_BASE_LINE * getResources().getDisplayMetrics().density);
            mLayout.getAtributes().setStrokeWidth(DEFAULT_STROKE_WIDTH);
            mLayout.getAtributes().setLayoutSize(w - mPaddingLeft - mPaddingRight,
                    h - mPaddingTop - mPaddingBottom);
            mLayout.setEnoteContentListener(this);
            mLayout.relayout();
        }
    }

    /**
     * Removes queued blink callbacks, so no blink runs after the view is detached.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (mBlink != null) {
            mBlink.removeCallbacks(mBlink);
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        Log.d(TAG, "onFinishInflate");
        super.onFinishInflate();
        init();
    }

    /**
     * Resizes the layout to the new size minus padding and lays it out again, then reports the
     * cursor's window position and line numbers, which change with the new wrapping. Without
     * paragraphs, or when relayout throws, it stops before reporting.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        Log.d(TAG, "onfinishinflate");
        super.onSizeChanged(w, h, oldw, oldh);
        if (mLayout.getParagraphs() == null) {
            new NullPointerException("mLayout.getParagraphs() == null").printStackTrace();
            return;
        }
        try {
            mLayout.getAtributes().setLayoutSize(w - mPaddingLeft - mPaddingRight,
                    h - mPaddingTop - mPaddingBottom);
            mLayout.relayout();
            Log.d(TAG, "onfinishinflate end");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        Point point = getPostCursorPositon();
        postCursorChange(point.x, point.y);
        if (mEnoteListener != null) {
            mEnoteListener.enoteLineChange(getCursorLine(), getTotalLines());
        }
    }

    /**
     * During a fling or animation, the scroll fields are set directly, and a clamped result starts
     * a spring back into range. Otherwise scrollTo applies the scroll normally. In both cases the
     * paragraphs get the new offset and are invalidated.
     */
    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        // Treat animating scrolls differently.
        if (!mScroller.isFinished()) {
            mScrollX = scrollX;
            mScrollY = scrollY;
            if (clampedY) {
                mScroller.springBack(mScrollX, mScrollY, 0, 0, 0, getScrollRange());
            }
        } else {
            super.scrollTo(scrollX, scrollY);
        }
        awakenScrollBars();
        mLayout.getParagraphs().setScrollOffset(scrollY);
        mLayout.getParagraphs().invalidate();
    }

    /**
     * Keeps the paragraphs' scroll offset in step, reports the cursor's new window position, and
     * moves a showing selection bar along with the content.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        mLayout.getParagraphs().setScrollOffset(t);
        mLayout.getParagraphs().invalidate();
        Point point = getPostCursorPositon();
        postCursorChange(point.x, point.y);
        if (null != mSelectionBar && mSelectionBar.isShowing()) {
            mSelectionBar.updatePosition();
        }
    }

    /**
     * Glows exist only when over-scroll is allowed. They are created and cleared together, which
     * is why other code checks only mEdgeGlowTop.
     */
    @Override
    public void setOverScrollMode(int mode) {
        if (mode != OVER_SCROLL_NEVER) {
            if (mEdgeGlowTop == null) {
                Context context = getContext();
                mEdgeGlowTop = new EdgeEffect(context);
                mEdgeGlowBottom = new EdgeEffect(context);
            }
        } else {
            mEdgeGlowTop = null;
            mEdgeGlowBottom = null;
        }
        super.setOverScrollMode(mode);
    }

    /**
     * The scrollbar range is the scroll range plus the visible height, grown by any over-scroll so
     * the thumb shrinks past either end. For example, range 1750, visible height 980 and scroll
     * -40 give 2730 + 40 = 2770.
     */
    @Override
    protected int computeVerticalScrollRange() {
        final int viewHeight = getHeight() - mPaddingBottom - mPaddingTop;
        int result = getScrollRange() + viewHeight;

        final int scrollY = mScrollY;
        final int overscrollBottom = Math.max(0, result - viewHeight);
        if (scrollY < 0) {
            result -= scrollY;
        } else if (scrollY > overscrollBottom) {
            result += scrollY - overscrollBottom;
        }

        return result;
    }

    /**
     * Flings vertically between 0 and content height minus visible height, allowing half a visible
     * height of over-fling. It records the final Y and reports the start and end to the listener.
     */
    private void fling(int velocityY) {
        int height = getHeight() - mPaddingBottom - mPaddingTop;
        int bottom = getContentHeight();
        
        mScroller.fling(mScrollX, mScrollY, 0, velocityY, 0, 0, 0, Math.max(0, bottom - height), 0, height/2);        
        mScrollFinalY = mScroller.getFinalY();
        
        if(mEnoteListener != null){
            mEnoteListener.enoteFlingStart(mScrollY, (int)mScrollFinalY);
        }
        invalidate();
    }
    
    /**
     * Scrollable height: the layout height plus three quarters of the view height, so the content
     * can scroll past its last line by that much.
     */
    private int getContentHeight(){
        float contentHeight = getHeight();
        // If reading the layout height throws, the view height is used instead.
        try {
            contentHeight = mLayout.getHeight();
        } catch (Exception e) {
        }
        
        // Example: a 2000 px layout in a 1000 px view gives 2750. The division is integer
        // division, so a 1001 px view also adds 750.
        return (int)contentHeight + getHeight() / 4 * 3;
    }
    
    /**
     * Converts an absolute target into a delta for smoothScrollBy.
     */
    public final void smoothScrollTo(int x, int y) {
        smoothScrollBy(x - mScrollX, y - mScrollY);
    }
    
    /**
     * Clamps dy so the scroll ends inside 0 to maxY. For example, scroll 100 and dy -300 give a
     * target of -200, which is clamped to 0, so -100 is returned.
     */
    private int getScrollDelta(int dx, int dy) {
        int height = getHeight() - mPaddingBottom - mPaddingTop;
        int bottom = getContentHeight();
        final int maxY = Math.max(0, bottom - height);
        final int scrollY = mScrollY;
        dy = Math.max(0, Math.min(dy + scrollY, maxY)) - scrollY;
        return dy;
    }

    /**
     * When more than 50 ms have passed since the last call, the move is animated over 400 ms.
     * Closer calls abort any animation and jump at once. mScrollFinalY holds the clamped target on
     * the animated path and the unclamped target on the jump path.
     */
    public final void smoothScrollBy(int dx, int dy) {
        long duration = AnimationUtils.currentAnimationTimeMillis() - mLastScroll;
        if (duration > ANIMATED_SCROLL_GAP) {
            mScrollFinalY = mScrollY + getScrollDelta(dx, dy);
            mScroller.startScroll(mScrollX, mScrollY, 0, dy, 400);
            postInvalidate();
        } else {
            if (!mScroller.isFinished()) {
                mScroller.abortAnimation();
            }
            mScrollFinalY = mScrollY + dy;
            scrollBy(dx, dy);
            postInvalidate();
        }
        mLastScroll = AnimationUtils.currentAnimationTimeMillis();
    }

    /**
     * Runs each frame while the scroller is active. The step goes through overScrollBy with the
     * over-fling allowance, and onScrollChanged is called by hand because onOverScrolled sets the
     * scroll fields directly while animating. Crossing 0 or the range passes the current velocity
     * to the matching glow.
     */
    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            int oldX = mScrollX;
            int oldY = mScrollY;
            int x = mScroller.getCurrX();
            int y = mScroller.getCurrY();

            final int range = getScrollRange();

            if (oldX != x || oldY != y) {
                overScrollBy(x - oldX, y - oldY, oldX, oldY, 0, range, 0, mOverflingDistance,
                        false);
                onScrollChanged(mScrollX, mScrollY, oldX, oldY);
            }

            if (range > 0) {
                if (y < 0 && oldY >= 0) {
                    mEdgeGlowTop.onAbsorb((int) mScroller.getCurrVelocity());
                } else if (y > range && oldY <= range) {
                    mEdgeGlowBottom.onAbsorb((int) mScroller.getCurrVelocity());
                }
            }

            awakenScrollBars();

            // Keep on drawing until the animation has finished.
            this.postInvalidate();
        }
    }

    /**
     * Content height minus the padded view height, floored at 0. For example, content 2750 in a
     * 1000 px view with 20 px padding top and bottom gives 2750 - 960 = 1790.
     */
    public int getScrollRange() {
        int scrollRange = 0;
        final int height = getHeight();
        scrollRange = Math.max(0,getContentHeight() - (height - mPaddingBottom - mPaddingTop));
        return scrollRange;
    }

    /**
     * Inserts an empty virtual paragraph when tapping below the last paragraph,
     * removes it again when tapping above it, then moves the cursor to the
     * tapped position.
     */
    private void setCursorPosition(float x, float y) {
        Log.i("ENoteWriterActivity", "x=" + x + ",y=" + y);
        // Soft input is restarted for this view before the cursor moves.
        mKeyManager.restartInput(true, this);
        int paragraphCount = mLayout.getParagraphs().count();
        Paragraphs paragraphs = mLayout.getParagraphs();
        Paragraph lastParagraph = paragraphs.getParagraph(paragraphCount - 1);
        // The tap's content Y is scroll + y - top padding. For example, with the last paragraph at
        // offset 800 and height 200, scroll 300, y 750 and padding 20, the tap is at 1030, which
        // is below 1000, so an empty paragraph is split off the end and placed at offset 1000.
        if (lastParagraph != null
                && lastParagraph.length() > 0 
                        && ((lastParagraph.getOffset()
                                + lastParagraph.getHeight()) < (mScrollY + y - mPaddingTop))) {
            Log.i(TAG, "[setCursorPosition] insert VirtualParagraph!");
            paragraphs = mLayout.getParagraphs();
            Paragraph lp = paragraphs.getParagraph(paragraphCount - 1);
            // Splitting at the paragraph's own length leaves it whole and adds an empty paragraph
            // after it. This change is not recorded for undo.
            boolean result = paragraphs.divideParagraph(paragraphCount - 1, lp.length());
            if(result){
                Paragraph newlp = paragraphs.getParagraph(paragraphCount);
                newlp.setOffset(lp.getHeight() + lp.getOffset());
                postWordChangeInfo();
            }
            setIsLastParagraphVirtual(true);
        } else if (mIsLastParagraphVirtual && (mScrollY + y - mPaddingTop) < lastParagraph.getOffset()
                 && paragraphCount > 1) {
            Log.i(TAG, "[setCursorPosition] delete VirtualParagraph!");
            paragraphs = mLayout.getParagraphs();
            paragraphs.combineParagraph(paragraphs.getParagraph(paragraphCount - 2), lastParagraph);
            setIsLastParagraphVirtual(false);
        }
        // The cursor moves after any paragraph change, so it can land in the new empty paragraph.
        EnotePosition position = getEnotePosition(x, y);
        mEditCursor.updateCursorPosition(position);
        invalidate();
    }

    /**
     * Rebuilt by init; only pen erase events drive it.
     */
    private EditorAutoScroller mAutoScroller;

    /**
     * The previous touch point, updated on each move, used for per-event scroll deltas.
     */
    private float mLastMotionY;

    private float mLastMotionX;

    /**
     * Maps a view point to a paragraph index and offset. It picks the paragraph under the point,
     * then the layout and line under it, then the character offset, with fallbacks at the line and
     * paragraph edges.
     */
    public EnotePosition getEnotePosition(float x, float y) {
        float mX = x - mPaddingLeft;
        float mY = y - mPaddingTop;
        Paragraphs lLayout = mLayout.getParagraphs();
        Paragraph paragraph = lLayout.getFocusParagraph(mX, mY, mScrollY);
        // No paragraph under the point gives null, and callers must handle that.
        if (null == paragraph) {
            Log.e(TAG, "[getEnotePosition] Paragraph is null!");
            return null;
        }
        boolean prefix = true;
        boolean isFocusStroke = paragraph.isFocusStroke(mX, mY, mScrollY);
        float paragraphOffest = paragraph.getOffset();
        Layout[] layouts = paragraph.getLayout();
        Layout focusLayout = layouts[0];
        // The first layout is used when isFocusStroke is true. Otherwise the second layout is
        // used; it lies below the first, so the first layout's height is added to the offset.
        if (!isFocusStroke) {
            if (layouts.length > 1) {
                focusLayout = layouts[1];
                paragraphOffest += layouts[0].getHeight();
            }
        }
        // Finds the line under the point in the chosen layout's own coordinates.
        int lineNum = focusLayout.getLineForVertical((int) (mY - paragraphOffest + mScrollY));
        int off = focusLayout.getLineStart(lineNum);
        int lineStart = off;
        float lineEnd = focusLayout.getLineWidth(lineNum)
                + focusLayout.getPrimaryHorizontal(lineStart);
        // A point left of the padding gives the line start, a point right of the line's text gives
        // the line end, and anything else gives the offset under x. prefix stays true only in the
        // second case, when the line end is not the end of the text, that is, a tap past the end
        // of a wrapped line.
        if (mX < 0) {
            off = lineStart;
            prefix = false;
        } else if (mX > lineEnd) {
            off = focusLayout.getLineEnd(lineNum);
            int end = focusLayout.getText().length();
            if (end == off) {
                prefix = false;
            }
        } else {
            off = focusLayout.getOffsetForHorizontal(lineNum, mX);
            prefix = false;
        }
        // A negative offset falls back to the paragraph end when the point is below the paragraph,
        // and to 0 otherwise.
        if (off < 0) {
            if ((mScrollY + mY) > paragraph.getHeight() + paragraphOffest) {
                off = paragraph.length();
            } else {
                off = 0;
            }

        }
        int pId = mLayout.getParagraphs().getParagraphIndex(paragraph);
        EnotePosition position = new EnotePosition(pId, off, prefix);
        position.isFocusStroke = paragraph.isFocusStroke(mX, mY, mScrollY);
        return position;
    }

    /**
     * Returns the start and end of the visual line under a point as two positions, or null when no
     * paragraph is there or the point is outside the chosen layout's band. Only y is corrected for
     * padding. The end's prefix flag is false at or past the paragraph end and true otherwise, so
     * a wrapped line's end matches getEnotePosition's rule.
     */
    private EnotePosition[] getEnoteLineStartandEndPosition(int x, int y) {
        y = y - mPaddingTop;
        Paragraph paragraph = mLayout.getParagraphs().getFocusParagraph(x, y, mScrollY);
        if (paragraph == null)
            return null;
        float paragraphOffset = paragraph.getOffset();
        boolean isFocusStroke = paragraph.isFocusStroke(x, y, mScrollY);
        Layout[] layouts = paragraph.getLayout();
        Layout layout = layouts[0];
        if (!isFocusStroke) {
            if (layouts.length == 2) {
                layout = layouts[1];
                paragraphOffset += layouts[0].getHeight();
            }
        }
        // Rejects points above the chosen layout, or below its offset plus the full paragraph
        // height.
        if (paragraphOffset > mScrollY + y || paragraphOffset + paragraph.getHeight() < mScrollY
                + y) {
            return null;
        }
        int lineNumber = layout.getLineForVertical((int) (y - paragraphOffset + mScrollY));
        int startOffset = layout.getLineStart(lineNumber);
        int endOffset = layout.getLineEnd(lineNumber);
        if (startOffset < 0) {
            float ph = paragraphOffset + paragraph.getHeight();
            if ((mScrollY + y) > ph) {
                startOffset = paragraph.length();
            } else {
                startOffset = 0;
            }
        }
        if (endOffset < 0) {
            float ph = paragraphOffset + paragraph.getHeight();
            if ((mScrollY + y) > ph) {
                endOffset = paragraph.length();
            } else {
                endOffset = 0;
            }
        }
        EnotePosition[] enotePositions = new EnotePosition[2];
        EnotePosition startEnotePosition = new EnotePosition(getParagraphIndex(paragraph),
                startOffset);
        startEnotePosition.isFocusStroke = isFocusStroke;
        enotePositions[0] = startEnotePosition;
        if (endOffset >= paragraph.length()) {
            EnotePosition endEnotePosition = new EnotePosition(getParagraphIndex(paragraph),
                    endOffset, false);
            endEnotePosition.isFocusStroke = isFocusStroke;
            enotePositions[1] = endEnotePosition;
        } else {
            EnotePosition endEnotePosition = new EnotePosition(getParagraphIndex(paragraph),
                    endOffset, true);
            endEnotePosition.isFocusStroke = isFocusStroke;
            enotePositions[1] = endEnotePosition;
        }
        return enotePositions;
    }

    public EnoteLayout getEnoteLayout() {
        return mLayout;
    }

    public EditCursor getEditorCursor() {
        return mEditCursor;
    }

    /**
     * Reports the paragraphs' modified flag, or false when there is no layout or no paragraphs.
     */
    public boolean isModified() {
        if (mLayout != null) {
            Paragraphs layout = mLayout.getParagraphs();
            if (layout != null)
                return layout.isModified();
        }
        return false;
    }

    /**
     * Scrolls immediately so the cursor keeps its screen place after an edit. It acts when the
     * cursor is more than five default cursor heights below the scroll top, above the scroll top,
     * or moved up, and it shifts by how far the cursor moved, never above scroll 0. For example,
     * with height 40, scroll 0 and the cursor going from 300 to 340: 340 > 200, so scrollBy(0, 40)
     * runs.
     */
    private boolean checkToMoveView(int cursorY, int lastPointerY) {
        int defaultCursorHeight = mEditCursor.getDefaultCursorHeight();
        if (cursorY - mScrollY > defaultCursorHeight * 5 || cursorY < mScrollY
                || cursorY < lastPointerY) {
            if (cursorY != lastPointerY) {
                int offset = cursorY - lastPointerY;
                if (mScrollY + offset < 0) {
                    offset = -mScrollY;
                }
                scrollBy(0, offset);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false when y is between the scroll and the scroll plus the view height. Otherwise it
     * smooth-scrolls so y sits five lines below the top. The cast applies to getLineHeight before
     * the multiply, so a 52.5 px line gives 52 * 5 = 260, and a cursor at 3000 scrolls to 2740.
     */
    private boolean movePointIntoView(int y) {
        if (y >= mScrollY && y <= mScrollY + getHeight()) {
            return false;
        }
        smoothScrollTo(0, y - (int) getLineHeight() * 5);
        return true;
    }

    /**
     * Length of the joined penText of all words, or 0 for a null or empty list. insertWords uses
     * it as the range that undo removes, so it counts characters, not Word objects.
     */
    private int getWordsLength(List<Word> words) {
        int length = 0;
        String str = convertWordstoString(words);
        if (str != null) {
            length = str.length();
        }
        return length;
    }

    /**
     * Null words are skipped. A null or empty list returns null rather than an empty string.
     */
    private String convertWordstoString(List<Word> words) {
        StringBuffer sb = new StringBuffer();
        if (words == null || words.size() <= 0) {
            return null;
        }
        for (Word w : words) {
            if (w == null)
                continue;
            sb.append(w.penText);
        }
        return sb.toString();
    }

    public void setModified(boolean modified) {
        if (mLayout != null) {
            Paragraphs layout = mLayout.getParagraphs();
            if (layout != null)
                layout.setModified(modified);
        }
    }

    /**
     * Saves under the undo/redo lock, so no background action changes paragraphs during the write.
     * A null path saves nothing, and EnoteException from the layout reaches the caller.
     */
    public void saveFile(Context context, String path, String filename) throws EnoteException {
        synchronized (SEMAPHORE_UNDOREDO) {
            if (path != null && mLayout != null) {
                mLayout.saveFile(context, path, filename);
            }
        }
    }

    /**
     * Returns null for an index outside 0 to count-1, or when there is no layout.
     */
    public Paragraph getParagraph(int index) {
        if (mLayout != null) {
            Paragraphs layout = mLayout.getParagraphs();
            if (layout != null && index < layout.count() && index >= 0)
                return layout.getParagraph(index);
        }
        return null;
    }

    /**
     * Finds the index by identity. A null paragraph, or one not in the list, gives 0, the same as
     * the first paragraph.
     */
    public int getParagraphIndex(Paragraph paragraph) {
        if (mLayout != null && paragraph != null) {
            Paragraphs layout = mLayout.getParagraphs();
            for (int i = 0; i < layout.size(); i++) {
                if (layout.getParagraph(i) == paragraph)
                    return i;
            }
        }
        return 0;
    }

    public int getParagraphCount() {
        if (mLayout == null) {
            return 0;
        }
        return mLayout.getParagraphs().count();
    }

    /**
     * Sets the mode and turns off text-mode grid lines without refreshing the cursor or notifying
     * the listener, unlike changeMode.
     */
    public void setEditorLayoutMode(int mode) {
        if (mLayout != null) {
            mLayout.setMode(mode);
            Paragraphs p = mLayout.getParagraphs();
            p.drawGridLineInTextMode(false);
            if (null != p) {
                p.updateViewRange();
            }
        }
    }

    /**
     * Switches the mode and then refreshes the view range, the cursor placement, the reported
     * cursor position and the line counts, all of which follow the mode. The switch is also
     * reported through UMengAgent.
     */
    public void changeMode(int mode) {
        UMengAgent.switchMode(mode);
        mLayout.setMode(mode);
        Paragraphs p = mLayout.getParagraphs();
        if (null != p) {
            p.updateViewRange();
        }
        // invalidate cursor
        mEditCursor.updateCursorPosition();
        mEditCursor.postCursorChange();
        // invalidate words count
        if (null != mEnoteListener) {
            mEnoteListener.enoteLineChange(getCursorLine(), getTotalLines());
        }
        // invalidate selection
        invalidate();
    }

    public Point getCursorBottomPoint() {
        return mEditCursor.getCursorBottomPoint();
    }

    public int getCursorFocusParagraphIndex() {
        if (mLayout != null) {
            Paragraphs paragraphs = mLayout.getParagraphs();
            if (paragraphs != null && mEditCursor != null
                    && mEditCursor.getFocusParagraph() != null) {
                return paragraphs.getParagraphIndex(mEditCursor.getFocusParagraph());
            }
        }
        return 0;
    }

    public int getCursorFocusParagraphOffset() {
        return mEditCursor.getFocusParagraphOffset();
    }

    public int getDefaultCursorHeight() {
        if (mEditCursor != null) {
            return mEditCursor.getDefaultCursorHeight();
        }
        return 0;
    }

    public float getLineHeight() {
        if (mLayout != null) {
            return mLayout.getAtributes().getLineHeight();
        }
        return 0;
    }

    /**
     * Returns the paragraph before the given one. When the given one is first, or not found (index
     * -1), it wraps to the last paragraph.
     */
    public Paragraph getParagraphofPrev(Paragraph paragraph) {
        Paragraph preParagraph = null;
        if (null != paragraph && null != mLayout) {
            Paragraphs paragraphs = mLayout.getParagraphs();
            if (null != paragraphs) {
                int count = paragraphs.count();
                int pIndex = paragraphs.getParagraphIndex(paragraph);
                if (pIndex <= 0) {
                    preParagraph = paragraphs.getParagraph(--count);
                } else {
                    preParagraph = paragraphs.getParagraph(--pIndex);
                }
            }
        }
        return preParagraph;
    }

    /**
     * Converts the cursor coordinates reported by the edit cursor into window coordinates before
     * telling the listener.
     */
    @Override
    public void onCursorChange(int x, int y) {
        Point point = getPostCursorPositon(x, y);
        postCursorChange(point.x, point.y);
    }

    /**
     * Window Y is content Y plus the view's top in the window plus padding minus scroll. For
     * example, y 500, view top 100, padding 20 and scroll 300 give 320; x is passed through
     * unchanged.
     */
    private Point getPostCursorPositon(int x, int y) {
        Point point = new Point();
        // get the window/screen positon
        int[] location = new int[2];
        getLocationInWindow(location);
        point.x = x;
        point.y = y + location[1] + mPaddingTop - mScrollY;
        return point;
    }

    /**
     * Window position of the cursor bottom, or (0, 0) when the cursor has no point.
     */
    private Point getPostCursorPositon() {
        Point point = mEditCursor.getCursorBottomPoint();
        Point showPoint = new Point();
        if (point != null)
            showPoint = getWindowPosition(point);
        return showPoint;
    }

    private Point getWindowPosition(Point point) {
        Point showPoint = new Point();
        if (point != null) {
            int[] location = new int[2];
            getLocationInWindow(location);
            showPoint.x = point.x;
            showPoint.y = point.y + location[1] + mPaddingTop - mScrollY;
        }
        return showPoint;
    }

    private void postCursorChange(int x, int y) {
        if (mEnoteListener != null) {
            mEnoteListener.onCursorChange(x, y);
        }
    }

    /**
     * select all words and strokes and show the selection bar
     **/
    public void selectAll() {
        // Does nothing without an existing selection object, or in mode 2. A showing selection bar
        // is refreshed and repositioned; otherwise a new bar is created and shown.
        if (mSelection != null) {
            if (getMode() != 2) {
                int lastIndex = getParagraphCount() - 1;
                if (lastIndex < 0) {
                    Log.e(TAG, "[selectAll] there is no paragraph.");
                    return;
                }
                EnotePosition start = new EnotePosition(0, 0);
                EnotePosition end = new EnotePosition(lastIndex, getParagraph(lastIndex).length());
                // set isFocusStroke, keep editable info when undo delete
                if (getMode() == 0) {
                    start.setFocusStroke(false);
                    end.setFocusStroke(false);
                } else {
                    start.setFocusStroke(true);
                    end.setFocusStroke(true);
                }
                mSelection.setStart(start);
                mSelection.setEnd(end);
                if (mSelectionBar != null && mSelectionBar.isShowing()) {
                    mSelectionBar.refresh(mSelection);
                    mSelectionBar.updatePosition();
                } else {
                    mSelectionBar = new SelectionBar(this, mSelection);
                    mSelectionBar.show();
                }
                invalidate();
            }
        }
    }

    public boolean isSelecting() {
        if (mSelection != null) {
            return mSelection.isSelecting();
        }
        return false;
    }

    /**
     * Acts only while selecting. It dismisses a showing bar, places and shows the cursor at the
     * selection end, and drops the selection object. It then notifies the listener and restarts
     * blinking, which stopped rescheduling itself during the selection.
     */
    public void cancelSelection() {
        if (mSelection != null) {
            if (mSelection.isSelecting()) {
                if (mSelectionBar != null) {
                    if (mSelectionBar.isShowing()) {
                        mKeyManager.showTempDelayed(false);
                        mSelectionBar.dismiss();
                    }
                    mSelectionBar = null;
                }
                if (mEditCursor != null) {
                    int pIndex = mSelection.getEndPosition().getIndex();
                    int offset = mSelection.getEndPosition().getOffset();
                    mEditCursor.showCursor(true);
                    mEditCursor.updateCursorPosition(pIndex, offset);
                }
                mSelection.cancelSelection();
                mSelection = null;
                invalidate();
                if (mEnoteListener != null) {
                    mEnoteListener.enoteSelectionCancel();
                }
                makeBlink();
                mSelectionActionMode = null;
            }
        }
    }

    public SelectionBar getSelectionBar() {
        return mSelectionBar;
    }

    /**
     * Recomputes the character total and reports the cursor line, the line total and the character
     * total. It must run before checkWordCount, which reads the cached total.
     */
    private void postWordChangeInfo() {
        mWordCount = getTotalWords();
        if (mEnoteListener != null) {
            mEnoteListener.enoteLineChange(getCursorLine(), getTotalLines());
            mEnoteListener.enoteTotalWordsChange(mWordCount);
        }
    }

    /**
     * Moves the cursor. When no scroll was needed, the cursor reports its own position; a scroll
     * would report it through onScrollChanged.
     */
    private void moveCursorIntoView(EnotePosition position) {
        if (position == null) {
            return;
        }
        if (mEditCursor.updateCursorPosition(position.getIndex(), position.getOffset())) {
            if (!movePointIntoView(mEditCursor.getCursorBottomPoint().y)) {
                mEditCursor.postCursorChange();
            }
        }
    }
    
    /**
     * Cursor update used after edits. It converts the paragraph position to an index, moves the
     * cursor, and smooth-scrolls to it if it is off screen. If it is on screen and adjust is true,
     * checkToMoveView compares it with the bottom point from before the move and may scroll. When
     * no scroll happens, the cursor posts its own change.
     */
    public void updateCursorPos(ParagraphPosition pPosition, boolean adjust){
        if (pPosition == null){
            return;
        }
        EnotePosition position = new EnotePosition(getParagraphIndex(pPosition.getParagraph()), pPosition.getOffset());
        // The bottom point from before the update is saved here for checkToMoveView.
        Point lastPoint = new Point(mEditCursor.getCursorBottomPoint());
        if (mEditCursor.updateCursorPosition(position.getIndex(), position.getOffset())) {
            if (!movePointIntoView(mEditCursor.getCursorBottomPoint().y)) {
                if (adjust) {
                    if (!checkToMoveView(mEditCursor.getCursorBottomPoint().y, lastPoint.y))
                        mEditCursor.postCursorChange();
                } else {
                    mEditCursor.postCursorChange();
                }
            }
        }
        invalidate();
    }
    
    public void insertWords(final List<Word> words, boolean addUndoRedo){
        // Typing makes a virtual last paragraph permanent.
        setIsLastParagraphVirtual(false);  
        Paragraph tParagraph = mEditCursor.getFocusParagraph();
        // Without a focus paragraph, the cursor first moves to the end of the last paragraph.
        if (tParagraph == null) {
            Paragraphs p = mLayout.getParagraphs();
            tParagraph = p.getParagraph(p.size() - 1);
            if (null == tParagraph) {
                return;
            }
            mEditCursor.updateCursorPosition(getParagraphIndex(tParagraph),
                    tParagraph.length());
        }
        // Index, offset and length are captured now and reused unchanged by every do, undo and
        // redo run.
        final int pIndex = getParagraphIndex(tParagraph);
        final int offset = mEditCursor.getFocusParagraphOffset();
        final int tWordsLength = getWordsLength(words);
        Runnable doRunnable = new Runnable() {
            @Override
            public void run() {
                // add to paragraph words
                Paragraph focusP = getParagraph(pIndex);
                // addWords returns how many positions were added. The cursor moves after them, and
                // the word limit is checked only when something was added.
                int addNum = focusP.addWords(words, offset);
                if (addNum > 0) {
                    updateCursorPos(new ParagraphPosition(focusP, offset + addNum), true);
                    postWordChangeInfo();
                    cancelSearch();
                    checkWordCount();
                }
            }
        };
        Runnable undoRunnable = new Runnable() {
            @Override
            public void run() {
                Paragraph currP = getParagraph(pIndex);
                // deleteWord removes tWordsLength positions ending at offset + tWordsLength, which
                // is the inserted range. For example, 3 characters inserted at 5 are removed from
                // 8 back to 5, and the cursor goes to 8 minus the count deleted.
                int delNum = currP.deleteWord(offset + tWordsLength, tWordsLength);
                if (delNum > 0) {
                    updateCursorPos(new ParagraphPosition(currP, offset + tWordsLength - delNum), true);
                    postWordChangeInfo();
                    cancelSearch();
                }
            }
        };
        // With addUndoRedo, the list goes to UndoRedo with the one-step flag and doRunnable is not
        // called here. Without it, the words are inserted directly and no undo step is recorded.
        if(addUndoRedo) {
            UndoRedoAction action = new UndoRedoAction(UNDO_REDO_LABEL, doRunnable, undoRunnable, doRunnable);
            UndoRedoActionList actionList = new UndoRedoActionList(UNDO_REDO_LABEL, true);
            actionList.add(action);
            mUndoRedo.addActionList(actionList, true); 
        } else {
            doRunnable.run();
        }
    }

    /**
     * Splits the focus paragraph at the cursor as an undoable step. Undo merges the two halves and
     * returns the cursor to the split offset.
     */
    public void doEnterKeyAction() {
        setIsLastParagraphVirtual(false); 
        final Paragraphs ps = mLayout.getParagraphs();
        if (ps == null) {
            return;
        }
        Paragraph tParagraph = mEditCursor.getFocusParagraph();
        if (null == tParagraph) {
            return;
        }
        final int index = getParagraphIndex(tParagraph);
        final int offset = mEditCursor.getFocusParagraphOffset();
        
        /** split paragraph **/
        Runnable divideP = new Runnable() {
            
            @Override
            public void run() {
                Paragraph cParagraph = ps.getParagraph(index);
                boolean result = ps.divideParagraph(index, offset);
                if (result) {
                    Paragraph nParagraph = ps.getParagraph(index + 1);
                    // The new paragraph is placed directly after the first half, at its offset
                    // plus height, before the cursor moves into it.
                    nParagraph.setOffset(cParagraph.getHeight()
                            + cParagraph.getOffset());
                    updateCursorPos(new ParagraphPosition(nParagraph, 0), true);
                    postWordChangeInfo();
                    cancelSearch();
                    checkWordCount();// check word over limit or not
                }
            }
        };
        Runnable combineP = new Runnable() {
            @Override
            public void run() {
                Paragraph currP = ps.getParagraph(index);
                Paragraph nextP = ps.getParagraph(index + 1);
                if (ps.combineParagraph(currP, nextP)) {
                    updateCursorPos(new ParagraphPosition(currP, offset), true);
                    postWordChangeInfo();
                    cancelSearch();
                }
            }
        };
        UndoRedoAction action = new UndoRedoAction(
                UNDO_REDO_LABEL, divideP, combineP, divideP);
        UndoRedoActionList actions = new UndoRedoActionList(
                UNDO_REDO_LABEL, true);
        actions.add(action);
        mUndoRedo.addActionList(actions, true);
    }
    
    /**
     * Deletes length positions ending at offset as an undoable step. The range offset-length to
     * offset is wrapped into a ParagraphEditable now, before the delete runs, from the stroke
     * editable plus the matching text spans, so undo can insert that one editable.
     */
    private void doDeleteWordUndoRedo(final int index, final int offset,
            final int length) throws IndexOutOfBoundsException {
        final Paragraphs ps = mLayout.getParagraphs();
        final ParagraphNode p = (ParagraphNode) getParagraph(index);
        /** undo action: re-insert paragraph words **/
        final ParagraphEditable peditables[] = new ParagraphEditable[1];
        final ParagraphEditable strokePEditable = new ParagraphEditable(
                p.getStrokeEditable(), offset - length, offset);
        peditables[0] = strokePEditable;
        final ParagraphEditable textPEditable = new ParagraphEditable(
                p.getTextEditable(), offset - length, offset);
        // Text spans are read from the text range and set on the stroke range at the same relative
        // positions.
        ISpan.ITextSpan[] textModelSpans = textPEditable.getSpans(0,
                textPEditable.length(), ISpan.ITextSpan.class);
        for (ISpan.ITextSpan span : textModelSpans) {
            int start = textPEditable.getSpanStart(span);
            int end = textPEditable.getSpanEnd(span);
            int flag = textPEditable.getSpanFlags(span);
            peditables[0].setSpan(span, start, end, flag);
        }
        /** delete paragraph words **/
        Runnable doRunnable = new Runnable() {
            @Override
            public void run() {
                // The cursor lands at offset minus the number of positions actually deleted.
                int delnum = getParagraph(index).deleteWord(offset, length);
                updateCursorPos(new ParagraphPosition(getParagraph(index), offset - delnum), true);
                postWordChangeInfo();
                cancelSearch();
            }
        };
        Runnable undoRunnable = new Runnable() {
            @Override
            public void run() {
                Paragraph focusP = getParagraph(index);
                ParagraphPosition pPosition = ps.insert(focusP, offset
                        - length, peditables);
                updateCursorPos(pPosition, true);
                postWordChangeInfo();
                cancelSearch();
            }
        };
        UndoRedoAction action = new UndoRedoAction(
                UNDO_REDO_LABEL, doRunnable, undoRunnable,
                doRunnable);
        UndoRedoActionList actions = new UndoRedoActionList(
                UNDO_REDO_LABEL, true);
        actions.add(action);
        mUndoRedo.addActionList(actions, true);
    }
    
    /**
     * Merges the paragraph at index into the one before it as an undoable step. mOffset, the
     * earlier paragraph's length, is the join point where undo splits again. The merged
     * paragraph's alignment spans are captured first and restored on the split-off paragraph by
     * undo.
     */
    private void doCombinParagraphUndoRedo(final int index) {
        final Paragraphs ps = mLayout.getParagraphs();
        final int mOffset = getParagraph(index - 1).length();
        final ParagraphNode paragraph = (ParagraphNode) getParagraph(index);
        final ParagraphSpans paraAlignParagraphSpans = paragraph
                .getParagraphSpans(0, paragraph.length(), SpanCollection.AbsParaAlignSpan.class);
        // combine paragraph
        Runnable combineRunnable = new Runnable() {
            
            @Override
            public void run() {
                // The first paragraph has nothing before it to join.
                if (0 >= index) {
                    return;
                }
                Paragraph currPragraph = getParagraph(index);
                Paragraph preParagraph = getParagraph(index - 1);
                if (ps.combineParagraph(preParagraph, currPragraph)) {
                    updateCursorPos(new ParagraphPosition(preParagraph, mOffset), true);
                    if (mEnoteListener != null) {
                        mEnoteListener.enoteLineChange(getCursorLine(),
                                getTotalLines());
                    }
                    postWordChangeInfo();
                    cancelSearch();
                }
            }
        };
        Runnable divideRunnable = new Runnable() {
            @Override
            public void run() {
                Paragraph currPragraph = getParagraph(index - 1);
                if (ps.divideParagraph(index - 1, mOffset)) {
                    Paragraph newPargraph = ps.getParagraph(index);
                    ((ParagraphNode)newPargraph).setParagraphSpans(paraAlignParagraphSpans);
                    newPargraph.setOffset(currPragraph.getHeight() + currPragraph.getOffset());
                    updateCursorPos(new ParagraphPosition(newPargraph, 0), true);
                    postWordChangeInfo();
                    cancelSearch();
                }
            }
        };
        // Build undo/redo action
        UndoRedoAction action = new UndoRedoAction(
                UNDO_REDO_LABEL, combineRunnable, divideRunnable,
                combineRunnable);
        UndoRedoActionList actions = new UndoRedoActionList(
                UNDO_REDO_LABEL, true);
        actions.add(action);
        mUndoRedo.addActionList(actions, true);
    }
    
    /**
     * Backspace. Inside a paragraph it deletes up to deleteNum positions, never more than the
     * offset: offset 3 with deleteNum 5 deletes 3. At offset 0, a last alignment span of center or
     * right is reset to alignment 0 first. Otherwise the paragraph joins the previous one, unless
     * it is the first paragraph.
     */
    public void doBackKeyAction(int deleteNum) {
        setIsLastParagraphVirtual(false);  
        ParagraphNode tParagraph = (ParagraphNode) mEditCursor.getFocusParagraph();
        if (tParagraph == null) {
            return;
        }
        int offset = mEditCursor.getFocusParagraphOffset();
        int pIndex = getParagraphIndex(tParagraph);
        if (offset > 0) {
            /** delete paragraph words to previous word while offSet > 0 **/
            try {
                int length = (deleteNum > offset) ? offset : deleteNum;
                doDeleteWordUndoRedo(pIndex, offset, length);
            } catch (IndexOutOfBoundsException e) {
                // A range outside the paragraph is printed and otherwise ignored.
                e.printStackTrace();
            }
        } else if (offset == 0) {
            SpanCollection.AbsParaAlignSpan[] spans = tParagraph.getTextEditable().getSpans(0,
                    tParagraph.length(), SpanCollection.AbsParaAlignSpan.class);
            if (spans.length > 0
                    && (spans[spans.length - 1].getAlignment() == Layout.Alignment.ALIGN_CENTER || spans[spans.length - 1]
                            .getAlignment() == Layout.Alignment.ALIGN_RIGHT)) {
                /** remove paragraph align **/
                doRemoveParagraphAlignRedoUndo(pIndex);
            } else {
                /** combine paragraph to previous paragraph in offSet == 0 **/
                if (pIndex > 0) {
                    doCombinParagraphUndoRedo(pIndex);
                }
            }
        }
    }
    
    /**
     * Copies the selected content to the editor clipboard; nothing happens without an active
     * selection.
     */
    public void doCopySelectAction() {
        if (mSelection != null && mSelection.isSelecting()) {
            EnoteClipboard.setContent(mContext, mSelection.getSelectContent());
        }
    }
    
    /**
     * Inserts clipboard content at the cursor right away, then records an action. Its redo pastes
     * again at the same place. Its undo deletes from the paste point to the end returned by this
     * first insert and restores the focus paragraph's earlier alignment spans. The list is added
     * with the one-step flag false, since the edit was already applied here.
     */
    public void doPasteAction() {
        if (!EnoteClipboard.hasContent(mContext)) {
            return;
        }
        final Editable[] content = EnoteClipboard.getContent(mContext);
        if (content == null || content.length == 0) {
            return;
        }
        if (mLayout == null) {
            return;
        }
        final Paragraphs ps = mLayout.getParagraphs();
        if (ps == null) {
            return;
        }
        if (mEditCursor == null || mEditCursor.getFocusParagraph() == null)
            return;
        setIsLastParagraphVirtual(false);  
        /** add paragraph words **/
        final ParagraphNode focusParagraph = (ParagraphNode) mEditCursor.getFocusParagraph();
        final int index = ps.getParagraphIndex(mEditCursor.getFocusParagraph());
        final int offset = mEditCursor.getFocusParagraphOffset();
        
        final ParagraphSpans undoAlignParaSpans = focusParagraph.getParagraphSpans(0, focusParagraph.length(),
                SpanCollection.AbsParaAlignSpan.class);
        ParagraphPosition iPosition = ps.insert(ps.getParagraph(index), offset, content);
        updateCursorPos(iPosition, true);
        postWordChangeInfo();
        cancelSearch();

        checkWordCount();// check word over limit or not

        /** paste the content again **/
        final Runnable pasteRunnable = new Runnable() {
            @Override
            public void run() {
                Paragraph focusP = ps.getParagraph(index);
                ParagraphPosition pPosition = ps.insert(focusP, offset, content);
                updateCursorPos(pPosition, true);
                postWordChangeInfo();
                cancelSearch();
                checkWordCount();// check word over limit or not
            }
        };
        // The end of the pasted range is kept as an index and offset, because undo looks
        // paragraphs up again by index.
        final int pNewEndIndex = ps.getParagraphIndex(iPosition.getParagraph());
        final int pNewEndOffset = iPosition.getOffset();
        final Runnable undoPasteRunnable = new Runnable() {
            @Override
            public void run() {
                ParagraphPosition position = ps.delete(ps.getParagraph(index), offset, 
                        ps.getParagraph(pNewEndIndex), pNewEndOffset);
                ((ParagraphNode)position.getParagraph()).setParagraphSpans(undoAlignParaSpans);
                updateCursorPos(position, true);
                postWordChangeInfo();
                cancelSearch();
            }
        };
        UndoRedoAction undoRedoAction = new UndoRedoAction(UNDO_REDO_LABEL, pasteRunnable,
                undoPasteRunnable, pasteRunnable);
        UndoRedoActionList actionList = new UndoRedoActionList(UNDO_REDO_LABEL, true);
        actionList.add(undoRedoAction);
        mUndoRedo.addActionList(actionList, false);
    }
    
    /**
     * Replaces the active selection with the clipboard content through doReplace.
     */
    public void doPasteSelectAction() {
        if (!EnoteClipboard.hasContent(mContext)) {
            return;
        }
        if (mSelection != null && mSelection.isSelecting() && mLayout != null) {
            /** replace the selection with the clipboard content **/
            doReplace (mSelection.getStartPosition(), 
                    mSelection.getEndPosition(), 
                    EnoteClipboard.getContent(mContext));
        }
    }
    
    /**
     * Replaces the range from start to end with pasteContent now, then records an undoable step:
     * redo repeats the replace, and undo puts the old content back over the pasted range. Null
     * positions or content return without a change.
     */
    public void doReplace(EnotePosition startPosition,
            EnotePosition endPosition,
            final Editable[] pasteContent) {
        if (startPosition == null || endPosition == null) {
            return;
        }
        if (pasteContent == null) {
            Log.e(TAG, "[doPasteSelectAction] Clipboard has no content");
            return;
        }
        final Paragraphs ps = mLayout.getParagraphs();
        if (ps == null) {
            return;
        }
        setIsLastParagraphVirtual(false);  
        // The content being replaced is captured before it is overwritten; undo writes it back.
        final Editable[] tempContent = EnoteSelectionUtil.getEditableArr(this, startPosition, endPosition);
        final int pStartIndex = startPosition.getIndex();
        final int pStartOffset = startPosition.getOffset();
        final int pEndIndex = endPosition.getIndex();
        final int pEndOffset = endPosition.getOffset();
        /** stop select content **/
        stopSelectionMode();
        ParagraphPosition rPosition = ps.replace(getParagraph(pStartIndex), pStartOffset,
                getParagraph(pEndIndex), pEndOffset, pasteContent);
        updateCursorPos(rPosition, true);
        postWordChangeInfo();
        Runnable pasteRunnable = new Runnable() {
            @Override
            public void run() {
                stopSelectionMode();
                Paragraph startParagraph = getParagraph(pStartIndex);
                Paragraph endParagraph = getParagraph(pEndIndex);
                ParagraphPosition rPosition = ps.replace(startParagraph, pStartOffset,endParagraph, pEndOffset,
                        pasteContent);
                updateCursorPos(rPosition, true);
                postWordChangeInfo();
                cancelSearch();
                checkWordCount();// check word over limit or not
            }
        };
        // The new end of the replaced range, so undo swaps exactly the pasted content back for the
        // saved content.
        final int pNewEndIndex = ps.getParagraphIndex(rPosition.getParagraph());
        final int pNewEndOffset = rPosition.getOffset();
        Runnable undoRunnable = new Runnable() {
            @Override
            public void run() {
                stopSelectionMode();
                Paragraph startParagraph = getParagraph(pStartIndex);
                Paragraph endParagraph = getParagraph(pNewEndIndex);
                ParagraphPosition rPosition = ps.replace(startParagraph, pStartOffset, endParagraph,
                        pNewEndOffset, tempContent);
                updateCursorPos(rPosition, true);
                postWordChangeInfo();
                cancelSearch();
            }
        };
        UndoRedoAction undoRedoAction = new UndoRedoAction(UNDO_REDO_LABEL, pasteRunnable,
                undoRunnable, pasteRunnable);
        UndoRedoActionList actionList = new UndoRedoActionList(UNDO_REDO_LABEL, true);
        actionList.add(undoRedoAction);
        mUndoRedo.addActionList(actionList, false);
    }
    
    public void doDeleteSelectAction() {
        if (mSelection != null && mSelection.isSelecting() && mLayout != null) {
            setIsLastParagraphVirtual(false);
            doDeleteContent(mSelection.getStartPosition(),
                    mSelection.getEndPosition());
        }
    }
    
    /**
     * Deletes a range as an undoable step. Unlike paste and replace, nothing is applied here; the
     * delete happens only through the action list handed to UndoRedo with the one-step flag.
     */
    public void doDeleteContent(EnotePosition pStartPosition,
            EnotePosition pEndPosition) {
        final Paragraphs ps = mLayout.getParagraphs();
        if (ps == null) {
            return;
        }
        setIsLastParagraphVirtual(false);
        if (pStartPosition == null || pEndPosition == null) {
            return;
        }
        // The range content is captured before deletion, so undo can insert it again at the start
        // position.
        final Editable[] tempContent = EnoteSelectionUtil.getEditableArr(this, pStartPosition,
                pEndPosition);
        final int pStartIndex = pStartPosition.getIndex();
        final int pStartOffset = pStartPosition.getOffset();
        final int pEndIndex = pEndPosition.getIndex();
        final int pEndOffset = pEndPosition.getOffset();
        // On every delete, the start's focus-stroke flag is given to the cursor, so the cursor's
        // focus-stroke state matches the range start.
        final boolean isFocusStrokeRedo = pStartPosition.isFocusStroke;
        Runnable deleteRunnable = new Runnable() {
            @Override
            public void run() {
                Paragraph startParagraph = getParagraph(pStartIndex);
                Paragraph endParagraph = getParagraph(pEndIndex);
                ParagraphPosition pPosition = ps.delete(startParagraph, pStartOffset,
                        endParagraph, pEndOffset);
                mEditCursor.setFocusStroke(isFocusStrokeRedo);
                // adjust is false, so an on-screen cursor does not trigger checkToMoveView.
                updateCursorPos(pPosition, false);
                postWordChangeInfo();
                cancelSearch();
            }
        };
        // paste the content to both side with editable
        Runnable undoRunnable = new Runnable() {
            @Override
            public void run() {
                Paragraph startParagraph = getParagraph(pStartIndex);
                ParagraphPosition rPosition = ps.insert(startParagraph, pStartOffset, tempContent);
                updateCursorPos(rPosition, false);
                postWordChangeInfo();
                cancelSearch();
            }
        };
        UndoRedoAction undoRedoAction = new UndoRedoAction(UNDO_REDO_LABEL,
                deleteRunnable, undoRunnable, deleteRunnable);
        UndoRedoActionList actionList = new UndoRedoActionList(UNDO_REDO_LABEL,true);
        actionList.add(undoRedoAction);
        mUndoRedo.addActionList(actionList, true);
    }
    
    /**
     * Copies before deleting, since the delete removes the selected content.
     */
    public void doCutSelectAction() {
        doCopySelectAction();
        doDeleteSelectAction();
    }
    
    /**
     * Inserts an image at the cursor as an undoable step. It adds one character position and
     * covers it with a text image span and a stroke image span that share the bitmap's name.
     */
    public void doInsertPicAction(final Bitmap bitmap) {
        setIsLastParagraphVirtual(false);  
        final ParagraphNode focusParagraph = (ParagraphNode) mEditCursor.getFocusParagraph();
        final int paragraphIndex = getEnoteLayout().getParagraphs().getParagraphIndex(focusParagraph);
        final int start = mEditCursor.getFocusParagraphOffset();
        final int end = start + 1;
        // The current time in ms names the bitmap in the ImageProvider and in both image spans.
        final String imgName = String.valueOf(System.currentTimeMillis());
        Runnable insertImageRunnable = new Runnable() {
            public void run() {
                ParagraphNode cursorParagraph = (ParagraphNode) getEnoteLayout().getParagraphs()
                        .getParagraph(paragraphIndex);
                final Word tempWord = new Word();
                tempWord.penText = "图";
                // One single-character word is added at the cursor, so the spans below have
                // exactly one position, start to start+1, to cover.
                cursorParagraph.addWords(new ArrayList<Word>(1){{add(tempWord);}}, start);
                /** set bitmap **/
                int width = 40;
                // Without a bitmap the size is 40 by 40. Otherwise the aspect ratio is kept and
                // the image is shrunk to the IMG_DEF_MAX limits: ratios wider than the limit ratio
                // are capped by width, and the rest by height. For example, a 2000 by 1000 bitmap
                // (ratio 2) wider than the limit ratio gets width IMG_DEF_MAX_WIDTH and half that
                // height, when 2000 exceeds that width.
                int height = 40;
                if (null != bitmap) {
                    width = bitmap.getWidth();
                    height = bitmap.getHeight();
                    float ratio = (float)width / height;
                    if (ratio > (float)Constants.IMG_DEF_MAX_WIDTH / Constants.IMG_DEF_MAX_HEIGHT) {
                        if (width > Constants.IMG_DEF_MAX_WIDTH) {
                            width = Constants.IMG_DEF_MAX_WIDTH;
                            height = (int)(width / ratio);
                        }
                    } else {
                        if (height > Constants.IMG_DEF_MAX_HEIGHT) {
                            height = Constants.IMG_DEF_MAX_HEIGHT;
                            width = (int)(height * ratio);
                        }
                    }
                    // The bitmap is registered under imgName on each redo as well.
                    ImageProvider.getInstance().addBitmap(imgName, bitmap);
                } else {
                    Log.e(TAG, "[addImg] error, bitmap is null!");
                }
                cursorParagraph.getTextEditable().setSpan(
                        new SpanCollection.ETextImageSpan(imgName, width, height), start,
                        end, Editable.SPAN_EXCLUSIVE_EXCLUSIVE);
                cursorParagraph.getStrokeEditable().setSpan(
                        new SpanCollection.EStrokeImageSpan(imgName, width, height), start,
                        end, Editable.SPAN_EXCLUSIVE_EXCLUSIVE);
                /** insert image to paragraph, and set cursor **/
                ParagraphPosition pPosition = new ParagraphPosition(
                        cursorParagraph, end);
                updateCursorPos(pPosition, true);
                postWordChangeInfo();
                cancelSearch();
                cursorParagraph.updateBound();
                invalidate();
                checkWordCount();// check word over limit or not
            };
        };
        // Undo deletes the single position that holds the image.
        Runnable undoRunnable = new Runnable() {
            public void run() {
                ParagraphNode paragraph = (ParagraphNode) getEnoteLayout().getParagraphs()
                        .getParagraph(paragraphIndex);
                ParagraphPosition position = getEnoteLayout().getParagraphs().delete(paragraph, start, paragraph, end);
                updateCursorPos(position, true);
                postWordChangeInfo();
                cancelSearch();
                invalidate();
            };
        };
        
        UndoRedoAction action = new UndoRedoAction(UNDO_REDO_LABEL,
                insertImageRunnable, undoRunnable, insertImageRunnable);
        UndoRedoActionList actions = new UndoRedoActionList(UNDO_REDO_LABEL, true);
        actions.add(action);
        addActionList(actions, true);
    }
    
    /**
     * Removes up to stepNum undo lists without running them; canUndo is checked before the loop
     * starts.
     */
    public void popupUndoAction(int stepNum){
        if (null != mUndoRedo && mUndoRedo.canUndo()) {
            for (int index = 0; index < stepNum; index++) {
                mUndoRedo.removeLastUndoActionList();
            }
        }
    }
    
    public void popupRedoAction(int stepNum){
        if (null != mUndoRedo && mUndoRedo.canRedo()) {
            for (int index = 0; index < stepNum; index++) {
                mUndoRedo.removeLastRedoActionList();
            }
        }
    }
    
    public void setEnoteListener(EnoteListener enoteListener) {
        mEnoteListener = enoteListener;
    }
    
    /**
     * Sums the paragraph lengths, so each character and each image counts as one. This is the
     * total that is compared with WORD_LIMIT.
     */
    public int getTotalWords() {
        int rNum = 0;
        if (mLayout != null && mLayout.getParagraphs() != null) {
            Paragraphs ps = mLayout.getParagraphs();
            for (int i = 0; i < ps.count(); i++) {
                Paragraph p = ps.getParagraph(i);
                if (p != null) {
                    rNum += p.length();
                }
            }
        }
        return rNum;
    }
    
    /**
     * Counts only the lines of each paragraph's first layout; paragraphs without layouts add
     * nothing.
     */
    public int getTotalLines() {
        int rNum = 0;
        if (mLayout != null && mLayout.getParagraphs() != null) {
            Paragraphs ps = mLayout.getParagraphs();
            for (int i = 0; i < ps.count(); i++) {
                Paragraph p = ps.getParagraph(i);
                if (p != null) {
                    Layout[] layouts = p.getLayout();
                    if (layouts != null && layouts[0] != null)
                        rNum += layouts[0].getLineCount();
                }
            }
        }
        return rNum;
    }
    
    /**
     * Returns the 1-based cursor line across the document: the first-layout lines of the earlier
     * paragraphs plus the cursor's line in its own first layout plus one. For example, paragraphs
     * of 3 and 2 lines and a cursor on the second line of the third paragraph give 3 + 2 + 2 = 7.
     * It returns 0 without a focus paragraph.
     */
    public int getCursorLine(){
        int rNum = 0;
        Paragraph p = mEditCursor.getFocusParagraph();
        if(p != null && mLayout != null && mLayout.getParagraphs() != null){
            Paragraphs ps = mLayout.getParagraphs();
            int pIndex = ps.getParagraphIndex(p);
            for (int i = 0; i < pIndex; i++) {
                Paragraph sp = ps.getParagraph(i);
                if (sp != null) {
                    if (null != sp.getLayout()) {
                        rNum += sp.getLayout()[0].getLineCount();
                    }
                }
            }
            Layout[] layouts = p.getLayout();
            if (layouts != null && layouts.length >= 0 && layouts[0] != null) {
                int fLine = layouts[0].getLineForOffset(mEditCursor.getFocusParagraphOffset());
                rNum += (fLine + 1);
            }
        }
        return rNum;
    }

    /**
     * Created by the first search and kept, because onDraw draws its results.
     */
    private EnoteSearch mSearch;

    private SearchAllTask mSearchAllTask;

    private SearchOneTask mSearchOneTask;

    /**
     * Runs the search on an AsyncTask. mSearch draws the results in onDraw, and the view is
     * invalidated once any are found.
     */
    public void doSearchAll(String regex) {
        if (mSearch == null) {
            mSearch = new EnoteSearch(this);
        }
        mSearchAllTask = new SearchAllTask();
        mSearchAllTask.execute(regex);
    }

    public void doSearchOne(String regex, boolean isDown) {
        if (mSearch == null) {
            mSearch = new EnoteSearch(this);
        }
        mSearchOneTask = new SearchOneTask(isDown);
        mSearchOneTask.execute(regex);
    }

    /**
     * Moves to the next or previous result; it scrolls to that result if needed and redraws.
     */
    public void moveFocus(boolean isDown) {
        if (mSearch == null)
            return;
        if (mSearch.moveFocus(isDown)) {
            ParagraphPosition fPosition = mSearch.getFocusResult();
            if (fPosition != null && fPosition.getParagraph() != null) {
                checkToScroll(fPosition);
            }
            invalidate();
        }
    }

    /**
     * Scrolls when the position's top is above the view or within one line height of its bottom,
     * placing the position 100 px below the top. For example, with a 1000 px view and 50 px lines,
     * an offset of 970 is past 950, so it scrolls.
     */
    private boolean checkToScroll(ParagraphPosition position) {
        if (position != null && position.getParagraph() != null) {
            EnotePosition eP = new EnotePosition(getParagraphIndex(position.getParagraph()),
                    position.getOffset());
            Point ePoint = EnoteUtil.getTopPoint(getParagraph(eP.getIndex()), eP, mPaddingTop);
            int offset = ePoint.y - getScrollY() + getPaddingTop();
            if (offset < 0 || (offset > getHeight() - EnoteUtil.getLineHeight(getParagraph(eP.getIndex()), eP))) {
                smoothScrollTo(0, ePoint.y - 100);
                return true;
            }
        }
        return false;
    }

    /**
     * Clears search results, cancels both tasks with interruption and shows the cursor again. Each
     * edit path above calls it after changing text.
     */
    public void cancelSearch() {
        if (null != mSearch) {
            mSearch.cancelSearch();
        }
        if (null != mSearchAllTask) {
            mSearchAllTask.cancel(true);
        }
        if (null != mSearchOneTask) {
            mSearchOneTask.cancel(true);
        }
        mEditCursor.showCursor(true);
    }

    /**
     * Finds all matches off the UI thread and redraws on the UI thread when there are any.
     */
    private class SearchAllTask extends AsyncTask<String, Void, List<ParagraphPosition>> {
        @Override
        protected List<ParagraphPosition> doInBackground(String... regexs) {
            return mSearch.doSearchAll(regexs[0]);
        }

        protected void onPostExecute(List<ParagraphPosition> positions) {
            if (positions != null && positions.size() > 0) {
                invalidate();
            }
        }
        
        /**
         * A cancelled task clears any results held in mSearch.
         */
        protected void onCancelled(List<ParagraphPosition> positions) {
            mSearch.cancelSearch();
        }
    }

    /**
     * Finds the next match up or down from the cursor off the UI thread, then puts the cursor
     * after the match.
     */
    private class SearchOneTask extends AsyncTask<String, Void, List<ParagraphPosition>> {
        private boolean isDown = true;

        SearchOneTask(boolean isDown) {
            this.isDown = isDown;
        }

        @Override
        protected List<ParagraphPosition> doInBackground(String... regexs) {
            if (regexs[0] != null && regexs[0].length() > 0) {
                String sKey = mSearch.getSearchText();
                ParagraphPosition focusP = mSearch.getFocusResult();
                ParagraphPosition cPosition = getCursorPosition();
                // Searching upward again for the same key while the cursor sits right after the
                // focused match would find that match again, so the search starts one position
                // before it. For example, with a key of length 3, a match at 10 and the cursor at
                // 13, the search starts from 9. The key is compared ignoring case.
                if (focusP != null && regexs[0].equalsIgnoreCase(sKey) && isDown == false
                        && cPosition.getParagraph() == focusP.getParagraph()
                        && (cPosition.getOffset() == focusP.getOffset() + sKey.length())) {
                    int offset = focusP.getOffset() - 1;
                    cPosition = new ParagraphPosition(cPosition.getParagraph(), offset);
                }
                if (mSearch.doSearchOneFrom(regexs[0], cPosition, isDown)) {
                    return mSearch.getSearchResult();
                }
            }
            return null;
        }

        /**
         * The cursor moves to just after the match and is hidden. A scroll redraws the view, so
         * invalidate is needed only when no scroll happened. With no match, a toast is shown.
         */
        protected void onPostExecute(List<ParagraphPosition> positions) {
            if (positions != null && positions.size() > 0) {
                ParagraphPosition fPosition = positions.get(0);
                if (fPosition != null) {
                    mEditCursor.updateCursorPosition(
                    getParagraphIndex(fPosition.getParagraph()),
                            fPosition.getOffset() + mSearch.getSearchText().length());
                    mEditCursor.showCursor(false);
                    if (!checkToScroll(fPosition)) {
                        invalidate();
                    }
                }
            } else {
                EnoteToast.show(mContext, R.string.writer_search_notmatch);
            }
        }
        
        protected void onCancelled(List<ParagraphPosition> positions) {
        	 mSearch.cancelSearch();
        }

        /**
         * Without a focus paragraph, the search starts at offset 0 of the first paragraph.
         */
        private ParagraphPosition getCursorPosition() {
            Paragraph cParagraph = mEditCursor.getFocusParagraph();
            int offset = 0;
            if (mEditCursor.getFocusParagraph() == null) {
                cParagraph = mLayout.getParagraphs().getParagraph(0);
            } else {
                offset = mEditCursor.getFocusParagraphOffset();
            }
            return new ParagraphPosition(cParagraph, offset);
        }
    }

    /**
     * Offset 0 of the first paragraph, or null when there are no paragraphs.
     */
    public ParagraphPosition getStartPosition() {
        ParagraphPosition startPosition = null;
        if (mLayout != null && mLayout.getParagraphs() != null) {
            Paragraph p = mLayout.getParagraphs().getParagraph(0);
            if (p != null) {
                startPosition = new ParagraphPosition(p, 0);
            }
        }
        return startPosition;
    }

    /**
     * The last paragraph, at one less than its first editable's length, or null without paragraphs
     * or editables. An empty last paragraph gives offset -1.
     */
    public ParagraphPosition getEndPosition() {
        if (mLayout != null && mLayout.getParagraphs() != null) {
            Paragraphs ps = mLayout.getParagraphs();
            Paragraph p = mLayout.getParagraphs().getParagraph(ps.count() - 1);
            if (p != null) {
                Editable[] editables = p.getEditable();
                if (editables != null) {
                    int offset = editables[0].length() - 1;
                    return new ParagraphPosition(p, offset);
                }
            }
        }
        return null;
    }

    /**
     * return the EnoteLayout mode
     * 
     * @return mode
     */
    public int getMode() {
        return mLayout.getMode();
    }

    /**
     * sync mLayout.getMode() and mEditCursor.isFocusStroke <br>
     * mode is the globe mode while isFocusStroke is in paragraph
     */
    public boolean getCusorIsFocusStroke() {
        return mEditCursor.getIsFocusStroke();
    }
    
    /**
     * Redraws only a 10 px wide strip around the cursor, from its top to its bottom, shifted by
     * the padding. For example, a bottom point at (100, 500) with height 40 and padding 20 on each
     * side gives left 115, top 480, right 125, bottom 520.
     */
    private void invalidateCursorPath() {
        if (null != mEditCursor) {
            Point cursorBottomPoint = mEditCursor.getCursorBottomPoint();
            if (null != cursorBottomPoint) {
                int l = cursorBottomPoint.x + mPaddingLeft - 5;
                int t = cursorBottomPoint.y - mEditCursor.getCursorHeight() + mPaddingTop;
                int r = l + 10;
                int b = cursorBottomPoint.y + mPaddingTop;
                invalidate(new Rect(l, t, r, b));
            }
        }
    }
    
    /**
     * Time of the last smoothScrollBy call, in animation-clock ms.
     */
    private long mLastScroll;
    
    /**
     * The scroll Y that a drag, fling or animated scroll is heading to; fling reports it to the
     * listener.
     */
    private float mScrollFinalY;
    
    private OverScroller mScroller;
    
    private VelocityTracker mVelocityTracker;
    
    private int mOverflingDistance;
    
    private int mOverscrollDistance;
    
    /**
     * Holds the gesture bits PRESSED, SIDE_KEY_PRESSED and the two handle flags defined above.
     */
    private int mPrivateFlags;

    /**
     * blink status
     * */
    private static class Blink extends Handler implements Runnable {
        /**
         * Redraws the cursor strip every 500 ms on the thread that created it. It stops
         * rescheduling while a selection is active or once the editor is collected, and makeBlink
         * starts it again. drawCursor decides the visible or hidden phase.
         */
        private boolean mCancelled;

        private final WeakReference<EnoteEditor> mEditor;

        public Blink(EnoteEditor editor) {
            mEditor = new WeakReference<EnoteEditor>(editor);
        }

        public void run() {
            if (mCancelled) {
                return;
            }
            // Removes any other queued run, so at most one is pending.
            removeCallbacks(Blink.this);
            EnoteEditor blink = mEditor.get();
            if (null == blink || (blink.mSelection != null && blink.mSelection.isSelecting()))
                return;
            blink.invalidateCursorPath();
            postAtTime(this, SystemClock.uptimeMillis() + BLINK);
        }

        /**
         * cancel and uncancel toggle a flag that makes run return at once.
         */
        void cancel() {
            if (!mCancelled) {
                removeCallbacks(Blink.this);
                mCancelled = true;
            }
        }

        void uncancel() {
            mCancelled = false;
        }
    }

    /**
     * Resets the blink phase so the cursor shows for a full 500 ms from now, and schedules the
     * next blink for that moment, dropping any queued one.
     */
    private void makeBlink() {
        mShowCursor = SystemClock.uptimeMillis();
        if (mBlink == null)
            mBlink = new Blink(this);
        mBlink.removeCallbacks(mBlink);
        mBlink.postAtTime(mBlink, mShowCursor + BLINK);
    }

    /**
     * Runs an operation either on the calling thread or on a new thread.
     * 
     * @param runnable the operation to run
     * @param posOnUIThread true -> execute in the calling thread, otherwise
     *            execute in a new thread.
     * @param stopSelection true -> stop selection, otherwise doesn't
     *            stop.
     */
    public void enqueue(final Runnable runnable, final boolean posOnUIThread,
            final boolean stopSelection) {
        // A null runnable is ignored. The selection action mode is stopped only when asked, but
        // search is always cancelled before running. On the new-thread path nothing here locks;
        // runnables that change paragraphs take SEMAPHORE_UNDOREDO themselves, as in
        // makePasteParagraphUndoRedoAction.
        if (runnable == null)
            return;
        if (stopSelection) {
            stopSelectionMode();
        }
        cancelSearch();
        if (posOnUIThread) {
            runnable.run();
        } else {
            (new Thread(runnable)).start();
        }
    }
    
    /**
     * Builds, without running it, an action that inserts a string at index and offset and then
     * splits the paragraph right after the inserted text, so the string ends its own paragraph.
     * Undo deletes from the insert point to the start of the next paragraph, removing both the
     * text and the split. Both directions hold SEMAPHORE_UNDOREDO and leave the cursor update to a
     * handler message instead of touching the cursor themselves.
     */
    public UndoRedoAction makePasteParagraphUndoRedoAction(final int index,
            final int offset, final String content) {
        final Paragraphs ps = mLayout.getParagraphs();
        Runnable pasteRunnable = new Runnable() {
            @Override
            public void run() {
                synchronized (SEMAPHORE_UNDOREDO) {
                    Editable[] pContent = { Peditable.Factory.newInstance(content) };
                    // An index at or past the current paragraph count does nothing.
                    if (index < ps.count()) {
                        Paragraph currP = ps.getParagraph(index);
                        ParagraphPosition pPosition = ps.insert(currP, offset, pContent);
                        if (ps.divideParagraph(index, pPosition.getOffset())) {
                            // post message, and paragraph will be imported while
                            // in message loop
                            sendUpdateImportParagraphMsg(pPosition);
                        }
                    }
                }
            }
        };
        final int pNewEndIndex = index + 1;
        Runnable undoPasteRunnable = new Runnable() {
            @Override
            public void run() {
                synchronized (SEMAPHORE_UNDOREDO) {
                    if (index < ps.count()) {
                        ParagraphPosition position = ps.delete(ps.getParagraph(index), offset,
                                ps.getParagraph(pNewEndIndex), 0);
                        // post message, and paragraph will be imported while
                        // in message loop
                        sendUpdateImportParagraphMsg(position);
                    }
                }
            }
        };
        return new UndoRedoAction(UNDO_REDO_LABEL, pasteRunnable, undoPasteRunnable, pasteRunnable);
    }

    private static final int MSG_UPDATE_IMPORT_PARAGRAPH = 12;

    /**
     * Sends the position as a paragraph index and offset in a Bundle. The index is resolved now,
     * on the calling thread, under the caller's lock.
     */
    private void sendUpdateImportParagraphMsg(ParagraphPosition position) {
        if (null != position) {
            Message msg = Message.obtain();
            msg.what = MSG_UPDATE_IMPORT_PARAGRAPH;
            Bundle bundle = new Bundle();
            int index = getParagraphIndex(position.getParagraph());
            bundle.putInt("pIndex", index);
            bundle.putInt("pOffset", position.getOffset());
            msg.setData(bundle);
            mEditorHandler.sendMessage(msg);
        }
    }

    /**
     * Runs on the handler's thread. It cancels search, moves the cursor into view and reports the
     * counts, taking the lock around each step that reads paragraphs.
     */
    private void handsendUpdateImportParagraphMsg(Message msg) {
        if (null != msg) {
            Bundle bundle = msg.getData();
            if (null != bundle) {
                int pIndex = bundle.getInt("pIndex");
                int pOffset = bundle.getInt("pOffset");
                cancelSearch();
                synchronized (SEMAPHORE_UNDOREDO) {
                    moveCursorIntoView(new EnotePosition(pIndex, pOffset));
                }
                invalidate();
                synchronized (SEMAPHORE_UNDOREDO) {
                    postWordChangeInfo();
                }
            }
        }
    }

    /**
     * Shows the selection bar for a non-empty selection and hides it for an empty one, then starts
     * the selection action mode once and restyles its menu text. Callers set mSelection before
     * calling, since it is used without a null check.
     */
    private void enterSelectionMode() {
        if (mSelection.getStartPosition() == null
                || mSelection.getEndPosition() == null
                || mSelection.getStartPosition().equals(
                        mSelection.getEndPosition())) {
            if (mSelectionBar != null) {
                mSelectionBar.dismiss();
            }
        } else {
            if (mSelectionBar != null && mSelectionBar.isShowing()) {
                mSelectionBar.refresh(mSelection);
                mSelectionBar.updatePosition();
            } else {
                mSelectionBar = new SelectionBar(this, mSelection);
                mSelectionBar.show();
            }
        }
        if (mSelectionActionMode == null) {
            mActionModeCallback = new SelectionActionModeCallback(this);
            mSelectionActionMode = startActionMode(mActionModeCallback);
            customActionMode(mSelectionActionMode);
        }
    }

    /**
     * Ends the action mode if one is running. The selection itself remains until cancelSelection.
     */
    public void stopSelectionMode() {
        if (null != mSelectionActionMode) {
            mSelectionActionMode.finish();
        }
        mSelectionActionMode = null;
    }

    /**
     * Adds default formatting to a loaded document in stages: default spans, stroke style flags,
     * first-line indent reset, stroke sizes rebuilt from text sizes, and an optional indent from
     * preferences.
     */
    @Override
    public void onAfterLoad(EnoteLayout layout) {
        Paragraphs paragraphs = layout.getParagraphs();
        int count = paragraphs.count();
        for(int i = 0;i < count;i++) {
            ParagraphNode pNode = (ParagraphNode)paragraphs.getParagraph(i);
            Editable tEditable = pNode.getTextEditable();
            Editable sEditable = pNode.getStrokeEditable();
            int start = 0;
            int end = pNode.length();
            
            ISpan.ITextSpan[] tspans = tEditable.getSpans(start, end, ISpan.ITextSpan.class);
            ISpan.IStrokeSpan[] sspans = sEditable.getSpans(start, end, ISpan.IStrokeSpan.class);
            // The loop stops at the first paragraph that already has any text or stroke span, so
            // defaults go only to the leading paragraphs that have none. Text gets a typeface,
            // size 24, black, alignment 0 and plain style; strokes get size 44, black colours,
            // alignment 0 and a typeface. Each span covers the whole paragraph, inclusive at both
            // ends.
            if(tspans.length > 0 || sspans.length > 0) {
                break;
            }
            tEditable.setSpan(new SpanCollection.ETextTypefaceSpan(Constants.DEFAULT_TEXT_TYPEFACE), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            tEditable.setSpan(new SpanCollection.ETextAbsoluteSizeSpan(24), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            tEditable.setSpan(new SpanCollection.ETextForegroundColorSpan(Color.BLACK), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            tEditable.setSpan(new SpanCollection.ETextParaAlignSpan(0), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            tEditable.setSpan(new SpanCollection.ETextBoldSpan(false), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            tEditable.setSpan(new SpanCollection.ETextItalicSpan(false), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            tEditable.setSpan(new SpanCollection.ETextUnderlineSpan(false), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            
            sEditable.setSpan(new SpanCollection.EStrokeAbsoluteSizeSpan(44), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            sEditable.setSpan(new SpanCollection.EStrokeColorSpan(Color.BLACK), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            sEditable.setSpan(new SpanCollection.EStrokeForegroundColorSpan(Color.BLACK), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            sEditable.setSpan(new SpanCollection.EStrokeParaAlignSpan(0), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            sEditable.setSpan(new SpanCollection.EStrokeTypefaceSpan(Constants.DEFAULT_STROKE_TYPEFACE), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        
        for(int i = 0;i < count;i++) {
            ParagraphNode pNode = (ParagraphNode)paragraphs.getParagraph(i);
            Editable sEditable = pNode.getStrokeEditable();
            int start = 0;
            int end = pNode.length();
            
            // Same pattern for stroke bold, underline and italic: leading paragraphs without a
            // stroke bold span get all three set to off.
            if(sEditable.getSpans(start, end, SpanCollection.EStrokeBoldSpan.class).length > 0) {
                break;
            }
            sEditable.setSpan(new SpanCollection.EStrokeBoldSpan(false), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            sEditable.setSpan(new SpanCollection.EStrokeUnderlineSpan(false), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            sEditable.setSpan(new SpanCollection.EStrokeItalicSpan(false), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        
        for(int i = 0;i < count;i++) {
            ParagraphNode pNode = (ParagraphNode)paragraphs.getParagraph(i);
            Editable tEditable = pNode.getTextEditable();
            Editable sEditable = pNode.getStrokeEditable();
            int start = 0;
            int end = pNode.length();
            
            SpanCollection.EStrokeParaIndentSpan spans[] = sEditable.getSpans(start, end, SpanCollection.EStrokeParaIndentSpan.class);
            // Leading paragraphs whose last stroke indent span indents the first line get their
            // text and stroke indent reset to 0. The first paragraph without such a span ends the
            // loop.
            if(spans.length ==0 || !spans[spans.length - 1].isIndentFirstLine()) {
                break;
            }
            tEditable.setSpan(new SpanCollection.ETextParaIndentSpan(0), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            sEditable.setSpan(new SpanCollection.EStrokeParaIndentSpan(0), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        
        boolean needReSetStokeSize = false;
        TextStrokeSizeInfo.prepareInstance(mContext);
        TextStrokeSizeInfo tStrokeSizeInfo = TextStrokeSizeInfo.getInstance();
        // Only the first paragraph's first text size span is checked. If no stroke size span
        // covers its range, or the first one found differs from the stroke size TextStrokeSizeInfo
        // gives for that text size, the stroke sizes of every paragraph are rebuilt. Without a
        // text size span in the first paragraph, nothing is rebuilt.
        if(count > 0) {
            ParagraphNode pNode = (ParagraphNode)paragraphs.getParagraph(0);
            Editable tEditable = pNode.getTextEditable();
            Editable sEditable = pNode.getStrokeEditable();
            int start = 0;
            int end = tEditable.length();
            
            SpanCollection.ETextAbsoluteSizeSpan[] tTextAbsoluteSizeSpans = tEditable.getSpans(start, end, SpanCollection.ETextAbsoluteSizeSpan.class);
            if(tTextAbsoluteSizeSpans.length > 0) {
                SpanCollection.ETextAbsoluteSizeSpan tTextAbsoluteSizeSpan = tTextAbsoluteSizeSpans[0];
                start = tEditable.getSpanStart(tTextAbsoluteSizeSpan);
                end = tEditable.getSpanEnd(tTextAbsoluteSizeSpan);
                SpanCollection.EStrokeAbsoluteSizeSpan[] sStrokeAbsoluteSizeSpans = sEditable.getSpans(start, end, SpanCollection.EStrokeAbsoluteSizeSpan.class);
                
                if(sStrokeAbsoluteSizeSpans.length > 0 && sStrokeAbsoluteSizeSpans[0].getSize() == tStrokeSizeInfo.getStrokeSizeByTextSize(tTextAbsoluteSizeSpan.getSize())) {
                    needReSetStokeSize = false;
                } else {
                    needReSetStokeSize = true;
                }
            }
        }
        if(needReSetStokeSize) {
            for(int i = 0;i < count;i++) {
                ParagraphNode pNode = (ParagraphNode)paragraphs.getParagraph(i);
                Editable tEditable = pNode.getTextEditable();
                Editable sEditable = pNode.getStrokeEditable();
                int start = 0;
                int end = tEditable.length();
                
                SpanCollection.ETextAbsoluteSizeSpan[] tTextAbsoluteSizeSpans = tEditable.getSpans(start, end, SpanCollection.ETextAbsoluteSizeSpan.class);
                for(int j = 0;j < tTextAbsoluteSizeSpans.length;j++) {
                    SpanCollection.ETextAbsoluteSizeSpan tTextAbsoluteSizeSpan = tTextAbsoluteSizeSpans[j];
                    int spanStart = tEditable.getSpanStart(tTextAbsoluteSizeSpan);
                    int spanEnd = tEditable.getSpanEnd(tTextAbsoluteSizeSpan);
                    // Each new stroke size span covers exactly the range of its text size span.
                    sEditable.setSpan(new SpanCollection.EStrokeAbsoluteSizeSpan(tStrokeSizeInfo.getStrokeSizeByTextSize(tTextAbsoluteSizeSpan.getSize())), spanStart, spanEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }
            getEnoteLayout().relayout();
        }
        
        // With the paragraph_indent preference on, every paragraph gets a ParaIndentSpan on both
        // editables, and the layout is laid out again.
        boolean isParagraphIndent = mContext.getSharedPreferences("enote_document_info", Context.MODE_PRIVATE).getBoolean("paragraph_indent",false);
        if(isParagraphIndent) {
            for(int i = 0;i < count;i++) {
                ParagraphNode pNode = (ParagraphNode)paragraphs.getParagraph(i);
                Editable tEditable = pNode.getTextEditable();
                Editable sEditable = pNode.getStrokeEditable();
                int start = 0;
                int end = pNode.length();
                
                tEditable.setSpan(new ParaIndentSpan(true), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                sEditable.setSpan(new ParaIndentSpan(true), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            getEnoteLayout().relayout();
        }
    }
    
    @Override
    public void onAfterSave(EnoteLayout layout) {
    }

    @Override
    public void onBeforeLoad(EnoteLayout layout) {
    }

    @Override
    public void onBeforeSave(EnoteLayout layout) {
    }

    @Override
    public void onPenWrite(MotionEvent event) {
    }
    
    /**
     * Restyles the action mode menu. It finds the container and menu views in the window by the
     * ids below, takes the last TextView child, and sets it black with a size of 18 times density.
     * A lookup that fails leaves the menu as it is. The cast requires the context to be an
     * Activity.
     */
    private void customActionMode(ActionMode actionMode) {
        final Window window = ((Activity)getContext()).getWindow();
        // framework-internal view ids of the action bar container and its menu view
        View container = window.getDecorView().findViewById(16909233);
        if (container != null) {
            View mActionMenuView = container.findViewById(16909032);
            if (mActionMenuView != null && mActionMenuView instanceof ViewGroup) {
                ViewGroup mActionMenuParentView = (ViewGroup)mActionMenuView;
                View menuView = null;
                for (int i = mActionMenuParentView.getChildCount() - 1; i >= 0; i--) {
                    View tView = mActionMenuParentView.getChildAt(i);
                    if (tView != null && tView instanceof TextView) {
                        menuView = tView;
                        break;
                    }
                }
                if (menuView == null) {
                    return;
                }
                ((TextView)menuView).setTextColor(mContext.getResources().getColor(R.color.black));
                ((TextView)menuView).setTextSize(getResources().getDisplayMetrics().density * 18);
            }
        }
    }
    
    private void setIsLastParagraphVirtual(boolean isLastParagraphVirtual) {
        mIsLastParagraphVirtual = isLastParagraphVirtual;
    }
    
    /**
     * Resets a paragraph's alignment to 0 on both editables as an undoable step. The alignment
     * spans from before the change are captured now and restored by undo. Both directions
     * invalidate the paragraph and its parent, re-place the cursor and mark the document modified.
     */
    private void doRemoveParagraphAlignRedoUndo(final int paragraphIndex) {
        ParagraphNode paragraph = (ParagraphNode) getParagraph(paragraphIndex);
        final ParagraphSpans undoParaAlignParagraphSpans = paragraph.getParagraphSpans(0, paragraph.length(),
                SpanCollection.AbsParaAlignSpan.class);
        Runnable alignRunnable = new Runnable() {
            @Override
            public void run() {
                ParagraphNode paragraph = (ParagraphNode) getParagraph(paragraphIndex);
                if (paragraph == null) {
                    Log.e(TAG, "[doRemoveParagraphAlignRedoUndo] error");
                    return;
                }
                ParagraphSpans newParagraphSpans = new ParagraphSpans();
                newParagraphSpans.add(new SpanData(new SpanCollection.ETextParaAlignSpan(0),0, paragraph.length(),
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE));
                newParagraphSpans.add(new SpanData(new SpanCollection.EStrokeParaAlignSpan(0),0, paragraph.length(),
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE));
                paragraph.setParagraphSpans(newParagraphSpans);
                paragraph.invalidate();
                if(paragraph.getParent() != null) {
                    paragraph.getParent().invalidate();
                }
                if (mEditCursor != null) {
                    mEditCursor.updateCursorPosition();
                }
                setModified(true);
            }
        };
        Runnable undoAlignRunnable = new Runnable() {
            @Override
            public void run() {
                ParagraphNode paragraph = (ParagraphNode) getParagraph(paragraphIndex);
                if (paragraph == null) {
                    Log.e(TAG, "[doRemoveParagraphAlignRedoUndo] error");
                    return;
                }
                paragraph.setParagraphSpans(undoParaAlignParagraphSpans);
                paragraph.invalidate();
                if(paragraph.getParent() != null) {
                    paragraph.getParent().invalidate();
                }
                if (mEditCursor != null) {
                    mEditCursor.updateCursorPosition();
                }
                setModified(true);
            }
        };
        UndoRedoAction undoRedoAction = new UndoRedoAction(UNDO_REDO_LABEL, alignRunnable, undoAlignRunnable, alignRunnable);
        // Added with the one-step flag true, while the list's own flag is false here, unlike the
        // other lists in this class.
        UndoRedoActionList actionList = new UndoRedoActionList(UNDO_REDO_LABEL,false);
        actionList.add(undoRedoAction);
        mUndoRedo.addActionList(actionList, true);
    }

    /**
     * Warns when the cached total is over WORD_LIMIT. While over the limit the counter rises on
     * each call up to 16, with a toast at 1, 5, 9 and 13, which is four toasts, one every fourth
     * call. Once the counter reaches 16 it stays there until the total falls back under the limit,
     * which resets it to 0.
     */
    private void checkWordCount() {
        if (mWordCount <= WORD_LIMIT) {
            mWordOverLimitWarningCount = 0;
            return;
        }
        if (mWordOverLimitWarningCount / 4 <= WORD_OVER_LIMIT_WARNING_TIMES) {
            ++mWordOverLimitWarningCount;
            if (mWordOverLimitWarningCount % 4 == 1) {
                EnoteToast.show(mContext, R.string.word_over_limit_warning);
            }
        }
    }

    /**
     * Callbacks to the host. onClick, onSideKeyClick and onCursorChange receive window coordinates
     * from getPostCursorPositon or getWindowPosition, while onLongClick receives the view
     * coordinates of the press.
     */
    public interface EnoteListener {
        void clickOutofRange(boolean outOfRange);

        void enoteFlingStart(int startY, int finalY);

        void enoteLineChange(int cursorLine, int totalLines);

        void enoteSelectionCancel();

        void enoteSelectionFinish(Point start, Point end);

        void enoteSelectionStart();

        void enoteTotalWordsChange(int totalWords);

        void onClick(View view, int x, int y);

        void onCursorChange(int x, int y);

        void onLongClick(View view, int x, int y);

        void onSideKeyClick(View view, int x, int y);
    }

}
