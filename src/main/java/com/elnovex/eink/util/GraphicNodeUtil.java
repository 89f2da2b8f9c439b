/*
 * Deep-copies graphics nodes through a HandInkBuilder cached behind a SoftReference, and tells
 * apart composite nodes that are not atomic.
 */
package com.elnovex.eink.util;

import com.elnovex.eink.builder.hand.HandInkBuilder;
import com.elnovex.eink.data.CompositeGraphicsNode;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.impl.GraphicsNodeImpl;

import java.io.IOException;
import java.lang.ref.SoftReference;

public abstract class GraphicNodeUtil {
    private static SoftReference<HandInkBuilder> builderRef;

    /**
     * The builder is created again whenever there is no reference yet or its referent has been
     * cleared under memory pressure.
     */
    private static HandInkBuilder getBuilder() {
        HandInkBuilder builder = null;
        if (builderRef != null) {
            builder = builderRef.get();
        }
        if (builder == null) {
            builder = HandInkBuilder.create();
            builderRef = new SoftReference<HandInkBuilder>(builder);
        }
        return builder;
    }

    /**
     * The node must be a GraphicsNodeImpl, or the cast throws ClassCastException. Its clone is
     * passed to the builder's deepClone, and a result whose class differs from the input's is
     * reported as an IOException.
     */
    public static GraphicsNode clone(GraphicsNode node) throws Exception {
        GraphicsNodeImpl nodeImpl = (GraphicsNodeImpl) node;
        Class nodeClass = node.getClass();
        GraphicsNode refObj = nodeImpl.clone();
        GraphicsNode newNode = getBuilder().deepClone(refObj);
        if (!nodeClass.equals(newNode.getClass())) {
            throw new IOException("clone error.");
        }
        return newNode;
    }

    public static boolean isRecursiveNode(GraphicsNode node) {
        return node instanceof CompositeGraphicsNode && !(node.isAtomicNode());
    }
}
