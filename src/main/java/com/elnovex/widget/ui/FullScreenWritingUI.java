/*
 * Extends the scrawl UI so stylus strokes are buffered and fed to a handwriting recognizer, with
 * results delivered through a Handler. handleStrokeStart clears old ink when a reset is pending
 * and drops queued results. handleStrokeEnd adds each stroke's points to the recognizer and
 * records the returned id as the pending one. The callback posts each result no sooner than
 * recognitionDelay after the last stroke, and the handler ignores it unless its id is still
 * pending. onRecognitionResult removes the ink drawable, passes non-empty text to the subclass
 * hooks and empties the buffer. A press held in place past holdThreshold counts as a long press
 * and stops the current stroke.
 */
package com.elnovex.widget.ui;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.elnovex.eink.recognizer.InkRecognizer;
import com.elnovex.eink.recognizer.InkRecognizerFactory;
import com.elnovex.epen.Strokes;
import com.elnovex.epen.StrokesRenderer;
import com.elnovex.widget.InkView;

import java.util.ArrayList;
import java.util.List;

/**
 * 在ScrawlOnlyUI的基础上增加全屏手写识别：笔划结束后交给识别器，识别结果延迟回调。
 */
public class FullScreenWritingUI extends ScrawlOnlyUI {

    private static final int MSG_TRACE = 1;
    private static final int MSG_RECOGNIZED = 2;

    /**
     * A value of -1 means no result is awaited; it is compared with msg.arg1 in the handler.
     */
    private int pendingRecognitionId;

    /**
     * The minimum time in milliseconds between the end of the last stroke and the delivery of a
     * result.
     */
    private static final long recognitionDelay = 600L;

    /**
     * The hold time in milliseconds after which a still press becomes a long press.
     */
    private static final long holdThreshold = 600L;

    private ArrayList<Strokes> strokeBuffer = new ArrayList<Strokes>();

    private long lastStrokeTime = 0L;

    private RecognizerCallBack recognizerCallback;

    private Handler resultHandler;

    private InkRecognizer recognizer;

    /**
     * True only when this class created the recognizer, so releaseRecognizer disposes only its own
     * recognizer and never one passed to the constructor.
     */
    protected boolean recognizerActive;

    private InkRecognizerFactory recognizerFactory;

    private Clicker clicker;

    private boolean longPressed;

    private boolean first;

    private long lastTouchTime;

    /**
     * When set, the next stroke start first clears the drawable and the stroke buffer.
     */
    protected boolean needsReset;

    public FullScreenWritingUI() {
        // With no recognizer given, onLoad creates one from the factory.
        this((InkRecognizer) null);
    }

