/*
 * Runs the export flow for the selected browser pages. confirmExportFormat stores the target
 * directory and shows the format dialog. Its confirm callback validates the name and, when the
 * target already exists, offers the overwrite dialog with a numbered alternative name. export then
 * checks the directory and hands the mode to the OnConfirmExportPageListener, which reads
 * exportPath and exportName back through the getters. confirmExportFormat must run first, because
 * it sets exportPath and creates the format dialog that the name helpers use.
 */
package com.lornevan.enote.notepad.browser;

import android.app.Activity;
import android.content.Context;

import com.lornevan.enote.notepad.R;
import com.lornevan.enote.notepad.app.GDef;
import com.lornevan.enote.notepad.browser.task.TaskManager;
import com.lornevan.enote.notepad.logic.model.browser.BrowserModel;
import com.lornevan.enote.notepad.ui.dialog.ExportConverDialog;
import com.lornevan.enote.notepad.ui.dialog.ExportFormatDialog;
import com.lornevan.enote.notepad.utils.PageUtils;
import com.lornevan.enote.notepad.utils.StringUtils;
import com.lornevan.enote.notepad.utils.SymbolValidate;
import com.lornevan.enote.notepad.widget.ENoteToast;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

public class ExportController {

    private ExportFormatDialog exportFormatDialog;
    private ExportConverDialog exportConverDialog;
    private Context context;
    private String exportPath;
    private String exportName;
    private OnConfirmExportPageListener exportPageListener;

    /**
     * Meant to be read from onExportPage; for image export this is the newly created subfolder,
     * not the chosen directory.
     */
    public String getExportPath() {
        return exportPath;
    }

    public String getExportName() {
        return exportName;
    }

    public ExportController(Context context) {
        this.context = context;
    }

    /**
     * Both dialogs are created lazily, so either may still be null.
     */
    public void ensureDialogDismissed() {
        if (exportFormatDialog != null) {
            exportFormatDialog.dismiss();
        }
        if (exportConverDialog != null) {
            exportConverDialog.dismiss();
        }
    }

    /**
     * The context must be an Activity, or the cast throws.
     */
    public void selectExportPath() {
        // 请求码用于接收导出路径选择结果
        PageUtils.selectExportPath((Activity) context, 1005);
    }

    public void setExportPageListener(OnConfirmExportPageListener listener) {
        this.exportPageListener = listener;
    }

    public void confirmExportFormat(String path) {
        this.exportPath = path;
        // The dialog and its listener are created once and reused on later exports.
        if (exportFormatDialog == null) {
            exportFormatDialog = new ExportFormatDialog(context);
            exportFormatDialog.setOnConfirmExportListener(confirmExportFormatListener);
        }
        exportFormatDialog.show();
        // The default export name is the selected pages' subject, or the book name when there is
        // none.
        String subject = BrowserModel.getInstance().checkSelectedSubject();
        exportFormatDialog.setExportName(StringUtils.isEmpty(subject) ? GDef.getBookName()
                : subject);
        exportFormatDialog.setExportPath(path);
    }

    /**
     * Strips .docx and tries (1), (2) and so on in exportPath until the name is free; with
     * Notes.docx and Notes(1).docx present it returns Notes(2).docx.
     */
    private String getExportWordName(TaskManager.TaskMode task) {
        String wordName = exportFormatDialog.getExportFullName(task).replace(".docx", "");
        int index = 1;
        while (true) {
            String indexStr = "(" + index + ").docx";
            File word = new File(exportPath, wordName + indexStr);
            if (word.exists()) {
                index++;
                continue;
            } else {
                return wordName + indexStr;
            }
        }
    }

