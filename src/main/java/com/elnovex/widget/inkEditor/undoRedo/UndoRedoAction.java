/*
 * Bundles a label, three optional runnables and the set of changed nodes; execute, undo and redo
 * each run their runnable only when it is not null.
 */
package com.elnovex.widget.inkEditor.undoRedo;

import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;

import java.util.HashSet;

public class UndoRedoAction {
    private String name = "";
    private Runnable executeRunnable;
    private Runnable undoRunnable;
    private Runnable redoRunnable;
    private HashSet<GraphicsNode> elements;

    /**
     * The undo runnable comes before the redo runnable in the parameter order.
     */
    public UndoRedoAction(String name, Runnable executeRunnable,
					    		Runnable undoRunnable, 
				    			Runnable redoRunnable, 
				    			HashSet<GraphicsNode> changedElements) {
    	this.name = name;
    	this.executeRunnable = executeRunnable;
		this.redoRunnable = redoRunnable;
		this.undoRunnable = undoRunnable;
		elements = changedElements;
    }
    public String getName() {
		return name;
	}
    public void setName(String name) {
		this.name = name;
	}
    public HashSet<GraphicsNode> getElements() {
		return elements;
	}
    public void execute() {
    	if (executeRunnable != null) {
    		executeRunnable.run();
    	}
    }
    public void undo() {
    	if (undoRunnable != null) {
    		undoRunnable.run();
    	}
    }
    public void redo() {
    	if (redoRunnable != null) {
    		redoRunnable.run();
    	}
    }
    
    public String toString () {
    	return getName();
    }
	/**
	 * UndoRedo reads this to enqueue the execute step on the canvas instead of calling execute.
	 */
	public Runnable getExecuteRunnable() {
		return executeRunnable;
	}
   
}
