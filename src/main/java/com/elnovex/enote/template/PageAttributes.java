/*
 * Holds a template page's default stroke color and width and its optional RecognizeArea.
 * TemplateParseHandler fills these while it reads the page-attributes section. The width has no
 * separate flag, so a caller compares it with STROKE_WIDTH_NULL.
 */
package com.elnovex.enote.template;

public class PageAttributes {
    /**
     * -1 marks "not set" for the width; a parsed color may be -1 (opaque white), so the color is
     * set once defaultStrokeColorSet.
     */
    public static final int STROKE_COLOR_NULL = -1;

    public static final float STROKE_WIDTH_NULL = -1;

    private int defaultStrokeColor = STROKE_COLOR_NULL;

    /**
     * Only setDefaultStrokeColor sets this to true and nothing resets it, so it is the reliable
     * test for whether a color was given.
     */
    private boolean defaultStrokeColorSet;

    private float defaultStrokeWidth = STROKE_WIDTH_NULL;

    /**
     * Null until a recognize-area element is parsed; the parser then fills its region, line height
     * and ascent.
     */
    private RecognizeArea recognizeArea;

    public int getDefaultStrokeColor() {
        return defaultStrokeColor;
    }

    public void setDefaultStrokeColor(int defaultStrokeColor) {
        this.defaultStrokeColor = defaultStrokeColor;
        this.defaultStrokeColorSet = true;
    }

    public boolean isDefaultStrokeColorSet() {
        return defaultStrokeColorSet;
    }

    public float getDefaultStrokeWidth() {
        return defaultStrokeWidth;
    }

    public void setDefaultStrokeWidth(float defaultStrokeWidth) {
        this.defaultStrokeWidth = defaultStrokeWidth;
    }

    public RecognizeArea getRecognizeArea() {
        return recognizeArea;
    }

    public void setRecognizeArea(RecognizeArea recognizeArea) {
        this.recognizeArea = recognizeArea;
    }

}
