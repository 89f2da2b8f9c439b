/*
 * Manages a word selection inside one text block of the ink editor. It keeps a start and end
 * CharNode, highlights the nodes between them through the renderer, and draws two handle drawables
 * on canvas layer 2. setStartEndNode, setStartNode and setEndNode lead into showSelectionStatu,
 * which shows the handles, updates the highlight to match the new range and notifies the listener;
 * hideSelectionStatu undoes those steps. setTextBlockNode must be called before setStartEndNode,
 * which reads the block's node sequence. replace and delete edit the block by splitting the
 * selection into per-parent groups and running the edits as undo/redo actions on the InkHost.
 */
package com.elnovex.widget.ui;

import android.content.res.Resources;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import com.elnovex.eink.data.CompositeGraphicsNode;
import com.elnovex.eink.data.Editable;
import com.elnovex.eink.data.Flattenable;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.NodeSequence;
import com.elnovex.eink.data.draft.CharNode;
import com.elnovex.eink.data.draft.ParagraphNode;
import com.elnovex.eink.data.draft.TextBlockNode;
import com.elnovex.eink.data.impl.ArrayNodeSequence;
import com.elnovex.eink.data.impl.FlattenableNode;
import com.elnovex.eink.renderer.InkRenderer;
import com.elnovex.eink.style.WordBackground;
import com.elnovex.eink.undoredo.ActionHelper;
import com.elnovex.eink.util.Helper;
import com.elnovex.eink.util.undoredo.UndoRedo;
import com.elnovex.widget.DrawableLayers;
import com.elnovex.widget.InkHost;
import com.elnovex.widget.ui.shape.resource.ResourceManager;

import java.util.ArrayList;

