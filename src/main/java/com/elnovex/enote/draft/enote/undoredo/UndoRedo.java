/*
 * Keeps bounded undo and redo histories of UndoRedoActionList entries and runs their actions. Both
 * histories are LinkedLists whose last element is the top. addActionList pushes onto the undo list
 * and empties redo, while undoLastAction and redoLastAction move the top entry between the lists
 * and then run it through doAction. doAction runs the list's actions in order, reversed for undo,
 * either on the calling thread or in an AsyncTask, and brackets the run with the optional
 * listener's pre and post callbacks. The lists change before the actions run, so canUndo and the
 * labels show the new state at once.
 */
package com.elnovex.enote.draft.enote.undoredo;

import android.os.AsyncTask;

import java.util.LinkedList;

public class UndoRedo {
    /**
     * Pause in milliseconds after every single action in a list, the last one included.
     */
    private static final int IDLE_TIME = 10;

    /**
     * Maximum number of entries kept on the undo list; nothing here caps the redo list.
     */
    private static final int STACK_DEPTH = 30;

    //方法执行类型
    public static final int TYPE_EXECUTE = 1;

    public static final int TYPE_UNDO = 2;

    public static final int TYPE_REDO = 3;

    private LinkedList<UndoRedoActionList> undoStack = new LinkedList<UndoRedoActionList>();
    private LinkedList<UndoRedoActionList> redoStack = new LinkedList<UndoRedoActionList>();

    private UndoRedoListener mUndoRedoListener;

    public void setUndoRedoListener(UndoRedoListener pUndoRedoListener){
        mUndoRedoListener = pUndoRedoListener;
    }

    /**
     * Receives one of the TYPE_ constants and the list being run. With background execution, both
     * calls come from AsyncTask's pre and post hooks.
     */
    public interface UndoRedoListener{
        public void onPreUndoRedo(int type, UndoRedoActionList actionList);
        public void onPostUndoRedo(int type, UndoRedoActionList actionList);
    }

    public void removeLastUndoActionList(){
        if ((undoStack != null) && (undoStack.size() > 0)) {
            undoStack.removeLast();
        }
    }

    public void removeLastRedoActionList(){
        if ((redoStack != null) && (redoStack.size() > 0)) {
            redoStack.removeLast();
        }
    }

    /*
     * 添加一个ActionList,如果已经达到堆栈深度，从堆底去掉一个ActionList
     * 并清空redo堆栈
     */
    public void addActionList(UndoRedoActionList actionList, boolean pIsPerformFirstActionList) {
        // At the cap, the oldest entry is dropped first; for example, with 30 entries, adding one
        // removes the bottom entry and leaves 30.
        if (undoStack.size() >= STACK_DEPTH) {
            undoStack.removeFirst();
        }
        undoStack.addLast(actionList);
        // Recording a new entry starts a new branch of history, so entries that were undone can no
        // longer be redone.
        redoStack.clear();
        // Passing false records an action the caller has already applied, so only later undo and
        // redo calls will run it.
        if(pIsPerformFirstActionList){
            doAction(TYPE_EXECUTE, actionList);
        }
    }

    /*
     * 是否可以重做
     */
    public boolean canRedo() {
        return (redoStack != null) && (redoStack.size() > 0);
    }

    /*
     * 是否可以撤消
     */
    public boolean canUndo() {
        return (undoStack != null) && (undoStack.size() > 0);
    }

    /*
     * 执行撤消
     */
    public void undoLastAction() {
        if (undoStack.size() > 0) {
            UndoRedoActionList actionList = undoStack.getLast();
            undoStack.remove(actionList);
            redoStack.add(actionList);
            doAction(TYPE_UNDO, actionList);
        }
    }

    /*
     * 执行重做
     */
    public void redoLastAction() {
        if (redoStack.size() > 0) {
            UndoRedoActionList actionList = redoStack.getLast();
            redoStack.remove(actionList);
            undoStack.add(actionList);
            doAction(TYPE_REDO, actionList);
        }
    }

    /*
     * 清除栈中所有的ActionList
     */
    public void clear() {
        undoStack.clear();
        redoStack.clear();
    }

    /*
     * 获取撤消堆栈中的ActionList信息
     */
    public String getUndoActionListLabel() {
        if (undoStack.size() > 0) {
            return undoStack.getLast().getName();
        }
        return null;
    }

    /*
     * 获取重做堆栈中的ActionList信息
     */
    public String getRedoActionListLabel() {
        if (redoStack.size() > 0) {
            return redoStack.getLast().getName();
        }
        return null;
    }

    private void doAction(final int doType, final UndoRedoActionList actionList) {
        final Runnable runnable = new Runnable() {
            public void run() {
                int size = actionList.size();

                int i;
                int inc;

                // 撤消时倒序执行
                if (doType == TYPE_UNDO) {
                    // Undo walks the list from its end, so actions a, b, c run c.undo, b.undo,
                    // a.undo; execute and redo run a, b, c.
                    i = actionList.size() - 1;
                    inc = -1;
                } else {
                    i = 0;
                    inc = 1;
                }

                for (int nCount = 0; nCount < size; nCount++) {
                    UndoRedoAction action = actionList.get(i);

                    switch (doType) {
                        case TYPE_EXECUTE:
                            action.execute();
                            break;
                        case TYPE_UNDO:
                            action.undo();
                            break;
                        case TYPE_REDO:
                            action.redo();
                            break;
                    }

                        try {
                            Thread.sleep(IDLE_TIME);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                    i = i + inc;
                }
            }
        };
        // On this path the listener calls and the actions run synchronously, so onPostUndoRedo has
        // fired before doAction returns. On the AsyncTask path, doAction returns at once and the
        // actions finish later.
        if (actionList.isInvokeInUIThread() ) {
            if(mUndoRedoListener != null){
                mUndoRedoListener.onPreUndoRedo(doType, actionList);
            }
            runnable.run();
            if(mUndoRedoListener != null){
                mUndoRedoListener.onPostUndoRedo(doType, actionList);
            }
        } else {
            new AsyncTask<Void, Integer, Void>(){
                @Override
                protected void onPreExecute() {
                    if(mUndoRedoListener != null){
                        mUndoRedoListener.onPreUndoRedo(doType, actionList);
                    }
                }

                @Override
                protected Void doInBackground(Void... params) {
                    runnable.run();
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    if(mUndoRedoListener != null){
                        mUndoRedoListener.onPostUndoRedo(doType, actionList);
                    }
                }

            }.execute();
        }
    }
}
