/*
 * Hosts the pen-driven note editor and switches it between three input methods: a pop-up
 * recognition window, a full-screen free handwriting view, and the soft keyboard. Every recognizer
 * (input window, free view, free-input control window, symbol window) reports into the single
 * mInputResultListener, which turns recognized characters into Word objects, inserts them into the
 * EnoteEditor and runs control actions such as enter, delete and mode changes. setInputMethod is
 * the one place that shows or hides each window and bar for the chosen method. Guide dialogs are
 * queued through mHandler, shown at most once per flag, and auto-dismissed after 30 seconds.
 * initFreeInputControlWindow must run before any method that touches mFreeInputControlWindow.
 */
package com.elnovex.enote.draft.input;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.RelativeLayout;

import com.elnovex.enote.draft.R;
import com.elnovex.enote.draft.enote.EnoteEditor;
import com.elnovex.enote.draft.function.guide.GuideDialog;
import com.elnovex.enote.draft.util.Log;
import com.elnovex.enote.draft.widget.EnoteInputWindow;
import com.elnovex.pennable.content.ink.Strokes;
import com.elnovex.pennable.enote.content.Paragraph;
import com.elnovex.pennable.enote.content.Word;
import com.elnovex.widget.inkBrowser.gvt.enote.WordSpan;

import java.util.ArrayList;

/**
 * The editor to input and edit text by pen, including text recognition and related settup.
 */
public class EnoteInputEditor extends RelativeLayout {
    /** Input through the pop-up input window. */
    public static final int ENOTE_INPUT_METHOD_WINDOW_MODE = 10;
    /** Enter full screen seamless mode. */
    public static final int ENOTE_INPUT_METHOD_FREE_MODE = 11;
    /**
     * Keyboard method: hides the handwriting windows and asks SoftKeyboardManager to show the soft
     * keyboard.
     */
    public static final int ENOTE_INPUT_METHOD_KEYBOARD_MODE = 12;

    private static final String TAG = "EnoteInputEditor";

    private EnoteEditor mEditor;

    private EnoteInputWindow mInputWindow;

    private FreeInputView mFreeInputView;

    private FreeInputControlWindow mFreeInputControlWindow;

    private SymbolWindow mSymbolInputWindow;

    /**
     * Starts in free mode, but no window is shown or hidden until setInputMethod is first called;
     * until then the value only steers updateWindowPosition and onStrokeStart.
     */
    private int mInputMethod = ENOTE_INPUT_METHOD_FREE_MODE;

    /**
     * Message codes handled by EDraftHandler; the four guide messages map to guide types 100, 101,
     * 102 and 103 in that order.
     */
    private static final int MSG_SHOW_GUIDE_INPUT_WINDOW = 0;

    private static final int MSG_SHOW_GUIDE_INPUT_METHOD = 1;

    private static final int MSG_SHOW_GUIDE_SELECT = 2;

    private static final int MSG_SWITCH_INPUT_METHOD = 3;

    private static final int MSG_SHOW_GUIDE_GUESTURE = 4;

    /**
     * Number of gesture guides already queued; inputButtonClicked stops queuing them once this
     * reaches 3.
     */
    private int mShowGuidGuestureTime = 0;

    /**
     * Screen density read in init; the symbol window uses a different x position when it equals
     * exactly 2.
     */
    private float density = 1f;

    /**
     * One reusable runnable that closes the guide dialog; it is kept so a pending close can be
     * removed before a new guide is shown.
     */
    private GuideWindowAction mGuideWindowAction;

    private GuideDialog mGuideDialog;

    /**
     * Created in init with the no-argument Handler constructor, so messages run on the looper of
     * the thread that built the view.
     */
    private Handler mHandler;
    
    /**
     * Status and info bars are supplied by initFreeInputControlWindow; setInputMethod checks both
     * for null before touching them.
     */
    private View statusBar;
    
    private View mInfoBar;

    /** The input edit box window y shift.*/
    private static final int WINDOW_SHIFT_DISTANCE = -5;
    
    /**
     * Every constructor calls init, so the child views and windows exist as soon as the view is
     * built.
     */
    public EnoteInputEditor(Context context) {
        super(context);
        init();
    }

