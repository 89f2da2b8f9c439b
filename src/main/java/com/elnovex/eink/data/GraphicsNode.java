/*
 * The node contract that every element of the ink tree shares. It covers reading attributes by
 * class, setting, replacing and removing them, links up to the parent and the root, an int id,
 * equality of attributes, cloning and disposal.
 */
package com.elnovex.eink.data;

import com.elnovex.eink.util.AttributeSet;

/**
 * A node of the ink document tree: carries attributes, a parent link and an id issued by the root.
 */
public interface GraphicsNode extends AttributeOwner, Cloneable {

    /**
     * Declares clone as public and returning GraphicsNode, so callers need no cast and have no
     * CloneNotSupportedException to handle.
     */
    GraphicsNode clone();

    void dispose();

    boolean equalsAttributes(GraphicsNode node);

    <T> T getAttribute(Class<T> clazz);

    AttributeSet getAttributeSet();

    <T> T[] getAttributes(Class<T> clazz);

    int getId();

    CompositeGraphicsNode getParent();

    RootGraphicsNode getRoot();

    boolean isAtomicNode();

    boolean isOnline();

    void removeAttribute(Object attribute);

    void replaceAttributes(Object[] attributes);

    void setAttr(Object[] attributes);

    void setAttribute(Object attribute);

    void setAttributes(Object[] attributes);
}
