/*
 * The data contract of a drawn shape. It has the same stroke, outline, point and ISF accessors as
 * StrokesNode, but as a separate leaf GraphicsNode rather than a subtype of it.
 */
package com.elnovex.eink.data;

import android.graphics.Path;

import com.elnovex.epen.Strokes;

/**
 * A drawn shape: its strokes, its outline and their compressed (ISF) form.
 */
public interface ShapeNode extends GraphicsNode {

    byte[] getIsf();

    Path getOutline();

    float[] getPoints();

    Strokes getStrokeData();

    void setIsf(byte[] isf);

    void setOutline(Path outline);

    void setStrokeData(Strokes strokes);
}
