/*
 * A root renderer that adds nothing to CompositeGraphicsNodeRI; its constructor is
 * package-private, so it can be built only from this package, as RendererFactory does.
 */
package com.elnovex.eink.renderer.impl;

import com.elnovex.eink.data.GraphicsNode;

/**
 * Renderer of the root of a document tree; it holds the renderers of the whole tree.
 */
public class RootGraphicsNodeRI extends CompositeGraphicsNodeRI {

    RootGraphicsNodeRI(GraphicsNode data) {
        super(data);
    }
}
