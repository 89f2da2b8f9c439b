/*
 * Holds at most one attribute per runtime class, with UnknownAttribute instances further keyed by
 * name, in an array that is replaced rather than edited whenever an attribute is added or removed.
 * indexOf decides which existing slot an incoming attribute takes over, and set and remove build a
 * new array around that answer. The Object[] constructor, replace and getAll hand the array itself
 * across, not a copy. clone rebuilds each attribute through a bridge from BridgeContext, turning
 * it into a Value and back.
 */
package com.elnovex.eink.util;

import com.elnovex.dom.Value;
import com.elnovex.eink.builder.bridge.Bridge;
import com.elnovex.eink.builder.bridge.BridgeContext;
import com.elnovex.eink.style.UnknownAttribute;

import java.util.Arrays;

public class AttributeSet implements Cloneable {
    /**
     * Starts as EmptyArray.OBJECT and is reset to it whenever the set becomes empty; every
     * assignment guards against null, so it is never null.
     */
    private Object[] attributes = EmptyArray.OBJECT;
    /**
     * One-slot array reused by set(Object) so that a single attribute can go through set(Object[])
     * without allocating a wrapper on each call.
     */
    private Object[] scratch;

    public AttributeSet() {
    }

    public AttributeSet(Object[] attributes) {
        if (attributes != null && attributes.length > 0) {
            this.attributes = attributes;
        }
    }

    public AttributeSet(AttributeSet attributeSet) {
        attributes = attributeSet.attributes;
    }

    /**
     * Finds the slot of the first stored attribute whose type is the query's runtime class or a
     * subclass of it; for UnknownAttribute the names must match as well, so several unknown
     * attributes with different names can coexist. Returns -1 for null or no match.
     */
    private int indexOf(Object object) {
        if (object == null) {
            return -1;
        }

        int index = -1;
        Class<?> clazz = object.getClass();

        for (int i = 0; i < attributes.length; i++) {
            boolean found = clazz.isInstance(attributes[i]);

            // Unknown attributes match only when their names are also equal.
            if (found && object instanceof UnknownAttribute) {
                UnknownAttribute a1 = (UnknownAttribute) object;
                UnknownAttribute a2 = (UnknownAttribute) (attributes[i]);

                // Names are int ids, compared by value.
                if (found && (a1.getName() == a2.getName())) {
                    index = i;
                    break;
                }
            } else {
                if (found) {
                    index = i;
                    break;
                }
            }
        }

        return index;
    }

    public void clear() {
        attributes = EmptyArray.OBJECT;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        AttributeSet attrSet = (AttributeSet) super.clone();
        BridgeContext ctxt = new BridgeContext();
        // A slot whose attribute has no bridge stays null in the copy.
        attrSet.attributes = new Object[attributes.length];
        for (int i = 0; i < attributes.length; i++) {
            Object attr = attributes[i];
            Bridge br = ctxt.getBridge(attr);
            if (br != null) {
                Value value = br.buildValue(attr);
                attr = br.buildAttribute(value);
                attrSet.attributes[i] = attr;
            }
        }
        return attrSet;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof AttributeSet)) {
            return false;
        }

        AttributeSet as = (AttributeSet) obj;
        Object[] os = as.getAll();
        int l = os.length;

        if (l != attributes.length) {
            return false;
        }

        if (l == 0) {
            return true;
        }

        // Each attribute here must have an equal one in the other set; neither array is reordered.
        for (int i = 0; i < attributes.length; i++) {
            if (!Arrays.asList(os).contains(attributes[i])) {
                return false;
            }
        }

        return true;
    }

    public <T> T get(Class<T> clazz) {
        return ArraysUtil.getObject(attributes, clazz);
    }

    public <T> T[] getAll(Class<T> clazz) {
        return ArraysUtil.getArrays(attributes, clazz);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    public void remove(Object attr) {
        if (attr == null) {
            return;
        }

        int i = indexOf(attr);

        if (i != -1) {
            if (attributes.length == 1) {
                attributes = EmptyArray.OBJECT;
            } else {
                Object[] result = new Object[attributes.length - 1];
                System.arraycopy(attributes, 0, result, 0, i);
                System.arraycopy(attributes, i + 1, result, i,
                        attributes.length - i - 1);
                attributes = result;
            }
        }
    }

    public void replace(Object[] attributes) {
        if (attributes == null || attributes.length <= 0) {
            this.attributes = EmptyArray.OBJECT;
        } else {
            this.attributes = attributes;
        }
    }

    private Object[] scratchArray() {
        if (scratch == null) {
            scratch = new Object[1];
        }

        return scratch;
    }

    public void set(Object attr) {
        if (attr == null) {
            return;
        }

        Object[] aAttrs = scratchArray();
        aAttrs[0] = attr;

        set(aAttrs);

        // Clearing the slot keeps the scratch array from holding the attribute reachable after the
        // call.
        aAttrs[0] = null;
    }

    /**
     * Each incoming attribute either takes over the slot indexOf reports or gets a new slot after
     * the existing ones. Example: stored [A1, B1] and attrs [B2, C1] give index [1, 2], add = 1
     * and result [A1, B2, C1]. Matching is against the stored array only, so two incoming
     * attributes of a new class are both appended, while two of a stored class map to one slot and
     * the later one wins because the inner loop does not stop at the first hit.
     */
    public void set(Object[] attrs) {
        if (attrs == null || attrs.length == 0) {
            return;
        }

        int length = attributes.length;
        int[] index = new int[attrs.length];
        int add = 0;

        for (int i = 0; i < attrs.length; i++) {
            int idx = indexOf(attrs[i]);

            if (idx != -1) {
                index[i] = idx;
            } else {
                index[i] = length + add;
                add++;
            }
        }

        Object[] result = new Object[length + add];

        for (int i = 0; i < result.length; i++) {
            boolean found = false;
            for (int j = 0; j < attrs.length; j++) {
                if (index[j] == i) {
                    result[i] = attrs[j];
                    found = true;
                }
            }

            if (!found) {
                result[i] = attributes[i];
            }
        }

        attributes = result;
    }

    public Object[] getAll() {
        return attributes;
    }
}