    /**
     * Image export writes a folder, so the numbered name is checked as an entry in exportPath; if
     * Pics and Pics(1) exist the result is Pics(2).
     */
    private String getExportPngName(File oldFile) {
        String pngFileName = oldFile.getName();
        File parentFile = oldFile.getParentFile();
        File[] childFiles = parentFile.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isDirectory();
            }
        });
        int index = 1;
        while (true) {
            boolean flg = false;
            String indexStr = "(" + index + ")";
            String folderStr = pngFileName + indexStr;
            for (File file : childFiles) {
                String existing = file.getName();
                if (folderStr.equalsIgnoreCase(existing)) {
                    flg = true;
                }
            }

            File oldPngFile = new File(exportPath, folderStr);
            if (oldPngFile.exists()) {
                index++;
                continue;
            } else {
                return pngFileName + indexStr;
            }
        }

    }

    /**
     * Same numbering as the Word case, applied to .pdf.
     */
    private String getExportPDFName(TaskManager.TaskMode task) {
        String pdfName = exportFormatDialog.getExportFullName(task).replace(".pdf", "");
        int index = 1;
        while (true) {
            String indexStr = "(" + index + ").pdf";
            File pdfFile = new File(exportPath, pdfName + indexStr);
            if (pdfFile.exists()) {
                index++;
                continue;
            } else {
                return pdfName + indexStr;
            }
        }
    }

    /**
     * An empty name is rejected first, then invalid characters; each shows a toast and stops. If
     * the full name already exists in exportPath, the overwrite dialog offers both the original
     * and a numbered name; otherwise export runs at once. Task modes other than the three export
     * modes do nothing.
     */
    private void confirmExportCover(TaskManager.TaskMode task) {
        String exportName = null;
        if (exportFormatDialog.exportNameIsNull()) {
            ENoteToast.show(context, R.string.pages_export_name_null);
            return;
        }

        if (SymbolValidate.hasInvalidSymbol(exportFormatDialog.getExportName(task))) {
            ENoteToast.show(context, R.string.pages_export_name_char);
            return;
        }
        String fullName = exportFormatDialog.getExportFullName(task);
        File file = new File(exportPath, fullName);
        // 导出图片格式才走下边这个分支满足条件时弹出提示是否要覆盖原文件的对话框
        if (TaskManager.TaskMode.EXPORT_IMAGE == task) {
            if (file.exists()) {
                exportName = getExportPngName(file);
                showExportConverDialog(task, fullName, exportName);
            } else {
                export(fullName, task);
            }
        }

        // 导出word、PDF文件才走下边这个分支满足条件时弹出提示是否要覆盖原文件的对话框
        if (TaskManager.TaskMode.EXPORT_IMAGE_TO_WORD == task
                || TaskManager.TaskMode.EXPORT_PDF == task) {
            if (file.exists()) {
                if (TaskManager.TaskMode.EXPORT_IMAGE_TO_WORD == task) {
                    exportName = getExportWordName(task);
                } else if (TaskManager.TaskMode.EXPORT_PDF == task) {
                    exportName = getExportPDFName(task);
                }
                showExportConverDialog(task, fullName, exportName);
            } else {
                export(fullName, task);
            }
        }

    }

    /**
     * The format dialog is dismissed before validation, so a rejected name leaves only the toast
     * on screen.
     */
    private ExportFormatDialog.OnConfirmExportFormatListener confirmExportFormatListener = new ExportFormatDialog.OnConfirmExportFormatListener() {

        @Override
        public void onConfirmExportFormat(TaskManager.TaskMode task) {
            exportFormatDialog.dismiss();
            confirmExportCover(task);
        }
    };

    /**
     * Receives whichever name the user picks in the overwrite dialog and dispatches on the mode
     * that showExportConverDialog stored in that dialog.
     */
    private ExportConverDialog.OnConfirmExportConverListener confirmExportConver = new ExportConverDialog.OnConfirmExportConverListener() {

        @Override
        public void onConfirmExportConver(String exportName) {
            exportConverDialog.dismiss();
            if (TaskManager.TaskMode.EXPORT_IMAGE_TO_WORD == exportConverDialog.getTaskMode()) {
                export(exportName, TaskManager.TaskMode.EXPORT_IMAGE_TO_WORD);
            } else if (TaskManager.TaskMode.EXPORT_PDF == exportConverDialog.getTaskMode()) {
                export(exportName, TaskManager.TaskMode.EXPORT_PDF);
            } else if (TaskManager.TaskMode.EXPORT_IMAGE == exportConverDialog.getTaskMode()) {
                export(exportName, TaskManager.TaskMode.EXPORT_IMAGE);
            }
        }
    };

    /**
     * Stops with a toast if exportPath is empty, does not exist, or is not writable.
     */
    private void export(String export, TaskManager.TaskMode mode) {
        if (StringUtils.isEmpty(exportPath) || !new File(exportPath).exists()) {
            ENoteToast.show(context, R.string.export_path_failed);
            return;
        }

        if (!new File(exportPath).canWrite()) {
            ENoteToast.show(context, R.string.export_path_no_write);
            return;
        }

        // Set before the listener fires, so getExportName returns this name inside onExportPage.
        exportName = export;
        if (mode == TaskManager.TaskMode.EXPORT_IMAGE) {
            // For EXPORT_IMAGE, exportPath is changed to the subfolder and stays changed, so
            // confirmExportFormat must set it again before another export.
            exportPath = exportPath + "/" + export;
            File f = new File(exportPath);
            if (!f.exists()) {
                try {
                    f.mkdir();
                    f.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (exportPageListener != null) {
            exportPageListener.onExportPage(mode);
        }
    }

    /**
     * The task mode is stored on the dialog so the confirm callback knows which export to run.
     */
    private void showExportConverDialog(TaskManager.TaskMode task, String fullName, String exportName) {
        if (exportConverDialog == null) {
            exportConverDialog = new ExportConverDialog(context);
            exportConverDialog.setOnConfirmExportConverListener(confirmExportConver);
        }
        exportConverDialog.show();
        exportConverDialog.setTaskMode(task);
        exportConverDialog.setRenameMsg(exportName);
        exportConverDialog.setMessage(fullName);
    }

    /**
     * Implemented by the caller that actually runs the export task for the chosen mode.
     */
    public interface OnConfirmExportPageListener {
        void onExportPage(TaskManager.TaskMode task);
    }
}