    public FullScreenWritingUI(InkRecognizer ink) {
        this.needsReset = true;
        this.recognizerCallback = new RecognizerCallBack();
        // The no-argument Handler binds to the looper of the constructing thread, so results run
        // there. MSG_TRACE messages are ignored.
        this.resultHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case MSG_TRACE:
                    break;
                case MSG_RECOGNIZED:
                    // A result whose id is no longer pending, because a newer stroke started or
                    // was added, is dropped.
                    if (msg.arg1 == pendingRecognitionId) {
                        InkRecognizer.InkResult result = (InkRecognizer.InkResult) msg.obj;
                        onRecognitionResult(result);
                    }
                    break;
                }
            }
        };
        this.pendingRecognitionId = -1;
        this.recognizerActive = false;
        this.clicker = new Clicker();
        this.longPressed = false;
        this.first = true;
        this.recognizerFactory = new InkRecognizerFactory();
        this.lastTouchTime = 0L;
        this.recognizer = ink;
    }

    public InkRecognizer getRecognizer() {
        return this.recognizer;
    }

    @Override
    public void onLoad(InkView owner) {
        super.onLoad(owner);
        // A fresh buffer is created here because onUnload sets it to null.
        this.strokeBuffer = new ArrayList<Strokes>();
        this.clicker.setDensity(owner.getWindowdensity());

        createRecognizerIfNeeded(owner.getContext());
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // During a long press the current stroke is stopped. The first such event of a press asks
        // shouldTrackPoint using the clicker's position, and later ones return true until UP
        // resets first.
        if (handleClickTrace(ev)) {
            super.drawable.stopCurrentStroke();
            boolean flag = true;
            if (this.first) {
                PointF point = new PointF(this.clicker.getX(), this.clicker.getY());
                flag = shouldTrackPoint(point);
                this.first = false;
            }
            return flag;
        }
        // On UP, handleClickTrace has already cleared longPressed, so the release reaches the
        // finger or stylus handler.
        if ((isNonStylusEvent(ev)) && (!this.longPressed)) {
            return handleFingerTouch(ev);
        } else if ((isStylusEvent(ev)) && (!this.longPressed)) {
            return dispatchStylusTouch(ev);
        } else {
            // Events during a long press that did not trigger the branch above are still consumed.
            return true;
        }
    }

    @Override
    public void onUnload() {
        // Ensures the next load starts with cleared ink.
        this.needsReset = true;
       
        super.drawable.setHandwritingEventListener(null);

        if (super.drawable.getDrawable() != null) {
            InkView ink = getInkView();
            if (ink != null) {
                // Removes the drawable under the same key 2 that onRecognitionResult uses.
                ink.getInkCanvas().removeDrawable(2, super.drawable.getDrawable());
            }
        }

        if (this.strokeBuffer != null) {
            this.strokeBuffer.clear();
            this.strokeBuffer = null;
        }

        releaseRecognizer();
        super.onUnload();
    }

    @Override
    public void endEdit() {
        super.drawable.stopCurrentStroke();
    }

    /**
     * 释放由本类创建的识别器
     */
    private void releaseRecognizer() {
        // Only a recognizer created by createRecognizerIfNeeded is disposed and forgotten.
        if ((this.recognizerActive) && (this.recognizer != null)) {
            this.recognizer.dispose();
            this.recognizerActive = false;
            this.recognizer = null;
        }
    }

    /**
     * 跟踪点击轨迹，按住时间超过阈值时判定为长按并返回true。
     */
    private boolean handleClickTrace(MotionEvent ev) {
        // Timing restarts whenever the clicker stops reporting a click, so only a press held
        // within the clicker's limits for 600 ms counts as long. For example, DOWN at t=0 followed
        // by a MOVE at t=650 while isClick is still true sets longPressed and returns true.
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            lastTouchTime = System.currentTimeMillis();
            clicker.stratTrace(ev.getX(), ev.getY());
            break;
        case MotionEvent.ACTION_MOVE:
            long time = System.currentTimeMillis() - lastTouchTime;
            if (!clicker.isClick()) {
                lastTouchTime = System.currentTimeMillis();
                clicker.stratTrace(ev.getX(), ev.getY());
            } else if (time < holdThreshold) {
                clicker.trace(ev.getX(), ev.getY());
            } else if (time >= holdThreshold) {
                longPressed = true;
                return true;
            }
            break;
        case MotionEvent.ACTION_UP:
            // Ends any long press and re-arms the first-event check for the next press.
            longPressed = false;
            first = true;
            break;
        }

        return false;
    }

    /**
     * 是否为非手写笔事件
     */
    protected boolean isNonStylusEvent(MotionEvent ev) {
        return ev.getToolType(0) != MotionEvent.TOOL_TYPE_STYLUS;
    }

    /**
     * 是否为手写笔事件
     */
    protected boolean isStylusEvent(MotionEvent ev) {
        return ev.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS;
    }

    /**
     * 创建识别器
     */
    private void createRecognizerIfNeeded(Context context) {
        // A recognizer from the constructor is kept; otherwise one is made here and marked as
        // owned.
        if (this.recognizer == null) {
            this.recognizer = this.recognizerFactory.createRecognizer(context);
            this.recognizerActive = true;
        }
    }

    @Override
    protected int handleStrokeStart(MotionEvent event) {
        // Starts a new batch by clearing the ink and the buffered strokes left from the previous
        // result.
        if (this.needsReset) {
            super.drawable.clear();
            this.strokeBuffer.clear();
            this.needsReset = false;
        }

        // Invoked by stroke start.
        this.resultHandler.removeMessages(MSG_RECOGNIZED);

        if (this.recognizer != null) {
            this.pendingRecognitionId = -1;
        }

        super.handleStrokeStart(event);

        return 0;
    }

    @Override
    protected int handleStrokeEnd(StrokesRenderer renderer) {
        Strokes strokes = renderer.getData();

        // Only the first stroke of a batch goes to onScrawlFinished. A result of 1 ends the batch
        // without recognition and forces a reset; the default of 2 continues.
        if (this.strokeBuffer.size() == 0) {
            if (onScrawlFinished(strokes) == 1) {
                this.needsReset = true;
                return 1;
            }
        }

        this.strokeBuffer.add(strokes);

        // Without a recognizer, strokes are still buffered and 2 is returned.
        if (this.recognizer == null) {
            return 2;
        }

        // The callback uses this timestamp to compute how long to delay the result.
        this.lastStrokeTime = SystemClock.elapsedRealtime();
        // The first stroke of a batch clears the strokes the recognizer kept from earlier batches.
        if (this.strokeBuffer.size() == 1) {
            this.recognizer.clear();
        }

        this.recognizer.setEventListener(this.recognizerCallback);
        // The id returned by addStroke becomes the only one whose result will be handled.
        this.pendingRecognitionId = this.recognizer.addStroke(strokes.getPoints());
        return 2;
    }

    /**
     * 长按时回调，返回值作为触摸事件的处理结果
     */
    protected boolean shouldTrackPoint(PointF startPoint) {
        return true;
    }

    /**
     * 处理非手写笔事件
     */
    protected boolean handleFingerTouch(MotionEvent ev) {
        return false;
    }

    /**
     * 分发笔触事件
     */
    protected boolean dispatchStylusTouch(MotionEvent ev) {
        return super.drawable.onTouch(getInkView(), ev);
    }

    protected int onScrawlFinished(Strokes strokes) {
        return 2;
    }

    /**
     * 当识别结果回来后的处理事件
     */
    private void onRecognitionResult(InkRecognizer.InkResult result) {
         InkView view = getInkView();
         if (view == null) {
            return;
         }

         // Every delivered result ends the batch, so the next stroke clears the canvas and the
         // buffer.
         this.pendingRecognitionId = -1;
         this.needsReset = true;

         if (super.drawable.getDrawable() != null) {
             view.getInkCanvas().removeDrawable(2, super.drawable.getDrawable());
         }

         String text = result.getBestResult();
         // The hooks run only for non-empty text, but the buffer is cleared either way.
         if ((text != null) && (text.length() != 0)) {
              onBestResult(text);
              onResultDelivered(result, this.strokeBuffer);
         }

         this.strokeBuffer.clear();
    }

    protected void onResultDelivered(InkRecognizer.InkResult result, List<Strokes> buffer) {
    }

    protected void onBestResult(String text) {
    }

    /**
     * RecognizerCallBack，识别回调类
     */
    private class RecognizerCallBack implements InkRecognizer.InkEventListener {

        /**
         * 识别完成时调用，距最后一笔不足延迟时间时延后发送结果
         */
        public void onComplete(int id, InkRecognizer.InkResult result) {
            // Message.obtain takes a message from the framework's pool instead of allocating a new
            // one.
            Message message = Message.obtain();
            message.arg1 = id;
            message.obj = result;
            message.what = MSG_RECOGNIZED;

            long now = SystemClock.elapsedRealtime();
            // For example, with lastStrokeTime 1000 and now 1250, period is 350 and the result
            // waits 350 ms; with now 1700, period is -100 and the result is sent at once.
            long period = FullScreenWritingUI.recognitionDelay - (now - lastStrokeTime);
            if (period > 0L) {
                resultHandler.sendMessageDelayed(message, period);
            } else {
               resultHandler.sendMessage(message);
            }
        }

        public void onCancel(int id) {
        }
    }
}
