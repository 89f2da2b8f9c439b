/*
 * Handwriting surface for free input that sits over an EnoteEditor; its stroke listener decides
 * for each stroke whether the pen is dragging a selection handle, tapping, or writing. Handle
 * drags are replayed as touch events into the editor, lone taps are replayed as a DOWN/UP pair
 * through DispatchEventListener, and other strokes go to the HandInputView stroke handling for
 * recognition. Recognition results come back through RecognizeCallback: interim results only
 * refresh the candidate list, while final ones are rescaled by FreeScale, the first candidate is
 * committed through the result listener, and the list is shown. setEnoteEditor has to come first,
 * because the selection check and the lazily created candidate window both depend on the editor.
 */
package com.elnovex.enote.draft.input;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.elnovex.enote.draft.enote.EnoteEditor;
import com.elnovex.enote.draft.enote.EnoteUtil;
import com.elnovex.enote.draft.util.UMengAgent;
import com.elnovex.pennable.content.ink.Strokes;
import com.elnovex.pennable.widget.AbstractHandwritingEventListener;
import com.elnovex.pennable.widget.HandwritingEventListener;

import java.util.List;

public class FreeInputView extends HandInputView implements  HandInputView.RecognizeCallback {

    private InputCandidateView mCandidateView;
    private CandidateWindow mCandidateWindow;
    private int mInputMode;
    private FreeScale mFreeScale;
    private EnoteEditor mEditor;
    private DispatchEventListener mDispatchEventListener;

    public FreeInputView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public FreeInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FreeInputView(Context context) {
        super(context);
        init();
    }

    private void init() {
        setHandwritingEventListener(mFreeInputEventListener);
        setRecognizeCallback(this);
        // Layout values used to rescale final candidate strokes; FreeScale derives its center,
        // lower and upper line positions from them.
        mFreeScale = new FreeScale(30, 75);
    }

    /**
     * Tries to create the window first, so with no editor set this does nothing; otherwise it
     * empties the candidate list before hiding it.
     */
    public void dismissCandidateWindow() {
        initCandidateWindow();
        if(mCandidateWindow != null) {
            mCandidateWindow.clearCandidateData();
            mCandidateWindow.dismiss();
        }
    }

    /**
     * Returns null until setEnoteEditor has supplied an editor.
     */
    public CandidateWindow getCandidateWindow() {
        initCandidateWindow();
        return mCandidateWindow;
    }

