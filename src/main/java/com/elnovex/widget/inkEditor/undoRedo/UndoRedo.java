/*
 * Keeps two stacks of action lists for one canvas. Adding a list enqueues each action's execute
 * runnable on the canvas, keeps at most MAX_SIZE lists by dropping the oldest, and clears redo
 * history. Undo and redo move the newest list between the stacks and enqueue one task, scoped to
 * the union of the affected nodes, that runs undo in reverse order or redo in forward order.
 */
package com.elnovex.widget.inkEditor.undoRedo;

import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkEditor.canvas.InkCanvas;

import java.util.HashSet;
import java.util.LinkedList;

/**
 * undo redo management
 */
public class UndoRedo {

	/**
	 * When 30 lists are stored, adding one more removes the oldest first.
	 */
	private static final int MAX_SIZE = 30;
	
    private LinkedList<UndoRedoActionList> undoStack = new LinkedList<UndoRedoActionList>();
    private LinkedList<UndoRedoActionList> redoStack = new LinkedList<UndoRedoActionList>();
    
    private InkCanvas canvas;
    
    public UndoRedo(InkCanvas scanvas) {
    	canvas = scanvas;
    }
    
    /**
     * append the undoRedoActionList to undo-redo queue
     */
    public void addActionList(final UndoRedoActionList undoRedoActionList,boolean forceSetSelection) {
    	if (undoStack.size() >= MAX_SIZE) {
    		undoStack.removeFirst();
    	}
    	undoStack.addLast(undoRedoActionList);
    	// Any new list discards all redo history.
    	redoStack.clear();
    	
    	// Each action's execute runnable is enqueued separately with its own nodes, all using the
    	// list's isInvokeInUIThread flag.
    	for (UndoRedoAction ura : undoRedoActionList) {
    		final HashSet<GraphicsNode> nodes = ura.getElements();
    		final Runnable runnable =  ura.getExecuteRunnable();
    		canvas.enqueue(runnable, nodes, undoRedoActionList.isInvokeInUIThread());
    	}
    	if (forceSetSelection) {
    		canvas.getSelection().refreshSelection(true);
    	}
    	// An empty list is still pushed but does not fire a modified change.
    	if (undoRedoActionList.size() > 0) {
    		canvas.getPennableLayout().fireModifiedChange();
    	}
    }
    
    /**
     * current status can redo or not
     */
    public boolean canRedo() {
    	return redoStack != null && redoStack.size() > 0;
    }
    
    
    /**
     * current status can undo or not
     */
    public boolean canUndo() {
    	return undoStack != null && undoStack.size() > 0;
    }
    
    public void undoLastAction() {
    	// endEdit runs even when there is nothing to undo.
    	canvas.getPennableLayout().endEdit();
    	if (undoStack.size() > 0) {
    		final UndoRedoActionList last = undoStack.getLast();
    		undoStack.remove(last);
    		redoStack.add(last);
    		
    		// The task is scoped to the union of every action's nodes; null sets are skipped.
    		HashSet<GraphicsNode> set = new HashSet<GraphicsNode>();
    		for (UndoRedoAction ura : last) {
    			if (ura.getElements() != null) {
    				set.addAll(ura.getElements());
    			}
    		}
    		Runnable undoTask =  new Runnable() {
				@Override
				public void run() {
					UndoRedoAction ura = null;
					//reverse traversal
					for(int i = last.size()-1;i>=0;i--) {
						try{
							ura = last.get(i);
						}catch(Exception e){
							e.printStackTrace();
						}
						if(ura!=null)
								ura.undo();
					}
				}
    		};
			canvas.enqueue(undoTask, set, last.isInvokeInUIThread());
    	}
    }
    
    public void redoLastAction() {
    	canvas.getPennableLayout().endEdit();
    	
    	if (redoStack.size() > 0) {
    		final UndoRedoActionList last = redoStack.getLast();
    		redoStack.remove(last);
    		undoStack.add(last);
    		
    		HashSet<GraphicsNode> set = new HashSet<GraphicsNode>();
    		for (UndoRedoAction ura : last) {
    			if (ura.getElements() != null) {
    				set.addAll(ura.getElements());
    			}
    		}
    		Runnable redoTask =  new Runnable() {
				@Override
				public void run() {
					for (UndoRedoAction ura : last) {
						ura.redo();
					}
				}
    		};
			canvas.enqueue(redoTask, set, last.isInvokeInUIThread());
    	}
    }
    
    /**
     * Clear all undo redo actions
     **/
    public void reset() {
    	if(undoStack != null)
    		undoStack.clear();
    	if(redoStack != null)
    		redoStack.clear();
    }
    
    /**
     * Clears both stacks and drops the canvas; the object must not be used afterwards.
     */
    public void dispose(){
    	reset();
        canvas = null;
    }


	/**
	 * Gets the label of the UndoActionList to be performed next.
	 */
	public String getUndoActionListLabel() {
		// Returns the label of the top list, or null when the stack is empty.
		return undoStack.size() > 0 ? undoStack.getLast().getName() : null;
	}

	/**
	 * Gets the label of the RedoActionList to be performed next
	 */
	public String getRedoActionListLabel() {
		return redoStack.size() > 0 ? redoStack.getLast().getName() : null;
	}

}
