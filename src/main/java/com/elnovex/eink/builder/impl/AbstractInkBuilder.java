/*
 * Converts between a dom Element tree and a GraphicsNode tree in both directions, using bridges
 * looked up in the shared BridgeContext. When reading, buildTree walks the elements depth first.
 * createNode asks the bridge registered for the element's name to build a node, and
 * applyAttributes then turns each element attribute into a node attribute. When writing,
 * appendNode goes the other way: buildElement picks a bridge by the node and applyNodeAttributes
 * turns node attributes into element attributes. Elements or nodes with no bridge are dropped
 * together with their whole subtree. Span text children bypass the context and go to one
 * SpanText5Bridge.
 */
package com.elnovex.eink.builder.impl;

import android.util.SparseArray;

import com.elnovex.dom.Document;
import com.elnovex.dom.Element;
import com.elnovex.dom.Value;
import com.elnovex.eink.builder.InkBuilder;
import com.elnovex.eink.builder.bridge.Bridge;
import com.elnovex.eink.builder.bridge.BridgeContext;
import com.elnovex.eink.builder.bridge.SpanText5Bridge;
import com.elnovex.eink.data.CompositeGraphicsNode;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.GraphicsNodeFactory;
import com.elnovex.eink.data.impl.GraphicsNodeImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public abstract class AbstractInkBuilder implements InkBuilder {
    /**
     * One instance per builder, so margins given to setMargins apply to every later buildTree on
     * this builder.
     */
    private SpanText5Bridge spanTextBridge = new SpanText5Bridge();
    /**
     * The same context serves reading and writing; registerBridge adds to it, so bridges must be
     * registered before building or serializing.
     */
    protected final BridgeContext bridgeContext;

    public AbstractInkBuilder(BridgeContext bridgeContext) {
        this.bridgeContext = bridgeContext;
    }

    private GraphicsNode createNode(Element element) {
        GraphicsNode node = null;
        // Lookup is by the element's int name; with no bridge the result is null, which makes
        // buildTree skip this element and all its descendants.
        Bridge bridge = bridgeContext.getBridge(element.getName());

        if (bridge != null) {
            node = bridge.buildGraphicsNode(null, element);
            node = applyAttributes(node, element);
        }

        return node;
    }

    protected GraphicsNode buildTree(Element element) {
        // The parameter is already an Element, so only a null element fails this test and yields
        // null.
        if (!(element instanceof Element)) {
            return null;
        }

        GraphicsNode node = createNode(element);

        // Leaf nodes are returned as built. For composites, children are collected first and then
        // attached in one call, in document order.
        if (node != null && node instanceof CompositeGraphicsNode) {
            List<GraphicsNode> children = new ArrayList<GraphicsNode>();
            int size = element.size();

            for (int i = 0; i < size; i++) {
                Element child = element.get(i);

                // span text elements are merged into the node instead of becoming children
                if (child.getName() == 2176) {
                    // The child is not passed to buildTree, so its own children are not visited by
                    // this loop.
                    spanTextBridge.buildSpanTextNode(node, child);
                } else {
                    GraphicsNode childNode = buildTree(child);
                    // Children whose element has no bridge return null and are left out, so the
                    // node can end up with fewer children than the element.
                    if (childNode != null) {
                        children.add(childNode);
                    }
                }
            }
            GraphicsNodeFactory.addChildren((CompositeGraphicsNode) node, children);
        }

        return node;
    }

    @Override
    public <T> void registerBridge(Class<T> type, Bridge bridge) {
        bridgeContext.registerBridge(type, bridge);
    }

    public void setMargins(int left, int top, int right, int bottom) {
        spanTextBridge.setMargins(left, top, right, bottom);
    }

    /**
     * Each attribute key is also used as a bridge key. Keys without a bridge are dropped, and the
     * rest reach setAttribute in the SparseArray's ascending key order.
     */
    protected GraphicsNode applyAttributes(GraphicsNode node, Element element) {
        if (node != null && element instanceof Element) {
            SparseArray<Value> attributes = element.getAttributes();

            for (int i = 0; i < attributes.size(); i++) {
                Bridge bridge = bridgeContext.getBridge(attributes.keyAt(i));
                if (bridge != null) {
                    Object attr = bridge.buildAttribute(attributes.valueAt(i));
                    node.setAttribute(attr);
                }
            }
        }
        return node;
    }

    protected void appendNode(Document doc, Element parent, GraphicsNode node) {
        Element element = buildElement(doc, node);

        if (element == null) {
            return;
        }

        // The element is attached before recursing, so the children appended below land under it
        // and keep the node's child order.
        parent.add(element);

        if (!(node instanceof CompositeGraphicsNode)) {
            return;
        }

        ListIterator<GraphicsNode> it = ((CompositeGraphicsNode) node).listIterator();

        while (it.hasNext()) {
            // Every child must be a GraphicsNodeImpl; any other implementation makes this cast
            // throw ClassCastException.
            GraphicsNodeImpl childNode = (GraphicsNodeImpl) it.next();
            appendNode(doc, element, childNode);
        }
    }

    private Element buildElement(Document doc, GraphicsNode node) {
        Element element = null;
        // Unlike createNode, the bridge is chosen from the node object itself rather than from an
        // int name.
        Bridge bridge = bridgeContext.getBridge(node);
        if (bridge != null) {
            element = bridge.buildElement(doc, node);
            element = applyNodeAttributes(element, node);
        }

        return element;
    }

    protected Element applyNodeAttributes(Element element, GraphicsNode node) {
        if (element != null && node != null) {
            // 遍历所有的 value，每个 value 和其对应的 bridge 进行转换
            Object[] objs = node.getAttributes(Object.class);
            // A null array, which UnknownNode returns, leaves the element without attributes.
            if (objs != null) {
                for (Object obj : objs) {
                    Bridge bridge = bridgeContext.getBridge(obj);
                    if (bridge != null) {
                        // The bridge, not the element, decides which attribute name the converted
                        // value is stored under.
                        int name = bridge.getLocalName();
                        element.setAttribute(name, bridge.buildValue(obj));
                    }
                }
            }
        }
        return element;
    }
}
