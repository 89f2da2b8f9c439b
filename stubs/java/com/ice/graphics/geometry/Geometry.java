/*
 * Stand-in for com.ice.graphics.geometry.Geometry (the "ice" OpenGL ES 2 mini engine that the notepad's ScaleAnimator draws
 * with). A drawable shape with its coordinate system and texture; the stand-in engine draws nothing.
 */
package com.ice.graphics.geometry;

import com.ice.graphics.texture.BitmapTexture;

public class Geometry {
    private final CoordinateSystem coordinateSystem = new CoordinateSystem();
    private BitmapTexture texture;

    public CoordinateSystem getCoordinateSystem() {
        return coordinateSystem;
    }

    public void setTexture(BitmapTexture texture) {
        this.texture = texture;
    }

    public void attach() {
    }

    public void draw() {
    }

    public void detach() {
    }
}
