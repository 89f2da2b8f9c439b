/*
 * Declares a parent node whose children can be walked in either direction with a ListIterator.
 */
package com.elnovex.eink.data;

import java.util.ListIterator;

/**
 * A node with children; the order of the children is the z-order.
 */
public interface CompositeGraphicsNode extends GraphicsNode {

    ListIterator<GraphicsNode> listIterator();
}
