/*
 * Keeps the audio nodes of an InkView in a list and mirrors each change to a node-view listener
 * that the InkView supplies. onLoad and loadEventCollection fetch that listener, onUnload drops
 * it, and every call to it is skipped while it is null, so node bookkeeping still works with no
 * listener. Selection is stored on each node as an AudioSelected attribute: adding one node
 * deselects all others and redraws them, and bulk adds reset every node to STATE_NONE. Touches are
 * not handled here.
 */
package com.elnovex.widget.ui;

import android.view.MotionEvent;
import android.view.View;

import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.NodeSequence;
import com.elnovex.eink.style.AudioSelected;
import com.elnovex.eink.style.AudioStatus;
import com.elnovex.eink.util.ArraysUtil;
import com.elnovex.widget.InkView;
import com.elnovex.widget.UI;

import java.util.ArrayList;
import java.util.List;

public class AudioOnlyUI extends UI.AbstractUI {

    /**
     * Node list plus selection lookups; a node is held at most once, because every add path checks
     * contains first.
     */
    protected AudioViewCollection audioViews = new AudioViewCollection();

    /**
     * View-side counterpart of the node list, taken from InkView.getNodeViewListener(); null
     * before onLoad and after onUnload.
     */
    private ConnectionOfNodeWithView nodeViewConnection;

    /**
     * Returns the first node whose AudioSelected value is STATE_SELECTED, or null if none is found
     * before a node without that attribute.
     */
    public GraphicsNode getSelectAudioNode() {
        return audioViews.getSelectedStatusNode();
    }

    @Override
    public void endEdit() {

    }

    /**
     * Registers the view before the node, then calls setToSelected with isSelf false, which clears
     * STATE_SELECTED on every other node and redraws each one it cleared.
     */
    public void handleAddAudioNode(GraphicsNode audioNode, InkView inkView) {
        if (this.nodeViewConnection != null) {
            this.nodeViewConnection.addNodeView(audioNode);
        }
        audioViews.addNode(audioNode);
        setToSelected(audioNode, false);
    }

    public void handleAddAudioNodes(NodeSequence audioNodes) {
        List<GraphicsNode> nodes = ArraysUtil.toList(audioNodes);
        int length = nodes.size();
        if (length < 1)
            return;
        // Each node is forced to STATE_NONE, creating the attribute if it is absent, so later
        // selection scans find the attribute on every node added here.
        for (int i = 0; i < length; i++) {
            AudioSelected selected = nodes.get(i).getAttribute(
                    AudioSelected.class);
            if (selected != null) {
                selected.setSelected(AudioSelected.STATE_NONE);
            } else {
                nodes.get(i).setAttribute(
                        new AudioSelected(AudioSelected.STATE_NONE));
            }
            if (this.nodeViewConnection != null) {
                this.nodeViewConnection.initNodeView(nodes.get(i));
            }
        }
        // addNodes skips nodes already held, so loading the same sequence twice does not duplicate
        // entries.
        audioViews.addNodes(nodes);

    }

    /**
     * 删除边音节点
     * 
     * @param removedNode
     */
    public void handleRemoveAudioNode(GraphicsNode removedNode) {
        audioViews.removeNode(removedNode);
        if (this.nodeViewConnection != null) {
            nodeViewConnection.removeOneView(removedNode);
        }
    }

    public void loadEventCollection(InkView inkView) {
        // The listener is read from the InkView kept by onLoad (getInkView()), while the nodes
        // come from the argument; the list and all views are cleared even when the argument has no
        // audio.
        resetAudioViewListener(getInkView());
        removeAudioNodes(inkView);
        NodeSequence allAudio = inkView.getAllAudioNode();
        if (allAudio.length() < 1)
            return;
        handleAddAudioNodes(allAudio);
    }

    @Override
    public void onLoad(InkView inkView) {
        super.onLoad(inkView);
        resetAudioViewListener(inkView);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false so the touch is never consumed here and a CompositeUI passes it on.
        return false;
    }

