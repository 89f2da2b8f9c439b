/*
 * Drives a stroke-through erase gesture as a FREE, SELECTING, DELETING cycle. start records the
 * anchor, move and onAutoScroll extend the selection into SelectLine rectangles, and stop hands
 * both ends to a FadingBgTimer. That timer steps the band and midline colors through a short fade,
 * then posts the range deletion to a Handler. It also clears the selection and returns to FREE,
 * after which start is accepted again. drawBackground and drawForeground paint the shared
 * mSelectLineArr under and over the content.
 */
package com.elnovex.enote.draft.enote;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;

import com.elnovex.enote.draft.input.CandidateWindow;
import com.elnovex.enote.draft.util.EnoteSelectionUtil;

import java.util.Timer;

public class EditorEraser implements EditorAutoScroller.OnAutoScrollListener {
    private static final int COLOR_BG = 0xffcccccc;
    private static final int COLOR_MIDLINE = 0xffe66c6c;
    
    private EnotePosition mStartPosition;
    private EnotePosition mEndPosition;
    private EnotePosition mDrawStartPos = new EnotePosition();
    private EnotePosition mDrawEndPos = new EnotePosition();
    private EnoteSelectionUtil.SelectLine mSelectLineArr[];
    private Paint mPaint;
    private STATUS mStatus = STATUS.FREE;
    private EnoteEditor mEditor;
    private int mBgColor;
    private int mMidLineColor;
    
    public EditorEraser(EnoteEditor editor) {
        mEditor = editor;
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
    }
    
    /**
     * Ignored unless FREE, so a new gesture cannot begin while a previous erase is still fading.
     */
    public void start(EnotePosition enotePosition) {
        if (mStatus != STATUS.FREE) {
            return ;
        }
        mStatus = STATUS.SELECTING;
        mBgColor = COLOR_BG;
        mMidLineColor = COLOR_MIDLINE;
        mStartPosition = enotePosition;
        if(CandidateWindow.getInstance() != null){
            CandidateWindow.getInstance().dismiss();
        }
    }
    
    public void move(EnotePosition enotePosition) {
        if (mStatus == STATUS.SELECTING) {
            if (mStartPosition == null) {
                return ;
            }
            // Recomputes only when the end position changes. In mode 2 an end in another
            // paragraph, or with a different stroke or text focus, is dropped, so the selection
            // stays inside the start paragraph.
            if (mEndPosition == null || !mEndPosition.equals(enotePosition)) {
                if (mEditor.getMode() == 2 &&
                        (mStartPosition.isFocusStroke != enotePosition.isFocusStroke
                        || mStartPosition.getIndex() != enotePosition.getIndex())) {
                    return ;
                }
                
                mEndPosition = enotePosition;
                // Each helper can reject the range; the previous lines then stay on screen
                // unchanged.
                if (!EnoteSelectionUtil.fillShowingSelectPos(mEditor, mStartPosition, mEndPosition, mDrawStartPos, mDrawEndPos)) {
                    return ;
                }
                EnoteSelectionUtil.SelectContent[] selectContentArr = EnoteSelectionUtil.getConent(mEditor, mDrawStartPos, mDrawEndPos);
                if (selectContentArr == null) {
                    return;
                }
                mSelectLineArr = EnoteSelectionUtil.getSelectLines(mEditor, selectContentArr);
                mEditor.invalidate();
            }
        }
    }
    
    /**
     * If mode 2 rejects the release point, the last accepted end is kept. With none, the end
     * becomes the start, and the empty range makes the timer delete nothing.
     */
    public void stop(EnotePosition enotePosition) {
        if (mStatus == STATUS.FREE) {
            return ;
        }
        if (mStartPosition == null) {
            mStatus = STATUS.FREE;
            clearRes();
            return ;
        }
        
        mStatus = STATUS.DELETING;
        if (mEditor.getMode() != 2 ||
                (mStartPosition.isFocusStroke == enotePosition.isFocusStroke
                && mStartPosition.getIndex() == enotePosition.getIndex())) {
            mEndPosition = enotePosition;
        }
        if (mEndPosition == null) {
            mEndPosition = mStartPosition;
        }
        new FadingBgTimer(mStartPosition, mEndPosition).start();
    }
    
    /**
     * Keeps the selection following a stationary finger while the content scrolls beneath it.
     */
    public void onAutoScroll(float x, float y, int scrollY) {
        if (mStatus == STATUS.SELECTING) {
            move(mEditor.getEnotePosition(x, y));
        }
    }
    
    /**
     * Reads the array once into a local because the timer thread may null the field through
     * clearRes while drawing is in progress.
     */
    public void drawBackground(Canvas canvas) {
        EnoteSelectionUtil.SelectLine[] selectLineArr = mSelectLineArr;
        if (selectLineArr == null || mEditor == null) {
            return ;
        }
        
        mPaint.setColor(mBgColor);
        
        if (mSelectLineArr == null) {
            return ;
        }
        for (EnoteSelectionUtil.SelectLine selectLine : selectLineArr) {
            if (selectLine == null) {
                continue;
            }
            drawLineBg(canvas, selectLine);
        }
    }
    
