/*
 * Builds the free-input control strip: it inflates a button layout into itself, turns each button
 * click into a call on a HandInputView.InputResultListener (a control code pair or a text string)
 * plus an analytics event, and turns a held back button into repeated deletes. Holding back works
 * as a small loop: the touch listener sets mIsStarDelete and posts a message, RepeateHandler
 * performs one delete per message and reposts itself every 200 ms while the flag stays set, and
 * releasing or cancelling clears the flag and drops the pending message. Nothing reaches the
 * listener until setInputResultListener has been called.
 */
package com.elnovex.enote.draft.input;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.elnovex.enote.draft.R;
import com.elnovex.enote.draft.util.DraftOnClickListener;
import com.elnovex.enote.draft.util.UMengAgent;

import java.lang.ref.WeakReference;

public class FreeInputControlBtnView extends LinearLayout {
    
    /**
     * Receiver of every button result; all click branches and the repeat delete check it for null,
     * so presses made before it is set send nothing and log no analytics event.
     */
    private HandInputView.InputResultListener mInputResultListener;
    
    private Context mContext;
    public FreeInputControlBtnView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public FreeInputControlBtnView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FreeInputControlBtnView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Shared by all three constructors. The listener fields used here are already assigned,
     * because Java runs field initializers after the super constructor and before the rest of the
     * constructor body. The back button gets a touch listener instead of a click listener so that
     * press and release can start and stop the repeat. The handler is created last, with the
     * looper of the thread running init, which is where its delayed messages will run.
     */
    private void init(Context context) {
        mContext = context;
        View view = LayoutInflater.from(getContext()).inflate(R.layout.enote_free_mode_control_view, null);
        // Inflating with a null root drops the layout's own root params, so the view is given
        // MATCH_PARENT in both directions before being added.
        view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(view);
        view.findViewById(R.id.switch_window_input_mode_btn).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.symbol_btn).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.keyboard_btn).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.comma_btn).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.period_btn).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.question_mark_btn).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.space_btn).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.back_btn).setOnTouchListener(backKeyTouchListener);
        view.findViewById(R.id.enter_btn).setOnClickListener(mOnClickListener);
        mRepeateHandler = new RepeateHandler(this);
    }
    
    public void setInputResultListener(HandInputView.InputResultListener listener) {
        mInputResultListener = listener;
    }

    /**
     * Routes clicks by view id. Control buttons send a code pair through inputControlResult, while
     * punctuation and space send their string resource through inputTextResult with no strokes.
     * Every branch except the keyboard one also reports the clicked id through inputButtonClicked.
     * The same codes appear elsewhere: (0, 0) also comes from the newline gesture in
     * FreeInputView, and (1, 1) from the backspace gesture and the repeat delete.
     */
    private DraftOnClickListener mOnClickListener = new DraftOnClickListener() {

        @Override
        public void onNormalClick(View v) {
            int id = v.getId();
            if(id == R.id.switch_window_input_mode_btn) {
                if(mInputResultListener != null) {
                    mInputResultListener.inputControlResult(3, 0);
                    mInputResultListener.inputButtonClicked(v.getId());
                    UMengAgent.onEvent(mContext, "draft_free_mode_switch");
                }
            } else if(id == R.id.symbol_btn) {
                if(mInputResultListener != null) {
                    mInputResultListener.inputControlResult(5, 0);
                    mInputResultListener.inputButtonClicked(v.getId());
                    UMengAgent.onEvent(mContext, "draft_free_mode_switch");
                }
            } else if(id == R.id.keyboard_btn) {
                if(mInputResultListener != null) {
                    mInputResultListener.inputControlResult(6, 0);
                    UMengAgent.onEvent(mContext, "draft_soft_keybard_input");
                }
            } else if(id == R.id.comma_btn) {
                if(mInputResultListener != null) {
                    mInputResultListener.inputTextResult((getContext().getString(R.string.comma)), null);
                    mInputResultListener.inputButtonClicked(v.getId());
                    UMengAgent.onEvent(mContext, "draft_free_comma_clicked");
                }
            } else if(id == R.id.period_btn) {
                if(mInputResultListener != null) {
                    mInputResultListener.inputTextResult((getContext().getString(R.string.period)), null);
                    mInputResultListener.inputButtonClicked(v.getId());
                    UMengAgent.onEvent(mContext, "draft_free_period_clicked");
                }   
            } else if(id == R.id.question_mark_btn) {
                if(mInputResultListener != null) {
                    mInputResultListener.inputTextResult((getContext().getString(R.string.question_mark)), null);
                    mInputResultListener.inputButtonClicked(v.getId());
                    UMengAgent.onEvent(mContext, "draft_free_question_clicked");
                }
            } else if(id == R.id.space_btn) {
                if(mInputResultListener != null) {
                    mInputResultListener.inputTextResult((getContext().getString(R.string.space)), null);
                    mInputResultListener.inputButtonClicked(v.getId());
                    UMengAgent.onEvent(mContext, "draft_free_space_clicked");
                }
            } else if(id == R.id.back_btn) {
                if(mInputResultListener != null) {
                    mInputResultListener.inputControlResult(1, 1);
                    mInputResultListener.inputButtonClicked(v.getId());
                    UMengAgent.onEvent(mContext, "draft_free_back_clicked");
                }
            } else if(id == R.id.enter_btn) {
                if(mInputResultListener != null) {
                    mInputResultListener.inputControlResult(0, 0);
                    mInputResultListener.inputButtonClicked(v.getId());
                    UMengAgent.onEvent(mContext, "draft_free_enter_clicked");
                }
            }
        }
    };
    
    private static final int MSG_START_REPEAT_DELETE = 1;
    /**
     * DOWN starts the repeat at once, so even a short tap produces one delete. UP and CANCEL both
     * stop it, so a press taken over by a parent still ends the loop. Returning false leaves the
     * event unconsumed for the view's own handling.
     */
    private OnTouchListener backKeyTouchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 立即执行删除单个和长摁删除功能
                startRepeatDelete();
                break;
            case MotionEvent.ACTION_UP:
                stopRepeatDelete();
                break;
            case MotionEvent.ACTION_CANCEL:
                stopRepeatDelete();
                break;
            }

            return false;
        }
    };
    
    /**
     * Sends the same (1, 1) control code as the back click branch. Any exception from the listener
     * is printed and swallowed, so the handler still goes on to repost the next repeat.
     */
    public void performRepeateDelete() {
        try {
            if (mInputResultListener != null) {
            	mInputResultListener.inputControlResult(1, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * True while the back button is held; RepeateHandler reads it to decide whether to schedule
     * the next delete.
     */
    public boolean mIsStarDelete = false;
    public RepeateHandler mRepeateHandler;

    /**
     * The flag guard keeps a second DOWN from starting a parallel chain, and leftover messages are
     * removed before the immediate one is sent, so only one is queued. Example: holding for about
     * 650 ms gives deletes at roughly 0, 200, 400 and 600 ms.
     */
    public void startRepeatDelete() {
        if (!mIsStarDelete) {
            mRepeateHandler.removeMessages(MSG_START_REPEAT_DELETE);
            mIsStarDelete = true;
            mRepeateHandler.sendEmptyMessage(MSG_START_REPEAT_DELETE);
        }
    }

    /**
     * Clears the flag before removing the pending message; a message already being handled then
     * sees the flag false and does not repost, so the loop stops either way.
     */
    public void stopRepeatDelete() {
        if (mIsStarDelete) {
            mIsStarDelete = false;
            mRepeateHandler.removeMessages(MSG_START_REPEAT_DELETE);
        }
    }
    
    /**
     * Static and holding the view through a WeakReference, so queued delayed messages do not keep
     * a removed view alive; once the view is collected, a message does nothing and the chain ends.
     */
    static class RepeateHandler extends Handler {

        private WeakReference<FreeInputControlBtnView> mView;

        public RepeateHandler(FreeInputControlBtnView view) {
            mView = new WeakReference<FreeInputControlBtnView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            FreeInputControlBtnView view = mView.get();
            if (view != null) {
                switch (msg.what) {
                    case MSG_START_REPEAT_DELETE:
                        view.performRepeateDelete();
                        // Deletes first, then reschedules only while the button is still held,
                        // giving one delete per 200 ms.
                        if (view.mIsStarDelete) {
                            view.mRepeateHandler.sendEmptyMessageDelayed(MSG_START_REPEAT_DELETE, 200);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
