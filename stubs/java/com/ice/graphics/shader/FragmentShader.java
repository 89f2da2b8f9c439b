/*
 * Stand-in for com.ice.graphics.shader.FragmentShader (the "ice" OpenGL ES 2 mini engine that the notepad's ScaleAnimator draws
 * with). Holds its source; nothing is compiled.
 */
package com.ice.graphics.shader;

public class FragmentShader {
    private final String code;

    public FragmentShader(String code) {
        this.code = code;
    }
}
