/*
 * Wraps a flat float array of interleaved x,y pairs as a Stroke, so point i is read from slots 2i
 * and 2i+1. The array is kept by reference, not copied. addStrokesTo wraps each row of a 2-D array
 * and adds the rows to the context in order.
 */
package com.elnovex.recognizer.latest.helper;

import com.elnovex.recognizer.latest.HandwritingContext;
import com.elnovex.recognizer.latest.Stroke;

public final class FloatArrayStroke implements Stroke {
    
    private final float[] points;

    public static void addStrokesTo(HandwritingContext context, float[][] strokes) {
        for (int i = 0; i < strokes.length; ++i) {
            context.addStroke(new FloatArrayStroke(strokes[i]));
        }
    }

    public FloatArrayStroke(float[] points) {
        this.points = points;
        // An odd length, such as 5 floats, would leave one x with no y, so construction fails with
        // a RuntimeException.
        if (isOddLength(points.length)) {
            throw new RuntimeException();
        }
    }
    
    @Override
    public int getPointCount() {
        return points.length / 2;
    }

    @Override
    public float getX(int index) {
        return points[index * 2];
    }

    @Override
    public float getY(int index) {
        return points[index * 2 + 1];
    }

    private boolean isOddLength(float length) {
        return 0 != (length % 2);
    }
}