public class WordSelection {
    /**
     * Ten dp converted to pixels with the system display metrics and truncated to int; on a
     * display with density 2.0 this is 20 px. The handle rects are shifted by this amount so they
     * overlap the edge of the measured glyph.
     */
    public static final int PIXEL_TOLERANCE = (int) TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 10, Resources.getSystem().getDisplayMetrics());
    private static final int selectionColor = 0xffdce6eb;
    /**
     * Highlight value written through the renderer to clear a node's highlight, in both
     * restoreOriginal and applySelection.
     */
    private final static int DEFAULT_VALUE = 0x00000000;

    /* margin around the text block within which the handles are drawn */
    private final static int BOUNDS_MARGIN = 5;

    /**
     * Selection endpoints. setStartEndNode only accepts them when both are found in the block's
     * node sequence, and restoreOriginal resets them to null.
     */
    private CharNode startNode;
    private CharNode endNode;

    /**
     * Set by showSelectionStatu and cleared by hideSelectionStatu. While false, the handle hit
     * tests return false without measuring anything.
     */
    private boolean selected;
    /**
     * Range wanted by the last accepted setStartEndNode call. restoreOriginal does not clear it,
     * so setStartNode and setEndNode redraw with this stored range.
     */
    private NodeSequence pendingSelection; // indicate selection range
    private TextBlockNode textBlock;
    /**
     * Nodes that currently carry the highlight. applySelection compares this with pendingSelection
     * so that only the difference is recolored.
     */
    private NodeSequence selectedNodes; // indicate selected words node

    ResourceManager resourceManager = ResourceManager.getDefault();

    /**
     * Both handles are looked up by name. Their intrinsic sizes fix the handle rect sizes and the
     * margin around the block in showHandles.
     */
    Drawable startHandle = resourceManager.getDrawable("select_text_start");
    Drawable endHandle = resourceManager.getDrawable("select_text_end");

    private WordBackground background = new WordBackground(selectionColor);

    private OnWordSelectionListener listener;

    private InkHost inkView;

    private DrawableLayers inkCanvas;

    /**
     * Caches the host's drawable layers, so the host must be non-null here.
     */
    public WordSelection(InkHost inkView) {
        this.inkView = inkView;
        this.inkCanvas = inkView.getInkCanvas();
    }

    /**
     * Measures the whole block, maps it to view coordinates, and grows it by one start-handle size
     * plus BOUNDS_MARGIN on every side. For example, box.left 100 with a 30 px handle gives
     * boxRect.left 65. A handle is added to layer 2 only when its rect lies fully inside that
     * grown box.
     */
    private void showHandles() {
        RectF box = getInkRenderer().measure(textBlock, true);
        handleSetBoundTranslate(box);

        Rect boxRect = new Rect();
        boxRect.right = (int) (box.right + startHandle.getIntrinsicWidth() + BOUNDS_MARGIN);
        boxRect.top = (int) (box.top - startHandle.getIntrinsicHeight() - BOUNDS_MARGIN);
        boxRect.left = (int) (box.left - startHandle.getIntrinsicWidth() - BOUNDS_MARGIN);
        boxRect.bottom = (int) (box.bottom + startHandle.getIntrinsicHeight() + BOUNDS_MARGIN);

        Rect startRect = getStartBounds(startNode);
        Rect endRect = getEndBounds(endNode);

        // The check compares handle rects and the block box, both mapped to view coordinates.
        if (boxRect.contains(startRect)) {
            startHandle.setBounds(getStartBounds(startNode));
            // addDrawable is called on every show. setStartEndNode calls removeHandles first,
            // before showing again.
            this.inkCanvas.addDrawable(2, startHandle);
        }

        if (boxRect.contains(endRect)) {
            endHandle.setBounds(getEndBounds(endNode));
            this.inkCanvas.addDrawable(2, endHandle);
        }
    }

    private InkRenderer getInkRenderer() {
        return inkView.getInkEditor().getInkRenderer();
    }

    private void removeHandles() {
        inkCanvas.removeDrawable(startHandle);
        inkCanvas.removeDrawable(endHandle);
    }

    /**
     * Resets the highlight of the recorded nodes to DEFAULT_VALUE and asks the renderer to redraw.
     * This happens only when both the pending and recorded sequences exist. The endpoints are
     * cleared in either case once the block has a node sequence.
     */
    private void restoreOriginal() {
        if (textBlock == null) {
            return;
        }

        // The block's sequence is cast to Editable, so the block must hold an editable sequence.
        Editable nodes = (Editable) textBlock.getNodeSequence();
        if (nodes == null) {
            return;
        }

        if (pendingSelection != null && selectedNodes != null) {
            // clear the highlight of the selected nodes
            if (getInkRenderer() != null) {
                getInkRenderer().setGraphicsNodeValue(textBlock, selectedNodes, DEFAULT_VALUE);
                getInkRenderer().onInvalidate(null);
            }

            selectedNodes = null;
        }

        startNode = null;
        endNode = null;
    }

    /**
     * Recolors only what changed between selectedNodes and pendingSelection. Selected a,b,c with
     * pending a,b,c,d,e (3 ≤ 5) colors d and e. Pending a,b (3 > 2) takes the else branch and
     * clears c. The pending range is then stored as the new selection.
     */
    private void applySelection() {
        Editable nodes = (Editable) textBlock.getNodeSequence();
        if (nodes == null) {
            return;
        }

        if (pendingSelection != null) {
            if (selectedNodes != null) {
                if (selectedNodes.length() <= pendingSelection.length()) {
                    // highlight only the newly added nodes
                    NodeSequence added = subtractSequence(selectedNodes, pendingSelection);
                    if (getInkRenderer() != null) {
                        getInkRenderer().setGraphicsNodeValue(textBlock, added,
                                selectionColor);
                    }
                } else {
                    // clear the highlight of the nodes no longer selected
                    NodeSequence diff = subtractSequence(pendingSelection, selectedNodes);
                    if (getInkRenderer() != null) {
                        getInkRenderer().setGraphicsNodeValue(textBlock, diff,
                                DEFAULT_VALUE);
                    }
                }

                // The stored selection is rebuilt as a new ArrayNodeSequence from the pending
                // range's array.
                selectedNodes = new ArrayNodeSequence(pendingSelection.toArray());
            } else {
                if (getInkRenderer() != null) {
                    getInkRenderer().setGraphicsNodeValue(textBlock, pendingSelection,
                            selectionColor);
                    // The selection is recorded only when a renderer exists, because only then was
                    // the highlight actually applied.
                    selectedNodes = pendingSelection;
                }
            }

        }

        if (getInkRenderer() != null) {
            getInkRenderer().onInvalidate(null);
        }

    }

    /**
     * Looks up the node that follows the last selected node before replace(null) removes the
     * selection, because deleting changes the indices. In a 10-node block, a selection ending at
     * index 4 returns the node at index 5. A selection ending at index 9 returns null.
     * selectedNodes must be non-null.
     */
    public GraphicsNode delete() {
        if (textBlock == null) {
            return null;
        }

        NodeSequence nodes = textBlock.getNodeSequence();
        if (nodes == null) {
            return null;
        }

        GraphicsNode nextNode = selectedNodes.nodeAt(selectedNodes.length() - 1);
        int nextIndex = nodes.indexOf(nextNode);

        /* no node after the last selected node */
        if (nodes.indexOf(nextNode) == nodes.length() - 1) {
            nextNode = null;
        } else {
            nextNode = nodes.nodeAt(nextIndex + 1);
        }
        replace(null);

        return nextNode;
    }

    public void deleteDraw() {
        removeHandles();
    }

    /**
     * Returns the larger of the two handle heights; getCursorDrawableWidth does the same for
     * widths.
     */
    public float getCursorDrawableHeight() {
        float startHeight = startHandle.getIntrinsicHeight();
        float endHeight = endHandle.getIntrinsicHeight();
        return startHeight > endHeight ? startHeight : endHeight;
    }

    public float getCursorDrawableWidth() {
        float startWidth = startHandle.getIntrinsicWidth();
        float endWidth = endHandle.getIntrinsicWidth();
        return startWidth > endWidth ? startWidth : endWidth;
    }

    /**
     * The end handle hangs below the bottom-right corner of the node's view-space box, shifted
     * left by PIXEL_TOLERANCE. With box.right 200, bottom 50, a 40×60 handle and a tolerance of
     * 20, the rect is (180, 50, 220, 110).
     */
    public Rect getEndBounds(CharNode lastNode) {
        RectF box = getInkRenderer().measure(lastNode, true);

        handleSetBoundTranslate(box);

        int left = (int) box.right - PIXEL_TOLERANCE;
        int top = (int) box.bottom;
        int right = (int) box.right + endHandle.getIntrinsicWidth() - PIXEL_TOLERANCE;
        int bottom = (int) box.bottom + endHandle.getIntrinsicHeight();
        return new Rect(left,  top,  right,  bottom);
    }

    public CharNode getEndNode() {
        return endNode;
    }

    public NodeSequence getSelectedCharNode() {
        return selectedNodes;
    }

    /**
     * The start handle hangs below the bottom-left corner, ending PIXEL_TOLERANCE to the right of
     * it. With box.left 100, a 40 px wide handle and a tolerance of 20, left is 100−40+20 = 80 and
     * right is 120, so the width stays 40.
     */
    public Rect getStartBounds(CharNode firstNode) {
        RectF box = getInkRenderer().measure(firstNode, true);

        handleSetBoundTranslate(box);

        int left = (int) box.left - startHandle.getIntrinsicWidth();
        int top = (int) box.bottom;
        int right = (int) box.left + PIXEL_TOLERANCE;
        int bottom = top + startHandle.getIntrinsicHeight();
        return new Rect(left + PIXEL_TOLERANCE, top, right, bottom);
    }

    public CharNode getStartNode() {
        return startNode;
    }

    /**
     * Joins the text of CharNode entries in selection order and skips other node types. Returns
     * null when nothing is selected, whereas getStringWithBreakLine returns "" in that case.
     */
    public String getString() {
        if (selectedNodes == null) {
            return null;
        }

        GraphicsNode node = null;

        String str = "";
        for (int i = 0; i < selectedNodes.length(); i++) {
            node = selectedNodes.nodeAt(i);
            if (node instanceof CharNode) {
                str += ((CharNode) node).getText();
            }
        }

        return str;
    }

    /**
     * Puts one line break between runs of nodes that share a parent, with none after the last run.
     * A selection of "ab" in one paragraph and "cd" in the next gives "ab\ncd".
     */
    public String getStringWithBreakLine() {
        if (selectedNodes == null) {
            return "";
        }else {

            ArrayList<NodeSequence> seqList = new ArrayList<NodeSequence>();
            ArrayList<GraphicsNode> parentList = new ArrayList<GraphicsNode>();
            splitByParent(selectedNodes, seqList, parentList);
            
            GraphicsNode node = null;
            String str = "";

            for (int i  = 0; i < parentList.size(); i++) {

                NodeSequence sequence = seqList.get(i);
                
                for (int j = 0; j < sequence.length(); j++) {
                    node = sequence.nodeAt(j);
                    if (node instanceof CharNode) {
                        str += ((CharNode) node).getText();
                    }
                }
                
                if (i < parentList.size() - 1) {
                    str += "\n";
                }
            }

            return str;
        }

    }

    /**
     * Maps the rect in place from renderer coordinates to view coordinates. Without a renderer the
     * matrix stays the identity, so the rect is mapped unchanged.
     */
    public void handleSetBoundTranslate(RectF bound) {
        Matrix m = new Matrix();
        RectF rect = new RectF();

        if (getInkRenderer() != null) {
            getInkRenderer().getViewTransform(m);
        }
        Helper.mapRect(bound, m, rect);
        bound.set(rect);
    }

    /**
     * Removes the handles, clears the highlight and endpoints, and only then notifies the listener
     * that the selection was cancelled.
     */
    public void hideSelectionStatu() {
        selected = false;
        removeHandles();
        restoreOriginal();

        if (listener != null) {
            listener.cancleSelection();
        }
    }

    // point in view coordinates
    public boolean isIntersectEnd(PointF point) {
        // Hit tests are skipped while nothing is shown. Otherwise they measure the current
        // endpoint, which must then be non-null, and truncate the point to whole pixels.
        if (!selected) {
            return false;
        }
        if (getEndBounds(endNode).contains((int) point.x, (int) point.y)) {
            return true;
        }

        return false;
    }

    // point in view coordinates
    public boolean isIntersectStart(PointF point) {
        if (!selected) {
            return false;
        }
        if (getStartBounds(startNode).contains((int) point.x, (int) point.y)) {
            return true;
        }

        return false;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Groups the selected nodes by parent. With more than one group, a single composite action
     * deletes across the parents and merges them. With one group, a delete action is followed by
     * an insert action at the first selected node's former index. Returns false only when there is
     * no block or no editable sequence.
     */
    public boolean replace(NodeSequence insertSequence) {
        if (textBlock == null) {
            return false;
        }

        final Editable editable = (Editable) textBlock.getNodeSequence();
        if (editable == null) {
            return false;
        }

        final ArrayList<NodeSequence> seqList = new ArrayList<NodeSequence>();
        final ArrayList<GraphicsNode> parentList = new ArrayList<GraphicsNode>();
        splitByParent(selectedNodes, seqList, parentList);
        
        if (parentList.size() > 1) {
            // Compares the block's first ParagraphNode with the first group's parent by identity.
            final boolean firstIsParagraph = findNodeOfType(textBlock, ParagraphNode.class) == parentList
            .get(0);
            final boolean startsParagraph = isParagraphStart(editable, selectedNodes);
            final boolean endsParagraph = isParagraphEnd(editable, selectedNodes);

            int paragraphIndex = 0;
            int nodeIndex = 0;
            // paragraphIndex is the position of the first selected node's parent among the block's
            // paragraphs, and nodeIndex is the first node's position inside that parent. Both stay
            // 0 when the block has no paragraphs.
            NodeSequence n = textBlock.select(ParagraphNode.class);
            if (n != null && n.length() > 0) {
                paragraphIndex = n.indexOf(selectedNodes.nodeAt(0).getParent());
                nodeIndex = ((Editable) ((FlattenableNode) selectedNodes.nodeAt(0).getParent())
                        .getNodeSequence()).indexOf(selectedNodes.nodeAt(0));
            }

            // paragraphIndex is passed as the last argument, which createReplaceAction names
            // nodeSize and uses as the block index where the paragraphs are put back on undo.
            final UndoRedo.Action action = createReplaceAction(editable, selectedNodes,
                    insertSequence, seqList, parentList, firstIsParagraph, startsParagraph,
                    endsParagraph, nodeIndex, paragraphIndex);

            if (inkView != null) {
                inkView.addAndDoAction(action);
            } else {
                for (int i = 0; i < parentList.size(); i++) {
                    FlattenableNode parent = (FlattenableNode) parentList.get(i);
                    Editable ns = (Editable) parent.getNodeSequence();

                    ns.delete(seqList.get(i));
                    if (ns.length() == 0 && !(parent instanceof ParagraphNode && i == 0)) {
                        editable.delete(parent);
                    }
                }

                /* in selection area exist paragraph */
                GraphicsNode parentFirst = parentList.get(0);
                if (parentFirst instanceof ParagraphNode) {
                    ParagraphNode firstParagraph = (ParagraphNode) parentFirst;
                    Editable nodes = (Editable) firstParagraph.getNodeSequence();
                    nodes.append(insertSequence);

                    for (int i = 1; i < parentList.size(); i++) {
                        GraphicsNode node = parentList.get(i);
                        if (node instanceof ParagraphNode) {
                            firstParagraph.merge(node);
                            editable.delete(node);
                        }
                    }
                }

            }
        } else {
            Editable parent = (Editable) ((FlattenableNode) parentList.get(0)).getNodeSequence();
            // The index is read before the delete, so the insert lands where the selection began.
            int index = parent.indexOf(selectedNodes.nodeAt(0));
            UndoRedo.Action action = ActionHelper.createDeleteAction(parent, selectedNodes);
            if (inkView != null) {
                inkView.addAndDoAction(action);
            } else {
                parent.delete(selectedNodes);
            }

            if (insertSequence != null && insertSequence.length() != 0) {
                action = ActionHelper.createInsertAction(parent, index, insertSequence);
                if (inkView != null) {
                    inkView.addAndDoAction(action);
                } else {
                    parent.insert(index, insertSequence);
                }
            } else {
                parent.insert(index, insertSequence);
            }
        }

        return true;
    }

    /**
     * Shows the selection once both endpoints are set. The range is not recomputed here, so the
     * highlight uses the range stored by the last setStartEndNode call.
     */
    public void setEndNode(CharNode node) {
        this.endNode = node;
        if (startNode != null) {
            showSelectionStatu();
        }
    }

    public void setOnWordSelectionListener(OnWordSelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Ignores null endpoints and endpoints not found in the block. When start comes after end, the
     * previous endpoints and range are kept, but the handles are still removed and the selection
     * redrawn. With indices 3 and 7, the range is taken as subSequence(3, 8) so that the end node
     * is included.
     */
    public void setStartEndNode(CharNode start, CharNode end) {
        if (start == null || end == null) {
            return;
        }

        Editable nodes = (Editable) textBlock.getNodeSequence();
        int index = nodes.indexOf(start);
        if (index == -1) {
            return;
        }
        int index2 = nodes.indexOf(end);
        if (index2 == -1) {
            return;
        }
        if (index <= index2) {
            startNode = start;
            endNode = end;

            pendingSelection = nodes.subSequence(index, index2 + 1);
        }
        removeHandles();
        showSelectionStatu();
    }

    public void setStartNode(CharNode node) {
        startNode = node;
        if (endNode != null) {
            showSelectionStatu();
        }
    }

    public void setTextBlockNode(TextBlockNode blockNode) {
        textBlock = blockNode;
    }

    public interface OnWordSelectionListener {
        void cancleSelection();

        void onSelection();
    }

    /**
     * The order is: mark as selected, place the handles for the current endpoints, recolor the
     * range, then notify the listener.
     */
    public void showSelectionStatu() {
        selected = true;
        showHandles();
        applySelection();

        if (listener != null) {
            listener.onSelection();
        }
    }

    /**
     * Usage: Get whether selected string belongs to the same paragraph with
     * node before the start
     *
     * @return true belongs different paragraph, otherwise same paragraph.
     */
    private boolean isParagraphStart(Editable sequence, NodeSequence nodes) {
        int firstIndex = sequence.indexOf(nodes.nodeAt(0));
        // A first node at block index 0 counts as a paragraph start. Otherwise the start is
        // decided by comparing its parent with its predecessor's parent by identity.
        if (firstIndex != 0) {
            GraphicsNode preNode = sequence.nodeAt(firstIndex - 1);
            if (nodes.nodeAt(0).getParent() == preNode.getParent()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Keeps Y's order and tests each node with contains on X, so the cost grows with the product
     * of both lengths.
     */
    private NodeSequence subtractSequence(NodeSequence sequenceX, NodeSequence sequenceY) {
        ArrayList<GraphicsNode> nodes = new ArrayList<GraphicsNode>();
        for (int i = 0; i < sequenceY.length(); i++) {
            GraphicsNode node = sequenceY.nodeAt(i);
            if (!sequenceX.contains(node)) {
                nodes.add(node);
            }
        }

        return new ArrayNodeSequence(nodes);
    }

    /**
     * Returns the first node of the requested type that the container's select yields, or null for
     * a non-Flattenable node or an empty result. The cast to T is unchecked.
     */
    private <T> T findNodeOfType(GraphicsNode node, Class<T> type) {
        if (node instanceof Flattenable) {
            Flattenable container = (Flattenable) node;
            NodeSequence sequence = container.select(type);
            if (sequence != null && sequence.length() > 0) {
                return (T) sequence.nodeAt(0);
            }
        }
        return null;
    }

    /**
     * Usage: Get whether selected string belongs to the same paragraph with
     * node after the end
     *
     * @return true belongs different paragraph, otherwise same paragraph.
     */
    private boolean isParagraphEnd(Editable sequence, NodeSequence nodes) {
        int maxIndex = nodes.length() - 1;
        GraphicsNode node = nodes.nodeAt(maxIndex);
        int nodeIndex = sequence.indexOf(node);
        // Same test as isParagraphStart, at the other end: a selection ending on the block's last
        // node always counts as a paragraph end.
        if (sequence.indexOf(node) != sequence.length() - 1) {
            GraphicsNode nextNode = sequence.nodeAt(nodeIndex + 1);
            if (node.getParent() == nextNode.getParent()) {
                return false;
            }
        }

        return true;
    }

    /**
     * redo deletes each group from its parent, drops parents that become empty, appends the new
     * nodes to the first paragraph, and merges every later paragraph into it. undo rebuilds the
     * paragraphs from the saved groups, the saved flags and the two indices.
     */
    private UndoRedo.Action createReplaceAction(final Editable editable,
            final NodeSequence oldNodes, final NodeSequence newNodes,
            final ArrayList<NodeSequence> sequenceList, final ArrayList<GraphicsNode> parentList,
            final boolean firstParagraph, final boolean startParagraph,
            final boolean endParagraph, final int nodeIndex, final int nodeSize) {
        return new UndoRedo.Action() {
            @Override
            public void redo() {
                for (int i = 0; i < parentList.size(); i++) {
                    FlattenableNode parent = (FlattenableNode) parentList.get(i);
                    Editable ns = (Editable) parent.getNodeSequence();

                    ns.delete(sequenceList.get(i));
                    // A parent left empty after the delete is removed from the block. The first
                    // parent is kept when it is a ParagraphNode, because the
                    // inserted nodes are appended to it.
                    if (ns.length() == 0 && !(parent instanceof ParagraphNode && i == 0)) {
                        editable.delete(parent);
                    }
                }

                /* in selection area exist paragraph */
                GraphicsNode parentFirst = parentList.get(0);
                if (parentFirst instanceof ParagraphNode) {
                    ParagraphNode firstParagraph = (ParagraphNode) parentFirst;
                    Editable nodes = (Editable) firstParagraph.getNodeSequence();
                    nodes.append(newNodes);

                    for (int i = 1; i < parentList.size(); i++) {
                        GraphicsNode node = parentList.get(i);
                        if (node instanceof ParagraphNode) {
                            firstParagraph.merge(node);
                            editable.delete(node);
                        }
                    }
                }
            }

            @Override
            public void undo() {
                GraphicsNode node = parentList.get(0);
                // undo casts the first parent to ParagraphNode, so this action assumes the
                // selection starts inside a paragraph.
                ParagraphNode paragraph = (ParagraphNode) node;
                Editable operateNodes = (Editable) paragraph.getNodeSequence();
                NodeSequence deleteNodes = null;
                int deleteIndex = 0;
                // Finds the tail that redo merged into the first paragraph: everything after the
                // original position plus the inserted nodes. With nodeIndex 4, two inserted nodes
                // and a paragraph now 10 long, the tail is subSequence(6, 10).
                int length = operateNodes.length();
                if (newNodes != null) {
                    deleteIndex = nodeIndex + newNodes.length();
                    if (deleteIndex < length) {
                        deleteNodes = operateNodes.subSequence(nodeIndex + newNodes.length(),
                                length);
                    }
                } else {
                    deleteIndex = nodeIndex;
                    if (deleteIndex < length) {
                        deleteNodes = operateNodes.subSequence(nodeIndex, length);
                    }
                }

                /* first paragraph insert node */
                Editable ns = (Editable) ((FlattenableNode) node).getNodeSequence();
                // Takes out the inserted nodes and puts the first group back at its original
                // position. Only then is the merged tail removed, so the first paragraph regains
                // its pre-edit content.
                if (newNodes != null && newNodes.length() > 0) {
                    ns.delete(newNodes);
                }
                ns.insert(nodeIndex, sequenceList.get(0));

                if (deleteNodes != null) {
                    ns.delete(deleteNodes);
                }

                // The last paragraph is refilled with its own group. When the selection ended
                // mid-paragraph and a tail was found, that tail is appended after the group.
                paragraph = (ParagraphNode) parentList.get(parentList.size() - 1);
                ns = (Editable) ((FlattenableNode) paragraph).getNodeSequence();
                ns.clear();

                if (endParagraph || deleteNodes == null) {
                    ns.append(sequenceList.get(parentList.size() - 1));
                } else {
                    // insert previous node to last paragraph
                    ns.append(sequenceList.get(parentList.size() - 1));
                    // append last paragraph to node sequence.
                    ns.append(deleteNodes);
                }

                CompositeGraphicsNode parent = node.getParent();
                if (parent != null) {
                    if (parent instanceof Flattenable) {
                        Flattenable flattenable = (Flattenable) parent;
                        NodeSequence paragraphs = flattenable.select(ParagraphNode.class);
                        if (paragraphs == null) {
                            return;
                        }

                        NodeSequence insertParagraphSequence = flattenable.getNodeSequence();

                        if (insertParagraphSequence instanceof Editable) {
                            Editable editable = (Editable) insertParagraphSequence;

                            // Middle paragraphs get their groups back before being reinserted at
                            // nodeSize + i. When the selection began a paragraph, the first
                            // paragraph is also taken out if still present and reinserted at
                            // nodeSize, so each parent ends up in order.
                            if (!startParagraph) {
                                for (int i = 1; i < parentList.size(); i++) {
                                    ns = (Editable) ((FlattenableNode) parentList.get(i))
                                            .getNodeSequence();
                                    if (i != parentList.size() - 1) {
                                        ns.append(sequenceList.get(i));
                                    }
                                    editable.insert(nodeSize + i, parentList.get(i));
                                }
                            } else {
                                for (int i = 0; i < parentList.size(); i++) {
                                    ns = (Editable) ((FlattenableNode) parentList.get(i))
                                            .getNodeSequence();
                                    if (i != parentList.size() - 1 && i != 0) {
                                        ns.append(sequenceList.get(i));
                                    }
                                    // When the selection begins a paragraph, the first paragraph
                                    // is deleted if it is still in the block, then
                                    // reinserted, so that every parent ends up at paragraphIndex +
                                    // i.
                                    if (i == 0) {
                                        if (editable.posAt(parentList.get(0)) != -1) {
                                            editable.delete(parentList.get(0));
                                        }
                                    }

                                    editable.insert(nodeSize + i, parentList.get(i));
                                }
                            }

                        }
                    }
                }
            }
        };
    }

    /**
     * Splits the sequence into runs of consecutive nodes whose parent is the same object. Parents
     * P,P,Q,Q,P give three runs, [0,2), [2,4) and [4,5), and P is listed twice. The method reads
     * nodeAt(0) first, so the sequence needs at least one node.
     */
    private void splitByParent(NodeSequence sequence, ArrayList<NodeSequence> sequenceList,
            ArrayList<GraphicsNode> parentList) {
        int startIndex = 0;
        CompositeGraphicsNode firstParent = sequence.nodeAt(startIndex).getParent();
        int endIndex = sequence.length();
        for (int i = startIndex + 1; i < endIndex; i++) {
            final CompositeGraphicsNode parent = sequence.nodeAt(i).getParent();
            if (parent != firstParent) {
                parentList.add(firstParent);
                sequenceList.add(sequence.subSequence(startIndex, i));
                startIndex = i;
                firstParent = parent;
            }
        }

        // Adds the final run after the loop, because the loop records a run only when a later
        // node's parent differs.
        parentList.add(firstParent);
        sequenceList.add(sequence.subSequence(startIndex, endIndex));
    }
}
