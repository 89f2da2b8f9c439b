/*
 * Edits the analysis editor for the symbol bar: inputText commits text through an InputConnection
 * made from the editor's internal view, and inputController deletes. While a button is held,
 * startRepeatAction posts a Handler loop that broadcasts ACTION_REPEAT, and the registered
 * MethodReceiver turns each broadcast into one more input for the button stored in
 * currentTouchViewId. startRepeatAction and stopRepeatAction must be paired, as stop both ends the
 * loop and unregisters the receiver.
 */
package com.lornevan.enote.notepad.editor.strokes_analysis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import com.lornevan.enote.notepad.R;
import com.elnovex.freeinputeditor.FreeInputEditText;
import com.elnovex.freeinputeditor.view.EditableText;

/**
 * Puts symbol bar input into the editor and repeats space, back or enter while the button is held,
 * driven by a broadcast that a handler sends (a repeating alarm repeats a minute apart at the least).
 */
public class SymbolBarManager {
    /**
     * Action codes for inputController; only SYMBOL_BACK_ACTION and OPEN_INPUT_METHOD_ACTION are
     * handled there.
     */
    public static final int OPERN_SYMBOL_PANEL_ACTION = 0x01;
    public static final int SYMBOL_BACK_ACTION = 0x02;
    public static final int OPEN_INPUT_METHOD_ACTION = 0x03;
    public static final String SYMBOL_COMMA = "，";
    public static final String ACTION_REPEAT = "KeyFunc:repeat";
    public static final String SYMBOL_PERIOD = "。";
    public static final String SYMBOL_QUESTION = "？";
    public static final String SYMBOL_SPACE = " ";
    public static final String SYMBOL_ENTER = "\n";
    /**
     * Static, so the held button is shared by all instances of this class.
     */
    private static int currentTouchViewId;
    private FreeInputEditText inputEditText;
    private EditableText editTextView; // the inputEditText's internal view to input
    private Context context;
    private boolean isStart = false;
    private InputConnection inputConnection;
    private MethodReceiver methodReceiver;


    public SymbolBarManager(Context ctx, FreeInputEditText inputView) {
        this.context = ctx;
        this.inputEditText = inputView;
        this.editTextView = inputEditText.getEditText();
        // Made once from a fresh EditorInfo and reused for every commit.
        inputConnection = editTextView.onCreateInputConnection(new EditorInfo());
    }

    public void setCurrentTouchViewId(int id) {
        currentTouchViewId = id;
    }

    public void inputText(String text) {
        inputEditText.hideCandidateWindow();
        // A cursor position of 1 places the cursor after the committed text, so repeated presses
        // append in order.
        inputConnection.commitText(text, 1);
    }

    public void inputController(int action) {
        switch (action) {
            case SYMBOL_BACK_ACTION:
                // A selection is deleted as a whole; otherwise one character is deleted.
                if (editTextView.hasSelection()) {
                    editTextView.deleteSelection();
                } else {
                    editTextView.delete(1);
                }
                break;
            case OPEN_INPUT_METHOD_ACTION:
                showSoftInput(true);
            default:
                break;
        }
    }

    /**
     * [启动预设循环动作]
     */
    public void startRepeatAction() {
        // Guarded by isStart so a second press does not register a second receiver or repeat.
        if (!isStart) {
            registMethodReceiver();
            /**
             * 进行循环启动
             */
            repeatHandler.postDelayed(repeatSender, 300);
            isStart = true;
        }
    }

    private Handler repeatHandler = new Handler();
    private Runnable repeatSender = new Runnable() {
        public void run() {
            // Each tick reposts itself, so the loop runs until stopRepeatAction removes the
            // callback.
            context.sendBroadcast(new Intent(ACTION_REPEAT));
            repeatHandler.postDelayed(this, 100);
        }
    };

    /**
     * [停止预设循环动作]
     */
    public void stopRepeatAction() {
        // The isStart guard makes a repeated stop, such as CANCEL after UP, do nothing.
        if (isStart) {
            /**
             * 取消循环并解除广播监听
             */
            repeatHandler.removeCallbacks(repeatSender);
            // Unregistering follows removing the callback, so no new broadcast is sent to a
            // receiver that is gone.
            unRegistMethodReceiver();
            isStart = false;
        }
    }

    // regist broadcast
    public void registMethodReceiver() {
        /**
         * [设置 广播实现体用于接收 intent 传递的 广播 message]
         */
        IntentFilter iFilter = new IntentFilter(ACTION_REPEAT);
        methodReceiver = new MethodReceiver();
        /**
         * [自定义广播监听事件与广播接收器相结合]
         */
        context.registerReceiver(methodReceiver, iFilter);
    }

    public void unRegistMethodReceiver() {
        // The null check and reset let this run safely more than once.
        if (null != methodReceiver) {
            context.unregisterReceiver(methodReceiver);
            methodReceiver = null;
        }
    }

    public void showSoftInput(boolean isShow) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (isShow) {
            // If the plain request is refused, the input method is toggled with SHOW_FORCED
            // instead.
            if (!imm.showSoftInput(editTextView.getShowView(), 0)) {
                imm.toggleSoftInputFromWindow(editTextView.getShowView().getWindowToken(), InputMethodManager.SHOW_FORCED, 0);
            }
        } else {
            imm.hideSoftInputFromWindow(editTextView.getShowView().getWindowToken(), 0);
        }
    }

    private void performRepeateAction() {
        // Exceptions are caught and printed, so a failed edit during a repeat does not escape the
        // receiver.
        try {
            if (currentTouchViewId == R.id.space_btn) {
                inputText(SYMBOL_SPACE);
            } else if (currentTouchViewId == R.id.back_btn) {
                inputController(SYMBOL_BACK_ACTION);
            } else if (currentTouchViewId == R.id.enter_btn) {
                inputText(SYMBOL_ENTER);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * [广播接收器]
     */
    private class MethodReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Dispatches only on the repeat action; receivers registered without a handler run on
            // the main thread, which is where editor changes happen.
            if (action != null && action.equals(ACTION_REPEAT)) {
                //在此处实现 KEY 的长按功能
                performRepeateAction();
            }
        }
    }
}
