/*
 * Root whose flattened node sequence is built once from collectNodes and then cached. Later calls
 * return the same sequence, even if the tree has changed since it was built.
 */
package com.elnovex.eink.data.impl;

import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.NodeSequence;
import com.elnovex.eink.data.RootGraphicsNode;
import com.elnovex.eink.util.EmptyArray;

import java.util.ArrayList;

public class ReadOnlyRootGNI extends RootGNI implements RootGraphicsNode {
    private ArrayNodeSequence cachedSequence;

    @Override
    public NodeSequence getNodeSequence() {
        // Built on the first call only; after that the cached instance is returned.
        if (cachedSequence == null) {
            ArrayList<GraphicsNode> nodes = new ArrayList<GraphicsNode>();
            collectNodes(nodes);
            cachedSequence = new ArrayNodeSequence(
                    nodes.toArray(EmptyArray.GRAPHICS_NODES));
        }
        return cachedSequence;
    }

}
