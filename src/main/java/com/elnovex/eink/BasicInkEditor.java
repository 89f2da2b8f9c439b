/*
 * Holds one ink tree and the renderer that draws it, keeping both pointed at the same root. The
 * constructor picks a read-only or editable renderer from the flag, then builds a starting root
 * with one canvas child and passes it through setInkData. Any later root goes through the same
 * path, and dispose releases the renderer and drops the tree.
 */
package com.elnovex.eink;

import com.elnovex.eink.builder.InkBuilder;
import com.elnovex.eink.data.GraphicsNodeFactory;
import com.elnovex.eink.data.RootGraphicsNode;
import com.elnovex.eink.renderer.InkRenderer;
import com.elnovex.eink.renderer.impl.EditableInkRI;
import com.elnovex.eink.renderer.impl.InkRenderImpl;
import com.elnovex.eink.renderer.impl.ReadonlyInkRI;
import com.elnovex.eink.util.ArraysUtil;

public class BasicInkEditor implements InkEditor {
    private RootGraphicsNode inkData;

    private InkRenderImpl inkRender;

    private boolean readOnly;

    public BasicInkEditor() {
        this(false);
    }

    /**
     * The starting root is always the editable kind, even when readOnly is true; only the renderer
     * differs by mode.
     */
    private void initInkData() {
        RootGraphicsNode root = GraphicsNodeFactory.newEditableRootGraphicsNode();
        GraphicsNodeFactory.addChildren(root,
                ArraysUtil.toList(GraphicsNodeFactory.newCanvasGraphicsNode()));
        setInkData(root);
    }

    @Override
    public void dispose() {
        if (inkRender != null) {
            inkRender.dispose();
            inkRender = null;
        }
        inkData = null;
    }

    @Override
    public RootGraphicsNode getInkData() {
        return inkData;
    }

    @Override
    public InkRenderer getInkRenderer() {
        return inkRender;
    }

    /**
     * The renderer must be assigned before initInkData runs, because setInkData hands the tree
     * straight to it.
     */
    public BasicInkEditor(boolean readOnly) {
        this.readOnly = readOnly;
        if (readOnly) {
            inkRender = new ReadonlyInkRI();
        } else {
            inkRender = new EditableInkRI();
        }
        initInkData();
    }

    @Override
    public RootGraphicsNode newRootGraphicsNode() {
        // Roots built here follow the editor's mode, unlike the one made in initInkData.
        return readOnly ? GraphicsNodeFactory.newReadOnlyRootGraphicsNode()
                : GraphicsNodeFactory.newEditableRootGraphicsNode();
    }

    @Override
    public InkBuilder newInkBuilder() {
        return null;
    }

    @Override
    public void setInkData(RootGraphicsNode ink) {
        // Make sure the root always has a canvas node to draw into
        if (ink.getFocusNode() == null)
            GraphicsNodeFactory.addChildren(ink, ArraysUtil.toList(GraphicsNodeFactory.newCanvasGraphicsNode()));
        // The field is stored first, so getInkData and the renderer both refer to this root.
        inkData = ink;
        inkRender.setInkData(inkData);
    }

}
