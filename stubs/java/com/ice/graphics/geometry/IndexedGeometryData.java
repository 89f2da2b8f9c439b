/*
 * Stand-in for com.ice.graphics.geometry.IndexedGeometryData (the "ice" OpenGL ES 2 mini engine that the notepad's ScaleAnimator draws
 * with). Vertex data with its format descriptor; the stand-in engine keeps no vertices.
 */
package com.ice.graphics.geometry;

import java.util.HashMap;
import java.util.Map;

public class IndexedGeometryData {
    private final FormatDescriptor formatDescriptor = new FormatDescriptor();

    public FormatDescriptor getFormatDescriptor() {
        return formatDescriptor;
    }

    public static class FormatDescriptor {
        private final Map<Object, Object> names = new HashMap<Object, Object>();

        /** Maps the data's attribute names onto the names the shader uses. */
        public void namespace(Map<Object, Object> map) {
            names.putAll(map);
        }
    }
}
