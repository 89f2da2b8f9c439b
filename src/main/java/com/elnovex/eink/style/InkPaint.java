/*
 * Text paint that scales text size by a screen density shared through the static SCREEN_DENSITY,
 * and carries a layout rect and font name for styles to read. Calling setScreenDensity, or copying
 * from another InkPaint, rewrites the static density, so every later setTextSize call on any
 * instance uses the latest value.
 */
package com.elnovex.eink.style;

import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;

public class InkPaint extends TextPaint {

    private static final float TEXT_SPACING_BOTTOM = 0.2f;

    /**
     * The default font for drawing.
     */
    private static final String DEFAULT_FONT_NAME = "DroidSansFallback.ttf";

    /**
     * Default shared by every new paint until a LayoutRectF style replaces the reference, so
     * changing it in place would affect all paints.
     */
    private static final RectF EMPTY_LAYOUT_RECT = new RectF(0, 0, 0, 0);
    public static float SCREEN_DENSITY = 2.0f;

    public RectF mLayoutRect = EMPTY_LAYOUT_RECT;

    public String mFontName = DEFAULT_FONT_NAME;

    public float mScreenDensity = 2.f;

    public InkPaint() {
    }

    public float getScreenDensity() {
        return mScreenDensity;
    }

    public float getTextHeight() {
        // Full glyph height from the absolute ascent and descent; for example, ascent -30 and
        // descent 8 give 38.
        return Math.abs(getFontMetrics().ascent) + Math.abs(getFontMetrics().descent);
    }
    
    public void setScreenDensity(float density) {
        // The static value is the one setTextSize reads, so this also changes scaling for all
        // other instances.
        SCREEN_DENSITY = density;
        mScreenDensity = density;
    }

    @Override
    public void setTextSize(float textSize) {
        // Sizes are given in density-independent units; with density 2, a size of 12 becomes 24.
        super.setTextSize(textSize * SCREEN_DENSITY);
    }

    /**
     * @param flags Preferences for this paint
     */
    public InkPaint(int flags) {
        super(flags);
    }

    public InkPaint(Paint paint) {
        super(paint);
        if (paint instanceof InkPaint) {
            // The layout rect reference is shared, not copied, with the source paint.
            this.mLayoutRect = ((InkPaint)paint).mLayoutRect;
            this.mScreenDensity = ((InkPaint)paint).mScreenDensity;
            SCREEN_DENSITY=this.mScreenDensity;
        }
    }

    public float getTextSpacingBottom() {
        return TEXT_SPACING_BOTTOM;
    }
}
