/*
 * Hosts a handwriting canvas, groups its pen strokes into recognition rounds sent to a
 * RemoteRecognizer, and turns each result into candidate words with per-character stroke segments
 * for a RecognizeCallback. Each pen up copies the canvas's pending strokes into RecogRoundHandler.
 * That handler keeps a queue of rounds and lets only the head round submit ink. It also posts a
 * delayed message that closes a round once the pen is up and no newer snapshot has replaced it.
 * RecognizerCallBack routes each result to doFinishedRecognized when its id is a round's finishing
 * request, and to doTemporaryRecognized otherwise; finishing removes the round and starts the next
 * queued one. Candidate punctuation is rewritten to match the script of the character before it.
 */
package com.elnovex.enote.draft.input;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elnovex.enote.draft.util.CandidateUtils;
import com.elnovex.enote.draft.util.DraftOnClickListener;
import com.elnovex.enote.draft.util.DraftOnTouchListener;
import com.elnovex.enote.draft.util.PinyinUtils;
import com.elnovex.enote.draft.util.RemoteRecognizer;
import com.elnovex.pennable.content.ink.DrawingAttributes;
import com.elnovex.pennable.content.ink.InkFactory;
import com.elnovex.pennable.content.ink.Stroke;
import com.elnovex.pennable.content.ink.Strokes;
import com.elnovex.pennable.enote.content.EnoteException;
import com.elnovex.pennable.widget.AbstractHandwritingEventListener;
import com.elnovex.pennable.widget.HandwritingEventListener;
import com.elnovex.pennable.widget.PennableLayout;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HandInputView extends FrameLayout implements View.OnHoverListener {
    private static final String TAG = "HandInputView";
    /**
     * Created once in init and added to fill this view, so it is non-null after any constructor.
     */
    private PennableLayout mInkCanvas;
    /**
     * Pending strokes handed over at the latest pen up; stopRound asks it to drop a closed round's
     * strokes, so it is set in onViewStrokeEnd before any round can close.
     */
    private HandwritingEventListener.PendingStrokes mPendingStrokes;

    private DrawingAttributes mDrawingAttributes;

    /**
     * A result whose first candidate list has a single entry starting with one of these strings is
     * treated as a gesture instead of text.
     */
    private static final String [] GESTURES = {"\n", "\b"};
    
    private RemoteRecognizer mRecognizer;
    /**
     * Registered on every recognizer that initRecognizer creates; it also holds the latest result,
     * which handleMessage checks when a round closes.
     */
    private RecognizerCallBack mCallback = new RecognizerCallBack();
    private RecognizeCallback mRecoCallback;
    private OnPenListener mPenListener;
    /**
     * Owns the round queue and the delayed round-closing messages; as a Handler built with the
     * default constructor, it handles messages on the thread that created the view.
     */
    private RecogRoundHandler mRecogRoundHandler = new RecogRoundHandler();
    /**
     * The listener may stay null; handleMessage checks it before use.
     */
    public void setInputResultListener(InputResultListener inputResultListener) {
        this.mInputResultListener = inputResultListener;
    }

    protected InputResultListener mInputResultListener;
    
    /**
     * True between stroke start and stroke end; a round-closing message that fires while it is
     * true is ignored, so the round stays open for the stroke in progress.
     */
    private boolean onWritting = false;       
    private boolean inHover = false;
    /**
     * Set at each pen up that goes to the recognizer, and cleared when a gesture or a final result
     * is delivered.
     */
    private boolean isRecognizing = false;

    private static final int DEFAULT_INPUT_STROKE_COLOR = 0xff0b214d;
    private static final float DEFAULT_INPUT_STROKE_WIDTH = 3;

    /**
     * Index-aligned with ASCII_PUNCTUATION: entry j of one table converts to entry j of the other.
     */
    private static final char CHINESE_PUNCTUATION[] = { 0xff0c, 0xff1b,
            0xff1f, 0xff1a, 0xff01, 0x3002 };

    private static final char ASCII_PUNCTUATION[] = { ',', ';', '?', ':', '!',
            '.' };

    public PennableLayout getPennableLayout() {
        return mInkCanvas;
    }
    
    /**
     * Every constructor ends in init, so the canvas exists before the view is attached.
     */
    public HandInputView(Context context) {
        super(context);
        init(context);
    }

    public HandInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HandInputView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @Override
    protected void onAttachedToWindow() {
        // A recognizer is created on attach when none is held, pairing with disposeRecognizer on
        // detach.
        super.onAttachedToWindow();
        mInkCanvas.endEdit();
        initRecognizer();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The timer, queued round-closing messages and rounds are cleared before the recognizer is
        // released, so no stale NEW_REC message runs against a round that is gone.
        mRecogRoundHandler.cancelTimer();
        mRecogRoundHandler.removeMessages(RecogRoundHandler.NEW_REC);
        mRecogRoundHandler.mRecogRoundDataList.clear();
        disposeRecognizer();
    }
    
	@SuppressWarnings("deprecation")
    @Override
    public boolean onHover(View v, MotionEvent event) {
		// Only records whether the pen hovers; returning false leaves the hover event to the
		// normal handlers.
		if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
			inHover = true;
		} else if (event.getAction() == MotionEvent.ACTION_HOVER_EXIT ) {
			inHover = false;
		} 
        return false;
    }
	
	public boolean isRecognizing() {
	    return isRecognizing;
	}
    
    private void init(Context context) {
        setOnHoverListener(this);
        
        // Stroke colour and width come from this preferences file, with the defaults used when a
        // key is absent. The width is in density-independent units and is multiplied by the
        // display density: the default 3 on a density-2 screen draws 6 pixels wide.
        SharedPreferences settings = mContext.getSharedPreferences("enote_document_info", 0);

        FrameLayout.LayoutParams lpInkView = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mInkCanvas = new PennableLayout(getContext());
        mInkCanvas.setDrawMode(PennableLayout.DrawMode.NoCache);
        mInkCanvas.getDrawingAttributes().setColor(settings.getInt("writing_stroke_color", DEFAULT_INPUT_STROKE_COLOR));
        final float density = getContext().getResources().getDisplayMetrics().density;
        mInkCanvas.getDrawingAttributes().setWidth(density * settings.getFloat("writing_storke_width", DEFAULT_INPUT_STROKE_WIDTH));
        

        addView(mInkCanvas, lpInkView);
        // Links the canvas's stroke start and end to onViewStrokeStart and onViewStrokeEnd until
        // setHandwritingEventListener replaces it.
        mInkCanvas.setHandwritingEventListener(mHandwritingEventListener);
    }
    


    /**
     * Forwards stroke boundaries to the overridable view hooks; pen moves return the fixed value 2
     * with no other handling.
     */
    private HandwritingEventListener mHandwritingEventListener = new AbstractHandwritingEventListener() {

        @Override
        public int onStrokeStart(HandwritingEventListener.PendingStrokes pendingStrokes, 
                PointF linkableHit) {
            return onViewStrokeStart(pendingStrokes, linkableHit);
        }

        @Override
        public int onStrokeEnd(HandwritingEventListener.PendingStrokes pendingStrokes) {
            return onViewStrokeEnd(pendingStrokes);
        }

        @Override
        public int onPenMove(MotionEvent event) {
            return 2;
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if(mPenListener != null) {
            // Only the first pointer's tool type is checked: stylus events go to onPenWrite and
            // eraser events go to onPenErase, while other tools are not reported. Every event
            // still reaches the normal dispatch.
            int toolType = event.getToolType(0);
            switch(toolType) {
                case MotionEvent.TOOL_TYPE_STYLUS:
                    mPenListener.onPenWrite(event);
                    break;
                case MotionEvent.TOOL_TYPE_ERASER:
                    mPenListener.onPenErase(event);
                    break;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    private void initRecognizer() {
        // Creating the recognizer only when none is held keeps repeated attaches from making a
        // second instance.
        if (mRecognizer == null) {
            mRecognizer = new RemoteRecognizer(getContext());
            mRecognizer.setEventListener(mCallback);
        }
    }
    
    
    public void setPositionAndScaleIndicator(float centerXFraction, float centerYFraction, float width){
        
    }
    
    /**
     * Replaces the listener installed by init, so afterwards stroke ends no longer reach
     * onViewStrokeEnd and no recognition rounds start.
     */
    public void setHandwritingEventListener(HandwritingEventListener listener) {
        if (mInkCanvas != null) {
            mInkCanvas.setHandwritingEventListener(listener);
        }
    }

    public void setPenListener(OnPenListener l) {
        mPenListener = l;
    }

    @Override
    protected void finalize() throws Throwable {
        // Released here as well as on detach; disposeRecognizer nulls the field, so a second call
        // does nothing.
        disposeRecognizer();
        super.finalize();
    }
    
    private void disposeRecognizer() {
        if (mRecognizer != null) {
            mRecognizer.dispose();
            mRecognizer = null;
        }
    }

    /**
     * Without this callback both result handlers return early and no words or gestures are
     * delivered, though finished rounds are still removed from the queue.
     */
    public void setRecognizeCallback(RecognizeCallback recoCallback) {
        mRecoCallback = recoCallback;
    }

	/**
	 * Looks only at the first character of the first candidate, and only when the first list holds
	 * exactly one entry. For example, {"\nab"} reports "\n", while {"\n", "x"} is not a gesture. A
	 * match clears isRecognizing and reports the gesture, so the caller must have checked
	 * mRecoCallback first.
	 */
	private boolean isGesture(final String[][] candidates) {
		boolean result = false; 
		if (candidates[0].length == 1) {
			for(String gesture : GESTURES ) {
				if (candidates[0][0].substring(0, 1).equals(gesture)) {
					isRecognizing = false;
					mRecoCallback.onGesture(gesture);
					result = true;
					break;
				}
			}
		}
		return result;
	}

    protected void doFinishedRecognized(final RecognizeResult res) {
        // The round is looked up and removed before any other check, so even with no callback or
        // empty candidates it leaves the queue and the next round starts submitting.
        Strokes finishRecogStrokes = mRecogRoundHandler.getStrokes(res.serialId);
        mRecogRoundHandler.removeRound(res.serialId);
        
        if (finishRecogStrokes == null) {
            new EnoteException("The recognizeStrokes is null").printStackTrace();
            return;
        }
        
        final String[][] candidates = res.candidates;
        final int[] firstStroke = res.firstStroke;
        final int[] lastStroke = res.lastStroke;
        final int[] firstPoint = res.firstPoint;
        final int[] lastPoint = res.lastPoint;
        if(mRecoCallback == null) {
            return;
        }
        if (candidates == null) {
    		return;
    	} else if (candidates.length == 0 || candidates[0].length == 0) {
    		Log.e(getClass().getSimpleName(), "candidates.length:" + candidates.length);
    		return;
    	}
    	
    	if(isGesture(candidates)) {
    	    return;
    	}
    	
    	// The first candidate alone decides whether the whole first list is composed as pinyin;
    	// candidates beyond the first list are not used.
    	final boolean isPinyin = PinyinUtils.isPinyin(candidates[0][0]);
    	List<String> words = CandidateUtils.wordCompose(candidates[0], isPinyin);
    	words = filteInvalidChar(words);

        try {
            
            // One row per word; fillSegments gives every row the same per-character segments,
            // because the recognizer reports segments once per result and not once per candidate.
            Strokes[][] newStrokesArray = new Strokes[words.size()][];
            fillSegments(firstStroke, lastStroke, firstPoint, lastPoint,
                    finishRecogStrokes, newStrokesArray);
            // Reached only if segmenting did not throw; on an exception the result is dropped
            // after the stack trace and isRecognizing stays true.
            isRecognizing = false;
            mRecoCallback.onCompleteRecognize(words, newStrokesArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one Strokes per recognized character from the four index arrays, read at the same
     * position i for each character. A character spanning several strokes takes the first stroke
     * from firstPoint on, the whole strokes between, and the last stroke up to lastPoint
     * inclusive. Within a single stroke it takes points firstPoint through lastPoint. Example:
     * firstStroke {0,2}, lastStroke {1,2}, firstPoint {3,0}, lastPoint {5,9} gives character 0 =
     * stroke 0 from point 3 plus stroke 1 points 0..5, and character 1 = stroke 2 points 0..9.
     */
    private void fillSegments(final int[] firstStroke, final int[] lastStroke,
            final int[] firstPoint, final int[] lastPoint, 
            Strokes recognizeStrokes, Strokes[][] newStrokesArray) throws Exception {
        // With no segment data every row of newStrokesArray stays null, and callers get the words
        // with null stroke rows.
        if (firstStroke != null && firstStroke.length > 0) {
            int count = firstStroke.length;
            Strokes [] segment = new Strokes[count];
            List<Stroke> strokeData = recognizeStrokes.getStrokeData();

            for (int i = 0; i < count; i++) {
                if (firstStroke[i] != lastStroke[i]) {
                    List<Stroke> newStrokeData = new ArrayList<Stroke>();
                    Stroke newStroke = InkFactory.subStroke(strokeData.get(firstStroke[i]), firstPoint[i]);
                    // A null sub-stroke is skipped, so a character can hold fewer pieces than the
                    // strokes it spans.
                    if (newStroke != null) {
                        newStrokeData.add(newStroke);
                    }
                    for (int j = firstStroke[i] + 1; j < lastStroke[i]; j++) {
                        newStrokeData.add(strokeData.get(j));
                    }
                    newStroke = InkFactory.subStroke(strokeData.get(lastStroke[i]), 0, lastPoint[i] + 1);
                    if (newStroke != null) {
                        newStrokeData.add(newStroke);
                    }
                    segment[i] = InkFactory.newStrokes(newStrokeData);
                } else {
                    Strokes newStrokes = InkFactory.newStrokes(InkFactory.subStroke(strokeData.get(firstStroke[i]), firstPoint[i], lastPoint[i] + 1));
                    segment[i] = newStrokes;
                }
            }
            // Each row gets its own array copy, but the Strokes objects in it are shared by all
            // rows.
            for (int j = 0; j < newStrokesArray.length; ++j) {
                newStrokesArray[j] = (Strokes[]) segment.clone();
            }
        }
    }
    
    /**
     * Handles a result that is not a round's finishing request, so the round stays queued.
     * Gestures are ignored here without being reported. The first word and its segments are saved
     * on the round, so handleMessage can show them if the round closes before a final result
     * arrives.
     */
    protected void doTemporaryRecognized (final RecognizeResult res) {
		if (mRecoCallback == null) {
			return;
		}

		if (res == null) {
			Log.e(TAG, "[doTemporaryRecognized] recogResult is null");
			return;
		} 
		Strokes temporaryRecogStrokes = mRecogRoundHandler.getStrokes(res.serialId);
        
        if (temporaryRecogStrokes == null) {
            new EnoteException("The recognizeStrokes is null! RequestId is "+ res.serialId).printStackTrace();
            return;
        }
        
        final String[][] candidates = res.candidates;
        final int[] firstStroke = res.firstStroke;
        final int[] lastStroke = res.lastStroke;
        final int[] firstPoint = res.firstPoint;
        final int[] lastPoint = res.lastPoint;
		if (candidates == null) {
			Log.e(TAG, "[doTemporaryRecognized] candidates is null!");
			return;
		} else if (candidates.length == 0 || candidates[0].length == 0) {
			Log.e(TAG, "[doTemporaryRecognized] candidates length is 0!");
			return;
		}
        

		// Same test as isGesture but with no side effects: a gesture seen mid-round is neither
		// reported nor saved.
		if(candidates[0].length == 1) {
			for(String gesture : GESTURES ) {
				if (candidates[0][0].substring(0, 1).equals(gesture)) {
					return;
				} 
			}
		}
		
		final boolean isPinyin = PinyinUtils.isPinyin(candidates[0][0]);
		List<String> words = CandidateUtils.wordCompose(candidates[0], isPinyin);
		words = filteInvalidChar(words);
        
		Strokes [][] newStrokesArray = new Strokes[words.size()][];
		try {
		    fillSegments(firstStroke, lastStroke, firstPoint, lastPoint, temporaryRecogStrokes, newStrokesArray);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
		
		// words.size() equals newStrokesArray.length, so the checks hold together; an empty word
		// list leaves the round's earlier temporary text in place.
		if (null != words && words.size() > 0 && newStrokesArray.length > 0) {
            mRecogRoundHandler.setLastRecogResult(res.serialId,
                    words.get(0), newStrokesArray[0]);
		}

		// Still called with an empty list when every candidate was dropped.
		mRecoCallback.onTemporaryRecognize(words, newStrokesArray);
    }
        

	/**
	 * Drops null and empty candidates and keeps every other one, because isValidCandidates never
	 * rejects. Its effect is that punctuation in each kept candidate is rewritten in the char
	 * array before the new String is built. The result is never null; null input gives an empty
	 * list.
	 */
	List<String> filteInvalidChar(List<String> candidates) {
		List<String> result = new ArrayList<String>();
		if (candidates != null) {
			for (String candidate : candidates) {
				if (null != candidate && candidate.length() > 0) {
					char[] charCan = candidate.toCharArray();
					if (isValidCandidates(charCan)) {
						result.add(new String(charCan));
					}

				}
			}
		}
		return result;
	}

	/**
	 * Scans for runs of punctuation; each run takes the script of the character before it. The run
	 * becomes full-width when that character is outside 0x00-0x7f or when the run starts the text,
	 * and ASCII otherwise. Example: in "ab,x" the comma stays ASCII, while a comma after a
	 * non-ASCII character becomes entry 0 of CHINESE_PUNCTUATION.
	 */
	private boolean isValidCandidates(char[] candidates) {
		for (int i = 0; i < candidates.length; i++) {
			if (HandInputView.isPUNCTUATION(candidates[i])) {

				boolean isChinese = true;
				if (i > 0) {
					isChinese = isASCIICharacter(candidates[i - 1]) ? false
							: true;
				}
				int punctuationEnd = i + 1;
				while ((punctuationEnd < candidates.length)
						&& (isPUNCTUATION(candidates[punctuationEnd]))) {
					punctuationEnd++;
				}

				if (isChinese) {
					toChinesePunctuation(candidates, i, punctuationEnd);
				} else {
					toASCIIPunctuation(candidates, i, punctuationEnd);
				}
				// Together with the loop's i++ this skips the first character after the run, which
				// is not punctuation and so cannot start another run.
				i = punctuationEnd;
			}
		}
		return true;
	}

	/**
	 * True for any character in either table.
	 */
	public static boolean isPUNCTUATION(char c) {
		return HandInputView.isChinesePunctuation(c)
				|| HandInputView.isASCIIPunctuation(c);
	}

	/**
	 * Covers the 7-bit range; isValidCandidates uses it to choose the script of a punctuation run.
	 */
	public static boolean isASCIICharacter(char c) {
		return ((c >= 0x0000) && (c <= 0x007f));
	}

	public static boolean isChinesePunctuation(char c) {
		for (int i = 0; i < CHINESE_PUNCTUATION.length; i++) {
			if (c == CHINESE_PUNCTUATION[i]) {
				return true;
			}
		}
		return false;
	}

	public static boolean isASCIIPunctuation(char c) {
		for (int i = 0; i < ASCII_PUNCTUATION.length; i++) {
			if (c == ASCII_PUNCTUATION[i]) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Rewrites, in place, each ASCII mark in [start, end) to the full-width entry at the same
	 * table index; other characters are left unchanged.
	 */
	public static void toChinesePunctuation(char[] charArray, int start,
			int end) {
		for (int i = start; i < end; i++) {
			for (int j = 0; j < ASCII_PUNCTUATION.length; j++) {
				if (charArray[i] == ASCII_PUNCTUATION[j]) {
					charArray[i] = CHINESE_PUNCTUATION[j];
				}
			}
		}
	}

	/**
	 * Reverse of toChinesePunctuation over [start, end), again matching entries by table index.
	 */
	public static void toASCIIPunctuation(char[] charArray, int start, int end) {
		for (int i = start; i < end; i++) {
			for (int j = 0; j < CHINESE_PUNCTUATION.length; j++) {
				if (charArray[i] == CHINESE_PUNCTUATION[j]) {
					charArray[i] = ASCII_PUNCTUATION[j];
				}
			}
		}
	}

    
    /**
     * Queues recognition rounds so only the head round feeds the shared recognizer; later rounds
     * wait in mRecogRoundDataList until removeRound drops the head and starts the next. Each pen
     * up updates the newest open round and posts a NEW_REC message that closes it after a pause.
     */
    private class RecogRoundHandler extends Handler {
        private static final int NEW_REC = 1;
        
        /**
         * Pause before closing a round: 500 ms when the round has exactly one submitted id, and
         * 800 ms otherwise, including a queued round that has not submitted yet.
         */
        private static final int ROUND_INTERVAL_TIME_L1 = 500;
        private static final int ROUND_INTERVAL_TIME_L2 = 800;
        
        /**
         * Rounds in arrival order; sendNewRecognize only ever appends, and only the last round can
         * still be open.
         */
        private LinkedList<RecogRoundData> mRecogRoundDataList = new LinkedList<RecogRoundData>();
        
        
        /**
         * Used only to rescale a round's last temporary segments before they go to tempInputText.
         */
        private FreeScale mFreeScale = new FreeScale(30, 75);
        
        /**
         * One round of ink: the request ids it submitted, its latest stroke snapshot, whether it
         * is closed, the id whose result counts as final (-1 until known), and its last temporary
         * text and segments.
         */
        private class RecogRoundData {
            private ArrayList<Integer> recogIdList = new ArrayList<Integer>();        
            private Strokes strokes; 
            private boolean isFinalStrokes;
            private int finishRecogId = -1;
            private String lastRecogText;
            private Strokes[] lastSegmentStrokes;
            
            public RecogRoundData() {
            }
            
            /**
             * Submits the round's ink and records the request id. If the round is already closed
             * when it submits, that id becomes the finishing one; this happens when a queued round
             * becomes head in removeRound.
             */
            public void startRecognize() {
                List<Stroke> strokeData = strokes.getStrokeData();
                // An empty snapshot submits nothing and records no id.
                if (strokeData.size() == 0) {
                    return;
                }
                

                Stroke s = strokeData.get(strokeData.size() - 1);
                // The first submit of a round clears the recognizer's earlier ink and adds all of
                // the round's strokes. Each later pen up adds only its newest stroke to the ink
                // already there.
                if (recogIdList.isEmpty()) {
                    mRecognizer.clear();
                    for (Stroke stroke : strokeData) {
                        mRecognizer.addStroke(stroke.getPoints());
                    }
                } else {
                    mRecognizer.addStroke(s.getPoints());
                }
                int requestId = mRecognizer.submit();
                
                recogIdList.add(requestId);
                if (isFinalStrokes) {
                    finishRecogId = requestId;
                }
            }
            
            public void setStrokes(Strokes strokes) {
                this.strokes = strokes;
            }
            
            public boolean isContainsRecogId(int recogId) {
                return recogIdList.contains(recogId);
            }
            
            public void setLastRecogResult(final String lastRecogText, 
                    final Strokes[] lastSegmentStrokes) {
                this.lastRecogText = lastRecogText;
                this.lastSegmentStrokes = lastSegmentStrokes;
            }
        }
        
        private Timer mClickEnableTimer;
        public void cancelTimer() {
            if (mClickEnableTimer != null) {
                mClickEnableTimer.cancel();
                mClickEnableTimer.purge();
                mClickEnableTimer = null;
            }
        }
        
        /**
         * A new round starts when the queue is empty or the newest round is closed; otherwise the
         * snapshot replaces the open round's strokes. Only a head round submits now; a queued one
         * waits for removeRound.
         */
        public void sendNewRecognize(final Strokes recognizedStrokes) {
            
            RecogRoundData cachedRoundData = null;
            /** "sendNewRecognize()" will be called after pen up. */
            if (recognizedStrokes != null) {
                if (mRecogRoundDataList.size() == 0 || mRecogRoundDataList.getLast().isFinalStrokes) {
                    cachedRoundData = new RecogRoundData();
                    mRecogRoundDataList.add(cachedRoundData);
                } else {
                    cachedRoundData = mRecogRoundDataList.getLast();
                }
                
                cachedRoundData.setStrokes(recognizedStrokes);                
                
                /** call "startRecognize()" only when there is no Recognizing */
                if (mRecogRoundDataList.get(0) == cachedRoundData) {
                    cachedRoundData.startRecognize();
                }
            } else {
                new EnoteException("The mRecognizedStrokes is null when sendNewRecognize!").printStackTrace();
            }
            
            // Draft click and touch handling is off from each pen up until the queue empties or 8
            // seconds pass. The timer is restarted at every pen up, so the 8 seconds count from
            // the latest stroke. java.util.Timer runs the task on its own thread, not on this
            // handler's thread.
            DraftOnClickListener.setEnable(false);
            DraftOnTouchListener.setEnable(false);
            if (mClickEnableTimer != null) {
                mClickEnableTimer.cancel();
                mClickEnableTimer.purge();
                mClickEnableTimer = null;
            }
            mClickEnableTimer = new Timer();
            mClickEnableTimer.schedule(new TimerTask() {
                
                @Override
                public void run() {
                    DraftOnClickListener.setEnable(true);
                    DraftOnTouchListener.setEnable(true);
                }
            }, 8 * 1000);
            
            if (cachedRoundData != null) {
                /** Delay call the new Recognize. If there is a new stroke, the old recognize will be cancel. */
                int roundIntervalTime = cachedRoundData.recogIdList.size() == 1 ? 
                        ROUND_INTERVAL_TIME_L1 : ROUND_INTERVAL_TIME_L2;
                Message newRecMsg = new Message();
                newRecMsg.what = NEW_REC;
                // The snapshot travels with the message so handleMessage can tell whether a later
                // pen up has replaced the round's strokes since posting.
                newRecMsg.obj = new Object[]{cachedRoundData, cachedRoundData.strokes};
                this.sendMessageDelayed(newRecMsg, roundIntervalTime);
            }
            
        }
        
        /**
         * Closing drops the round's strokes from the canvas's pending strokes and marks the round
         * final, so the next pen up opens a new round.
         */
        public void stopRound(RecogRoundData roundData) {
            mPendingStrokes.remove(roundData.strokes);
            roundData.isFinalStrokes = true;
        }
        
        /**
         * Returns the strokes of the round that submitted the id, or null when no queued round
         * did, as after the view was detached.
         */
        public Strokes getStrokes(int recogId) {
            for (RecogRoundData roundData : mRecogRoundDataList) {
                if (roundData.isContainsRecogId(recogId)) {
                    return roundData.strokes;
                }
            }
            return null;
        }
        
        public void removeRound(int recogId) {
            for (RecogRoundData roundData : mRecogRoundDataList) {
                if (roundData.isContainsRecogId(recogId)) { /** This is an Iterator, so you need take care of concurrent modification */
                    mRecogRoundDataList.remove(roundData);
                    // Breaking straight after the remove keeps the for-each from advancing over
                    // the changed list.
                    break;
                }
            }
            
            // An empty queue re-enables the draft listeners at once, without waiting for the
            // timer. Otherwise the new head submits its ink, which also sets its finishing id if
            // it was already closed.
            if(mRecogRoundDataList.size() == 0) {
                DraftOnClickListener.setEnable(true);
                DraftOnTouchListener.setEnable(true);
            } else {
                mRecogRoundDataList.get(0).startRecognize();
            }
        }
        
        public boolean setLastRecogResult(int recogId, String lastRecogText, Strokes[] lastSegmentStrokes) {         
            for (RecogRoundData roundData : mRecogRoundDataList) {
                if (roundData.isContainsRecogId(recogId)) {
                    roundData.setLastRecogResult(lastRecogText, lastSegmentStrokes);
                    return true;
                }
            }
            return false;          
        }
        
        /**
         * Scans every queued round, so a result counts as final only while its round is still
         * queued.
         */
        public boolean isFinishRecogId(int recogId) {
            for (RecogRoundData roundData : mRecogRoundDataList) {
                if (roundData.finishRecogId == recogId) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case NEW_REC:
                    Object [] objs = (Object[]) msg.obj;
                    RecogRoundData roundData = (RecogRoundData) objs[0];
                    // A mismatch means a later pen up replaced the snapshot and posted its own
                    // message, so this message is stale and ignored.
                    if (((Strokes)objs[1]).equals(roundData.strokes)) {
                        // With the pen down the round stays open; the next pen up posts a fresh
                        // message.
                        if (onWritting) {
                            break;
                        }
                        
                        // stop this round
                        stopRound(roundData);
                        
                        boolean recognizeFinished = false;
                        // The round's last submitted id becomes its finishing id. If the
                        // callback's newest result already has that id, it arrived before the
                        // round closed and was handled as temporary, so it is replayed here as
                        // final. A queued round with no ids gets its finishing id later in
                        // startRecognize.
                        int finishedRecog = roundData.recogIdList.size();
                        if (finishedRecog > 0) {
                            roundData.finishRecogId = roundData.recogIdList.get(finishedRecog - 1);
                            if (mCallback.mResult.serialId == roundData.finishRecogId) {
                                doFinishedRecognized(mCallback.mResult);
                                recognizeFinished = true;
                            }
                        }
                        
                        // When the head round closes with no final result yet, its last temporary
                        // text and rescaled segments go to the listener. That text is still null
                        // if no temporary result has come in.
                        if ((mRecogRoundDataList.size() > 0 && mRecogRoundDataList.get(0) == roundData) && !recognizeFinished) {
                            if (mInputResultListener != null) {
                                Strokes [] newStrokesArray = mFreeScale.computeFreeStroke(roundData.lastRecogText, roundData.lastSegmentStrokes); 
                                mInputResultListener.tempInputText(roundData.lastRecogText, newStrokesArray);
                            }
                        }
                    }
                    break;
            }       
        }
    }
    
    /**
     * Marks the pen as down, so round-closing messages leave the round open; returns the fixed
     * value 18 to the canvas.
     */
    protected int onViewStrokeStart(HandwritingEventListener.PendingStrokes pendingStrokes, 
            PointF linkableHit) {              
        onWritting = true;
        return 18;
    }

    /**
     * Without a recognizer the stroke is not sent and 1 is returned. Otherwise a copy of all
     * pending strokes goes to the round handler, so each snapshot holds all pending ink up to this
     * pen up, and 2 is returned.
     */
    protected int onViewStrokeEnd(HandwritingEventListener.PendingStrokes pendingStrokes) {
        if (mRecognizer == null) {
            return 1;
        }

        mPendingStrokes = pendingStrokes;
        onWritting = false;
        isRecognizing = true;
        mRecogRoundHandler.sendNewRecognize(mPendingStrokes.getStrokes().getCopy());
        return 2;
    }

    /**
     * Receives each completed recognition, keeps it as mResult, and routes a copy by whether its
     * id finishes a round.
     */
    private class RecognizerCallBack implements RemoteRecognizer.EventListener {
        /**
         * Latest result, replaced on every completion; handleMessage reads it to catch a finishing
         * result that arrived before its round closed.
         */
        private RecognizeResult mResult = new RecognizeResult();

        private void segment(int serialId, int[] firstStrokes,
                int[] lastStrokes, int[] firstPoints, int[] lastPoints) {
            mResult = new RecognizeResult();
            mResult.serialId = serialId;
            mResult.firstStroke = firstStrokes;
            mResult.firstPoint = firstPoints;
            mResult.lastStroke = lastStrokes;
            mResult.lastPoint = lastPoints;
        }

        private void charCandidate(int serialId,
                String[][] charCandidates) {
            // Once disposeRecognizer has nulled the recognizer, late results are dropped.
            if (mResult == null || mRecognizer == null) {
                return;
            }
            mResult.candidates = charCandidates;
            
            // Each handler gets a copy; segment replaces mResult with a new object on the next
            // completion.
            if (mRecogRoundHandler.isFinishRecogId(serialId)) {
                doFinishedRecognized(mResult.clone());
            } else {
                doTemporaryRecognized(mResult.clone());
            }
        }
        
        @Override
        public void onComplete(int serialId, RemoteRecognizer.Result result) {
            RemoteRecognizer.Segments sResult = result.getSegments();
            segment(serialId, sResult.mFirstStrokes, sResult.mLastStrokes, sResult.mFirstPoints, sResult.mLastPoints);
            charCandidate(serialId, result.getCharCandidates());
        }
        
    }
    
    /**
     * Holds one recognizer result: the request id (-1 when unset), the candidate lists, and the
     * per-character first and last stroke and point indexes that fillSegments reads.
     */
    private static class RecognizeResult {
        int serialId;
        String[][] candidates;
        int[] firstStroke;
        int[] lastStroke;
        int[] firstPoint;
        int[] lastPoint;

        {
            serialId = -1;
            candidates = null;
            firstStroke = null;
            lastStroke = null;
            firstPoint = null;
            lastPoint = null;
        }

        /**
         * Copies the arrays one level deep: candidates gets a new outer array, but its rows stay
         * shared with the original.
         */
        @Override
        public RecognizeResult clone() {
            RecognizeResult newResult = new RecognizeResult();
            newResult.serialId = this.serialId;
            newResult.candidates = (this.candidates == null) ? null
                    : this.candidates.clone();
            newResult.firstStroke = (this.firstStroke == null) ? null
                    : this.firstStroke.clone();
            newResult.lastStroke = (this.lastStroke == null) ? null
                    : this.lastStroke.clone();
            newResult.firstPoint = (this.firstPoint == null) ? null
                    : this.firstPoint.clone();
            newResult.lastPoint = (this.lastPoint == null) ? null
                    : this.lastPoint.clone();

            return newResult;
        }
    }

    /**
     * Receives final words, temporary words and gestures; each word list comes with one
     * stroke-segment row per word.
     */
    public interface RecognizeCallback {
        void onCompleteRecognize(List<String> words, Strokes[][] strokesArray);
        
        void onTemporaryRecognize(List<String> words, Strokes[][] strokesArray);

        void onGesture(String gesture);
    }
    
    /**
     * Within this class only tempInputText is called, with a round's last temporary text when that
     * round closes.
     */
    public interface InputResultListener {
        void inputButtonClicked(int buttonType);
        void onStrokeStart();
        void tempInputText(String text, Strokes[] newStrokesArray);
        void inputTextResult(String text, Strokes[] newStrokesArray);
        void inputControlResult(int charCount, int boundaryHeight);
    }

}
