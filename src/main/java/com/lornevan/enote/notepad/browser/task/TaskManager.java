/*
 * Runs the page browser's batch jobs and their follow-up actions. startTask remembers the
 * requested mode, builds a TaskParam from the current selection, then creates and executes the
 * matching BatchTask with a progress notifier. When a password check is asked for, a
 * CheckPasswordTask runs first. Its result comes back through finishTask to checkPwdTaskFinished,
 * which resumes the remembered mode without the check. Other results go to completeTask, which
 * shows an error toast or does the mode's follow-up (share intent, export dialog, reload after
 * delete or drag) and refreshes the browser.
 */
package com.lornevan.enote.notepad.browser.task;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.lornevan.enote.notepad.R;
import com.lornevan.enote.notepad.app.GDef;
import com.lornevan.enote.notepad.app.PathDef;
import com.lornevan.enote.notepad.browser.BrowserController;
import com.lornevan.enote.notepad.browser.ExportController;
import com.lornevan.enote.notepad.browser.MoveController;
import com.lornevan.enote.notepad.browser.msg_notify.AbstractTaskProgressMsgNotify;
import com.lornevan.enote.notepad.browser.msg_notify.CheckPwdProgressMsgNotify;
import com.lornevan.enote.notepad.browser.msg_notify.TaskProgressMsgNotify;
import com.lornevan.enote.notepad.logic.data.SafePageLoader;
import com.lornevan.enote.notepad.logic.model.PageModel;
import com.lornevan.enote.notepad.logic.model.been.PageInfo;
import com.lornevan.enote.notepad.logic.model.browser.BrowserModel;
import com.lornevan.enote.notepad.logic.model.browser.DragMode;
import com.lornevan.enote.notepad.ui.dialog.ExportFinishDialog;
import com.lornevan.enote.notepad.utils.PageUtils;
import com.lornevan.enote.notepad.utils.ShareUtils;
import com.lornevan.enote.notepad.widget.ENoteToast;

import java.io.File;
import java.util.List;

public class TaskManager {
    /**
     * Only some modes have a task. NOTHING, MOVE_PAGE, EXPORT, EXPORT_TEXT_TO_WORD,
     * EBENEAMIL_SHARE and EBENCLIP_SHARE make createTaskParam throw if started directly. Several
     * of these are handled only after a password check.
     */
    public enum TaskMode {
        NOTHING,
        CHECK_PASSWORD,
        MOVE_PAGE,
        WEIBO_SHARE,
        STANDARD_SHARE,
        EBENEAMIL_SHARE,
        MULTI_SHARE,
        EBENCLIP_SHARE,
        EXPORT,
        EXPORT_IMAGE_TO_WORD,
        EXPORT_IMAGE,
        EXPORT_PDF,
        EXPORT_TEXT_TO_WORD,
        PRINT,
        DELETE,
        DRAG
    }

    /**
     * Keeps the user's requested mode even while a CHECK_PASSWORD task runs, so the check's result
     * can resume it.
     */
    private TaskMode taskMode = TaskMode.NOTHING;
    /**
     * Only the most recently started task is tracked; stopTask can cancel no earlier one.
     */
    private BatchTask task;
    private Context context;
    private MoveController moveController;
    private BrowserController browserController;
    private ExportController exportController;

    public TaskManager(Context context, MoveController moveController, BrowserController browserController, ExportController exportController) {
        this.context = context;
        this.moveController = moveController;
        this.browserController = browserController;
        this.exportController = exportController;
    }

    /**
     * Does not stop a task; it only brings the view up to date. DELETE and DRAG also stamp the
     * book's modify date and reload the model around the current page before the refresh.
     */
    public void cancelTask(TaskMode taskMode) {

            //taskMode用于区别是删除页还是拖动页
            if (taskMode == TaskMode.DELETE || taskMode == TaskMode.DRAG) {
                PageUtils.updateBookInfoModifyDate(context);
                BrowserModel.getInstance().load(context, browserController.getPageNumber(true), false);
            }
            browserController.update();
    }

    public void stopTask() {
        if (task != null) {
            task.cancel(true);
        }
    }

    public void startTask(TaskMode currMode, boolean isCheckPwd) {
        // Set before the substitution below, so this field holds the real mode and not
        // CHECK_PASSWORD.
        taskMode = currMode;
        if (isCheckPwd) {
            currMode = TaskMode.CHECK_PASSWORD;  //密码页分享
        }
        // createTaskParam runs first, so an unsupported mode fails with its message before
        // createTask is reached.
        task = createTask(currMode, createTaskParam(currMode));
        task.execute();

    }

