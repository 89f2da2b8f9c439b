/*
 * Keeps one colour per kind of shape, each starting opaque black: strokes, text, and a single
 * shared slot for every other shape id. The current colour is read or set through the id of the
 * shape the selection manager reports as being drawn. The selection manager must therefore exist
 * when this is constructed, and a drawing shape must be present before the current-colour methods
 * are called.
 */
package com.elnovex.widget.inkEditor;

import com.elnovex.widget.inkEditor.selection.SelectionInfoManager;
import com.elnovex.widget.inkEditor.shapes.AbstractShape;

public class ColorManager {
	private final static String STROKE_SHAPE_ID = "StrokeShape";
	private final static String TEXT_SHAPE_ID = "TextShape";
	private int strokeColor = 0xFF000000;
	private int textColor = 0xFF000000;
	private int otherShapeColor = 0xFF000000;
	private SelectionInfoManager selectionManager;

	public ColorManager(InkContext context) {
		this.selectionManager = context.getSelectionManager();
	}

	public int getCurrentColor() {
		AbstractShape currentShape = selectionManager.getDrawingShape();
		String currentShapeId = currentShape.getId();
		return getShapeColor(currentShapeId);
	}

	public int getShapeColor(String shapeId) {
		// Ids are compared exactly, so any other id, including a different letter case, reads the
		// shared other-shape colour; a null id throws NullPointerException.
		if (shapeId.equals(STROKE_SHAPE_ID)) {
			return strokeColor;
		} else if (shapeId.equals(TEXT_SHAPE_ID)) {
			return textColor;
		} else {
			return otherShapeColor;
		}
	}

	public void setCurrentColor(int color) {
		AbstractShape currentShape = selectionManager.getDrawingShape();
		String currentShapeId = currentShape.getId();
		setShapeColor(currentShapeId, color);
	}

	public void setShapeColor(String shapeId, int color) {
		if (shapeId.equals(STROKE_SHAPE_ID)) {
			strokeColor = color;
		} else if (shapeId.equals(TEXT_SHAPE_ID)) {
			textColor = color;
		} else {
			otherShapeColor = color;
		}
	}

}
