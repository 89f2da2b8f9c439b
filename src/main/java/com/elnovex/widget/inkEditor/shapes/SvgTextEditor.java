/*
 * Edits a TextBoxNode's text in place as an EditText placed through ScaleLayout.LayoutParams.
 * setShapeNode loads the node's color and content, while reposition and transform move the view to
 * the node's area. getTextContent writes the edited text, line positions and font back into a
 * TextContent. A flag tracks changes: text edits and moves set it, and loading content clears it.
 */
package com.elnovex.widget.inkEditor.shapes;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.EditText;

import com.elnovex.util.LayoutUtil;
import com.elnovex.utils.latest.Log;
import com.elnovex.widget.inkBrowser.gvt.TextBoxNode;

public class SvgTextEditor extends EditText {

    public static final String TAG = "SvgTextEditor";

    private TextBoxNode mShapeNode;

    private String mFontFamily;

    private RectF mTempRectF = new RectF();
    private Rect mTempRect = new Rect();

    private boolean mModified;

    public SvgTextEditor(Context context) {
        super(context, null);
    }

    public SvgTextEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SvgTextEditor(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore,
            int lengthAfter) {
        // Every text change, including ones made by setText, marks the editor modified.
        setModified(true);
    }

    public void setModified(boolean modified) {
        mModified = modified;
    }

    public boolean isModified() {
        // Also reports modified when the node's status is 1, even if the editor itself is
        // unchanged.
        return mModified || mShapeNode.mStatus == 1;
    }

    public void setShapeNode(TextBoxNode node) {
        // Color and content are reloaded only when a different non-null node arrives, so setting
        // the same node again keeps the user's edits.
        if (node != null && node != mShapeNode) {
            setTextColor(node.getTextColor());
            setTextContent(node.getTextContent());
            mShapeNode = node;
        } else {
            mShapeNode = node;
        }
    }

    public TextBoxNode getShapeNode() {
        return mShapeNode;
    }

    public void reposition(RectF box) {
        Rect rect = mTempRect;
        // Each edge is rounded to the nearest integer: (10.4, 20.6, 110.5, 60.2) becomes left 10,
        // top 21, width 101 and height 39.
        box.round(rect);
        ScaleLayout.LayoutParams lp = (ScaleLayout.LayoutParams) getLayoutParams();
        if (lp != null) {
            // Layout params are updated, and the editor marked modified, only when the rounded box
            // differs from the current one.
            if (lp.x != rect.left ||
                    lp.y != rect.top ||
                    lp.width != rect.width() ||
                    lp.height != rect.height()) {
                lp.x = rect.left;
                lp.y = rect.top;
                lp.width = rect.width();
                lp.height = rect.height();
                setLayoutParams(lp);
                setModified(true);
            }
        }
    }

    public void transform(Matrix matrix) {
        if (matrix != null && mShapeNode != null) {
            TextBoxNode.TextContent textContent = mShapeNode.getTextContent();
            RectF area = textContent.mArea;
            // The node's text area is mapped through the matrix into a scratch rect, which then
            // drives reposition.
            matrix.mapRect(mTempRectF, area);
            reposition(mTempRectF);
        }
    }

    public void getTextContent(TextBoxNode.TextContent textContent) {
        ScaleLayout.LayoutParams lp = (ScaleLayout.LayoutParams) getLayoutParams();
        // The edit area is stored before the layout check, so it is saved even when no layout
        // exists yet.
        textContent.setEditArea(new RectF(lp.x, lp.y, lp.x + lp.width, lp.y + lp.height));
        Layout layout = getLayout();
        if (layout == null) {
            Log.w(TAG, "getTextContent(): " + "getLayout() return null,");
            if (layout == null)
                return;
        }
        // content
        textContent.mContent = layout.getText().toString();
        textContent.mSpacingMult = layout.getSpacingMultiplier();
        textContent.mSpacingAdd = layout.getSpacingAdd();

        // layout
        int lines = layout.getLineCount();
        int[] linesStart = new int[lines];
        textContent.mLinesStart = linesStart;
        float[] linesLeftBottom = new float[lines * 2];
        textContent.mLinesLeftBottom = linesLeftBottom;
        // Empty text leaves the line arrays allocated but unfilled and skips the font fields.
        if (textContent.mContent.length() == 0)
            return;
        float dx = lp.x;
        float dy = lp.y;
        for (int i = 0; i < lines; i++) {
            linesStart[i] = layout.getLineStart(i);
            // Each line takes two slots, left then baseline, both offset by the view position into
            // the parent's coordinates.
            linesLeftBottom[i * 2] = layout.getLineLeft(i) + dx;
            linesLeftBottom[i * 2 + 1] = layout.getLineBaseline(i) + dy;
        }

        // paint
        textContent.mFontFamily = mFontFamily;
        textContent.mFontSize = (int) getTextSize();
        // The typeface style is combined with fake bold and text skew, so both real and synthetic
        // bold and italic are recorded.
        int style = (getTypeface() == null) ? 0 : getTypeface().getStyle();
        final TextPaint paint = getPaint();
        if (paint.isFakeBoldText()) {
            style |= Typeface.BOLD;
        }
        if (paint.getTextSkewX() != 0) {
            style |= Typeface.ITALIC;
        }
        textContent.mFontStyle = style;
    }

    public Path getTextOutline() {
        Layout layout = getLayout();
        String s = layout.getText().toString();
        s = s.replaceAll("\n", "\r");
        ScaleLayout.LayoutParams lp = (ScaleLayout.LayoutParams) getLayoutParams();
        // The outline is built from the current layout, placed at the view's layout position.
        return LayoutUtil.getTextOutline(layout, lp.x, lp.y, getHeight() - 20 + 8);
    }

    public void setTextContent(TextBoxNode.TextContent content) {
        reposition(content.mArea);
        // setText fires onTextChanged and sets the flag, so setModified(false) must follow it for
        // freshly loaded content to count as unchanged.
        setText(content.mContent);
        setModified(false);
    }

}
