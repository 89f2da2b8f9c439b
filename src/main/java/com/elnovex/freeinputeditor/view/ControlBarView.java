/*
 * Provides a bar of punctuation, space, enter, delete and input-method keys and reports each press
 * to an InputResultListener as text or as a control code. The comma, period, question mark and
 * input-method keys act once per click. The space, delete and enter keys are driven by touch: a
 * press starts a RepeateHandler loop that sends the key's result at once and then every 150 ms
 * until release or cancel. The static pressedViewId, written on each touch event, decides which
 * key the loop repeats.
 */
package com.elnovex.freeinputeditor.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.elnovex.freeinputeditor.R;

import java.lang.ref.WeakReference;

public class ControlBarView extends LinearLayout implements View.OnClickListener {

	public RepeateHandler mRepeateHandler;

	private static final int REPEAT_MSG = 0x01;

	/**
	 * Full-width Chinese punctuation and a full-width space are sent, not their ASCII forms.
	 */
	public static final String SYMBOL_COMMA = "，";			// 逗号
	public static final String SYMBOL_PERIOD = "。"; 		// 句号
	public static final String SYMBOL_QUESTION = "？"; 	// 问号
	public static final String SYMBOL_SPACE = "　"; 		// 空格
	public static final String SYMBOL_ENTER = "\n"; 		// 回车
	public static final String ACTION_REPEAT = "KeyFunc:repeat"; 	// 重复

	public static final int OPERN_SYMBOL_PANEL = 0x01;
	public static final int SYMBOL_BACK_ACTION = 0x02;
    public static final int SYMBOL_INPUT_METHOD_ACTION = 0x03;

	private InputResultListener inputListener;

	private Context context;

	/**
	 * Static, so it is shared by every ControlBarView instance; the repeat loop sends the result
	 * of whichever key was touched last.
	 */
	private static int pressedViewId;

	/**
	 * True while a repeat loop runs; the handler reschedules only while it stays true.
	 */
	public boolean mIsStart = false;

	public ControlBarView(Context context) {
		super(context);
		initViews(context);
	}

	public ControlBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	/**
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public ControlBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	private void initViews(Context context) {
		this.context = context;
		View rootView = LayoutInflater.from(this.getContext()).inflate(
				R.layout.control_bar_view, null);
		addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		rootView.findViewById(R.id.comma_btn).setOnClickListener(this);
		rootView.findViewById(R.id.period_btn).setOnClickListener(this);
        rootView.findViewById(R.id.input_method_btn).setOnClickListener(this);
		// The question mark key is shown and wired only when the boolean resource enables it.
		boolean isShow = getResources().getBoolean(R.bool.show_question_mark);
		View questionMarkView = rootView.findViewById(R.id.question_mark_btn);
		if (isShow) {
			questionMarkView.setVisibility(View.VISIBLE);
			questionMarkView.setOnClickListener(this);
		} else {
			questionMarkView.setVisibility(View.GONE);
		}

		rootView.findViewById(R.id.space_btn).setOnTouchListener(touchListener);
		rootView.findViewById(R.id.back_btn).setOnTouchListener(touchListener);
		rootView.findViewById(R.id.enter_btn).setOnTouchListener(touchListener);
		mRepeateHandler = new RepeateHandler(this);
	}

	public void setInputResultListener(InputResultListener listener) {
		this.inputListener = listener;

	}

	@Override
	public void onClick(View v) {

		// Clicks are dropped until a listener is set.
		if (inputListener == null)
			return;

		int id = v.getId();
		if (id == R.id.comma_btn) {
			inputListener.inputTextResult(SYMBOL_COMMA);
		} else if (id == R.id.period_btn) {
			inputListener.inputTextResult(SYMBOL_PERIOD);
		} else if (id == R.id.question_mark_btn) {
			inputListener.inputTextResult(SYMBOL_QUESTION);
		} else if (id == R.id.space_btn) {
			inputListener.inputTextResult(SYMBOL_SPACE);
		} else if (id == R.id.back_btn) {
			inputListener.inputControlResult(SYMBOL_BACK_ACTION);
		} else if (id == R.id.enter_btn) {
			inputListener.inputTextResult(SYMBOL_ENTER);
		} else if (id == R.id.input_method_btn) {
			inputListener.inputControlResult(SYMBOL_INPUT_METHOD_ACTION);
		}
	}

	public interface InputResultListener {
		public void inputControlResult(int resultText);

		public void inputTextResult(String resultText);
	}

	/**
	 * Holds the view weakly so pending messages don't keep it alive; a message that arrives after
	 * the view is collected does nothing.
	 */
	static class RepeateHandler extends Handler {
		private WeakReference<ControlBarView> viewRef;

		public RepeateHandler(ControlBarView view) {
			viewRef = new WeakReference<ControlBarView>(view);
		}

		@Override
		public void handleMessage(Message msg) {
			ControlBarView view = viewRef.get();
			if (view != null) {
				switch (msg.what) {
				case REPEAT_MSG:
					view.performRepeateAction();
					// Example: held for 400 ms, the action runs at 0, 150 and 300 ms; then release
					// clears mIsStart and removes the pending message.
					if (view.mIsStart) {
						view.mRepeateHandler.sendEmptyMessageDelayed(REPEAT_MSG,
								150);
					}
					break;
				}
			}
		}
	}

	/**
	 * Exceptions from the listener are printed and swallowed, so handleMessage still schedules the
	 * next repeat.
	 */
	public void performRepeateAction() {
		try {
			if (inputListener != null) {
				if (pressedViewId == R.id.space_btn) {
					inputListener.inputTextResult(SYMBOL_SPACE);
				} else if (pressedViewId == R.id.back_btn) {
					inputListener.inputControlResult(SYMBOL_BACK_ACTION);
				} else if (pressedViewId == R.id.enter_btn) {
					inputListener.inputTextResult(SYMBOL_ENTER);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void startRepeatAction() {
		if (!mIsStart) {
			// Clears any stale message before the immediate send, so only one loop is queued.
			mRepeateHandler.removeMessages(REPEAT_MSG);
			mIsStart = true;
			mRepeateHandler.sendEmptyMessage(REPEAT_MSG);
		}
	}

	public void stopRepeatAction() {
		if (mIsStart) {
			mIsStart = false;
			mRepeateHandler.removeMessages(REPEAT_MSG);
		}
	}

	/**
	 * Returns false so the touch is not consumed and the view's own touch handling still runs.
	 */
	private OnTouchListener touchListener = new OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			pressedViewId = v.getId();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				startRepeatAction();
				break;
			}

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
				stopRepeatAction();
				break;
			}
			default: {
				break;
			}
			}
			return false;
		}

	};
}
