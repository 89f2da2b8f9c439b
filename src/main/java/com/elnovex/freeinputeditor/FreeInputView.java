/*
 * Handwriting input view that draws pen ink through a scrawl drawable on an inner canvas and feeds
 * each finished stroke to a recognizer. Touches reach the canvas, which filters them by tool type
 * and by the selection-mode callback before passing them to the drawable, whose listener calls
 * beginStroke and handleStrokeEnd. Each stroke end adds the stroke to the recognizer and schedules
 * a delayed message. If no new stroke starts before that message fires, the round of strokes is
 * marked finished and its result is sent as final; results that arrive earlier go out as
 * temporary. Candidates have their punctuation set to Chinese or ASCII forms before they reach the
 * RecognizeCallback.
 */
package com.elnovex.freeinputeditor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elnovex.epen.Libraries;
import com.elnovex.epen.Strokes;
import com.elnovex.epen.StrokesRenderer;
import com.elnovex.epen.scrawl.Scrawl;
import com.elnovex.epen.scrawl.ScrawlDrawable;
import com.elnovex.freeinputeditor.utils.PenUtil;
import com.elnovex.freeinputeditor.utils.Recognizer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class FreeInputView extends FrameLayout {
    private static final String TAG = "FreeInputView";

    /** 手势字符（换行、退格） **/
    private final static String[] CONTROL_CHARS = new String[]{"\n", "\b"};

    /** 英文标点符号 **/
    private static final char[] ASCII_PUNCTUATION = new char[]{',', ';', '?', ':', '!', '.'};

    /** 中文标点符号 **/
    private static final char[] CHINESE_PUNCTUATION = new char[]{'，', '；', '？', '：', '！', '。'};

    private ScrawlDrawable scrawlDrawable;
    /**
     * Set when detaching disposes the drawable, so the next attach knows it must build a new one.
     */
    private boolean scrawlDisposed;
    private StrokeCanvas strokeCanvas;
    /**
     * Kept so that a recreated drawable gets the width that was last set.
     */
    private float strokeWidth;
    /**
     * When non-null, takes the place of the internal listener on each drawable created, which
     * bypasses beginStroke and handleStrokeEnd.
     */
    private Scrawl.HandwritingEventListener customListener;
    private Context context;

    /**
     * Id returned by the recognizer for the latest stroke; it is -1 until the first stroke.
     */
    private int currentRecogId = -1;
    /** 接收识别结果的回调 **/
    private final RecognizerCallBack recognizerCallBack = new RecognizerCallBack();

    private SelectedModePenCallback selectedModePenCallback;
    /**
     * True from a stroke's start until its end; while it is true, the round timer does not
     * finalize.
     */
    private boolean strokeStarted;

    /** 存储等待识别的笔迹**/
    private final List<StrokesRenderer> pendingRenderers = new ArrayList<StrokesRenderer>();
    private boolean recognizing = false;

    private final RecogRoundHandler roundHandler = new RecogRoundHandler();
    /**
     * Snapshot of pendingRenderers taken at each stroke end; stopRound removes these renderers
     * from pendingRenderers.
     */
    private List<StrokesRenderer> strokeRenderers;
    /**
     * Stroke data of all pending renderers, stored in the current round at each sendNewRecognize.
     */
    private List<Strokes> strokes;

    private RecognizeCallback recognizeCallback;

    /**
     * Bit mask of accepted tool types; the stylus and finger constants are combined with bitwise
     * or, so both can be set at once.
     */
    private int toolTypeMask = MotionEvent.TOOL_TYPE_STYLUS;

    private Recognizer recognizer;

    public FreeInputView(Context context) {
        super(context);
        initialize(context);
    }

    public FreeInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public FreeInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // onDetachedFromWindow disposes the recognizer and the drawable, so they are recreated
        // when the view is attached again.
        if (null == recognizer) {
            recognizer = new Recognizer(getContext());
        }
        if (scrawlDisposed) {
            createScrawlDrawable();
            scrawlDrawable.setSizeChanged(getWidth(), getHeight());
            scrawlDisposed = false;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keeps the drawable's area equal to the view's; the drawable must already exist, which
        // initialize ensures.
        scrawlDrawable.setSizeChanged(w, h);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (scrawlDrawable != null) {
            scrawlDrawable.dispose();
            scrawlDisposed = true;
        }

        disposeRecognizer();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // When PenUtil reports shift held, the event is taken from the canvas and goes to
        // onTouchEvent below, which wipes the ink.
        if (PenUtil.isShiftDown(e)) {
            return true;
        }

        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 清除笔迹，不处理该事件
        scrawlDrawable.clear();
        return false;
    }

    public boolean isRecognizing() {
        return recognizing;
    }

    /** 初始化 **/
    private void initialize(Context context) {
        this.context = context;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The canvas must exist before createScrawlDrawable runs, because that method installs the
        // drawable as the canvas's foreground.
        strokeCanvas = new StrokeCanvas(context);
        this.addView(strokeCanvas, layoutParams);

        // 安装Ebensz笔迹引擎
        Libraries.install(context);

        // Read before createScrawlDrawable so that the first drawable uses this width.
        strokeWidth = context.getResources().getDimensionPixelSize(R.dimen.stroke_width);
        createScrawlDrawable();
        invalidate();

        // Created here as well as on attach; onAttachedToWindow only makes a recognizer when none
        // exists.
        recognizer = new Recognizer(context);
    }

    /** The drawable of the pen's strokes, in the stroke colour and width, with the listener set on this view. */
    private void createScrawlDrawable() {
        scrawlDrawable = new ScrawlDrawable(context, true, 0);
        scrawlDrawable.setColor(context.getResources().getColor(R.color.free_input_stoke_color));
        scrawlDrawable.setStrokeWidth(strokeWidth);
        // A custom listener replaces the internal one, so strokes then skip beginStroke and
        // handleStrokeEnd and are not recognized here.
        scrawlDrawable.setHandwritingEventListener(null != customListener ? customListener : handwritingEventListener);
        // Also makes the canvas the drawable's callback, so invalidations from the drawable redraw
        // the canvas.
        strokeCanvas.setForegroundDrawable(scrawlDrawable.getDrawable());
    }

    /**
     * 设备是否允许手指绘制
     */
    public void setFingerDrawEnabled(boolean enabled) {
        // Enabling adds the finger bit; disabling resets the mask to stylus only.
        if (enabled) {
            toolTypeMask |= MotionEvent.TOOL_TYPE_FINGER;
        } else {
            toolTypeMask = MotionEvent.TOOL_TYPE_STYLUS;
        }
    }

    public void setHandwritingEventListener(Scrawl.HandwritingEventListener listener){
        // Stored so that a drawable recreated on reattach keeps this listener; if null is stored,
        // the recreated drawable falls back to the internal listener.
        customListener = listener;
        if (scrawlDrawable != null) {
            scrawlDrawable.setHandwritingEventListener(listener);
        }
    }
    
    public void setStrokeWidth(float width) {
        // Stored so that a drawable recreated on reattach gets the same width.
        strokeWidth = width;
        this.scrawlDrawable.setStrokeWidth(width);
    }

    @Override
    protected void finalize() throws Throwable {
        disposeRecognizer();
        super.finalize();
    }

    public void disposeRecognizer() {
        // The null check makes repeated calls harmless; while the recognizer is null, stroke ends
        // skip recognition and late results are dropped, until an attach creates a new one.
        if (null != recognizer) {
            recognizer.dispose();
            recognizer = null;
        }
    }

    public interface RecognizeCallback {
        void onTemporaryRecognize(List<String> candidates, List<Strokes>[][] segments);
        /**
         * @param candidates 返回的识别结果集合
         * @param sourceStrokes 最终识别成字符的笔迹数据集合
         */
        void onCompleteRecognize(List<String> candidates, List<Strokes>[][] sourceStrokes);
        void onGesture(String gesture);
    }

    public void setRecognizeCallback(RecognizeCallback recognizeCallback) {
        this.recognizeCallback = recognizeCallback;
    }

    public interface InputResultListener {
        public void inputTextResult(String result, List<Strokes>[] segmentStrokes, boolean forceCommit);
        public void tempInputText(String text, List<Strokes>[] segmentStrokes);
        public void inputControlResult(int cmd, int value);
        public void inputButtonClicked(int code);
        public void onStrokeStart();
    }

    public interface DispatchTouchEventListener {
        void dispatchTouchEvent(MotionEvent event);
    }

    // 是否接受此类笔迹
    protected boolean isAcceptedTool(MotionEvent e){
        // Only the first pointer's tool is checked, and any tool other than stylus or finger is
        // refused.
        int toolType = e.getToolType(0);

        if ((toolType == MotionEvent.TOOL_TYPE_STYLUS)
                && (toolTypeMask & MotionEvent.TOOL_TYPE_STYLUS) == MotionEvent.TOOL_TYPE_STYLUS) {
            return true;
        } else if ((toolType == MotionEvent.TOOL_TYPE_FINGER)
                && (toolTypeMask & MotionEvent.TOOL_TYPE_FINGER) == MotionEvent.TOOL_TYPE_FINGER) {
            return true;
        }
        return false;
    }

    public interface SelectedModePenCallback {
        public boolean onSelectedModeCallback(final MotionEvent e);
        public boolean isScrawlMode();
    }

    public void setSelectedModePenCallback(SelectedModePenCallback selectedModePenCallback){
        this.selectedModePenCallback = selectedModePenCallback;
    }


    /** 最终识别结果数据 **/
    protected void handleFinalResult(RecognizeResult re) {
        // Only results whose id still belongs to a stored round are used.
        if (roundHandler.getStrokes(re.recogId) == null) {
            new Exception("The recognizeStrokes is null").printStackTrace();
            return;
        }

        // Once the round is removed, a later result for the same id finds no strokes and is
        // dropped, so each round yields at most one final result.
        roundHandler.removeRound(re.recogId);
        // The ink is wiped before the early returns, so it is cleared even when there are no
        // candidates or no callback.
        scrawlDrawable.clear();
        final String[] candidates = re.candidates;
        if (null == candidates || candidates.length == 0) return;
        if (null == recognizeCallback) return;

        recognizing = false;
        // A newline or backspace as the top candidate is reported as a gesture, and no text is
        // sent.
        if (isGesture(candidates)) {
            recognizeCallback.onGesture(candidates[0]);
            return;
        }

        List<String> candidateList = normalizeCandidates(toList(candidates));

        try {
            // Segment strokes are passed as null.
            recognizeCallback.onCompleteRecognize(candidateList, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 临时识别结果数据 **/
    protected void handleTemporaryResult(RecognizeResult re) {
        if(null == recognizeCallback)return;
        // Results for a round that was already finalized, or never stored, are ignored.
        if (roundHandler.getStrokes(re.recogId) == null)  return;

        final String[] candidates = re.candidates;
        if (null == candidates) {
            Log.e(TAG, "[doTemporaryRecognized] candidates is null!");
            return;
        } else if (candidates.length == 0) {
            Log.e(TAG, "[doTemporaryRecognized] candidates length is 0!");
            return;
        }

        // Gestures are reported only as final results, never as temporary ones.
        if (isGesture(candidates)) {
            return;
        }

        List<String> candidateList = normalizeCandidates(toList(candidates));

        recognizeCallback.onTemporaryRecognize(candidateList, null);
    }

    private boolean isGesture(final String[] candidates) {
        // Only the top candidate decides: for example, a lone newline is a gesture, while two
        // newlines or a letter are not.
        String c = candidates[0];
        if (c.length() == 1) {
            for (String ch : CONTROL_CHARS) {
                if (c.equals(ch))
                    return true;
            }
        }

        return false;
    }

    private List<String> toList(String[] candidates) {
        List<String> candidateList = new ArrayList<String>();
        for (int i = 0; i < candidates.length; i++) {
            candidateList.add(candidates[i]);
        }

        return candidateList;
    }

    /**
     * Drops null and empty candidates and rewrites punctuation in the rest; convertPunctuation
     * always returns true, so every non-empty candidate is kept, in order.
     */
    List<String> normalizeCandidates(List<String> candidates) {
        List<String> strings = new ArrayList<String>();
        if (null == candidates) return strings;
        for (String s : candidates) {
            if (null != s && s.length() > 0) {
                char[] sChars = s.toCharArray();
                if (convertPunctuation(sChars)) {
                    strings.add(new String(sChars));
                }
            }
        }

        return strings;
    }

    /**
     * Works in place on runs of consecutive punctuation, and the character just before a run picks
     * the form for the whole run. After an ASCII character the run becomes ASCII, otherwise
     * Chinese, and a run at index 0 becomes Chinese. Example: in "你好,。" the run starts at index 2
     * after a Chinese character, so it becomes "，。"; in "ok。," the run follows 'k' and becomes
     * ".,".
     */
    private boolean convertPunctuation(char[] sChars) {
        for (int index = 0; index < sChars.length;) {
            char ch = sChars[index];
            if (isPuncutation(ch)) {
                boolean part = true;
                if (index > 0 && isASCIICharacter(sChars[index - 1])) {
                    part = false;
                }

                int end = index + 1;
                while (end < sChars.length && isPuncutation(sChars[end])) end++;
                if (part) {
                    toChinesePuncuntation(sChars, index, end);
                } else {
                    toASCIIPuncuntation(sChars, index, end);
                }

                // Jumps past the run so its later marks are not judged by the punctuation before
                // them.
                index = end;
            } else {
                index++;
            }
        }

        return true;
    }

    public static boolean isPuncutation(char ch) {
        return isChinesePuncutation(ch) || isASCIIPuncutation(ch);
    }

    public static boolean isChinesePuncutation(char ch) {
        for (int i = 0; i < CHINESE_PUNCTUATION.length; i++) {
            if (ch == CHINESE_PUNCTUATION[i]) {
                return true;
            }
        }

        return false;
    }

    public static boolean isASCIIPuncutation(char ch) {
        for (int i = 0; i < ASCII_PUNCTUATION.length; i++) {
            if (ch == ASCII_PUNCTUATION[i]) {
                return true;
            }
        }

        return false;
    }

    /**
     * Maps each ASCII mark from begin up to end (exclusive) to the Chinese mark at the same index;
     * other characters stay as they are.
     */
    public static void toChinesePuncuntation(char[] sChars, int begin, int end) {
        for (int i = begin; i < end; i++) {
            for (int j = 0; j < ASCII_PUNCTUATION.length; j++) {
                if (sChars[i] == ASCII_PUNCTUATION[j]) {
                    sChars[i] = CHINESE_PUNCTUATION[j];
                }
            }
        }
    }

    /**
     * Reverse of toChinesePuncuntation: each Chinese mark in the range becomes the ASCII mark at
     * the same index.
     */
    public static void toASCIIPuncuntation(char[] sChars, int begin, int end) {
        for (int i = begin; i < end; i++) {
            for (int j = 0; j < CHINESE_PUNCTUATION.length; j++) {
                if (sChars[i] == CHINESE_PUNCTUATION[j]) {
                    sChars[i] = ASCII_PUNCTUATION[j];
                }
            }
        }
    }

    /** 开始绘制笔迹通知 **/
    protected int beginStroke(PointF point) {
        // While this flag is set, a pending round timer will not finalize; handleStrokeEnd clears
        // it. The value 18 is handed back through the listener's onStrokeStart unchanged.
        strokeStarted = true;
        return 18;
    }

    public int getRecognizingStrokesSize() {
        // Counts strokes that have ended but have not yet been cleared by a finished round.
        if (null != pendingRenderers) {
            return pendingRenderers.size();
        }

        return 0;
    }

    /** 识别结果数据类 **/
    private static class RecognizeResult implements Cloneable {
        int recogId = -1;
        /** 识别结果 **/
        String[] candidates = null;
        /** 分字信息 **/
        int[] segmentStarts = null;
        int[] segmentLengths = null;
        int[] segmentOffsets = null;
        int[] segmentWidths = null;

        @Override
        public RecognizeResult clone() {
            // Copies each array so that a dispatched result shares no arrays with the one the
            // callback keeps.
            RecognizeResult r = new RecognizeResult();
            r.recogId = recogId;
            r.candidates = null == candidates ? null :candidates.clone();
            r.segmentStarts = null == segmentStarts ? null : segmentStarts.clone();
            r.segmentLengths = null == segmentLengths ? null : segmentLengths.clone();
            r.segmentOffsets = null == segmentOffsets ? null :segmentOffsets.clone();
            r.segmentWidths = null == segmentWidths ? null : segmentWidths.clone();
            return r;
        }
    }

    /** 识别回调，保存分字信息与候选结果 **/
    private class RecognizerCallBack implements Recognizer.Callback {
        /**
         * Holds the latest segmentation and candidates; the round timer reads it to finalize a
         * result that arrived before the timer fired.
         */
        private RecognizeResult currentResult = new RecognizeResult();

        @Override
        public void segment(int recogId, int[] starts, int[] lengths, int[] uIds, int[] charWidths) {
            // A new object is made for each segmentation, so results already handed out are not
            // changed.
            currentResult = new RecognizeResult();
            currentResult.recogId = recogId;
            currentResult.segmentStarts = starts;
            currentResult.segmentOffsets = uIds;
            currentResult.segmentLengths = lengths;
            currentResult.segmentWidths = charWidths;
        }

        @Override
        public void charCandidate(int recogId, String[] charArray) {
            // Results arriving after the recognizer is disposed are dropped.
            if (null == currentResult || null == recognizer) return;
            currentResult.candidates = charArray;

            // Ids whose round the timer has already finished go out as final; all earlier ones go
            // out as temporary.
            if (roundHandler.isFinishRecogId(recogId)) {
                handleFinalResult(currentResult.clone());
            } else {
                handleTemporaryResult(currentResult.clone());
            }
        }
    }

    /**
     * Created with no Looper argument, so its messages run on the thread that constructs the view.
     */
    private class RecogRoundHandler extends Handler {

        /**
         * A round is the run of strokes written before a pause; it keeps every stroke's
         * recognition id, the stroke data, and the id the timer finished on.
         */
        private class RecogRoundData {
            private final ArrayList<Integer> recogIds = new ArrayList<Integer>();
            private List<Strokes> strokes;
            private int finishedId = -1;

            public RecogRoundData() {
            }

            public void addRecogId(int recogId) {
                this.recogIds.add(recogId);
            }

            public boolean isContainsRecogId(int recogId) {
                return this.recogIds.contains(recogId);
            }
        }

        private static final int MESSAGE_RECOGNIZE = 1;
        /**
         * A round with one stroke waits 500 ms after the stroke ends; once a round holds two or
         * more ids, each wait is 800 ms.
         */
        private static final int DELAY_SHORT = 500;
        private static final int DELAY_LONG = 800;

        /**
         * Id of the most recently scheduled message; older messages are ignored when they fire.
         */
        private int currentRecogId;
        /**
         * True until the first stroke of a round is sent; stopRound sets it again.
         */
        private boolean isNewRound = true;
        private final LinkedList<RecogRoundData> rounds = new LinkedList<RecogRoundData>();

        public void sendNewRecognize(int recogId) {
            RecogRoundData lastRecogData = null;
            // Each call stores the current strokes list in the round, replacing the list stored
            // before.
            if (null != strokes) {
                if (isNewRound) {
                    lastRecogData = new RecogRoundData();
                    lastRecogData.addRecogId(recogId);
                    lastRecogData.strokes = strokes;
                    rounds.add(lastRecogData);
                } else {
                    lastRecogData = rounds.getLast();
                    if (null == lastRecogData){
                        lastRecogData = new RecogRoundData();
                        rounds.add(lastRecogData);
                    }

                    lastRecogData.strokes = strokes;
                    lastRecogData.addRecogId(recogId);
                }

                isNewRound = false;
            } else {
                new Exception("The mRecognizedStrokes is null when sendNewRecognize!").printStackTrace();
            }

            int delay;
            // Example: the first stroke of a round gives one id, so the wait is 500 ms; the second
            // gives two ids, so 800 ms; with no strokes list the wait is 800 ms.
            if (null != lastRecogData && (lastRecogData.recogIds.size() < 2)) {
                delay = DELAY_SHORT;
            } else {
                delay = DELAY_LONG;
            }

            currentRecogId = recogId;
            Message m = new Message();
            m.what = MESSAGE_RECOGNIZE;
            m.arg1 = recogId;
            // Earlier messages are not removed; handleMessage ignores them because their id no
            // longer matches.
            this.sendMessageDelayed(m, delay);
        }

        public void stopRound() {
            // Removes this round's strokes from pendingRenderers, then empties the snapshot and
            // redraws.
            Iterator<StrokesRenderer> ite = strokeRenderers.iterator();
            while (ite.hasNext()) {
                pendingRenderers.remove(ite.next());
            }

            strokeRenderers.clear();
            scrawlDrawable.getDrawable().invalidateSelf();
            // The next stroke end opens a new round.
            isNewRound = true;
        }

        public List<Strokes> getStrokes(int recogId) {
            for (RecogRoundData roundData : rounds) {
                if (roundData.isContainsRecogId(recogId)) {
                    return roundData.strokes;
                }
            }

            return null;
        }

        public void removeRound(int recogId) {
            for (RecogRoundData roundData : rounds) {
                if (roundData.isContainsRecogId(recogId)) {
                    rounds.remove(roundData);
                    break;
                }
            }
        }

        /**
         * True only for an id the timer has marked finished in a round that is still stored.
         */
        public boolean isFinishRecogId(int recogId) {
            for (RecogRoundData roundData : rounds) {
                if (roundData.finishedId == recogId) {
                    return true;
                }
            }

            return false;
        }

        public void handleMessage(Message msg) {
            if (msg.what == MESSAGE_RECOGNIZE) {
                int recogId = msg.arg1;
                // Acts only if no stroke has ended or started since this message was sent;
                // otherwise the round continues.
                if (recogId == currentRecogId && !strokeStarted) {
                    for (RecogRoundData lastRecogData : rounds) {
                        if (lastRecogData.isContainsRecogId(recogId)) {
                            lastRecogData.finishedId = recogId;
                        }
                    }

                    stopRound();

                    // 若本次识别结果已经返回，直接作为最终结果处理
                    if (recognizerCallBack.currentResult.recogId == recogId) {
                        // Passed without cloning, unlike the results that charCandidate
                        // dispatches.
                        handleFinalResult(recognizerCallBack.currentResult);
                    }
                }
            }
        }
    }

    /**
     * Called at each stroke end through the internal listener; the returned value goes back to the
     * drawable's listener.
     */
    int handleStrokeEnd(StrokesRenderer re) {
        if (null == recognizer) {
            // With no recognizer, nothing is recorded or scheduled.
            return 1;
        }

        if(re != null) {
            pendingRenderers.add(re);
            // Snapshot taken before the timer can empty pendingRenderers.
            strokeRenderers = copyRenderers(pendingRenderers);

            // Assigns the field; the local variable of the same name below holds only the new
            // stroke.
            strokes = extractStrokes(pendingRenderers);
            // A single pending stroke means a new round, so the recognizer's earlier strokes are
            // cleared first.
            if (strokes.size() == 1) {
                recognizer.clear();
            }

            Strokes strokes = re.getData();
            // The id returned here links the recognizer's callbacks for this stroke to its round.
            currentRecogId = recognizer.addStroke(strokes, recognizerCallBack);
        }
        strokeStarted = false;
        recognizing = true;
        // With a null renderer, the previous id is scheduled again.
        roundHandler.sendNewRecognize(currentRecogId);
        return 2;
    }

    private List<StrokesRenderer> copyRenderers(List<StrokesRenderer> r) {
        List<StrokesRenderer> ret = new ArrayList<StrokesRenderer>();
        for (StrokesRenderer re : r) {
            ret.add(re);
        }

        return ret;
    }

    private List<Strokes> extractStrokes(List<StrokesRenderer> r) {
        List<Strokes> ret = new ArrayList<Strokes>();
        for (StrokesRenderer re : r) {
            ret.add(re.getData());
        }

        return ret;
    }

    /**
     * Default listener set on the drawable unless a custom one is given; it forwards stroke start
     * and end to this view and returns a fixed code for moves.
     */
    private final Scrawl.HandwritingEventListener handwritingEventListener = new Scrawl.AbstractHandwritingEventListener() {
        @Override
        public int onPenMove(MotionEvent event) {
            return 2;
        }

        @Override
        public int onStrokeStart(MotionEvent event) {
            return FreeInputView.this.beginStroke(new PointF(event.getX(), event.getY()));
        }

        @Override
        public int onStrokeEnd(StrokesRenderer re) {
            return FreeInputView.this.handleStrokeEnd(re);
        }
    };

    public static boolean isASCIICharacter(char ch) {
        // True for characters 0 through 0x7F; used to choose ASCII punctuation after Latin text.
        return ch >= 0 && ch <= 0x7F;
    }

    /**
     * Child that fills the view, draws the scrawl drawable and receives touches first.
     */
    private class StrokeCanvas extends View {
        private Drawable foregroundDrawable;

        public StrokeCanvas(Context context) {
            super(context);
        }

        protected boolean verifyDrawable(Drawable drawable) {
            // Lets the drawable's invalidations reach this view, as set up by
            // setForegroundDrawable.
            return drawable == foregroundDrawable || super.verifyDrawable(drawable);
        }

        protected void onDraw(Canvas canvas) {
            if(foregroundDrawable != null) {
                foregroundDrawable.draw(canvas);
            }
        }

        public boolean onTouchEvent(MotionEvent event) {
            // Refused tools are not consumed, so the event goes on to the parent.
            if (!isAcceptedTool(event)) {
                return false;
            } else {
                if (FreeInputView.this.selectedModePenCallback != null && FreeInputView.this.selectedModePenCallback.onSelectedModeCallback(event)) {
                    // When the selection-mode callback takes the event, ink is drawn only in
                    // scrawl mode, and in that mode the event is consumed whatever the drawable
                    // answers.
                    if (selectedModePenCallback.isScrawlMode()) {
                        FreeInputView.this.scrawlDrawable.onTouch(this, event);
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    // Otherwise the drawable's own answer decides whether the event is consumed.
                    return FreeInputView.this.scrawlDrawable.onTouch(this, event);
                }
            }
        }

        public void setForegroundDrawable(Drawable drawable) {
            this.foregroundDrawable = drawable;
            drawable.setCallback(this);
        }
    }
}
