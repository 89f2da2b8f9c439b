/*
 * Shows a floating row of up to five buttons, one per candidate character, placed just above or
 * below a given rectangle. load fills the inner view's buttons, measures the row without
 * constraints and computes its frame inside the ScaleLayout. A button click is passed on as the
 * matching character to the registered OnSelectedLinstener.
 */
package com.elnovex.widget.inkEditor.shapes;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.elnovex.util.TypefaceUtils;
import com.elnovex.widget.inkEditor.resource.Res;

public class CandidateCharEditor extends ScaleLayout{

    private CandidateCharView candidateView;

    public CandidateCharEditor(Context context) {
        super(context);

        candidateView = new CandidateCharView(context);

        addView(candidateView);
    }

    /**
     * rect is changed in place and ends up as the row's frame. If there is room for twice the
     * row's height above it, the row goes above; otherwise it goes below, shifted left when it
     * would pass limitXRight. For example, with height 40 and limitYTop 0, a top of 100 moves up
     * to 60, while a top of 70 drops by the rect's own height.
     */
    public void load(char[] candidates, RectF rect, float limitYTop, float limitXRight) {
        candidateView.setCandidates(candidates);

        // UNSPECIFIED lets the row report its natural size from the button widths and text set in
        // setCandidates.
        int widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightSpec = widthSpec;
        candidateView.measure(widthSpec, heightSpec);

        int width = candidateView.getMeasuredWidth();
        int height = candidateView.getMeasuredHeight();

        final int space = height * 2;

        if (rect.top > limitYTop + space) {
            rect.offset(0, -height);
        } else {
            rect.offset(0, rect.height());
        }

        if (rect.left + width > limitXRight) {
            rect.offset(limitXRight - width - rect.left, 0);
        }
        rect.set(rect.left, rect.top, rect.left + width, rect.top + height);
        candidateView.setPosition(rect);
    }

    interface OnSelectedLinstener {
        void onCandidateSelected(char c);
    }

    public void setOnSelectedLinstener(OnSelectedLinstener l) {
        candidateView.setOnSelectedLinstener(l);
    }

    /**
     * Holds a fixed pool of MAX_CANDIDATES buttons whose ids equal their index, so a click's id
     * indexes candidateChars directly.
     */
    private static class CandidateCharView extends LinearLayout
            implements OnClickListener {
        private static final float middleButtonWidth = 50;
        private static final float buttonTextSize = 20;
        private static final int candidateSpacing = 14;

        private static final int MAX_CANDIDATES = 5;

        private char[] candidateChars = null;

        /** 按钮列表。 */
        protected Button[] mButtons = new Button[MAX_CANDIDATES];

        private OnSelectedLinstener listener = null;

        public CandidateCharView(Context context) {
            super(context);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            for (int i = 0; i < MAX_CANDIDATES; i++) {
                Button button = new Button(context);
                button.setId(i);
                button.setTextSize(buttonTextSize);
                button.getPaint().setTypeface(TypefaceUtils.getTypefaceFZKT());
                addView(button, lp);
                button.setOnClickListener(this);
                mButtons[i] = button;
            }

        }

        public void setPosition(RectF rect) {
            ScaleLayout.LayoutParams lp = new ScaleLayout.LayoutParams((int)rect.width(), (int)rect.height(),
                    (int)rect.left, (int)rect.top);
            setLayoutParams(lp);
            requestLayout();
        }

        public void setOnSelectedLinstener(OnSelectedLinstener l) {
            this.listener = l;
        }

        /**
         * Clicks are ignored while no listener is registered.
         */
        @Override
        public void onClick(View v) {
            if (listener != null) {
                int index = v.getId();
                char c = candidateChars[index];
                listener.onCandidateSelected(c);
            }
        }

        /**
         * 设置候选项列表。
         *
         * @param newCandidateChars 新的候选字符，最多使用前5个。
         */
        private void setCandidates(char[] newCandidateChars) {
            // Extra candidates beyond five are dropped; an empty array hides every button.
            int newCandidateCount = newCandidateChars.length;
            if (newCandidateCount > MAX_CANDIDATES) {
                newCandidateCount = MAX_CANDIDATES;
            }

            // 如果候选项数量发生了变化，则刷新背景。
            if (candidateChars == null || candidateChars.length != newCandidateCount) {
                // The first button gets the left background and the last gets the right, both 64
                // wide; middle ones are middleButtonWidth wide. With one candidate, the
                // first-button case applies.
                this.candidateChars = new char[newCandidateCount];

                for (int i = 0; i < this.candidateChars.length; i++) {
                    if (i == 0) {
                        this.mButtons[i].setBackgroundDrawable(Res.button_left);
                        this.mButtons[i].setWidth(64);
                    } else if (i == this.candidateChars.length - 1) {
                        this.mButtons[i].setWidth(64);
                        this.mButtons[i].setBackgroundDrawable(Res.button_right);
                    } else {
                        this.mButtons[i].setWidth((int)middleButtonWidth);
                        this.mButtons[i].setBackgroundDrawable(Res.button_middle);
                    }
                    this.mButtons[i].setTextColor(Color.WHITE);
                    this.mButtons[i].setVisibility(View.VISIBLE);
                }

                // 未使用到的按钮需要隐藏。
                for (int i = newCandidateCount; i < MAX_CANDIDATES; i++) {
                    this.mButtons[i].setVisibility(View.INVISIBLE);
                }
            }

            // 重新设置新的候选列表的文字。
            for (int i = 0; i < newCandidateCount; i++) {
                candidateChars[i] = newCandidateChars[i];
                mButtons[i].setText(newCandidateChars, i, 1);
            }
        }

    }
}
