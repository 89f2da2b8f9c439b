/*
 * Carries one tree change: what kind it was, which attribute changed, the node it affects and an
 * optional related node.
 */
package com.elnovex.widget.inkBrowser.gvt;

public class MutationEvent {

    public static final int ADDITION = 0;
    public static final int REMOVAL = 1;
    public static final int MODIFICATION = 2;
    public static final int CLEAR = 3;
    
    private int eventType;
    private int attrName;
    private GraphicsNode targetNode;
    private GraphicsNode relatedNode;

    /**
     * Sets every field at once. The node's attribute-change path passes MODIFICATION and a null
     * related node.
     */
    public void initMutationEvent(GraphicsNode target, int eventType,
            int attrName, GraphicsNode related) {
        targetNode = target;
        this.eventType = eventType;
        this.attrName = attrName;
        relatedNode = related;
    }

    public GraphicsNode getTargetNode() {
        return targetNode;
    }

    public int getEventType() {
        return eventType;
    }

    public int getAttrName() {
        return attrName;
    }

    public GraphicsNode getRelatedNode() {
        return relatedNode;
    }
    
}
