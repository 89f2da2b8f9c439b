/*
 * Declares attribute storage looked up by class, returning either one attribute or all attributes
 * of that type, with set, remove and replace operations.
 */
package com.elnovex.eink.data;

/**
 * Something that carries typed attributes (styles, transforms, sizes).
 */
public interface AttributeOwner {

    <T> T getAttribute(Class<T> clazz);

    <T> T[] getAttributes(Class<T> clazz);

    void removeAttribute(Object attribute);

    void replaceAttributes(Object[] attributes);

    void setAttribute(Object attribute);

    void setAttributes(Object[] attributes);
}