    public void drawForeground(Canvas canvas) {
        EnoteSelectionUtil.SelectLine[] selectLineArr = mSelectLineArr;
        if (selectLineArr == null || mEditor == null) {
            return ;
        }
        if (mSelectLineArr == null) {
            return ;
        }
        mPaint.setColor(mMidLineColor);
        for (int i = 0; i < selectLineArr.length; i++) {
            if (selectLineArr[i] == null) {
                continue;
            }
            drawMidLine(canvas, selectLineArr[i]);
        }
    }
    
    /**
     * The constructor orders the two positions with comparePosition, so deletion always receives
     * start before end whatever the drag direction.
     */
    private class FadingBgTimer extends Timer {
        private EnotePosition mStartPosition;
        private EnotePosition mEndPosition;
        private int mTimes;
        private final int[] ALPHA_VALUE_ARR = new int[] {0xBBFFFFFF, 0x88FFFFFF, 0x44FFFFFF, 0x11FFFFFF};
        
        public FadingBgTimer(EnotePosition enotePosition, EnotePosition enotePosition2) {
            int ret = EnoteSelectionUtil.comparePosition(mEditor, enotePosition, enotePosition2);
            if (ret > 0) {
                mStartPosition = enotePosition2;
                mEndPosition = enotePosition;
            } else {
                mStartPosition = enotePosition;
                mEndPosition = enotePosition2;
            }
        }
        
        public void start() {
            mTimes = 0;
            // Ticks every 100 ms: ticks 0 to 3 apply the four table entries, and the fifth tick,
            // at about 400 ms, deletes and resets.
            schedule(new TimerTask(), 0, 100);
        }
        
        private void stop() {
            cancel();
            purge();
        }
        
        /**
         * The deletion is posted to mDeleteContentHandler so that doDeleteContent runs on that
         * handler's thread rather than on the timer thread.
         */
        private void deleteContent() {
            if (mStartPosition.equals(mEndPosition)) {
                return ;
            }
            
            Message message =  new Message();
            message.obj = new EnotePosition[]{mStartPosition, mEndPosition};
            mDeleteContentHandler.sendMessage(message);
        }
        
        private class TimerTask extends java.util.TimerTask {
            public void run() {
                // A new selection already under way stops the fade without deleting anything.
                if (mStatus == STATUS.SELECTING) {
                    stop();
                    return ;
                }
                if (mTimes < ALPHA_VALUE_ARR.length) {
                    int alphaValue= ALPHA_VALUE_ARR[mTimes];
                    // Each entry masks fixed constants rather than the current colors, so each
                    // step's color depends only on the table entry.
                    mBgColor = ((~0x333333)&alphaValue);
                    mMidLineColor=((~0x199393)&alphaValue);
                    mTimes++;
                } else {
                    deleteContent();
                    clearRes();
                    stop();
                    mStatus = STATUS.FREE;
                    return ;
                }
                mEditor.postInvalidate();
            }
        }
    }
    
    private Handler mDeleteContentHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            EnotePosition[] enotePositions = (EnotePosition[])(Object[])msg.obj;
            EnotePosition startPos = enotePositions[0];
            EnotePosition endPos = enotePositions[1];
            mEditor.doDeleteContent(startPos, endPos);
        }
    };
    
    /**
     * Skips a row that lies entirely above the visible top (scrollY plus top padding), and clips a
     * row that crosses it so the band starts at that edge.
     */
    private void drawLineBg(Canvas canvas, EnoteSelectionUtil.SelectLine selectLine) {
        float left = selectLine.getStartX();
        float top = selectLine.getStartY();
        float right = selectLine.getEndX();
        float bottom = selectLine.getEndY();
        
        float scrollTop = mEditor.getScrollY() + mEditor.getPaddingTop();
        if (bottom < scrollTop) {
            return ;
        }
        if (top < scrollTop) {
            top = scrollTop;
        }
        
        Rect drawRect = new Rect((int)left, (int)top, (int)right, (int)bottom);
        canvas.drawRect(drawRect, mPaint);
    }
    
    private void drawMidLine(Canvas canvas, EnoteSelectionUtil.SelectLine selectLine) {
        // A band about 2 px tall centred on the row. Example: startY 100 and endY 140 give y 120,
        // covering 119 to 121.
        float y = (selectLine.getStartY() + selectLine.getEndY()) / 2.0f;
        float bottom = y + 1;
        float top = y - 1;
        
        float scrollTop = mEditor.getScrollY() + mEditor.getPaddingTop();
        if (bottom < scrollTop) {
            return ;
        }
        if (top < scrollTop) {
            top = scrollTop;
        }
        
        Rect drawRect = new Rect((int)selectLine.getStartX(), (int)top, (int)selectLine.getEndX(), (int)bottom);
        canvas.drawRect(drawRect, mPaint);
    }
    
    /**
     * Dropping the lines stops further painting, and nulling both ends makes a later stop return
     * through its no-start path.
     */
    private void clearRes() {
        mSelectLineArr = null;
        mStartPosition = null;
        mEndPosition = null;
    }
    
    private enum STATUS {
        SELECTING, DELETING, FREE;
    }
}
