/*
 * Gives a cursor or selection the editor, the ink data, the drawable layers and the window
 * density, and applies its changes as undoable actions.
 */
package com.elnovex.widget;

import com.elnovex.eink.InkEditor;
import com.elnovex.eink.data.RootGraphicsNode;
import com.elnovex.eink.util.undoredo.UndoRedo;

/**
 * The ink view ({@link InkView}, {@link DLInkView}) that a cursor or a word selection works on.
 */
public interface InkHost {
	InkEditor getInkEditor();

	RootGraphicsNode getInkData();

	DrawableLayers getInkCanvas();

	float getWindowdensity();

	void addAndDoAction(UndoRedo.Action action);
}
