/*
 * Stand-in for com.ice.graphics.geometry.GeometryDataFactory (the "ice" OpenGL ES 2 mini engine that the notepad's ScaleAnimator draws
 * with). Makes the (empty) data of a rectangular strip grid.
 */
package com.ice.graphics.geometry;

public class GeometryDataFactory {

    public static IndexedGeometryData createStripGridData(float width, float height, int stepsX, int stepsY) {
        return new IndexedGeometryData();
    }
}