    /**
     * Also registers the editor as the pen listener in the base class; the editor is needed for
     * the selection test and for the candidate window.
     */
    public void setEnoteEditor(EnoteEditor editor) {
        mEditor = editor;
        super.setPenListener(editor);
    }
    /**
     * State here lasts for one stroke: onStrokeStart picks the path, onPenMove feeds it, and
     * onStrokeEnd finishes it. mEvent is a private copy of a pen event, reused to build synthetic
     * events and recycled when the stroke path ends.
     */
    private HandwritingEventListener mFreeInputEventListener = new AbstractHandwritingEventListener() {
    	//用于判断是否为笔点击
    	private MotionEvent mEvent;
        // Tap threshold of 5 dp in pixels, e.g. 10 px at density 2.
        private float IS_PEN_CLICK_WIDTH = Resources.getSystem().getDisplayMetrics().density * 5;
        private RectF mStrokeRegion = new RectF();
        private boolean touchInSelection = false;
        private float x, y;
        private boolean sendDownEvent = true;
        @Override
        public int onStrokeStart(PendingStrokes pending, PointF pt) {
            touchInSelection = false;
            // The handle rects are in editor content coordinates, so the scroll offset is added to
            // the touch point before testing.
            if (mEditor != null && mEditor.isSelecting()) {
                //判斷選擇狀態
                final Rect sTmpRect1 = mEditor.getSelectStartRect();
                final Rect sTmpRect2 = mEditor.getSelectEndRect();
                final float xPos = pt.x + mEditor.getScrollX();
                final float yPos = pt.y + mEditor.getScrollY();
                if (sTmpRect1 != null && sTmpRect2 != null) {
                    if (EnoteUtil.touchInArea(xPos, yPos, sTmpRect1)
                            || EnoteUtil.touchInArea(xPos, yPos, sTmpRect2)) {
                        touchInSelection = true;
                    }
                }
            }
            // Selection path: the start point is kept so that the first move can send a synthetic
            // DOWN there, and the stroke is not passed on to onViewStrokeStart.
            if (touchInSelection && mEditor != null) {
            	sendDownEvent = true;
            	x = pt.x;
            	y = pt.y;
                return 48;
            } else {
                // Writing path: the region starts as the touch point, and any event copy left from
                // an earlier stroke is recycled.
                mStrokeRegion.set(pt.x, pt.y, pt.x, pt.y);
                if (mEvent != null) {
                    mEvent.recycle();
                    mEvent = null;
                }
                sendDownEvent = false;
                return onViewStrokeStart(pending, pt);
            }
        }
        @Override
        public int onPenMove(MotionEvent event) {
            int touchFlags = 2;
            // While recognition runs, moves are neither replayed nor measured, and the flag stays
            // 2.
            if (!isRecognizing()) {
                if (touchInSelection && mEditor != null) {
                	// The first move sends DOWN at the saved start point; later moves send only
                	// MOVE at the current point, each through the same reused copy.
                	if (sendDownEvent) {
                		if (mEvent == null) {
	                		mEvent = MotionEvent.obtainNoHistory(event);
	                	}
	                	mEvent.setAction(MotionEvent.ACTION_DOWN);
	                	mEvent.setLocation(x, y);
                		mEditor.dispatchTouchEvent(mEvent);
                	}
                	sendDownEvent = false;
                	mEvent.setAction(MotionEvent.ACTION_MOVE);
                    x = event.getX();
                    y = event.getY();
                    mEvent.setLocation(x, y);
                    mEditor.dispatchTouchEvent(mEvent);
                    touchFlags = 48;
                }
                else {
                    // Historical points are included, so a fast move between callbacks still
                    // widens the region.
                    for (int i = 0, n = event.getHistorySize(); i < n; ++i) {
                    	mStrokeRegion.union(event.getHistoricalX(i),
                                                   event.getHistoricalY(i));
                    }
                    mStrokeRegion.union(event.getX(), event.getY());
                    // While the region stays under the threshold in both width and height, the
                    // stroke counts as a possible tap and a copy of the event is kept. The region
                    // only grows, so once it crosses the threshold the copy is dropped and the
                    // stroke cannot become a tap again. At density 2, 3 x 4 px is a tap and 12 x 4
                    // px is not.
                    if (mStrokeRegion.width() < IS_PEN_CLICK_WIDTH
                        && mStrokeRegion.height() < IS_PEN_CLICK_WIDTH) {
                    	if (mEvent == null) {
	                		mEvent = MotionEvent.obtainNoHistory(event);
	                	}
                        touchFlags = 50;
                    } else {
                        if (mEvent != null) {
                            mEvent.recycle();
                            mEvent = null;
                        }
                        touchFlags = 2;
                    }
                }
            }
            return touchFlags;
        }


        @Override
        public int onStrokeEnd(PendingStrokes pending) {
            // Ends a handle drag with UP at the last point. If no move ever arrived, mEvent is
            // null and the stroke falls through to the normal end.
            if (touchInSelection && mEditor != null) {
            	if (mEvent != null) {
            		mEvent.setAction(MotionEvent.ACTION_UP);
                    mEvent.setLocation(x, y);
                    mEditor.dispatchTouchEvent(mEvent);
                    mEvent.recycle();
                    mEvent = null;
                    return 1;
            	}
            }
            // A tap while earlier strokes are still pending: the tap's own stroke, the last one,
            // is removed and the rest end normally, so no click is sent.
            if (pending.size() > 1 && mEvent != null) {
                pending.getStrokes().getStrokeData().remove(pending.size() - 1);
                return onViewStrokeEnd(pending);
            } else {
                // A lone tap: a DOWN then an UP at the center of the tapped region go to
                // DispatchEventListener, and the stroke ends with 1 without reaching
                // onViewStrokeEnd.
                if (mEvent != null) {
                    mEvent.setAction(MotionEvent.ACTION_DOWN);
                    mEvent.setLocation(mStrokeRegion.centerX(), mStrokeRegion.centerY());
                    if (mDispatchEventListener != null) {
                    	mDispatchEventListener.dispatchTouchEvent(mEvent);
                    }
                    mEvent.setAction(MotionEvent.ACTION_UP);
                    if (mDispatchEventListener != null) {
                    	mDispatchEventListener.dispatchTouchEvent(mEvent);
                    }
                    mEvent.recycle();
                    mEvent = null;
                    return 1;
                } else {
                    return onViewStrokeEnd(pending);
                }
            }
        }
    };

