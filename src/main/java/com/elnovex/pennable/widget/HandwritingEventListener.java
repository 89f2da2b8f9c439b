/*
 * onStrokeStart and onStrokeEnd both get the PendingStrokes, which a listener reads as one Strokes
 * set, trims with remove, empties with clear or counts. onStrokeStart also gets a PointF
 * linkableHit, and onPenMove gets the raw MotionEvent.
 */
package com.elnovex.pennable.widget;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.elnovex.pennable.content.ink.Strokes;

/**
 * Told of each stroke written on a pennable view, before the view keeps it. A result of 0 leaves
 * the decision to the view; otherwise the bits say what the view does: 1 the strokes are taken
 * (not kept), 2 drawing goes on with the stroke shown, 0x10 pen moves keep being traced.
 */
public interface HandwritingEventListener {

    /**
     * The strokes written and not yet kept by the view.
     */
    interface PendingStrokes {
        Strokes getStrokes();

        void remove(Strokes strokes);

        void clear();

        int size();
    }

    int onStrokeStart(PendingStrokes pendingStrokes, PointF linkableHit);

    int onPenMove(MotionEvent event);

    /**
     * Bits combine: returning 0x11 takes the strokes and keeps tracing pen moves.
     */
    int onStrokeEnd(PendingStrokes pendingStrokes);
}