    @Override
    public void onUnload() {
        // Cleared before super.onUnload so no later call reaches a listener of the unloaded view.
        nodeViewConnection = null;
        super.onUnload();
    }

    public void removeAudioNodes(InkView inkview) {
        audioViews.clearNodes();
        if (this.nodeViewConnection != null) {
            this.nodeViewConnection.removeAllView();
        }
    }

    public void resetAudioViewListener(InkView inkView) {
        nodeViewConnection = inkView.getNodeViewListener();
    }

    /**
     * With isSelf true only the given node is redrawn; otherwise it is the other previously
     * selected nodes that are deselected and redrawn.
     */
    public void setToSelected(GraphicsNode audio, boolean isSelf) {
        if (isSelf) {
            if (this.nodeViewConnection != null && audio != null) {
                nodeViewConnection.onDrawSelected(audio);
            }
        } else {
            // This can return null when a node has no AudioSelected attribute; nothing is
            // redrawn then.
            GraphicsNode[] selectedAudios = audioViews
                    .getSelectedAudioView(audio);
            if (this.nodeViewConnection != null && selectedAudios != null
                    && selectedAudios.length >= 1) {
                for (GraphicsNode selectNode : selectedAudios) {
                    nodeViewConnection.onDrawSelected(selectNode);
                }
            }
        }

    }

    public void stopPatternAction() {
        if (this.nodeViewConnection != null) {
            this.nodeViewConnection.stopPatternAction();
        }
    }

    protected class AudioViewCollection {
        private List<GraphicsNode> nodes = new ArrayList<GraphicsNode>();

        void clearNodes() {
            nodes.clear();
        }

        boolean hasNodes() {
            return !nodes.isEmpty();
        }

        void removeNode(GraphicsNode removedNode) {
            if (nodes.contains(removedNode)) {
                nodes.remove(removedNode);
            }
        }

        /**
         * Has a side effect: each other node found in STATE_SELECTED is reset to STATE_NONE while
         * being collected, so a second call right after returns an empty array.
         */
        public GraphicsNode[] getSelectedAudioView(GraphicsNode otherNode) {
            List<GraphicsNode> allNodes = new ArrayList<GraphicsNode>();
            for (GraphicsNode node : nodes) {
                if (node == otherNode)
                    continue;
                AudioSelected selected = node.getAttribute(AudioSelected.class);
                if (selected == null)
                    return null;
                if (selected.getValue().intValue() == AudioSelected.STATE_SELECTED) {
                    selected.setSelected(AudioSelected.STATE_NONE);
                    allNodes.add(node);
                }
            }
            return allNodes.toArray(new GraphicsNode[0]);
        }

        public GraphicsNode getSelectedStatusNode() {
            GraphicsNode nod = null;
            for (GraphicsNode node : nodes) {
                AudioSelected selected = node.getAttribute(AudioSelected.class);
                if (selected == null)
                    return nod;// 没有边音选中状态属性
                if (selected.getValue().intValue() == AudioSelected.STATE_SELECTED) {
                    return node;// 找到边音选中节点，退出
                }
            }
            return nod;
        }

        void addNodes(List<GraphicsNode> allNodes) {

            for (GraphicsNode addNode : allNodes) {
                if (!nodes.contains(addNode)) {
                    nodes.add(addNode);
                }
            }
        }

        /**
         * Returns the first node other than the given one whose AudioStatus is playing or
         * recording, in list order, or null.
         */
        GraphicsNode findOtherActiveNode(GraphicsNode node) {
            for (GraphicsNode curNode : nodes) {
                if (curNode == node)
                    continue;
                AudioStatus status = curNode.getAttribute(AudioStatus.class);
                if (status.getValue().intValue() == AudioStatus.STATE_PLAYING
                        || status.getValue().intValue() == AudioStatus.STATE_RECORDING) {
                    return curNode;
                }
            }
            return null;
        }

        void addNode(GraphicsNode node) {
            if (!nodes.contains(node))
                nodes.add(node);
        }

    }
}