    /**
     * Creates the window once, and only when an editor is set; mCandidateView is filled here, so
     * candidate data reaches the view only after this has run.
     */
    private void initCandidateWindow() {
        if (mCandidateWindow == null) {
            if(mEditor != null) {	
                mCandidateWindow = new CandidateWindow(getContext(), mEditor);
                mCandidateView = mCandidateWindow.getCandidateView();
            }
        }
    }
    
    /**
     * Mode 1 also hides and empties the candidate window.
     */
    public void setInputMode(int mode) {
        mInputMode = mode;
        if(mode == 1) {
            dismissCandidateWindow();
        }
    }
    
    public int getInputMode() {
        return mInputMode;
    }
    
    /**
     * Only a window that is already showing is resized.
     */
    public void updateCandidateWindow(EnoteEditor editor, int width, int height) {
        if(mCandidateWindow != null && mCandidateWindow.isShowing()) {
            mCandidateWindow.update(editor, width, height);
        }
    }
    
    public static interface DispatchEventListener {
    	public void dispatchTouchEvent(MotionEvent ev);
    }

	/**
	 * Final result: FreeScale rescales every candidate's strokes in place, then onStrokeStart is
	 * signalled, the first candidate is committed with its rescaled strokes, and the full list
	 * goes to the candidate view with the final flag true. A null or empty list does nothing.
	 */
	@Override
	public void onCompleteRecognize(List<String> candidatelist,
			Strokes[][] candidateStrokes) {
		if(candidatelist != null){
			if(candidatelist.size() > 0){
				Strokes[][] newCandidateStrokes = mFreeScale.computeFreeStroke(candidatelist, candidateStrokes);
				String firstStr = null;
				Strokes[] firstStrokes = null;
				if(mInputResultListener != null){
					mInputResultListener.onStrokeStart();
				}
				if(candidatelist != null && candidatelist.size() > 0) {
            		firstStr = candidatelist.get(0);
            		// The first candidate's strokes may be absent, in which case the text is
            		// committed with null strokes.
            		firstStrokes = newCandidateStrokes != null && newCandidateStrokes.length > 0 ? newCandidateStrokes[0] : null;
            		if(mInputResultListener != null){
            			mInputResultListener.inputTextResult(firstStr, firstStrokes);
            		}
            	}
				
				if(mCandidateView != null) {
					mCandidateView.setCandidateData(this, candidatelist, newCandidateStrokes, true);
				}
			}
		}
	}

	/**
	 * Interim result: strokes are left unscaled, nothing is committed, and the candidate view is
	 * refreshed with the flag false.
	 */
	@Override
	public void onTemporaryRecognize(List<String> candidatelist,
			Strokes[][] candidateStrokes) {
		if(candidatelist != null) {
            if(candidatelist.size() > 0) {
            	//stroke start
            	if(mInputResultListener != null){
            		mInputResultListener.onStrokeStart();
            	}
                if(mCandidateView != null) {
                	mCandidateView.setCandidateData(this, candidatelist, candidateStrokes, false);
                }
            }
        }
	}
	
	/**
	 * Does nothing when no result listener is set.
	 */
	public void defaultCommitKey(int function, int paramer) {
        if(mInputResultListener != null) {
            mInputResultListener.inputControlResult(function, paramer);
        }
    }
	
	public void setDispathEventListener(DispatchEventListener listener) {
		mDispatchEventListener = listener;
	}
	/**
	 * A newline gesture sends the same (0, 0) code as the enter button, and a backspace gesture
	 * the same (1, 1) as the back button; any other gesture, null included, sends nothing. The
	 * candidate window is hidden in every case.
	 */
	@Override
	public void onGesture(String gesture) {
		 if(gesture != null && gesture.equals("\n")) {
        	defaultCommitKey(0, 0);
            UMengAgent.onEvent(mContext, "draft_guesture_enter");
        } else if(gesture != null && gesture.equals("\b")) {
        	defaultCommitKey(1, 1);
            UMengAgent.onEvent(mContext, "draft_guesture_back");
        } 
		CandidateWindow candidateWindow = mCandidateWindow;
        if(candidateWindow != null) {
        	candidateWindow.dismiss();
        }
	}
}
