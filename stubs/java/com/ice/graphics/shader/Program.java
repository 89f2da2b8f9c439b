/*
 * Stand-in for com.ice.graphics.shader.Program (the "ice" OpenGL ES 2 mini engine that the notepad's ScaleAnimator draws
 * with). Holds its two shaders; nothing is linked.
 */
package com.ice.graphics.shader;

public class Program {
    private VertexShader vertexShader;
    private FragmentShader fragmentShader;

    public void attachShader(VertexShader vertexShader, FragmentShader fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    public void link() {
    }

    public VertexShader getVertexShader() {
        return vertexShader;
    }
}
