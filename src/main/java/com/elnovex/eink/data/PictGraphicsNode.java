package com.elnovex.eink.data;

/**
 * A picture drawn with strokes.
 */
public interface PictGraphicsNode extends CompositeGraphicsNode, Flattenable {
}