    /**
     * The boolean acts as the success flag. For a password check the stored this.taskMode, not the
     * argument, decides what happens next.
     */
    public void finishTask(TaskMode taskMode, File file, boolean isCheckPwd, List<File> multiShareFiles) {
        if (taskMode == TaskMode.CHECK_PASSWORD) {
            checkPwdTaskFinished(this.taskMode, isCheckPwd);
        } else {
            completeTask(taskMode, file, isCheckPwd, multiShareFiles);
        }
    }

    private void completeTask(TaskMode taskMode, File file, boolean isCheckPwd, List<File> multiShareFiles) {
        // A failed task shows a mode-specific error toast and a refresh, with no follow-up action.
        if (!isCheckPwd) {
            reporttException(taskMode);
            if (browserController != null) {
                browserController.update();
            }
        } else {
            // Single and multi shares report that there is nothing to share when no file was
            // produced, then stop early.
            if ((taskMode == TaskMode.WEIBO_SHARE || taskMode == TaskMode.STANDARD_SHARE || taskMode == TaskMode.MULTI_SHARE) && file == null) {
                ENoteToast.show(context, R.string.pages_share_no_data);
                if (browserController != null) {
                    browserController.update();
                }
                return;
            }

            // The selection is read again from BrowserModel rather than from the task's TaskParam;
            // single-page shares use the first entry.
            Integer[] selectPagesId = BrowserModel.getInstance().getSelectPagesNumbers();
            switch (taskMode) {
                case WEIBO_SHARE:
                    PageModel.loadTitle(selectPagesId[0]);

                    break;
                case STANDARD_SHARE:
                    PageInfo pageInfo = SafePageLoader.loadPageData(context, selectPagesId[0]);
                    Uri imageUri = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //如果 SDK 版本 >= 24，即：Build.VERSION.SDK_INT >= 24
                        imageUri = FileProvider.getUriForFile(context,"com.lornevan.enote.enotepad.fileprovider",file);
                    } else {
                        imageUri = Uri.fromFile(file);
                    }
                    ShareUtils.standardSharePage(imageUri, context, pageInfo);
                    break;
                case MULTI_SHARE:
                    ShareUtils.moreSharePage(multiShareFiles, context, BrowserModel.getInstance().getSelectedPages());
                    break;
                case EXPORT_IMAGE:
                case EXPORT_PDF:
                case EXPORT_IMAGE_TO_WORD:
                    // All three export modes end in the same dialog that shows the output path.
                    new ExportFinishDialog(context, file.getPath()).show();
                    break;
                case DELETE:
                    PageUtils.updateBookInfoModifyDate(context);

                    BrowserModel.getInstance().load(this.context, browserController.getPageNumber(true), false);

                    // The broadcast names its target component explicitly, so only that widget
                    // provider receives the page-change action.
                    Intent intent = new Intent("com.elnovex.widget.enote.update.movepage");
                    intent.setComponent(new ComponentName(
                            "com.elnovex.enote.widget", "com.elnovex.enote.widget.appwidget.WidgetProvider"));
                    context.sendBroadcast(intent);
                    break;
                case DRAG:
                    // Reloads around the page just before the selected grid position. For example,
                    // position 3 loads the page number of grid item 2, while position 0 passes 0
                    // straight through as the page number.
                    int focusPagePosition = browserController.getSelectedPosition();

                    int pageNumber = focusPagePosition;
                    if (focusPagePosition > 0) {
                        pageNumber = BrowserModel.getInstance().getGridItem(focusPagePosition - 1).getPageNumber();
                    }
                    BrowserModel.getInstance().load(this.context,pageNumber,false);
                    break;
            }
            if (browserController != null) {
                browserController.update();
            }
        }
    }

    /**
     * Only share and export modes map to a message. Any other mode, DELETE for example, leaves
     * resId at 0 and fails silently.
     */
    private void reporttException(TaskMode taskMode) {
        int resId = 0;
        switch (taskMode) {

            case WEIBO_SHARE:
            case STANDARD_SHARE:
            case MULTI_SHARE:
                resId = R.string.pages_share_exception;
                break;
            case EXPORT_IMAGE:
            case EXPORT_IMAGE_TO_WORD:
                resId = R.string.pages_export_exception;
                break;
            case EXPORT_PDF:
                resId = R.string.pages_export_exception;
                break;
            case EXPORT_TEXT_TO_WORD:
                resId = R.string.pages_export_exception;
                break;
        }
        if (resId > 0) {
            ENoteToast.show(context, resId);
        }
    }

    private void checkPwdTaskFinished(TaskMode taskMode, boolean isSuccess) {
        if (!isSuccess) {
            // A failed check assumes context is an Activity: it opens book maintenance for the
            // current book path and closes this screen.
            Activity activity = (Activity) context;
            PageUtils.startBookMaintain(activity, GDef.getBookPath().getPath());
            activity.finish();

        } else {
            switch (taskMode) {
                case WEIBO_SHARE:
                case STANDARD_SHARE:
                case MULTI_SHARE:
                case EXPORT_IMAGE:
                case EXPORT_PDF:
                case EXPORT_IMAGE_TO_WORD:
                case DELETE:
                    // Runs startTask again with the real mode and no check, so the actual task is
                    // created this time. DRAG and PRINT are not listed, so after a check they do
                    // nothing.
                    startTask(taskMode,  false);
                    break;
                // These shares are sent directly from the selected pages without a background
                // task, then the view is refreshed.
                case EBENCLIP_SHARE:
                    ShareUtils.sendEbenClip(BrowserModel.getInstance().getSelectedPages(),context);
                    browserController.update();
                    break;
                case EBENEAMIL_SHARE:
                    ShareUtils.sendEbenEmail(BrowserModel.getInstance().getSelectedPages(),context);
                    browserController.update();
                    break;
                // EXPORT and MOVE_PAGE hand over to their controllers instead of starting a task
                // here.
                case EXPORT:
                    exportController.selectExportPath();
                    break;
                case MOVE_PAGE:
                    moveController.showMoveDialog();
                    break;
            }
        }
    }

    /**
     * Each supported mode gets its task class and a progress notifier. CHECK_PASSWORD uses the
     * password notifier and all other supported modes use the general one.
     */
    private BatchTask createTask(TaskMode taskMode, TaskParam taskParam) {
        BatchTask batchTask;
        switch (taskMode) {
            case WEIBO_SHARE:
            case STANDARD_SHARE:
                batchTask = new ShareTask(context, this, taskParam);
                setCallback(batchTask, new TaskProgressMsgNotify(context, taskMode));
                break;
            case MULTI_SHARE:
                batchTask = new MultiShareTask(context, this, taskParam);
                setCallback(batchTask, new TaskProgressMsgNotify(context, taskMode));
                break;
            case EXPORT_IMAGE:
            case EXPORT_PDF:
            case EXPORT_IMAGE_TO_WORD:
                batchTask = new ExportActionTask(context, this, taskParam);
                setCallback(batchTask, new TaskProgressMsgNotify(context, taskMode));
                break;
            case DELETE:
                batchTask = new DeleteTask(context, this, taskParam);
                setCallback(batchTask, new TaskProgressMsgNotify(context, taskMode));
                break;
            case DRAG:
                batchTask = new DragTask(context, this, taskParam);
                setCallback(batchTask, new TaskProgressMsgNotify(context, taskMode));
                break;
            case PRINT:
                batchTask = new PrintTask(context, this, taskParam);
                setCallback(batchTask, new TaskProgressMsgNotify(context, taskMode));
                break;
            case CHECK_PASSWORD:
                batchTask = new CheckPasswordTask(context, this, taskParam);
                setCallback(batchTask, new CheckPwdProgressMsgNotify(context, taskMode));
                break;
            default:
                throw new RuntimeException("illegal task mode = " + taskMode);
        }
        return batchTask;
    }

    /**
     * Share modes write to the fixed share path. Export and print read the name and path from
     * exportController at this moment. DRAG passes only the dragged-page data, and its selected
     * numbers are null.
     */
    private TaskParam createTaskParam(TaskMode taskMode) {
        BrowserModel browserModel = BrowserModel.getInstance();
        TaskParam taskParam;

        switch (taskMode) {
            case WEIBO_SHARE:
            case STANDARD_SHARE:
                taskParam = new TaskParam(taskMode, browserModel.getSelectPagesNumbers(), null, PathDef.SHARE_PATH, null);
                break;
            case MULTI_SHARE:
                taskParam = new TaskParam(taskMode, browserModel.getSelectPagesNumbers(), null, PathDef.SHARE_PATH, null);
                break;
            case EXPORT_IMAGE:
            case EXPORT_PDF:
            case EXPORT_IMAGE_TO_WORD:
            case PRINT:
                taskParam = new TaskParam(taskMode, browserModel.getSelectPagesNumbers(), exportController.getExportName(), exportController.getExportPath(), null);
                break;
            case DELETE:
                taskParam = new TaskParam(taskMode, browserModel.getSelectPagesNumbers(), null, null, null);
                break;
            case DRAG:
                taskParam = new TaskParam(taskMode, null, null, null, DragMode.getInstance().getDragPageData());
                break;
            case CHECK_PASSWORD:
                taskParam = new TaskParam(taskMode, browserModel.getSelectPagesNumbers(), null, null, null);
                break;
            default:
                throw new RuntimeException("create export param failed");

        }
        return taskParam;
    }

    private void setCallback(BatchTask batchTask, AbstractTaskProgressMsgNotify taskProgressMsgNotify) {
        batchTask.setCallback(taskProgressMsgNotify);
    }


}