    public EnoteInputEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EnoteInputEditor(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    /**
     * onCheckIsTextEditor returns true, so unless a subclass overrides it the connection always
     * comes from SoftKeyboardManager.
     */
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        if (onCheckIsTextEditor()) {
            return SoftKeyboardManager.getInstance().getInputConnection(this);
        } else {
            return null;
        }
    }

    /** Initialize this control.*/
    private void init() {
        density = getResources().getDisplayMetrics().density;
        View root = LayoutInflater.from(getContext()).inflate(
                R.layout.input_editor, null);

        // The inflated layout fills this view; the editor and free input view are looked up in it
        // afterward.
        addView(root, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The handler is created before any method can post guide or switch messages.
        mHandler = new EDraftHandler();
        mEditor = (EnoteEditor) root.findViewById(R.id.editor);
        mInputWindow = new EnoteInputWindow(getContext());
        // The same listener instance is given to every input source, so they all share
        // mTempInputCount.
        mInputWindow.setInputResultListener(mInputResultListener);
       
        mFreeInputView = (FreeInputView) root.findViewById(R.id.free_input_view);
        mFreeInputView.setInputResultListener(mInputResultListener);
        // Touches the free input view forwards are passed on to the editor through
        // mDispatchEventListener.
        mFreeInputView.setDispathEventListener(mDispatchEventListener);
        mEditor.requestFocusFromTouch();
    }

    /**
     * Initialize {@link SymbolWindow}.
     */
    private void initSymbolWindow() {
        // The symbol window is created lazily, on the first symbol action, and reused after that.
        if (mSymbolInputWindow == null) {
            mSymbolInputWindow = new SymbolWindow(getContext());
            mSymbolInputWindow.setInputResultListener(mInputResultListener);
        }
    }
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The editor is handed to the free input view on attach rather than in init.
        mFreeInputView.setEnoteEditor(mEditor);
    }
    
