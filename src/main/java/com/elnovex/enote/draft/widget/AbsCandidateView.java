/*
 * Shows a strip of candidate words as tappable buttons, and can also show a preview of the first
 * candidate drawn with its handwriting strokes. The buttons are split into pages that the left and
 * right arrows switch between. A caller sets the editor first, then supplies candidates through
 * setCandidateData; the Strokes overload converts its input and passes it to the StrokeNode
 * version. Buttons are packed into horizontal rows no wider than the content width, each row is
 * one page, and setShowingCandidatePage keeps one row visible at a time. Tapping a button builds
 * replacement text for the selected range and passes it to the subclass through
 * onCandidateButtonClick.
 */
package com.elnovex.enote.draft.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnovex.enote.draft.R;
import com.elnovex.enote.draft.enote.EnoteEditor;
import com.elnovex.enote.draft.enote.EnotePosition;
import com.elnovex.enote.draft.util.EnoteSelectionUtil;
import com.elnovex.pennable.content.ink.InkFactory;
import com.elnovex.pennable.content.ink.Strokes;
import com.elnovex.widget.inkBrowser.gvt.StrokeNode;
import com.elnovex.widget.inkBrowser.gvt.enote.ISpan;
import com.elnovex.widget.inkBrowser.gvt.enote.ParagraphEditable;
import com.elnovex.widget.inkBrowser.gvt.enote.WordSpan;

import java.lang.reflect.Array;
import java.util.List;

public abstract class AbsCandidateView extends FrameLayout implements View.OnClickListener {
    private static final String TAG = "AbsCandidateView";
    protected EnoteEditor mEditor;
    /**
     * Width available for candidate rows; while it stays at Integer.MAX_VALUE, every candidate
     * fits on a single page.
     */
    private int mContentWidth = Integer.MAX_VALUE;

    /**
     * Receives the rebuilt text for the range startPos to endPos, and is called only after the
     * length checks in the button's click handler pass.
     */
    protected abstract void onCandidateButtonClick(EnotePosition startPos, EnotePosition endPos, Editable e);


    /**
     * Index of the visible row in the candidate area, or -1 when none is shown; setCandidateData
     * and clearCandidateData reset it.
     */
    private int mShowingCandidatePage = -1;

    /**
     * Read on every candidate tap, and taps are ignored while it is false.
     */
    private boolean mIsButtonEnable = true;

    public AbsCandidateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AbsCandidateView(Context context) {
        super(context);
        initView();
    }

    public void setEditor(EnoteEditor editor) {
        mEditor = editor;
    }

    public void setContentWidth(int width) {
        mContentWidth = width;
    }

    private boolean mIsShowHandWriting = false;

    public void setShowHandWriting(boolean show) {
        mIsShowHandWriting = show;
    }

