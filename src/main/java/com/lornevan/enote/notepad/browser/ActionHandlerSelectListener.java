/*
 * Handles the browser's action-mode menu. Mode changes either exit selection or start a drag task
 * on the selected pages. Menu items start delete or export tasks, toggle select-all, or cancel a
 * drag. The select-all state is read from the private "select" SharedPreferences under
 * isSelectAllMode rather than from the field. It is reset to false when the listener is built and
 * on every mode change, and flipped on each select-all click, which also swaps the item's icon and
 * title.
 */
package com.lornevan.enote.notepad.browser;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.view.MenuItem;

import com.lornevan.enote.notepad.R;
import com.lornevan.enote.notepad.browser.task.TaskManager;
import com.lornevan.enote.notepad.logic.model.browser.BrowserModel;
import com.lornevan.enote.notepad.ui.ActionModeHandler;
import com.lornevan.enote.notepad.umeng.UmengAgent;

/**
 * Browser操作菜单点击监听器
 */
public class ActionHandlerSelectListener implements ActionModeHandler.SelectionListener {

    private Context context;
    private BrowserController browserController;
    private TaskManager taskManager;
    private SharedPreferences sharedPreferences;
    private boolean isSelectAllMode; // 是否处于全选状态

    public ActionHandlerSelectListener(Context context, BrowserController browserController,
            TaskManager taskManager) {
        this.context = context;
        this.browserController = browserController;
        this.taskManager = taskManager;
        // The field is not yet assigned at this point, so each new listener stores isSelectAllMode
        // as false; commit writes synchronously.
        if (sharedPreferences == null) {
            sharedPreferences = this.context.getSharedPreferences("select",
                    Activity.MODE_PRIVATE);
            Editor editor = sharedPreferences.edit();
            editor.putBoolean("isSelectAllMode", false).commit();
        }
    }

    @Override
    public void onSelectionModeChange(int currentMode, int modeBeforeChange) {
        if (currentMode == ActionModeHandler.MODE_SELECT) {
            browserController.exitSelectMode(true);
        } else if (currentMode == ActionModeHandler.MODE_DRAG) {
            // Before dragging, expanded entries are cleared, a flush is requested and the grid is
            // disabled, so the drag task starts from a collapsed, static layout.
            BrowserModel.getInstance().clearExpandedNumbers();
            browserController.setRequestFlush(true);
            browserController.setGridEnabled(false);
            // 在已选择状态下进入拖拽模式
            taskManager.startTask(TaskManager.TaskMode.DRAG, false);
        }
        // Any mode change resets the stored flag, so the next select-all click selects rather than
        // deselects.
        if (sharedPreferences != null) {
            Editor editor = sharedPreferences.edit();
            editor.putBoolean("isSelectAllMode", false).commit();
        }
    }

    @Override
    public void onActionItemClicked(MenuItem item) {
        BrowserModel model = BrowserModel.getInstance();
        int itemId = item.getItemId();
        if (itemId == R.id.action_confirm_delete) {
            browserController.setRequestFlush(true);
            browserController.setFilterMarkMode(false);
            BrowserModel.getInstance().clearExpandedNumbers();
            taskManager.startTask(TaskManager.TaskMode.DELETE, false);
            // The number of selected pages is sent to UmengAgent as a string label.
            int deleteCount = model.getSelectedPages().size();
            UmengAgent.onEvent(context, "delete_page_count",
                    String.valueOf(deleteCount));

        } else if (itemId == R.id.action_export) {
            taskManager.startTask(TaskManager.TaskMode.EXPORT, true);
        } else if (itemId == R.id.action_select_all) {
            if (sharedPreferences != null) {
                // The stored flag decides the toggle, not the field's previous value, so a reset
                // written by onSelectionModeChange takes effect here.
                isSelectAllMode = sharedPreferences
                        .getBoolean("isSelectAllMode", false);
            }
            // First click: the flag is false, so all pages are selected, the deselect icon and
            // title are shown, and true is stored. The next click reverses each step.
            if (!isSelectAllMode) {
                item.setIcon(context.getDrawable(R.drawable.ic_action_select_all_no));
                item.setTitle(context.getString(R.string.action_select_all_no));
                browserController.selectAllPages();
                Editor editor = sharedPreferences.edit();
                editor.putBoolean("isSelectAllMode", true).commit();
            } else {
                item.setIcon(context.getDrawable(R.drawable.ic_action_select_all));
                item.setTitle(context.getString(R.string.label_select_all));
                browserController.cancelSelectAllPages();
                Editor editor = sharedPreferences.edit();
                editor.putBoolean("isSelectAllMode", false).commit();
            }
        } else if (itemId == R.id.drag_cancel) {
            BrowserModel.getInstance().clearExpandedNumbers();
            browserController.cancelDrag();
        } 
      }

}
