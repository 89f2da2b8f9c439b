package com.elnovex.enote.template;

public class PageAttributes {
    /**
     * -1 marks "not set" for the color and width; a parsed color that equals -1 cannot be told
     * apart from unset.
     */
    public static final int STROKE_COLOR_NULL = -1;

    public static final float STROKE_WIDTH_NULL = -1;

    private int defaultStrokeColor = STROKE_COLOR_NULL;

    private float defaultStrokeWidth = STROKE_WIDTH_NULL;

    /**
     * Stays null unless a recognize-area element is parsed.
     */
    private RecognizeArea recognizeArea;

    public int getDefaultStrokeColor() {
        return defaultStrokeColor;
    }

    public void setDefaultStrokeColor(int defaultStrokeColor) {
        this.defaultStrokeColor = defaultStrokeColor;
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
