/*
 * Defines an undo/redo model over reversible actions. An Action pairs redo with undo, ActionList
 * groups several actions so they run as one step, and NULL has nothing to undo or redo and ignores
 * every call.
 */
package com.elnovex.eink.util.undoredo;

import java.util.ListIterator;
import java.util.Vector;

public interface UndoRedo {
	public interface Action {
		void redo();
		void undo();
	}
	
	public static class ActionList implements Action {
		protected final Vector<Action> actions;
		
		public ActionList() {
			actions = new Vector<Action>();
		}
		
		public ActionList(int capacity) {
			actions = new Vector<Action>(capacity);
		}
		
		public void addAction(Action e) {
			actions.add(e);
		}
		
		public void redo() {
			for (Action a : actions) {
				a.redo();
			}
		}

		public void undo() {
			final Vector<Action> actions = this.actions;
			// The iterator starts past the last element and walks backwards, so the group is
			// unwound last-to-first, the reverse of redo's first-to-last order.
			ListIterator<Action> li = actions.listIterator(actions.size());
			while (li.hasPrevious()) {
				Action a = li.previous();
				a.undo();
			}
		}

	}

	// Undo/Redo model
	void undo();
	
	boolean canUndo();
	
	void redo();
	
	boolean canRedo();
	
	void clear();
	
	UndoRedo NULL = new UndoRedo() {

		@Override
		public boolean canRedo() {
			return false;
		}

		@Override
		public boolean canUndo() {
			return false;
		}

		@Override
		public void clear() {
		}

		@Override
		public void redo() {
		}

		@Override
		public void undo() {
		}
		
	};
}
