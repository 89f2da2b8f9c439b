/*
 * The recogniser contract, with an incremental path and a batch path. addStroke takes one stroke's
 * x,y pairs and returns an id. The listener given to setEventListener then receives onComplete
 * with that id and an InkResult, or onCancel with the id. recognizeSynchronous takes a whole list
 * of strokes and returns its InkResult directly. An InkResult maps each character back to its
 * input through InkInputRange, whose start and end are each given as a stroke index plus a point
 * index.
 */
package com.elnovex.eink.recognizer;

import com.elnovex.util.Disposable;

import java.util.List;

/**
 * Handwriting recognition for the ink editor: strokes given one by one are recognised in the
 * background and the results come to the event listener; a list of strokes can also be
 * recognised at once.
 */
public interface InkRecognizer extends Disposable {

    /**
     * @param buffer the points of one stroke, x and y pairs.
     * @return the id the result of this stroke is reported under.
     */
    int addStroke(float[] buffer);

    void clear();

    InkResult recognizeSynchronous(List<float[]> strokes);

    void setEventListener(InkEventListener eventListener);

    void setGestureSupport(boolean gestureSupport);

    void stop();

    /**
     * A recognition result: the best text, the candidates of each character and the strokes
     * each character was made of.
     */
    interface InkResult {
        String getBestResult();

        String[] getCharCandidates(int i);

        InkInputRange[] splitStrokesByCharacters();
    }

    /**
     * The strokes and points one recognised character was made of.
     */
    interface InkInputRange {
        int getStartStroke();

        int getStartPoint();

        int getEndStroke();

        int getEndPoint();
    }

    /**
     * Hears the background recognition of the strokes added.
     */
    interface InkEventListener {
        void onCancel(int id);

        void onComplete(int id, InkResult result);
    }
}
