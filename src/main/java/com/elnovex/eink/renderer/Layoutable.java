/*
 * Sizing and placement are split: measure with the desired width and height, then layout takes the
 * position x, y.
 */
package com.elnovex.eink.renderer;

/**
 * A renderer that is measured and then placed by its parent's layout.
 */
public interface Layoutable {

    float getDesiredHeight();

    float getDesiredWidth();

    void layout(float x, float y);

    void measure();
}