    /**
     * Rebuilds the candidate area from scratch; strokes is indexed by candidate and then by
     * character, so strokes[i][j] is the ink for character j of candidate i. The method does
     * nothing without an editor, because button taps read the selection through it.
     */
    public void setCandidateData(List<String> candidates, StrokeNode[][] strokes, EnotePosition startPos, EnotePosition endPos) {
        if (mEditor == null) {
            Log.e(TAG, "[setCandidateData] error editor is null!");
            return;
        }
        String[] candidateArr = new String[candidates.size()];
        candidates.toArray(candidateArr);
        LinearLayout candidateArea = (LinearLayout) findViewById(R.id.candidate_view_candidate_area);
        candidateArea.removeAllViews();

        int contentWidth = mContentWidth;
        // Paint sized like the buttons' text, used only to measure candidate widths before the
        // buttons are placed in rows.
        Paint candidatePaint = new Paint();
        candidatePaint.setTextSize(mContext.getResources().getDimension(R.dimen.default_word_size));

        if (mIsShowHandWriting) {
            findViewById(R.id.candidate_view_handwriting_area).setVisibility(View.VISIBLE);
            // The handwriting preview takes room from the same strip, so the rows get narrower by
            // its width.
            contentWidth -= mContext.getResources().getDimensionPixelSize(R.dimen.candidate_handwriting_width);
            if(candidateArr.length>0){
                TextView tv = (TextView)findViewById(R.id.candidate_view_handwriting_text);
                SpannableString handWriting = new SpannableString(candidateArr[0]);
                if (strokes == null) {
                    tv.setText(handWriting);
                    return ;
                }

                // Only the first candidate's strokes are previewed, each as a WordSpan placed on
                // the character at the same index.
                StrokeNode[] line = strokes[0];
                for (int i = 0; i < line.length; i++) {
                    StrokeNode currentStroke = line[i];
                    if (currentStroke != null) {
                        WordSpan span = new WordSpan(currentStroke);
                        span.setStrokeColor(tv.getTextColors().getDefaultColor());
                        // Converts the text size from pixels to density-independent units; for
                        // example, a 48 px size at density 2 gives a stroke size of 24.
                        span.setStrokeSize((int) ((int) tv.getTextSize() / this.getResources().getDisplayMetrics().density));
                        // Both line parameters are multiplied by the screen density, so they scale
                        // with it.
                        span.setLineParam(30.0f * this.getResources().getDisplayMetrics().density,
                                105.0f * this.getResources().getDisplayMetrics().density);
                        handWriting.setSpan(span, i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                tv.setText(handWriting);
                if (handWriting.getSpans(0, handWriting.length(), WordSpan.class).length == 0) {
                    return;
                }
            }

        } else {
            // Without the preview, the full content width stays available to the rows.
            findViewById(R.id.candidate_view_handwriting_area).setVisibility(View.GONE);
        }

        // Greedy row packing: each button costs its side padding, its measured text and 10 px of
        // spacing, and once the running total passes contentWidth a new row starts with this
        // button's cost. For example, with contentWidth 300 and 18 px padding, three 100 px words
        // cost 146 each, so the first two share a row at 292 and the third starts a new row.
        int currWidth = 0;
        LinearLayout lineLayout = null;
        for (int i = 0; i < candidateArr.length; ++i) {
            String candidate = candidateArr[i];
            // A null strokes array gives every button null strokes, so their taps skip the stroke
            // spans and check only text length.
            StrokeNode[] candidateStrokes = (strokes != null ? strokes[i] : null);
            CandidateButton button = new CandidateButton(mContext, candidate, candidateStrokes, startPos, endPos);
            int textWidth = (int) candidatePaint.measureText(candidate, 0, candidate.length());
            currWidth += button.getPaddingLeft() + textWidth + button.getPaddingRight() + 10;
            if (currWidth > contentWidth) {
                currWidth = textWidth + button.getPaddingLeft() + button.getPaddingRight() + 10;
                lineLayout = null;
            }
            if (lineLayout == null) {
                lineLayout = new LinearLayout(mContext);
                lineLayout.setDividerDrawable(mContext.getResources().getDrawable(R.drawable.candidate_divider));
                lineLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
                // Rows start hidden, and setShowingCandidatePage decides which one appears.
                lineLayout.setVisibility(View.GONE);
                lineLayout.setGravity(Gravity.CENTER_VERTICAL);
                // Each row gets the full content width, so a page fills the strip however few
                // buttons it holds.
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(contentWidth, ViewGroup.LayoutParams.MATCH_PARENT);
                candidateArea.addView(lineLayout, layoutParams);
            }
            lineLayout.addView(button);
        }
        // Reset to -1 so that the request for page 0 passes the index-changed check and the page
        // appears without a slide, even if page 0 was shown before.
        mShowingCandidatePage = -1;
        setShowingCandidatePage(0);
    }

    /**
     * Converts ink Strokes to StrokeNodes and delegates. The result has strokes.length rows, each
     * sized by the first row, and cells are copied only where both arrays have them, so shorter
     * input rows leave null cells and longer ones are cut; null Strokes stay null.
     */
    public void setCandidateData(List<String> candidates, Strokes[][] strokes, EnotePosition startPos, EnotePosition endPos) {
        if (mEditor == null) {
            Log.e(TAG, "[setCandidateData] error editor is null!");
            return;
        }
        StrokeNode[][] strokeNodes = null;
        if (strokes != null && strokes.length > 0) {
            int[] dime = new int[] { strokes.length, strokes[0].length };
            strokeNodes = (StrokeNode[][]) Array.newInstance(StrokeNode.class,
                    dime);
            for (int row = 0; row < strokeNodes.length; ++row) {
                for (int column = 0; column < strokeNodes[row].length && column < strokes[row].length; ++column) {
                    Strokes curStroke = strokes[row][column];
                    if (curStroke != null) {
                        strokeNodes[row][column] = (StrokeNode) InkFactory
                                .mergerStorkes(curStroke);
                    }
                }
            }
        }
        setCandidateData(candidates, strokeNodes, startPos, endPos);
    }

    /**
     * Stores the flag that button taps read, and also sets the enabled state of the candidate area
     * container.
     */
    public void setButtonEnable(boolean enable) {
        mIsButtonEnable = enable;
        findViewById(R.id.candidate_view_candidate_area).setEnabled(mIsButtonEnable);
    }

    /**
     * Empties the rows but leaves the handwriting preview and the arrow states unchanged.
     */
    public void clearCandidateData() {
        LinearLayout candidateArea = (LinearLayout) findViewById(R.id.candidate_view_candidate_area);
        candidateArea.removeAllViews();
        mShowingCandidatePage = -1;
    }

    /**
     * Arrow taps move by one page; setShowingCandidatePage ignores targets out of range, so no
     * bounds check is needed here.
     */
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.candidate_view_arrow_left) {
            setShowingCandidatePage(mShowingCandidatePage - 1);
        } else if (viewId == R.id.candidate_view_arrow_right) {
            setShowingCandidatePage(mShowingCandidatePage + 1);
        }
    }

    private void initView() {
        // Inflates the layout that supplies the arrow and candidate area ids used by every other
        // method, so it must run first.
        View.inflate(mContext, R.layout.candidate_view, this);
        findViewById(R.id.candidate_view_arrow_left).setOnClickListener(this);
        findViewById(R.id.candidate_view_arrow_right).setOnClickListener(this);
    }

    /**
     * Switches the visible row to index; a negative index, the current page, or an index past the
     * last row is ignored.
     */
    private void setShowingCandidatePage(int index) {
        final LinearLayout candidateArea = (LinearLayout) findViewById(R.id.candidate_view_candidate_area);
        int childCount = candidateArea.getChildCount();
        if (index >= 0 && mShowingCandidatePage != index && childCount > index) {
            // With no valid current page, such as -1 right after new data, the target simply
            // appears without animation.
            if (mShowingCandidatePage < 0 || mShowingCandidatePage >= candidateArea.getChildCount()) {
                candidateArea.getChildAt(index).setAnimation(null);
                candidateArea.getChildAt(index).setVisibility(View.VISIBLE);
            } else {
                Animation inAnim;
                Animation outAnim;
                // Moving to a lower page passes true to the AnimationUtils helpers and moving to a
                // higher page passes false, so the slide direction follows the paging direction.
                if (index < mShowingCandidatePage) {
                    inAnim = AnimationUtils.makeInAnimation(mContext, true);
                    outAnim = AnimationUtils.makeOutAnimation(mContext, true);
                } else {
                    inAnim = AnimationUtils.makeInAnimation(mContext, false);
                    outAnim = AnimationUtils.makeOutAnimation(mContext, false);
                }

                candidateArea.getChildAt(mShowingCandidatePage).setAnimation(outAnim);
                candidateArea.getChildAt(index).setAnimation(inAnim);
                candidateArea.getChildAt(mShowingCandidatePage).setVisibility(View.GONE);
                candidateArea.getChildAt(index).setVisibility(View.VISIBLE);
            }
            mShowingCandidatePage = index;

            // Both arrows are enabled again, then the left arrow is disabled on the first page and
            // the right arrow on the last; with a single page, both end up disabled.
            findViewById(R.id.candidate_view_arrow_left).setEnabled(true);
            findViewById(R.id.candidate_view_arrow_right).setEnabled(true);
            if (mShowingCandidatePage == 0) {
                findViewById(R.id.candidate_view_arrow_left).setEnabled(false);
            }
            if (mShowingCandidatePage == childCount - 1) {
                findViewById(R.id.candidate_view_arrow_right).setEnabled(false);
            }
        }
    }

    /**
     * Candidate button that keeps the candidate's per-character strokes, so a tap can rebuild the
     * text with its ink.
     */
    private class CandidateButton extends TextView {

        private StrokeNode[] mStrokeArr;

        public CandidateButton(Context context, final String texts,
                               StrokeNode[] strokes, final EnotePosition startPos,
                               final EnotePosition endPos) {
            super(context);
            mStrokeArr = strokes;
            this.setBackgroundResource(R.drawable.candidate_text_button);
            this.setText(texts);
            this.setTextColor(Color.WHITE);
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.default_word_size));
            this.setSingleLine();
            this.setGravity(Gravity.CENTER);
            // setCandidateData reads this padding through getPaddingLeft and getPaddingRight to
            // measure rows, so changing it changes the packing.
            this.setPadding(18, 6, 18, 0);
            this.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (!mIsButtonEnable) {
                        return;
                    }
                    // Only the first editable in the selected range is used, and the tap is
                    // ignored when the range yields none.
                    Editable[] editableArr = EnoteSelectionUtil.getEditableArr(mEditor, startPos, endPos);
                    if (editableArr == null || editableArr.length == 0) {
                        return;
                    }
                    Editable e = editableArr[0];
                    // The replacement must match the selection in length, and so must the stroke
                    // array when present, because spans are placed at the same offsets.
                    if (texts.length() != e.length()) {
                        return;
                    }
                    if (mStrokeArr != null && mStrokeArr.length != e.length()) {
                        return;
                    }
                    // The new text gets one WordSpan for each character that has a stroke;
                    // characters with null strokes stay plain text.
                    ParagraphEditable newEditable = new ParagraphEditable(texts);
                    if (mStrokeArr != null) {
                        for (int i = 0; i < newEditable.length() && i < e.length(); ++i) {
                            StrokeNode stroke = mStrokeArr[i];
                            if (stroke == null) {
                                continue;
                            }
                            if (stroke != null) {
                                WordSpan newSpan = new WordSpan(stroke);
                                newEditable.setSpan(newSpan, i, i + 1, Editable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                    }
                    // ISpan spans from the current text are copied onto the new text at the same
                    // offsets and with the same flags, which stay in range because the lengths
                    // were checked equal above.
                    ISpan[] spans = e.getSpans(0, e.length(), ISpan.class);
                    for (ISpan span : spans) {
                        newEditable.setSpan(span, e.getSpanStart(span), e.getSpanEnd(span), e.getSpanFlags(span));
                    }
                    onCandidateButtonClick(startPos, endPos, newEditable);
                }
            });
        }
    }
}