    /**
     * Must be called before setInputMethod, setLineInfo, setWordsInfo or
     * showFreeInputControlWindow, since they use mFreeInputControlWindow without a null check.
     */
    public void initFreeInputControlWindow(View decorView, View statusBarView, View infoBarView) {
    	statusBar = statusBarView;
    	mInfoBar = infoBarView;
  	
        mFreeInputControlWindow = new FreeInputControlWindow(decorView);
        mFreeInputControlWindow.setInputResultListener(mInputResultListener);
        mFreeInputControlWindow.setInputModeChangeListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// handwrite to keyboard mode switch button click
				setInputMethod(ENOTE_INPUT_METHOD_WINDOW_MODE);
			}
		});
	}
    
    /**
     * Scrolls when the cursor's top is above the visible area or its bottom is below it, leaving
     * the cursor bottom five cursor heights from the top. Example: bottom y 1000, cursor height
     * 40, scrollY 0, height 800 gives 800 < 1000, so it scrolls to 1000 - 200 = 800. A bottom at
     * 150 gives -50, which is clamped to 0.
     */
    public void scrollCursorToShow() {
    	Point lineBottomPoint = mEditor.getCursorBottomPoint();
    	if (mEditor.getScrollY() > lineBottomPoint.y - mEditor.getDefaultCursorHeight()
    			|| mEditor.getScrollY() + mEditor.getHeight() < lineBottomPoint.y) {
    		int scrollY = lineBottomPoint.y - mEditor.getDefaultCursorHeight()*5;
    		if (scrollY < 0) {
    			scrollY = 0;
			}
    		mEditor.scrollTo(0, scrollY);
    	}
    }
    
    /**
     * Same as scrollCursorToShow, except it also scrolls once the cursor drops below the upper
     * half of the editor; window mode calls it just before showing the input window.
     */
    public void scrollCursorToUpArea() {
    	Point lineBottomPoint = mEditor.getCursorBottomPoint();
    	if (mEditor.getScrollY() > lineBottomPoint.y - mEditor.getDefaultCursorHeight()
    			|| mEditor.getScrollY() + mEditor.getHeight()/2 < lineBottomPoint.y) {
    		int scrollY = lineBottomPoint.y - mEditor.getDefaultCursorHeight()*5;
    		if (scrollY < 0) {
    			scrollY = 0;
			}
    		mEditor.scrollTo(0, scrollY);
    	}
    }

    public void setLineInfo(String info) {
    	mFreeInputControlWindow.setLineInfo(info);
    }
    
    public void setWordsInfo(String info) {
    	mFreeInputControlWindow.setWordsInfo(info);
    }
    
    /**
     * Return the core editor of {@link EnoteInputEditor}.
     * 
     * @return The core editor.
     */
    public EnoteEditor getEnoteEditor() {
        return mEditor;
    }
    
    public EnoteInputWindow getEnoteInputWindow() {
        return mInputWindow;
    }
    
    /**
     * Set input mode of the input window and the free input view.
     * 
     * @param mode 
     *          The input mode.
     */
    public void setInputMode(int mode) {
    	mInputWindow.setInputMode(mode);
    	mFreeInputView.setInputMode(mode);
    }
    
    /**
     * Set input method.
     * 
     * @param method
     *          <li>The input method, the valid value are listed below:</li>
     *          <ul>
     *          <li>{@link EnoteInputEditor#ENOTE_INPUT_METHOD_WINDOW_MODE}.</li>
     *          <li>{@link EnoteInputEditor#ENOTE_INPUT_METHOD_FREE_MODE}.</li>
     *          <li>{@link EnoteInputEditor#ENOTE_INPUT_METHOD_KEYBOARD_MODE}.</li>
     *          </ul>
     */
    public void setInputMethod(int method) {
    	// Each branch hides the other methods' windows, so only the chosen method's UI stays
    	// visible.
    	Log.i("ENoteWriterActivity", "setInputMethod（）= " + method);
        mInputMethod = method;
        if (method == ENOTE_INPUT_METHOD_WINDOW_MODE) {
        	scrollCursorToUpArea();
            // The input window opens at offset 0,0; later cursor moves reposition it through
            // updateWindowPosition.
            showInputWindow(0, 0);
            mEditor.getEditorCursor().postCursorChange();
            
            mInputWindow.cleanCandidateBar();
            mFreeInputView.setVisibility(View.GONE);
            mFreeInputView.dismissCandidateWindow();
            mFreeInputControlWindow.dismiss();
            if (statusBar != null) {
            	statusBar.setVisibility(View.VISIBLE);
            }
            if (mInfoBar != null) {
            	mInfoBar.setVisibility(View.GONE);
            }
            
        } else if (method == ENOTE_INPUT_METHOD_KEYBOARD_MODE){
        	// This check must come before onlyDismissInputWindow below, because it records that
        	// the keyboard replaced a visible input window.
        	if (mInputWindow.isShowing()) {
        		SoftKeyboardManager.getInstance().setWindow2KeyboardModelFlag(true);
        	}
        	if (statusBar != null) {
        		statusBar.setVisibility(View.GONE);
        	}
        	
        	mFreeInputView.setVisibility(View.GONE);
        	mFreeInputView.dismissCandidateWindow();
        	mFreeInputControlWindow.dismiss();
        	onlyDismissInputWindow();
        	
        	SoftKeyboardManager.getInstance().showKeyboardInput(true, this);
            if (mInfoBar != null) {
            	showInfoBar();
            }
            
        } else {
        	// During pen selection the free view stays hidden; doPenSelectAction restores it when
        	// the selection ends.
        	if (!mEditor.isPenSelect()) {
        		mFreeInputView.setVisibility(View.VISIBLE);
        	}
        	if (statusBar != null) {
            	statusBar.setVisibility(View.GONE);
            }
        	if (mInfoBar != null) {
            	mInfoBar.setVisibility(View.GONE);
            }
        	onlyDismissInputWindow();
        	showFreeInputControlWindow();
        	SoftKeyboardManager.getInstance().showKeyboardInput(false, this);
        }
    }
    
    public void showInfoBar() {
    	// Animates in only when the bar is not already shown; mInfoBar must be non-null here.
    	if (!mInfoBar.isShown()) {
	    	Animation anim = AnimationUtils.makeInAnimation(mInfoBar.getContext(), false);
	    	mInfoBar.startAnimation(anim);
	        mInfoBar.setVisibility(View.VISIBLE);
	    }
	}
    
    public void showFreeInputControlWindow() {
    	// show is called now and again 100 ms later through this view's message queue.
    	mFreeInputControlWindow.show();
    	postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mFreeInputControlWindow.show();
			}
		}, 100);
    }

    /** Show the input window at the given offset from the editor.*/
    public void showInputWindow(int x, int y) {
        if (mInputWindow != null) {
        	// The width follows the editor only after layout (width > 0); before that the window
        	// keeps its previous width.
        	if (mEditor.getWidth() > 0) {
                mInputWindow.setWidth(mEditor.getWidth());
        	}
        	mInputWindow.setHeight(getContext().getResources().getDimensionPixelSize(R.dimen.inputwindow_height));
            // x is shifted right by the editor's left padding and y by WINDOW_SHIFT_DISTANCE;
            // updateInputWindow uses the same offsets so the position stays consistent.
            mInputWindow.show(mEditor, x + mEditor.getPaddingLeft(), y + WINDOW_SHIFT_DISTANCE);
            // The input-method guide is queued on the first show only, 300 ms later, and the flag
            // is cleared at once.
            if (mShowGuideInput) {
            	mHandler.sendEmptyMessageDelayed(MSG_SHOW_GUIDE_INPUT_METHOD, 300);
            	mShowGuideInput = false;
            }
        }
    }


    /**
     * Also closes guide type 101, whose y position comes from the input window (see
     * EDraftHandler), so it does not outlive the window.
     */
    public void dismissInputWindow() {
        if (mInputWindow != null && mInputWindow.isShowing()) {
            mInputWindow.dismiss();
            if (mGuideDialog != null && mGuideDialog.getType() == 101) {
            	mGuideDialog.dismiss();	
            }
        }
    }
    
    /**
     * Like dismissInputWindow but calls onlyDissmiss on the window; setInputMethod uses this
     * variant when leaving window mode.
     */
    public void onlyDismissInputWindow() {
        if (mInputWindow != null && mInputWindow.isShowing()) {
        	mInputWindow.onlyDissmiss();
        	if (mGuideDialog != null && mGuideDialog.getType() == 101) {
            	mGuideDialog.dismiss();	
            }
        }
    }
    
    public FreeInputView getFreeInputView() {
        return mFreeInputView;
    }
    
    public void dismissCadidateWindow() {
    	mFreeInputView.dismissCandidateWindow();
    }
    
    /**
     * Update the X-Y Location of the Input Editor window.
     * 
     * @param x
     *          The X location.
     * @param y
     *          The y location.
     */
    public void updateInputWindow(int x, int y) {
    	if (mInputWindow != null) {
    		mInputWindow.update(mEditor, x + mEditor.getPaddingLeft(), y + WINDOW_SHIFT_DISTANCE);
    	}
    }
    
    /**
     * Update the X-Y Location of the window.
     * 
     * @param x
     *          The X location.
     * @param y
     *          The y location.
     */
    public void updateWindowPosition(int x, int y) {
    	// In free and keyboard modes only the candidate window follows the position; in window
    	// mode the input window is shown or moved, and its candidate bar is cleared.
    	if (mInputMethod == ENOTE_INPUT_METHOD_FREE_MODE
    			|| mInputMethod == ENOTE_INPUT_METHOD_KEYBOARD_MODE) {
    		mFreeInputView.updateCandidateWindow(mEditor, x, y);
    	} else {
    		if (!mInputWindow.isShowing()) {
        		showInputWindow(x, y);
        	} else {
        		updateInputWindow(x, y);
        		mInputWindow.cleanCandidateBar();
    		}
    	}
    }

    /** Return the current input method.*/
    public int getInputMethod() {
        return mInputMethod;
    }
     
    /**
     * One-shot guide flags: each is cleared once its guide is queued, and can be set again through
     * the reset methods or cleared through resetGuideParam.
     */
    private boolean mShowGuideInput = true;
    
    private boolean mShowGuideSelect = true;
    
    private boolean mShowGuideGuesture = true;

    /**
     * Marks provisional handwriting text with a 2-pixel opaque red underline.
     */
    private class TempTextUnderlineSpan extends UnderlineSpan {
        @Override
        public void updateDrawState(TextPaint tp) {
            tp.setUnderlineText(0xFFFF0000, 2.0f);
        }
    }
    
    /**
     * Codes received as controlResult in inputControlResult.
     */
    private static final int DO_ACTION_ENTER = 0; //执行回车
    private static final int DO_ACTION_BACK = 1; //执行删除
    private static final int DO_ACTION_PASTE = 2; //执行粘贴
    private static final int DO_ACTION_HAND_KEYBOARD = 3; //手写键盘模式，手写图标
    private static final int DO_ACTION_WINDOW_MODE = 4; //输入窗口模式
    private static final int DO_ACTION_SYMBOL = 5;   //符号键盘模式
    private static final int DO_SWITCH_KEYBOARD = 6;  //键盘模式
    
    private FreeInputView.DispatchEventListener mDispatchEventListener = new FreeInputView.DispatchEventListener() {
		
		@Override
		public void dispatchTouchEvent(MotionEvent event) {
			mEditor.dispatchTouchEvent(event);
		}
	};

    private HandInputView.InputResultListener mInputResultListener = new HandInputView.InputResultListener() {
        // -1 or 0 means no provisional text; a positive value is the number of provisional
        // characters ending at the cursor.
        private int mTempInputCount = -1;
    	@Override
        public void inputTextResult(String text, Strokes[] strokes) {
    	    // Replaces any provisional text with the final result and commits it.
    	    removeLastTempText();
            mEditor.insertWords(getInputWords(text, strokes), true);
            // The selection guide is queued once the document reaches five lines, and only once
            // per flag.
            if (mEditor.getTotalLines() >= 5 && mShowGuideSelect) {
            	mHandler.sendEmptyMessageDelayed(MSG_SHOW_GUIDE_SELECT, 200);
            	mShowGuideSelect = false;
            }
            mTempInputCount = -1;
        }

    	@Override
        public void tempInputText(String text, Strokes[] strokes) {
    	    if (text == null || strokes == null) {
    	        Log.e(TAG, "[tempInputText] text or strokes is null!");
    	        return;
            }
    	    // Provisional text replaces the previous provisional text instead of adding to it.
    	    removeLastTempText();
            mEditor.insertWords(getInputWords(text, strokes), false);
            
            Paragraph p = mEditor.getEditorCursor().getFocusParagraph();
            int end = mEditor.getEditorCursor().getFocusParagraphOffset();
            // The span covers the characters just inserted. Example: text "ab" with a cursor
            // offset of 10 after the insert gives start 8 and end 10.
            int start = end - text.length();
            p.getTextEditable().setSpan(new TempTextUnderlineSpan(), start,
                    end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Stroke spans in the same range are flagged as temporary, matching the underline on
            // the text.
            WordSpan[] spans = p.getStrokeEditable().getSpans(start, end, WordSpan.class);
            for (WordSpan s: spans) {
                s.setTempInput(true);
            }
            // The next result removes exactly this many characters in removeLastTempText.
            mTempInputCount = text.length();
        }

        @Override
        public void inputControlResult(int controlResult, int param) {
            switch(controlResult) {
                case DO_ACTION_ENTER:
                    mEditor.doEnterKeyAction();
                    break;
                case DO_ACTION_BACK:
                    // When something is selected the whole selection is deleted and param is
                    // ignored; otherwise param is passed to the back-key action.
                    if (mEditor.isSelecting()) {
                    	mEditor.doDeleteSelectAction();
                    } else {
                    	mEditor.doBackKeyAction(param);
                    }
                    break;
                case DO_ACTION_PASTE:
                    mEditor.doPasteAction();
                    break;
                case DO_ACTION_HAND_KEYBOARD:
                	setInputMethod(ENOTE_INPUT_METHOD_FREE_MODE);
                    break;
                case DO_ACTION_WINDOW_MODE:
                	setInputMethod(ENOTE_INPUT_METHOD_WINDOW_MODE);
                    break;
                case DO_SWITCH_KEYBOARD:
                	setInputMethod(ENOTE_INPUT_METHOD_KEYBOARD_MODE);
                	break;
                case DO_ACTION_SYMBOL:
                    int[] loc = new int[2];
                	// Window coordinates of the editor are used so the symbol window's bottom sits
                	// 2 pixels above the editor's bottom edge.
                	mEditor.getLocationInWindow(loc);

                    initSymbolWindow();
                    
                    // the symbol window is placed differently on 2.0 density screens
                	if (density == 2) {
                	    // At density 2 the x offset is 59 * 2 = 118 pixels; otherwise it is half
                	    // the editor's left padding plus 8.
                	    mSymbolInputWindow.show(mEditor, (int)(59f * density), (loc[1] + mEditor.getHeight()) - mSymbolInputWindow.getHeight() - 2);
                	} else {
                        mSymbolInputWindow.show(mEditor, (mEditor.getPaddingLeft()/2) + 8, (loc[1] + mEditor.getHeight()) - mSymbolInputWindow.getHeight() - 2);
                    }
                	mFreeInputView.dismissCandidateWindow();
                	break;
                default:
                    break;
            }
        }

        @Override
        public void onStrokeStart() {
            // Only free mode reacts to a new stroke: the cursor is scrolled into view and any
            // selection ends.
            if (mInputMethod == ENOTE_INPUT_METHOD_FREE_MODE) {
            	scrollCursorToShow();
            	mEditor.stopSelectionMode();
            	//handwrite status & handwrite to spellwrite
            	if (mFreeInputView.getInputMode() == 0) {
            		// In input mode 0 the candidate window is shown at 10,10 if not already
            		// showing, and the cursor is forced visible.
            		CandidateWindow cw = mFreeInputView.getCandidateWindow();
            		if (cw != null && !cw.isShowing()) {
						cw.show(mEditor, 10, 10);
            		}
            		mEditor.getEditorCursor().showCursor(true);
            		mEditor.getEditorCursor().postCursorChange();
				}
            }
        }
        
        @Override
        public void inputButtonClicked(int id) {
        	mFreeInputView.dismissCandidateWindow();
			
			// Back and enter button clicks queue the gesture guide, at most three times while the
			// flag is set.
			if (mShowGuideGuesture
					&& mShowGuidGuestureTime < 3
					&& (id == R.id.back_btn
							|| id == R.id.enter_btn)) {
				
				mShowGuidGuestureTime++;
				
				mHandler.sendEmptyMessageDelayed(MSG_SHOW_GUIDE_GUESTURE, 100);
			}
		}
        
        /** Remove the temp text when new handwriting input */
        private void removeLastTempText() {
            // Deleting the characters and then popping one undo entry keeps provisional inserts
            // out of the undo history.
            if (mTempInputCount > 0) {
            	mEditor.doBackKeyAction(mTempInputCount);
                mEditor.popupUndoAction(1);
            }
        }

        // Builds one Word per char of text, pairing stroke i with char i. With "abc" and two
        // strokes, the third Word has no penContent; null strokes leave every Word without ink.
        private ArrayList<Word> getInputWords(String text, Strokes[] strokes) {
            ArrayList<Word> words = new ArrayList<Word>();
            for (int i = 0; i < text.length(); i++) {
                Word word = new Word();
                word.penText = text.charAt(i) + "";
                if (strokes != null && strokes.length > i) {
                    word.penContent = strokes[i];
                }
                words.add(word);
            }
            return words;
        }
    };
    
    class GuideWindowAction implements Runnable {
		@Override
		public void run() {
			// Closes the dialog only if it is still showing, since it may already have been
			// dismissed.
			if (mGuideDialog != null && mGuideDialog.isShowing()) {
				mGuideDialog.dismiss();
			}
		}
		
	}
    
    public class EDraftHandler extends Handler {
    	
    	@Override
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
			case MSG_SHOW_GUIDE_INPUT_WINDOW:
				// Each guide uses fixed editor-relative coordinates, a type number and a 30-second
				// display time.
				showGuideWindow(mEditor, 40, 80, 100, 30 * 1000);
				break;
				
			case MSG_SHOW_GUIDE_INPUT_METHOD:
				// Only this guide's y follows the input window: its y is the window's y position
				// plus 150.
				showGuideWindow(mEditor, 200, mInputWindow.getWindowPositionY() + 150, 101, 30 * 1000);
				break;
				
			case MSG_SHOW_GUIDE_SELECT:
				showGuideWindow(mEditor, 200, 600, 102, 30 * 1000);
				break;
				
			case MSG_SHOW_GUIDE_GUESTURE:
				showGuideWindow(mEditor, 200, 200, 103, 30 * 1000);
				break;
				
			case MSG_SWITCH_INPUT_METHOD:
				// arg1 carries the method set by switchInputMehtod.
				setInputMethod(msg.arg1);
				break;
            }
    	}
    }
    
    /**
     * Show the guide window, and hide it after the duration.
     * @param anchor
     * 			The anchor view, the view that the dialog is relative to.
     * @param x
     * 			The x location to show the dialog.
     * @param y
     * 			The y location to show the dialog.
     * @param type
     * 			The type of guide window.
     * @param duration
     * 			The time to keep in milliseconds before hiding.
     */
    private void showGuideWindow(View anchor, int x, int y, int type, int duration) {
    	// Cancelling the pending close keeps an earlier guide's timer from closing the new one
    	// early.
    	if (mGuideWindowAction != null) {
			mHandler.removeCallbacks(mGuideWindowAction);
		}
    	
        if (mGuideWindowAction == null) {
        	mGuideWindowAction= new GuideWindowAction();
        }
		// A single GuideDialog is reused for every guide type.
		if (mGuideDialog == null) {
			mGuideDialog = new GuideDialog(this);
		}
		mGuideDialog.showInPosition(anchor, x, y, type);
		mHandler.postDelayed(mGuideWindowAction, duration);
    }
    
    public void dismissGuideDialog() {
    	// Removes the pending auto-close as well, so it cannot fire later against a dialog shown
    	// afterward.
    	if (mGuideWindowAction != null) {
			mHandler.removeCallbacks(mGuideWindowAction);
		}
    	if (mGuideDialog != null) {
			mGuideDialog.dismiss();
		}
    }
    
    /**
     * Defers setInputMethod by delay milliseconds through the handler, passing the method in arg1.
     */
    public void switchInputMehtod(int method, int delay) {
    	Message msg = mHandler.obtainMessage();
    	msg.what = MSG_SWITCH_INPUT_METHOD;
    	msg.arg1 = method;
    	mHandler.sendMessageDelayed(msg, delay);
    }
    
    /**
     * Post a request to show the input window guide.
     */
    public void showGuidInputWindow(int duration) {
    	// Queues guide type 100 after 200 ms; its display time is the 30 seconds set in
    	// EDraftHandler.
    	mHandler.sendEmptyMessageDelayed(MSG_SHOW_GUIDE_INPUT_WINDOW, 200);
    }
    
    public void resetShowGuideInput(boolean value) {
    	mShowGuideInput = value;
    }
    
    public void resetShowGuideSelect(boolean value) {
    	mShowGuideSelect = value;
    }
    
    public void resetShowGuideGuesture(boolean value) {
    	mShowGuideGuesture = value;
    }
    
    public void resetGuideParam(int type) {
    	// Writes false for the given guide type to the "enote_document_info" preferences and
    	// clears the matching in-memory flag. Type 100 has no in-memory flag, and any other type
    	// commits an empty edit.
    	SharedPreferences spf = mContext.getSharedPreferences("enote_document_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		if (type == 101) {
			editor.putBoolean("show_guide_input", false);
			mShowGuideInput = false;
		} else if (type == 100) {
			editor.putBoolean("show_guide_input_window", false);
		} else if (type == 102) {
			editor.putBoolean("show_guide_select", false);
			mShowGuideSelect = false;
		} else if (type == 103) {
			editor.putBoolean("show_guide_guesture", false);
			mShowGuideGuesture = false;
		}
		// commit writes synchronously on the calling thread.
		editor.commit();
    }
    
    public FreeInputControlWindow getFreeInputControlWindow() {
    	return mFreeInputControlWindow;
    }
    
    public void doPenSelectAction(boolean isSelect) {
		// Only free mode hides or restores the free view; the editor's pen-select state is updated
		// in every mode.
		if (isSelect) {
			if (mInputMethod == ENOTE_INPUT_METHOD_FREE_MODE) {
				mFreeInputView.setVisibility(View.GONE);
			}
		} else {
			if (mInputMethod == ENOTE_INPUT_METHOD_FREE_MODE) {
				mFreeInputView.setVisibility(View.VISIBLE);
			}
		}
		if (mEditor != null) {
    		mEditor.setPenSelecte(isSelect);
    	}
	}
    
    public void doSpaceKeyAction() {
        if (mInputResultListener != null) {
            // A space is sent as a final result with null strokes, so any provisional text is
            // removed first and the space Word carries no ink.
            mInputResultListener.inputTextResult(getContext().getString(
                    R.string.space), null);
        }
    }

    @Override
    public boolean onCheckIsTextEditor() {
        return true;
    }
    
}
