/*
 * Hosts the page browser for one book. onCreate builds the browser, export and move controllers, a
 * task manager over all three and a listener for selection actions, then subscribes the browser
 * controller to the shared BrowserModel and loads pages around the requested number. Selection
 * changes and action clicks arrive through ActionModeHandler and are forwarded to that listener. A
 * confirmed export starts a task, the folder picker answers through onActivityResult, and
 * onDestroy undoes the subscription and stops dialogs and the task.
 */
package com.lornevan.enote.notepad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.lornevan.enote.notepad.browser.ActionHandlerSelectListener;
import com.lornevan.enote.notepad.browser.BrowserController;
import com.lornevan.enote.notepad.browser.ExportController;
import com.lornevan.enote.notepad.browser.MoveController;
import com.lornevan.enote.notepad.browser.task.TaskManager;
import com.lornevan.enote.notepad.logic.model.browser.BrowserModel;
import com.lornevan.enote.notepad.ui.ActionModeHandler;

/**
 * The page browser (action com.lornevan.enote.action.BROWSER_PAGE, started from the editor's
 * More → All pages): the current book's pages as thumbnails or a list, opened, selected, dragged,
 * exported or deleted through the {@link BrowserController}.
 */
public class BrowserPageActivity extends Activity implements ActionModeHandler.SelectionListener {

    /** Request code of the export folder picker (ExportController.selectExportPath). */
    private static final int REQUEST_EXPORT_PATH = 1005;

    private BrowserController browserController;
    private ExportController exportController;
    private MoveController moveController;
    private TaskManager taskManager;
    private ActionHandlerSelectListener selectListener;

    /**
     * Called once the export choice is confirmed; it runs the chosen mode as a task.
     */
    private ExportController.OnConfirmExportPageListener exportPageListener = new ExportController.OnConfirmExportPageListener() {

        @Override
        public void onExportPage(TaskManager.TaskMode mode) {
            taskManager.startTask(mode, false);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pages_browser);

        // The page number comes from the caller and is 1 when the extra is absent.
        int pageNumber = getIntent().getIntExtra("page_number", 1);
        // The activity is both the host and the selection listener of the ActionModeHandler.
        browserController = new BrowserController(this, getWindow().getDecorView(),
                new ActionModeHandler(this, this), pageNumber);
        exportController = new ExportController(this);
        exportController.setExportPageListener(exportPageListener);
        moveController = new MoveController(this);
        // The task manager is built after the three controllers it takes, and the select listener
        // after it.
        taskManager = new TaskManager(this, moveController, browserController, exportController);
        selectListener = new ActionHandlerSelectListener(this, browserController, taskManager);

        // The observer is added before load so the browser controller hears what loading changes;
        // showPages then displays the result.
        BrowserModel.getInstance().addObserver(browserController);
        BrowserModel.getInstance().load(this, pageNumber, false);
        browserController.showPages();
    }

    @Override
    public void onSelectionModeChange(int currentMode, int modeBeforeChange) {
        selectListener.onSelectionModeChange(currentMode, modeBeforeChange);
    }

    @Override
    public void onActionItemClicked(MenuItem item) {
        selectListener.onActionItemClicked(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an accepted export folder pick is handled; its path goes on to the format choice.
        if (requestCode == REQUEST_EXPORT_PATH && resultCode == RESULT_OK) {
            exportController.confirmExportFormat(data.getStringExtra("file_path"));
        }
    }

    @Override
    protected void onDestroy() {
        // The model is a singleton that outlives this activity, so the controller is removed first
        // to keep updates from reaching a destroyed screen; dialogs are closed and the task
        // stopped before the controller is torn down.
        BrowserModel.getInstance().deleteObserver(browserController);
        exportController.ensureDialogDismissed();
        moveController.ensureDialogDismissed();
        taskManager.stopTask();
        browserController.onDestroy();
        super.onDestroy();
    }
}
