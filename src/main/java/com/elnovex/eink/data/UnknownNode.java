/*
 * Holds a non-null dom Element and otherwise implements GraphicsNode with no behaviour. Every
 * query returns null, false or 0, and every mutator does nothing, so attributes set on it are
 * discarded. getElement is the only member that carries data.
 */
package com.elnovex.eink.data;

import com.elnovex.dom.Element;
import com.elnovex.eink.util.AttributeSet;

public class UnknownNode implements GraphicsNode {
    private final Element element;

    /**
     * @param originalElement The original element.
     */
    public UnknownNode(Element originalElement) {
        if (originalElement == null) {
            // Fails at construction so getElement can never return null.
            throw new NullPointerException();
        }
        this.element = originalElement;
    }

    /**
     * Get the element used to build this unknown node.
     *
     * @return The source element.
     */
    public Element getElement() {
        return this.element;
    }

    @Override
    public GraphicsNode clone() {
        return null;
    }

    @Override
    public void dispose() {

    }

    @Override
    public boolean equalsAttributes(GraphicsNode node) {
        return false;
    }

    @Override
    public <T> T getAttribute(Class<T> clazz) {
        return null;
    }

    @Override
    public AttributeSet getAttributeSet() {
        return null;
    }

    @Override
    public <T> T[] getAttributes(Class<T> clazz) {
        // Null rather than an empty array; applyNodeAttributes in AbstractInkBuilder checks for
        // this before looping.
        return null;
    }

    @Override
    public int getId() {
        // Every instance reports the same id, 0.
        return 0;
    }

    @Override
    public CompositeGraphicsNode getParent() {
        return null;
    }

    @Override
    public RootGraphicsNode getRoot() {
        return null;
    }

    @Override
    public boolean isAtomicNode() {
        return false;
    }

    @Override
    public boolean isOnline() {
        return false;
    }

    @Override
    public void removeAttribute(Object attribute) {

    }

    @Override
    public void replaceAttributes(Object[] attributes) {

    }

    @Override
    public void setAttr(Object[] attributes) {

    }

    @Override
    public void setAttribute(Object attribute) {

    }

    @Override
    public void setAttributes(Object[] attributes) {

    }
}
