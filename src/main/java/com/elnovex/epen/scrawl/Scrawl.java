/*
 * Declares a handwriting surface that takes strokes in as StrokesRenderer arrays, with or without
 * bounds, and gives them back through getAllStrokes. Pen colour, tip, stroke width, eraser width
 * and content mode are get/set pairs, and a tip can come with a Bitmap source. The listener set
 * here is called at stroke start and on pen moves with MotionEvents, and at stroke end with the
 * finished renderer.
 */
package com.elnovex.epen.scrawl;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.elnovex.epen.StrokesRenderer;

/**
 * A surface that takes handwriting: its strokes, pen, eraser and the listener told of each stroke.
 */
public interface Scrawl {

    /**
     * Told of each stroke. The results pack flags: bits 0-3 the pentip mode (1 rejects the
     * touch), 0x10 keeps tracing pen moves, and bit 1 marks the event as consumed.
     */
    interface HandwritingEventListener {
        int onStrokeStart(MotionEvent event);

        int onPenMove(MotionEvent event);

        int onStrokeEnd(StrokesRenderer renderer);
    }

    /**
     * A listener that takes every stroke as it is: override only what is needed.
     */
    abstract class AbstractHandwritingEventListener implements HandwritingEventListener {
        /**
         * Returning 0 sets no flag: pentip mode 0, pen moves not traced and the event not
         * consumed.
         */
        @Override
        public int onStrokeStart(MotionEvent event) {
            return 0;
        }

        @Override
        public int onPenMove(MotionEvent event) {
            return 0;
        }

        @Override
        public int onStrokeEnd(StrokesRenderer renderer) {
            return 0;
        }
    }

    void addStrokes(StrokesRenderer[] strokes);

    void addStrokes(StrokesRenderer[] strokes, RectF bounds);

    void clear();

    void dispose();

    StrokesRenderer[] getAllStrokes();

    int getColor();

    int getContentMode();

    float getEraserWidth();

    HandwritingEventListener getHandwritingEventListener();

    int getPentip();

    float getStrokeWidth();

    void setColor(int color);

    void setContentMode(int contentMode);

    void setEraserWidth(float width);

    void setHandwritingEventListener(HandwritingEventListener listener);

    void setPentip(int pentip);

    void setPentip(int pentip, Bitmap handpenSource);

    void setStrokeWidth(float width);

    int stopCurrentStroke();
}
