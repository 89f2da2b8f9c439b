/*
 * Groups the actions that UndoRedo records, undoes and redoes as one unit, and carries a name plus
 * flags for how the group is run. UndoRedo reads invokeInUIThread to choose between running on the
 * calling thread and running in an AsyncTask. The selection and wait-dialog flags are stored and
 * exposed through getters.
 */
package com.elnovex.enote.draft.enote.undoredo;

import java.util.LinkedList;

@SuppressWarnings("serial")
public class UndoRedoActionList extends LinkedList<UndoRedoAction> {

    private String name = "";
    // 控制方法的执行方式：为false时在后台线程中执行
    private boolean invokeInUIThread = false;
    private boolean mCancelSelection = true;
    private boolean mShowWaitingDialog = true;

    /**
     * The shorter constructors default both cancelSelection and isShowWaitDialog to true.
     */
    public UndoRedoActionList(String name, boolean invokeInUIThread,
            boolean cancelSelection, boolean isShowWaitDialog) {
        this.name = name;
        this.invokeInUIThread = invokeInUIThread;
        mCancelSelection = cancelSelection;
        mShowWaitingDialog = isShowWaitDialog;
    }

    public UndoRedoActionList(String name, boolean invokeInUIThread) {
        this(name, invokeInUIThread, true);
    }

    public UndoRedoActionList(String name, boolean invokeInUIThread,
            boolean cancelSelection) {
        this(name, invokeInUIThread, cancelSelection, true);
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

    public boolean isCancelSelection() {
        return mCancelSelection;
    }

    public boolean isShowWaitDialog() {
        return mShowWaitingDialog;
    }

    @Override
    public synchronized String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(getName()).append('=');
        sb.append('[');
        for (UndoRedoAction action : this) {
            sb.append(action.toString()).append(", ");
        }
        sb.append(']');
        return sb.toString();
    }
}
