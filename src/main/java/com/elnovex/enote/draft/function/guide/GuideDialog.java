/*
 * Shows one of several guide popups at screen coordinates over the input editor. showInPosition
 * inflates a layout and sets its fixed size only when the requested guide type differs from the
 * current one, then either moves the popup if it is already visible or shows it. Clicks on the
 * popup call back into the editor: the not_remind button resets that guide's parameter, the
 * input-window guide's remind text opens the input window, and any other click only dismisses.
 */
package com.elnovex.enote.draft.function.guide;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.elnovex.enote.draft.R;
import com.elnovex.enote.draft.input.EnoteInputEditor;

public class GuideDialog extends PopupWindow implements View.OnClickListener {
    private static final String TAG = "GuideDialog";

    private EnoteInputEditor mEnoteInputEditor;
    /**
     * Starts at 0, which matches no guide constant, so the first showInPosition call always
     * inflates a layout.
     */
    private int mType;

    /**
     * Guide type codes passed to showInPosition; each one selects a layout and a fixed popup size.
     */
    public static final int GUIDE_SHOW_INPUT_WINDOW = 100;
    public static final int GUIDE_SHOW_INPUT_METHOD = 101;
    public static final int GUIDE_SHOW_SELECTION = 102;
    public static final int GUIDE_SHOW_GUESTURE = 103;
    public static final int GUIDE_SHOW_GUESTURE_WITHOUT_REMIND = 104;

    public GuideDialog(EnoteInputEditor enoteInputEditor) {
        super(enoteInputEditor.getContext());
        mEnoteInputEditor = enoteInputEditor;
        // A background drawable together with outside touchability makes a PopupWindow dismiss on
        // touches outside it.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.not_remind) {
            mEnoteInputEditor.resetGuideParam(mType);
            dismiss();
        } else if (id == R.id.remind_text) {
            mEnoteInputEditor.showInputWindow(0, 0);
            mEnoteInputEditor.getEnoteEditor().getEditorCursor().postCursorChange();
            dismiss();
        } else {
            dismiss();
        }
    }

    public void showInPosition(View parent, int x, int y, int type) {
        // Repeated calls with the same type reuse the current content view and only reposition the
        // popup.
        if (mType != type) {
            mType = type;
            LayoutInflater inflater = LayoutInflater.from(mEnoteInputEditor.getContext());
            View view = null;
            if (mType == GUIDE_SHOW_INPUT_WINDOW) {
                view = inflater.inflate(R.layout.guide_window, null);
                setWidth(160);
                setHeight(40);
            } else if (mType == GUIDE_SHOW_INPUT_METHOD) {
                view = inflater.inflate(R.layout.guide_input, null);
                setWidth(328);
                setHeight(118);
            } else if (mType == GUIDE_SHOW_SELECTION) {
                view = inflater.inflate(R.layout.guide_select, null);
                setWidth(330);
                setHeight(290);
            } else if (mType == GUIDE_SHOW_GUESTURE) {
                view = inflater.inflate(R.layout.guide_guester, null);
                setWidth(330);
                setHeight(346);
            } else if (mType == GUIDE_SHOW_GUESTURE_WITHOUT_REMIND) {
                view = inflater.inflate(R.layout.guide_guester, null);
                view.findViewById(R.id.not_remind).setVisibility(View.GONE);
                setWidth(330);
                setHeight(346);
            } else {
                dismiss();
            }
            if (view != null) {
                // Only the input-window guide listens on remind_text; every other layout listens
                // on not_remind, including the without-remind variant where that button is hidden.
                if (mType == GUIDE_SHOW_INPUT_WINDOW) {
                    view.findViewById(R.id.remind_text).setOnClickListener(this);
                } else {
                    view.findViewById(R.id.not_remind).setOnClickListener(this);
                }
                setContentView(view);
            }
        }

        if (isShowing()) {
            // Width and height of -1 keep the current size, so only the position changes to x, y.
            update(x, y, -1, -1);
        } else {
            // showAtLocation throws BadTokenException when the parent's window token is no longer
            // valid; the popup is then simply not shown.
            try {
                showAtLocation(parent, Gravity.TOP | Gravity.LEFT, x, y);
            } catch (WindowManager.BadTokenException ignore) {
            }
        }
    }

    public int getType() {
        return mType;
    }
}
