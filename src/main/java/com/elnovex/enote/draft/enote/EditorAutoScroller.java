/*
 * Scrolls the editor while a touch point stays beyond its top or bottom padding edge. scroll feeds
 * the latest touch point in and chooses a direction. A background Timer then ticks every 10 ms and
 * posts a message whose what field is the signed step. The Handler applies that step through
 * overScrollBy and tells the listener, which can re-map the stored touch point against the new
 * content.
 */
package com.elnovex.enote.draft.enote;

import android.os.Handler;
import android.os.Message;
import android.view.ViewConfiguration;

import java.util.Timer;

public class EditorAutoScroller {
    private static final int VELOCITY = 20;
    public interface OnAutoScrollListener {
        void onAutoScroll(float x, float y, int scrollY);
    }
    
    private EnoteEditor mEditor;
    /**
     * The Handler is bound to the looper of the thread that builds the scroller, so overScrollBy
     * runs there and not on the timer thread. It passes the scroll range and the system overscroll
     * distance as limits.
     */
    private Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
        	int dy = msg.what;
            int scrollY = mEditor.getScrollY();
            mEditor.overScrollBy(0, dy, 0, scrollY, 0, mEditor.getScrollRange(), 0, mOverScrollDistance, true);
            if (mAutoScrollListener != null) {
                // The scrollY passed here is the value read before this step was applied.
                mAutoScrollListener.onAutoScroll(mTouchX, mTouchY, scrollY);
            }
        };
    };
    
    private STATUS mStatus = STATUS.PAUSE;
    private OnAutoScrollListener mAutoScrollListener;
    private ScrollTimer mScrollTimer;
    private float mTouchX;
    private float mTouchY;
    private int mOverScrollDistance;
    
    public EditorAutoScroller(EnoteEditor editor) {
        mEditor = editor;
        mOverScrollDistance = ViewConfiguration.get(mEditor.getContext()).getScaledOverscrollDistance();
    }
    
    /**
     * Example: with height 800 and bottom padding 40, y 780 scrolls down. A y between the top
     * padding and 760 stops any running scroll.
     */
    public void scroll(float x, float y) {
        mTouchX = x;
        mTouchY = y;
        if (y > mEditor.getHeight() - mEditor.getPaddingBottom()) {
            tryScroll(STATUS.DOWNING);
        } else if (y < mEditor.getPaddingTop()) {
            tryScroll(STATUS.UPING);
        } else if (mStatus != STATUS.PAUSE) {
               stop();
        }
    }
    
    /**
     * Setting PAUSE first makes any tick already running post nothing.
     */
    public void stop() {
        mStatus = STATUS.PAUSE;
        if (mScrollTimer == null) {
            return ;
        }
        mScrollTimer.cancel();
        mScrollTimer.purge();
        mScrollTimer = null;
    }
    
    public void setOnAutoScrollListener(OnAutoScrollListener listener) {
        mAutoScrollListener = listener;
    }
    
    /**
     * Repeating the current direction is ignored, so a stream of move events does not restart the
     * timer on each event.
     */
    private void tryScroll(STATUS status) {
        if (mStatus == status) {
            return ;
        }
        stop();
        mScrollTimer = new ScrollTimer();
        mScrollTimer.start(status);
    }
    
    private class ScrollTimer extends Timer {
        private class TimerTask extends java.util.TimerTask {
            public void run() {
                switch(mStatus) {
                    case DOWNING:
                        mHandler.sendEmptyMessage(VELOCITY);
                        break;
                    case UPING:
                        mHandler.sendEmptyMessage(-VELOCITY);
                        break;
                    default:
                }
            }
        }
        
        public void start(STATUS status) {
            mStatus = status;
            // First tick at once, then every 10 ms, which is about 2000 px per second at 20 px a
            // step.
            schedule(new TimerTask(), 0, 10);
        }
    }
    
    private enum STATUS {
        PAUSE, UPING, DOWNING;
    }
}
