/*
 * A named LinkedList of actions undone and redone as one step, with a flag that UndoRedo forwards
 * to canvas.enqueue.
 */
package com.elnovex.widget.inkEditor.undoRedo;

import java.util.Iterator;
import java.util.LinkedList;

public class UndoRedoActionList extends LinkedList<UndoRedoAction> {
	
	private String name = "";
	private boolean invokeInUIThread = false;
    
    public UndoRedoActionList(String name, boolean invokeInUIThread) {
    	this.name = name;
    	this.invokeInUIThread = invokeInUIThread;
    }

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isInvokeInUIThread() {
		return invokeInUIThread;
	}
	
	/**
	 * Lists each action's name after the list's own name, e.g. "Move" with actions A and B gives
	 * "Move=[A, B, ]".
	 */
	public synchronized String toString(){
		String str = this.getName() + "=[";
		Iterator<UndoRedoAction> iterator = this.iterator();
		while(iterator.hasNext()){
			str += iterator.next().toString() + ", ";
		}
		str += "]";
		
		return str;
	}

}
