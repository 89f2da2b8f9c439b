package com.elnovex.widget.inkEditor.selection;

import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkEditor.canvas.InkCanvas;

/**
 * A selection handle of the ink editor's canvas: a {@link com.elnovex.widget.ui.shape.SelectionItem}
 * with the canvas it is drawn on and the style its drawable is looked up by.
 */
public abstract class SelectionItem extends com.elnovex.widget.ui.shape.SelectionItem {
    protected final InkCanvas mCanvas;
    protected final int mStyle;

    /**
     * The subclasses hand the position first (7 NW delete, 4 NE move, 5 SE resize, 6 SW, 9 the
     * bound) and then the style (7 up, 8 down), which with the position keys the drawable.
     */
    protected SelectionItem(InkCanvas canvas, int position, int style) {
        super(position);
        this.mCanvas = canvas;
        this.mStyle = style;
    }

    /**
     * The node the handle belongs to, when it belongs to one node.
     */
    public GraphicsNode getGraphicsNode() {
        return null;
    }
}
