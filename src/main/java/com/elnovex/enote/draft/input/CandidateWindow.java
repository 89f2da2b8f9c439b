/*
 * Shows input candidates in a transparent popup placed above the cursor of an EnoteEditor. The
 * constructor wraps an InputCandidateView in a padded frame and stores the newest window in a
 * static field, which getInstance returns. show and update place the popup the same way:
 * computeArrowPX gives the x and updatePosition gives the y.
 */
package com.elnovex.enote.draft.input;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.elnovex.enote.draft.R;
import com.elnovex.enote.draft.enote.EnoteEditor;

public class CandidateWindow extends PopupWindow {
    /**
     * Holds the most recently constructed window. setNull always clears it, while finalize clears
     * it only if it still refers to the window being finalized.
     */
    private static CandidateWindow mInstance = null;

    private InputCandidateView mCandidateView = null;

    public CandidateWindow(Context context, EnoteEditor enoteEditor) {
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setWidth(context.getResources().getDimensionPixelSize(R.dimen.candidate_window_width));
        setHeight(context.getResources().getDimensionPixelSize(R.dimen.candidate_window_height));

        mCandidateView = new InputCandidateView(context, enoteEditor);
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setBackgroundResource(R.drawable.candidate_window_bg);
        frameLayout.setPadding(5, 5, 5, 5);
        frameLayout.addView(mCandidateView);
        setContentView(frameLayout);

        mInstance = this;
    }

    public static CandidateWindow getInstance() {
        return mInstance;
    }

    @Override
    protected void finalize() throws Throwable {
        if (mInstance == this) {
            mInstance = null;
        }
        super.finalize();
    }

    /* y is input cursor y */
    public void update(EnoteEditor enoteEditor, int x, int y) {
        // Passing -1 as the width and height keeps the popup's current size.
        super.update(computeArrowPX(enoteEditor, x, y)[1], updatePosition(enoteEditor, y), -1, -1);
    }

    /* y is input cursor y */
    public void show(EnoteEditor enoteEditor, int x, int y) {
        showAtLocation(enoteEditor, Gravity.TOP | Gravity.LEFT, 
                computeArrowPX(enoteEditor, x, y)[1], updatePosition(enoteEditor, y));
    }

    /**
     * Puts the popup one line height plus four thirds of its own height above the cursor y. For a
     * height of 90, the offset is the line height plus 120.
     */
    private int updatePosition(EnoteEditor enoteEditor, int y) {
        return (int) (y - enoteEditor.getLineHeight() - getHeight() * 4 / 3); 
    }

    /**
     * Returns two x values. The second is the popup's left edge; the first goes unused by show and
     * update. With view width 800, left padding 20 and popup width 200, a cursor x of 300 falls in
     * the middle band (100 to 680) and gives {100, 220}. An x of 50 gives {60, 10}, and an x of
     * 700 gives {120, 600}, which pins the popup to the right edge.
     */
    private int[] computeArrowPX(View view, int x, int y) {
        int[] horizontalLocaltions = new int[] { x, x };
        int pL = view.getPaddingLeft();
        int w = view.getWidth();
        int ww = this.getWidth();
        int wW = ww / 2;
        if (x >= wW && x <= w - pL - wW) {
            horizontalLocaltions[0] = wW;
            horizontalLocaltions[1] = x - horizontalLocaltions[0] + pL;
        } else if (x < wW){
            horizontalLocaltions[0] += pL / 2;
            horizontalLocaltions[1] = pL / 2;
        } else if (x > w - pL - wW) {
            horizontalLocaltions[0] = x - w + ww + pL;
            horizontalLocaltions[1] = w - ww;
        }

        return horizontalLocaltions;
    }

    public void clearCandidateData() {
        if (mCandidateView != null) {
            mCandidateView.clearCandidateData();
        }
    }

    public InputCandidateView getCandidateView() {
        return mCandidateView;
    }

    /**
     * Clears the shared instance whichever window it refers to.
     */
    public static void setNull() {
        mInstance = null;
    }
}
