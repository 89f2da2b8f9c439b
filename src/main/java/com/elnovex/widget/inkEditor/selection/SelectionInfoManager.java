/*
 * Holds the current selection mode (NONE_MODE or REGULAR_MODE) and the shape being drawn. Each of
 * the three mode setters also resets the canvas selection's sub-mode to 0, reaching the canvas
 * through the InkContext.
 */
package com.elnovex.widget.inkEditor.selection;

import com.elnovex.widget.inkEditor.InkContext;
import com.elnovex.widget.inkEditor.canvas.InkCanvas;
import com.elnovex.widget.inkEditor.shapes.AbstractShape;

/**
 * 用于管理选择到的图元信息
 */
public class SelectionInfoManager {
	/*
     * 不作任何处理时为NONE_MODE状态
     * 当笔在屏幕上画时，也就是准备在屏幕上绘制各种类型的图形时为REGULAR_MODE状态
     * */
	public static final int NONE_MODE = 0;
    public static final int REGULAR_MODE = 1;
    
    /**
     * Starts in REGULAR_MODE with no drawing shape.
     */
    private int selectionMode = REGULAR_MODE;
    private AbstractShape drawingShape;
    
    private InkContext inkContext;

    public SelectionInfoManager(InkContext context) {
        this.inkContext = context;
    }
    
    /**
     * Only this setter calls selectionModeChanged, and it does so before the sub-mode reset. The
     * mode is not checked against the two constants.
     */
    public void setSelectionMode(int mode, AbstractShape shape) {
        this.selectionMode = mode;
        this.drawingShape = shape;
        InkCanvas canvas = this.inkContext.getInkCanvas();
        canvas.getSelection().selectionModeChanged();
        canvas.getSelection().setSelectionSubMode(0);
    }
    /**
     * Changes only the shape, leaving the mode and the sub-mode as they are.
     */
    public void setDrawingShape(AbstractShape shape) {
        this.drawingShape = shape;
    }

    public AbstractShape getDrawingShape() {
        return this.drawingShape;
    }

    public int getSelectionMode() {
        return this.selectionMode;
    }
    
    /**
     * Clears the shape without calling selectionModeChanged.
     */
    public void setToNoneMode() {
        this.selectionMode = NONE_MODE;
        this.drawingShape = null;
        this.inkContext.getInkCanvas().getSelection().setSelectionSubMode(0);
    }
    
    public void setToRegularMode() {
        this.selectionMode = REGULAR_MODE;
        this.drawingShape = null;
        this.inkContext.getInkCanvas().getSelection().setSelectionSubMode(0);
    }
}
