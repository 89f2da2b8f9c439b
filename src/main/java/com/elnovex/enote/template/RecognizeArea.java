/*
 * Holds a recognition region as a Rect plus a line height and font ascent; until
 * TemplateParseHandler fills them they stay null, 0 and 0.
 */
package com.elnovex.enote.template;

import android.graphics.Rect;

public class RecognizeArea {
    private Rect region;
    private float lineHeight;
    private float fontAscent;

    public Rect getRegion() {
        return region;
    }

    public void setRegion(Rect region) {
        this.region = region;
    }

    public float getLineHeight() {
        return lineHeight;
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
    }

    public float getFontAscent() {
        return fontAscent;
    }

    public void setFontAscent(float fontAscent) {
        this.fontAscent = fontAscent;
    }
}
