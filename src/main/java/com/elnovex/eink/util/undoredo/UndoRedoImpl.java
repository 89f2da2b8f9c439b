/*
 * Keeps two bounded deques of actions. addAction pushes onto the undo stack and clears the redo
 * stack; undo moves the newest undo entry to the redo stack and reverts it; redo moves it back and
 * reapplies it. Each stack holds at most capacity entries, and when one is full its oldest entry
 * is dropped from the front.
 */
package com.elnovex.eink.util.undoredo;

import android.util.Log;

import java.util.ArrayDeque;

public final class UndoRedoImpl implements UndoRedo {
	private final int capacity;
	private ArrayDeque<Action> undoStack;
	private ArrayDeque<Action> redoStack;
	
	private Action lastRedone;
	private Action lastUndone;
	
	private static final String TAG = "UndoRedoImpl";

	public UndoRedoImpl(int capacity) {
		if (capacity <= 0) throw new IllegalArgumentException();
		this.capacity = capacity;
		redoStack = new ArrayDeque<Action>();
		undoStack = new ArrayDeque<Action>();
	}
	
	boolean isLastRedone(Action action) {
		return (lastRedone != null) && lastRedone.equals(action);
	}
	
	/**
	 * Only records the action, so the caller must already have applied it, or use addAndDoAction
	 * instead. Any new action discards the whole redo history.
	 */
	public void addAction(Action action) {
		Log.d(TAG, "addAction: " + action.toString());
		if (undoStack.size() >= capacity) {
			undoStack.pollFirst();
		}
		undoStack.addLast(action);
		redoStack.clear();
	}
	
	public void addAndDoAction(Action action) {
		addAction(action);
		action.redo();
	}
	
	boolean isLastUndone(Action action) {
		return (lastUndone != null) && lastUndone.equals(action);
	}
	
	public boolean canRedo() {
		return !redoStack.isEmpty();
	}

	public boolean canUndo() {
		return !undoStack.isEmpty();
	}

	public void clear() {
		redoStack.clear();
		undoStack.clear();
	}

	public void redo() {
		Action action = redoStack.pollLast();
		// lastRedone is assigned even when the stack was empty, so a redo with nothing to redo
		// resets it to null; lastUndone in undo behaves the same way.
		lastRedone = action;
		if (action != null) {
			if (undoStack.size() >= capacity) {
				undoStack.pollFirst();
			}
			undoStack.addLast(action);
			action.redo();
		}
	}

	public void undo() {
		Action action = undoStack.pollLast();
		lastUndone = action;
		if (action != null) {
			if (redoStack.size() >= capacity) {
				redoStack.pollFirst();
			}
			redoStack.addLast(action);
			action.undo();
		}
	}
	
}
