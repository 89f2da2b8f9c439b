/*
 * Base for undo/redo actions that act on one Editable, fixed at construction and shared with
 * subclasses.
 */
package com.elnovex.eink.undoredo;

import com.elnovex.eink.data.Editable;
import com.elnovex.eink.util.undoredo.UndoRedo;

public abstract class AbstractInkAction implements UndoRedo.Action {
	protected final Editable editable;

	public AbstractInkAction(Editable editable) {
		this.editable = editable;
	}
}
