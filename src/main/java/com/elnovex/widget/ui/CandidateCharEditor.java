/*
 * A popup that shows up to five candidate strings as a row of buttons and reports the tapped
 * string to a listener. load fills the row, measures it and works out where it goes relative to
 * the given bounds, flipping it above or shifting it left when it would cross the limits; show
 * then opens it or moves it at that position. load must run before show, since show only uses the
 * offsets load computed.
 */
package com.elnovex.widget.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.elnovex.widget.ui.shape.resource.ResourceManager;

public class CandidateCharEditor extends PopupWindow {

    /**
     * Horizontal row of MAX_CANDIDATES buttons built once; a button's id equals its index, which
     * onClick uses to look up the string.
     */
    private static class CandidateCharView extends LinearLayout implements
            View.OnClickListener {
        private static final float TEXT_SIZE = 20;
        private static final float MIDDLE_BUTTON_WIDTH = 50;
        private static final int BUTTON_PADDING = 14;
        private static final int MAX_CANDIDATES = 5;

        private String[] candidates = null;
        protected Button[] buttons = new Button[MAX_CANDIDATES];
        private OnSelectedLinstener selectedListener = null;

        protected Drawable[] buttonBackgrounds = new Drawable[MAX_CANDIDATES];

        public CandidateCharView(Context context) {
            super(context);
            LayoutParams params = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            for (int i = 0; i < MAX_CANDIDATES; i++) {
                Button btn = new Button(context);

                btn.setId(i);
                btn.setTextSize(TEXT_SIZE);
                addView(btn, params);

                btn.setOnClickListener(this);
                buttons[i] = btn;
            }
        }

        @Override
        public void onClick(View v) {
            if (selectedListener != null) {
                int id = v.getId();
                // Only indexes below the current candidate count are visible, so a click always
                // maps into the candidates array.
                String str = candidates[id];
                selectedListener.onCandidateSelected(str);
            }
        }

        public void setOnSelectedLinstener(OnSelectedLinstener l) {
            selectedListener = l;
        }

        /**
         * Input beyond five entries is cut to the first five. Backgrounds, widths and visibility
         * are rebuilt only when the count changes; texts are refreshed on every call.
         */
        private void setCandidates(final String[] cands) {
            int cl = cands.length;
            if (cl > MAX_CANDIDATES) {
                cl = MAX_CANDIDATES;
            }

            boolean needResetBackground = candidates == null
                    || candidates.length != cl;

            if (needResetBackground) {
                candidates = new String[cl];

                ResourceManager rm = ResourceManager.getDefault();

                for (int i = 0; i < cl; i++) {
                    // First button gets the left background, last gets the right, the rest the
                    // middle one; with a single candidate only the left branch is taken.
                    if (i == 0) {
                        buttons[i].setWidth(64);
                        buttonBackgrounds[i] = rm
                                .getDrawable("eben_candidate_button_left");
                    } else if (i == cl - 1) {
                        buttons[i].setWidth(64);
                        buttonBackgrounds[i] = rm
                                .getDrawable("eben_candidate_button_right");
                    } else {
                        buttons[i].setWidth((int)MIDDLE_BUTTON_WIDTH);
                        buttonBackgrounds[i] = rm
                                .getDrawable("eben_candidate_button_middle");
                    }
                    buttons[i].setBackgroundDrawable(buttonBackgrounds[i]);
                    buttons[i].setTextColor(Color.WHITE);
                    buttons[i].setVisibility(View.VISIBLE);
                }

                // Spare buttons stay INVISIBLE rather than GONE.
                for (int i = cl; i < MAX_CANDIDATES; i++) {
                    buttons[i].setVisibility(View.INVISIBLE);
                }
            }

            for (int i = 0; i < cl; i++) {
                candidates[i] = cands[i];
                buttons[i].setText(cands[i]);
            }
        }
    }

    public interface OnSelectedLinstener {
        void onCandidateSelected(String value);
    }

    private final CandidateCharView candidateView;

    private int offsetX;
    private int offsetY;

    private View anchorView;

    public CandidateCharEditor(View anchor) {
        super(anchor.getContext());
        setBackgroundDrawable(null);

        anchorView = anchor;

        candidateView = new CandidateCharView(anchor.getContext());
        setContentView(candidateView);

    }

    /**
     * 
     * @param candidates
     *            候选集
     * @param bounds
     *            默认会显示在bounds的下方，如果下方已经无空间，则会自动向上
     * @param maxHeight
     *            控件所服务的View的最大边界
     * @param maxWidth
     */
    public void load(String[] candidates, RectF bounds, float maxHeight,
            float maxWidth) {
        // Default position is just below bounds, with its left edge at bounds.left.
        offsetX = (int) bounds.left;
        offsetY = (int) bounds.bottom;
        candidateView.setCandidates(candidates);
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        candidateView.measure(spec, spec);
        int w = candidateView.getMeasuredWidth();
        int h = candidateView.getMeasuredHeight();
        setWidth(w);
        setHeight(h);

        // Flip above when it would pass maxHeight: bottom 700, h 60, maxHeight 740 gives 760 >
        // 740, so offsetY becomes top - 60.
        if (bounds.bottom + h > maxHeight) {
            offsetY = (int) (bounds.top - h);
        }
        // Shift left so the right edge lands on maxWidth: left 400, w 300, maxWidth 600 gives
        // offsetX = 400 + (600 - 300 - 400) = 300.
        if (bounds.left + w > maxWidth) {
            offsetX += (maxWidth - w - bounds.left);
        }
    }

    public void setOnSelectedLinstener(OnSelectedLinstener listener) {
        candidateView.setOnSelectedLinstener(listener);
    }

    public void show() {
        if (isShowing()) {
            // showAsDropDown and update measure offsets from the anchor's bottom-left corner;
            // subtracting the anchor height makes offsetY relative to the anchor's top.
            update(anchorView, offsetX, offsetY - anchorView.getHeight(), -1, -1);
        } else {
            showAsDropDown(anchorView, offsetX, offsetY - anchorView.getHeight());
        }
    }
}
