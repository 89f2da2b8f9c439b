/*
 * Stand-in for com.ice.graphics.shader.VertexShader (the "ice" OpenGL ES 2 mini engine that the notepad's ScaleAnimator draws
 * with). Holds its source; nothing is compiled or uploaded.
 */
package com.ice.graphics.shader;

public class VertexShader {
    private final String code;

    public VertexShader(String code) {
        this.code = code;
    }

    public void uploadUniform(String name, float[] value) {
    }
}
