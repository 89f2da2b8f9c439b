/*
 * Holds one reversible step as three optional runnables, for its first run, undo and redo, plus a
 * display name. A null runnable makes the matching call do nothing. A step can therefore supply
 * only undo and redo when it was applied before being recorded. toString gives just the name,
 * which UndoRedoActionList prints for each action.
 */
package com.elnovex.enote.draft.enote.undoredo;

public class UndoRedoAction {
    private Runnable executeRunnable;
    private Runnable redoRunnable;
    private Runnable undoRunnable;
    private String name = "";

    public UndoRedoAction(String name, Runnable executeRunnable,
                          Runnable undoRunnable, Runnable redoRunnable) {
        this.name = name;
        this.executeRunnable = executeRunnable;
        this.redoRunnable = redoRunnable;
        this.undoRunnable = undoRunnable;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    @Override
    public String toString() {
        return getName();
    }

    public Runnable getExecuteRunnable() {
        return executeRunnable;
    }
}
