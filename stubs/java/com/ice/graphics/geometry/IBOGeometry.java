/*
 * Stand-in for com.ice.graphics.geometry.IBOGeometry (the "ice" OpenGL ES 2 mini engine that the notepad's ScaleAnimator draws
 * with). A geometry drawn from an index buffer; the stand-in engine draws nothing.
 */
package com.ice.graphics.geometry;

import com.ice.graphics.shader.VertexShader;

public class IBOGeometry extends Geometry {
    private final IndexedGeometryData data;
    private final VertexShader vertexShader;

    public IBOGeometry(IndexedGeometryData data, VertexShader vertexShader) {
        this.data = data;
        this.vertexShader = vertexShader;
    }
}
