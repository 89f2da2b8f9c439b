/*
 * The leaf contract for handwriting: strokes as a Strokes object, points as a float array, an
 * outline Path and ISF bytes, each with a setter except the points.
 */
package com.elnovex.eink.data;

import android.graphics.Path;

import com.elnovex.epen.Strokes;

/**
 * A node holding handwritten strokes, their outline and their compressed (ISF) form.
 */
public interface StrokesNode extends GraphicsNode {

    byte[] getIsf();

    Path getOutline();

    float[] getPoints();

    Strokes getStrokeData();

    void setIsf(byte[] isf);

    void setOutline(Path outline);

    void setStrokeData(Strokes strokes);
}
