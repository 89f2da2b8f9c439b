/*
 * Static factory for UndoRedo actions on an Editable or a GraphicsNode. Each factory captures its
 * arguments in an anonymous Action whose redo applies the edit and whose undo reverses it; a null
 * target makes both no-ops. Single-node overloads wrap the node in an ArrayNodeSequence, and
 * multi-node deletion becomes an ActionList of single-node deletions.
 */
package com.elnovex.eink.undoredo;

import com.elnovex.eink.data.Editable;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.NodeSequence;
import com.elnovex.eink.data.impl.ArrayNodeSequence;
import com.elnovex.eink.util.undoredo.UndoRedo;

public class ActionHelper {
	private ActionHelper() {
	}

	public static UndoRedo.Action createAppendAction(Editable editable, NodeSequence nodes) {
		final Editable target = editable;
		final NodeSequence sequence = nodes;
		return new UndoRedo.Action() {
			@Override
			public void redo() {
				if (target != null) {
					target.append(sequence);
				}
			}
			@Override
			public void undo() {
				if (target != null) {
					target.delete(sequence);
				}
			}
		};
	}

	public static UndoRedo.Action createAppendAction(Editable editable, GraphicsNode node) {
		return createAppendAction(editable, new ArrayNodeSequence(node));
	}
	
	public static UndoRedo.Action createDeleteAction(Editable editable, GraphicsNode node) {
		final Editable target = editable;
		final GraphicsNode graphicsNode = node;
		// The position is read now, when the action is built, so build it before the node is
		// removed; undo reinserts at this index. editable must be non-null here even though redo
		// and undo check for null.
		final int index = editable.indexOf(node);
		return new UndoRedo.Action() {
			@Override
			public void redo() {
				if (target != null) {
					target.delete(graphicsNode);
				}
			}
			@Override
			public void undo() {
				if (target != null) {
					target.insert(index, graphicsNode);
				}
			}
		};
	}

	public static UndoRedo.Action createDeleteAction(Editable editable, NodeSequence nodes) {
		UndoRedo.ActionList actions = new UndoRedo.ActionList();
		// All indices are read before any deletion runs: for nodes at positions 2 and 5, the
		// action for 5 is added first, then the one for 2.
		for (int i = nodes.length() - 1; i >= 0; i--) {
			actions.addAction(createDeleteAction(editable, nodes.nodeAt(i)));
		}
		return actions;
	}	
	
	public static UndoRedo.Action createInsertAction(Editable editable, int index, NodeSequence nodes) {
		final Editable target = editable;
		final int offset = index;
		final NodeSequence sequence = nodes;
		return new UndoRedo.Action() {
			@Override
			public void redo() {
				if (target != null) {
					target.insert(offset, sequence);
				}
			}
			@Override
			public void undo() {
				if (target != null) {
					target.delete(sequence);
				}
			}
		};
	}

	public static UndoRedo.Action createInsertAction(Editable editable, int index, GraphicsNode node) {
		return createInsertAction(editable, index, new ArrayNodeSequence(node));
	}

	/**
	 * Both values come from the caller; redo sets redoValue and undo sets undoValue without
	 * reading the node's current attribute.
	 */
	public static UndoRedo.Action createSetAttributeAction(GraphicsNode node, final Object undoValue, final Object redoValue) {
		final GraphicsNode target = node;
		return new UndoRedo.Action() {
			@Override
			public void redo() {
				if (target != null) {
					target.setAttribute(redoValue);
				}
			}
			@Override
			public void undo() {
				if (target != null) {
					target.setAttribute(undoValue);
				}
			}
		};
	}
}
