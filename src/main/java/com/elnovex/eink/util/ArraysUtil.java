/*
 * Filters a mixed Object array by runtime type, either down to its first match or to a typed array
 * of every match. It also wraps graphics nodes from a single node, an array or a NodeSequence into
 * new ArrayLists. The array helpers return null when either argument is null, while the list
 * helpers have no null checks.
 */
package com.elnovex.eink.util;

import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.NodeSequence;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

public class ArraysUtil {

    /**
     * Returns the first element, in array order, that clazz.isInstance accepts, so a subclass
     * instance satisfies a superclass query; null elements never match, and null comes back when
     * nothing matches.
     */
    public static <T> T getObject(Object[] attributes, Class<T> clazz) {
        if (clazz == null) {
            return null;
        } else if (attributes == null) {
            return null;
        }

        for (int i = 0; i < attributes.length; i++) {
            if (clazz.isInstance(attributes[i])) {
                return (T) attributes[i];
            }
        }

        return null;
    }
    
    public static <T> T[] getArrays(Object[] attributes, Class<T> clazz) {
        if (clazz == null || attributes == null) {
            return null;
        }
        
        List<Object> objs = new ArrayList<Object>();
        for (int i = 0; i < attributes.length; i++) {
            if (clazz.isInstance(attributes[i])) {
                objs.add(attributes[i]);
            }
        }
        
        // Array.newInstance gives the result clazz as its runtime component type, so the cast to
        // T[] holds for callers; with no matches the result has length zero rather than being
        // null.
        T[] target = (T[]) Array.newInstance(clazz, objs.size());
        for (int i = 0; i < target.length; i++) { 
            target[i] = (T) objs.get(i);
        }
        
        return target;
    }

    public static List<GraphicsNode> toList(GraphicsNode node) {
        List<GraphicsNode> nodes = new ArrayList<GraphicsNode>(1);
        nodes.add(node);

        return nodes;
    }
    
    public static List<GraphicsNode> toList(GraphicsNode[] nodes) {
        List<GraphicsNode> result = new ArrayList<GraphicsNode>();
        
        for (int i = 0; i < nodes.length; i++) {
            result.add(nodes[i]);
        }
        
        return result;
    }
    
    public static List<GraphicsNode> toList(NodeSequence sequence) {
        List<GraphicsNode> nodes = new ArrayList<GraphicsNode>(sequence.length());

        for (int i = 0; i < sequence.length(); i++) {
            nodes.add(sequence.nodeAt(i));
        }

        return nodes;
    }
}
