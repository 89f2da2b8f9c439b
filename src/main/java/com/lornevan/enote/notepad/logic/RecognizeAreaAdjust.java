/*
 * Hands the ink view a line height, a written region and a text size for recognised text. Paper
 * pages take these from the line-space dimension and the shared margins, template pages pass their
 * own, and both end in one call to InkBrowser.setRecognizeArea.
 */
package com.lornevan.enote.notepad.logic;

import android.graphics.Paint;
import android.graphics.Rect;

import com.lornevan.enote.notepad.R;
import com.lornevan.enote.notepad.app.GDef;
import com.lornevan.enote.notepad.widget.InkBrowser;

/**
 * Fits the handwriting recognition area of the ink view to the lines of the page: line height,
 * the margins of the written area and the size of recognised text.
 */
public final class RecognizeAreaAdjust {

    /** Share of the line height taken by the letters above the base line on ruled paper. */
    private static final float PAPER_ASCENT_RATIO = 0.6f;

    private RecognizeAreaAdjust() {
    }

    /**
     * A paper of the app: its lines are {@code linespace} apart and text is written within the
     * book's margins.
     */
    public static void setRecognizeArea(int paperId, InkBrowser inkBrowser) {
        float lineHeight = inkBrowser.getResources().getDimension(R.dimen.linespace);
        Rect margins = GDef.getMargins();
        // Null margins become an empty Rect, so the ink view always gets a region.
        if (margins == null) {
            margins = new Rect();
        }
        // The ascent is 60% of the line height, e.g. a 50 px line gives a 30 px ascent.
        setRecognizeArea(lineHeight, margins, lineHeight * PAPER_ASCENT_RATIO, inkBrowser);
    }

    /**
     * A template page: its recognition area gives the line height, the written region and the
     * ascent of its letters, from which the text size is found.
     */
    public static void setRecognizeArea(float lineHeight, Rect region, float fontAscent, InkBrowser inkBrowser) {
        inkBrowser.setRecognizeArea(lineHeight, region == null ? new Rect() : region, textSizeForAscent(fontAscent));
    }

    /**
     * The text size whose ascent is {@code fontAscent}.
     */
    static float textSizeForAscent(float fontAscent) {
        Paint paint = new Paint();
        paint.setTextSize(100f);
        // Paint.ascent is negative above the base line, hence the sign flip. Ascent grows in step
        // with text size, so one measure at size 100 scales to any ascent: 80 at size 100 and a
        // wanted ascent of 24 give 24 * 100 / 80 = 30.
        float ascentAt100 = -paint.ascent();
        if (ascentAt100 <= 0) {
            return fontAscent;
        }
        return Math.abs(fontAscent) * 100f / ascentAt100;
    }
}
