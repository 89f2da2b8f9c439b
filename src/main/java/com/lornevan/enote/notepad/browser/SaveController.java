package com.lornevan.enote.notepad.browser;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;

import com.lornevan.enote.notepad.R;
import com.lornevan.enote.notepad.app.GDef;
import com.lornevan.enote.notepad.browser.task.AudioTask;
import com.lornevan.enote.notepad.browser.task.PdfTask;
import com.lornevan.enote.notepad.browser.task.PictureTask;
import com.lornevan.enote.notepad.browser.task.SaveTask;
import com.lornevan.enote.notepad.browser.task.TaskManager;
import com.lornevan.enote.notepad.browser.task.TaskManager.TaskMode;
import com.lornevan.enote.notepad.editor.EditController;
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

/** Controller for save page operation. It handles tasks of exporting.
 */
public class SaveController
{
    //context used for dialogs, toasts and tasks.
    private Context context;

    //indicate the dialog used for the confirmation of export name and export format.
    private ExportFormatDialog exportFormatDialog;

    //indicate the dialog used for the processing operation when there is name conflict.
    private ExportConverDialog exportConverDialog;

    //callback to start the export note page operation.
    private OnConfirmExportPageListener exportPageListener;

    // constructor of the class.
    public SaveController(Context context)
    {
        this.context = context;

    }

    // the export path user selects when export note page.
    private String exportPath;
    public String getExportPath()
    {
        return exportPath;
    }

    // the export name user input when export note page.
    private String exportName;
    public String getExportName()
    {
        return exportName;
    }

    /**
     * close any opened dialogs.
     * exportFormatDialog and exportConverDialog will be all closed if they are opened.
     */
    public void ensureDialogDismissed()
    {
        if (exportFormatDialog != null)
        {
            exportFormatDialog.dismiss();
        }

        if (exportConverDialog != null)
        {
            exportConverDialog.dismiss();
        }
    }

    /**
     * create a system dialog for user to select the export path.
     */
    public void selectExportPath()
    {
        // The cast requires the context passed to the constructor to be an Activity; 1005 is the
        // request code the result comes back with.
        PageUtils.selectExportPath((Activity) context, 1005);
    }

    public void setExportPageListener(OnConfirmExportPageListener exportPageListener)
    {
        this.exportPageListener = exportPageListener;
    }

    /**
     * called when user confirms to select the export path, combine the default name and path of user's choosing.
     * create a dialog for user to input or select export format and the file name of the exported image.
     * @param oldPath - String of the export path .
     */
    public void confirmExportFormat(String oldPath)
    {
        // Stored before the dialog opens so the name checks and export() later resolve against
        // this folder.
        exportPath = oldPath;
        if (exportFormatDialog == null)
        {
            exportFormatDialog = new ExportFormatDialog(context);
            exportFormatDialog.setOnConfirmExportListener(confirmExportFormatListener);
        }

        // Shown before the name and path are set on it.
        exportFormatDialog.show();
        String subject = BrowserModel.getInstance().checkSelectedSubject();
        // Falls back to the book name when no subject is selected or it is empty.
        exportFormatDialog.setExportName(StringUtils.isEmpty(subject) ? GDef.getBookName() : subject);
        exportFormatDialog.setExportPath(oldPath);
    }

    /**confirm listener for waiting for user to input or select export format and the file name.*/
    private ExportFormatDialog.OnConfirmExportFormatListener confirmExportFormatListener = new ExportFormatDialog.OnConfirmExportFormatListener()
    {
        public void onConfirmExportFormat(TaskManager.TaskMode taskMode)
        {
           exportFormatDialog.dismiss();
            confirmExportCover(taskMode);
        }
    };

    /**
     * Composite the word name and append a number until the name is not used in the export path.
     * @param taskMode - the task mode of exporting.
     * @return  exportWordName - String of the exportWordName.
     */
    private String getExportWordName(TaskManager.TaskMode taskMode)
    {
        String exportWordName = exportFormatDialog.getExportFullName(taskMode);
        // Strips the extension so the counter goes before it, e.g. "note.docx" becomes
        // "note(1).docx", then "note(2).docx" if that exists.
        exportWordName = exportWordName.replace(".docx", "");

        // Always appends a counter starting at 1, even when the plain name would be free, because
        // it is only called after a clash.
        int i = 1;
        while (true)
        {
            String renameStrng = "(" + i + ")" + ".docx";
            File file = new File(exportPath, exportWordName + renameStrng);

            if (!file.exists())
            {
                exportWordName += renameStrng;
                break;
            }
            i++;
        }

        return exportWordName;
    }

    /**
     * Composite the folder name and append a number until the name is not used in the export path.
     * @param file - the File used to determine a repeated name.
     * @return  name - String of the export png name after processing the repeated files.
     */
    private String getExportPngName(File file)
    {
        String exportPNGName = file.getName();
        // Only directories are collected, since image export writes into a folder named after the
        // export name.
        File[] files = file.getParentFile().listFiles(new FileFilter()
        {
            public boolean accept(File pathname)
            {
                return pathname.isDirectory();
            }
        });

        int i = 1;
        // Tries "name(1)", "name(2)" and so on until no such entry exists in the export path; the
        // loop over files does not affect the result.
        do
        {
            String name = exportPNGName + "(" + i + ")";

            for (File f : files)
            {
                name.equalsIgnoreCase(f.getName());
            }

            File newFile = new File(exportPath, name);
            if (!newFile.exists())
            {
                return name;
            }
            i++;

        } while (true);
    }

    /**
     * Composite the pdf name and append a number until the name is not used in the export path.
     * @param taskMode - the task mode of exporting.
     * @return  exportPDFName-String of the File.
     */
    private String getExportPDFName(TaskManager.TaskMode taskMode)
    {
        String exportPDFName = exportFormatDialog.getExportFullName(taskMode);
        // Same scheme as the Word name: "doc.pdf" gives "doc(1).pdf" as the first candidate.
        exportPDFName = exportPDFName.replace(".pdf", "");

        int i = 1;
        while (true)
        {
            String renameStrng = "(" + i + ")" + ".pdf";
            File file = new File(exportPath, exportPDFName + renameStrng);

            if (!file.exists())
            {
                exportPDFName += renameStrng;
                break;
            }
            i++;
        }

        return exportPDFName;
    }

    /**
     * called when user has confirmed to select the export path, input the export file name and selected export format.
     * when export the same name or same file path, create a dialog for user to rename or cover file.
     * @param taskMode-enum of the TaskMode.
     */
    private void confirmExportCover(TaskManager.TaskMode taskMode)
    {
        // An empty name or one with invalid symbols stops here with a toast and no dialog.
        if(exportFormatDialog.exportNameIsNull())
        {
            ENoteToast.show(context, R.string.pages_export_name_null);
            return;
        }
        else if(SymbolValidate.hasInvalidSymbol(exportFormatDialog.getExportName(taskMode)))
        {
            ENoteToast.show(context, R.string.pages_export_name_char);
            return;
        }

        String exportName = exportFormatDialog.getExportFullName(taskMode);
        File file = new File(exportPath,exportName);

        String renameMsg = null;
        // For images a clash means an existing folder of that name; the dialog offers the numbered
        // name as an alternative.
        if (TaskMode.EXPORT_IMAGE == taskMode)
        {
            if (file.exists())
            {
                renameMsg = getExportPngName(file);
                showExportConverDialog(taskMode, exportName, renameMsg);
            }
            else
            {
                export(exportName, taskMode);
            }
        }

        // Word and PDF clashes are handled by the same dialog with a numbered file name suggested.
        if ((TaskMode.EXPORT_IMAGE_TO_WORD == taskMode) || (TaskMode.EXPORT_PDF == taskMode))
        {
            if (file.exists())
            {
                if (TaskMode.EXPORT_IMAGE_TO_WORD == taskMode)
                {
                    renameMsg = getExportWordName(taskMode);
                }
                else if (TaskMode.EXPORT_PDF == taskMode)
                {
                    renameMsg = getExportPDFName(taskMode);
                }
                showExportConverDialog(taskMode, exportName, renameMsg);
            }
            else
            {
                export(exportName, taskMode);
            }
        }
    }

    /**confirm listener for user to cover or rename the export file, when the same export name and file path have existed.
     * exportConverDialog is for showing the selected exported name and export path, the rename message processed by the system and the user's select.
     */
    private ExportConverDialog.OnConfirmExportConverListener confirmExportConver = new ExportConverDialog.OnConfirmExportConverListener()
    {
        public void onConfirmExportConver(String message)
        {
            exportConverDialog.dismiss();
            // The dialog carries the mode it was opened with, so the export matches the original
            // choice; the message is the name the user picked in it.
            if (TaskMode.EXPORT_IMAGE_TO_WORD == exportConverDialog.getTaskMode())
            {
                export(message, TaskMode.EXPORT_IMAGE_TO_WORD);
            }
            else if (TaskMode.EXPORT_PDF == exportConverDialog.getTaskMode())
            {
                export(message, TaskMode.EXPORT_PDF);
            }
            else if (TaskMode.EXPORT_IMAGE == exportConverDialog.getTaskMode())
            {
                export(message, TaskMode.EXPORT_IMAGE);
            }
        }
    };

    /**
     * save pictures of the note into the "picture" folder of the export path.
     * @param  notePath-export name, exportPath-the path selected, editController-controller of the edited note.
     */
    public void savePic(String notePath, String exportPath,EditController editController)
    {
        // The path must exist and be writable before anything is started; otherwise a toast is
        // shown and nothing runs.
        if (StringUtils.isEmpty(exportPath) || !new File(exportPath).exists())
        {
            ENoteToast.show(context, R.string.export_path_failed);
            return;
        }

        if(!new File(exportPath).canWrite())
        {
            ENoteToast.show(context, R.string.export_path_no_write);
            return;
        }

        this.exportName = notePath;

        // Pictures always go into a "picture" subfolder of the export path.
        String picFilePath = exportPath+"/picture";

        // create the document pic,as picture cache.
        File picFile = new File(picFilePath);
        if (!picFile.exists())
        {
            try
            {
                // mkdir runs first, so createNewFile finds the directory already there and does
                // not create a file in its place.
                picFile.mkdir();
                picFile.createNewFile();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        PictureTask pictureTask = new PictureTask(context, notePath,picFilePath,editController);
        pictureTask.execute();
    }

    /**
     * save PDF of note into the export path.
     * @param fileName-export name, exportPath-the path selected, pageFlippingView-controller of the edited note.
     */
    public void savePdf(String fileName, String exportPath, EditController pageFlippingView)
    {
        if (StringUtils.isEmpty(exportPath) || !new File(exportPath).exists())
        {
            ENoteToast.show(context, R.string.export_path_failed);
            return;
        }

        if(!new File(exportPath).canWrite())
        {
            ENoteToast.show(context, R.string.export_path_no_write);
            return;
        }

        this.exportName = fileName;
        PdfTask pdfTask = new PdfTask(context, fileName, exportPath, pageFlippingView);
        pdfTask.execute();
    }

    /**
     * save audio file when the .recorder folder of the path holds recorded data.
     * @param  path-string of the note path, exportPath-string of the target path.
     */
    public void saveAudio(String path, String exportPath,EditController pageFlippingView)
    {
        // Audio is only exported when the note's ".recorder" folder holds at least one byte.
        if(audioIsExist(path))
        {
            File file = new File(path);
            File recorderFloder = file.getParentFile();

            if(!recorderFloder.exists())
            {
                recorderFloder.mkdirs();
            }

            String audioPath = exportPath;
            // The output file is the export path with ".amr" appended.
            AudioTask audioTask = new AudioTask(context,path,audioPath,audioPath+".amr");
            audioTask.execute();
        }
    }

    /**
     * save note file to the path.
     * @param  path-string of the target path, folderName-string of the folderName.
     */
    public void saveNote(String path, String folderName, EditController pageFlippingView,Handler callbackHandler,Dialog dialog)
    {
        // An empty or missing path gets the path failed toast; an existing but read-only path gets
        // the no write toast.
        if (!StringUtils.isEmpty(path) && new File(path).exists())
        {
            if(!new File(path).canWrite())
            {
                ENoteToast.show(context, R.string.export_path_no_write);
                return;
            }

            SaveTask saveTask = new SaveTask(context,path, folderName, pageFlippingView, callbackHandler, dialog);
            saveTask.execute();
        }
        else
        {
            ENoteToast.show(context, R.string.export_path_failed);
        }
    }

    /**
     * return true if and only if the .recorder folder of the filePath exists and is not empty.
     * @param filePath -  String of the note path.
     */
    private boolean audioIsExist(String filePath)
    {
        File file = new File(filePath+"/"+".recorder");

        if(file.exists())
        {
            long fileSize = getTotalSizeOfFilesInDir(file);
            if(fileSize>0)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * sum up the size of the file, or of all files below the folder.
     * @param file -  File or folder.
     * @return totalszie of the file.
     */
    private long getTotalSizeOfFilesInDir(final File file)
    {
        // Recurses through subfolders; unreadable folders, whose listing is null, count as zero.
        if (file.isFile())
            return file.length();
        final File[] children = file.listFiles();
        long total = 0;
        if (children != null)
            for (final File child : children)
                total += getTotalSizeOfFilesInDir(child);
        return total;
    }

    /**
     * check the export path and notify the listener to export. For exported images a folder named after exportName is created.
     * @param exportName -  String of the file name.
     * @param taskMode - the task mode of exporting.
      */
    private void export(String exportName, TaskMode taskMode)
    {
        if (StringUtils.isEmpty(exportPath) || !new File(exportPath).exists())
        {
            ENoteToast.show(context, R.string.export_path_failed);
            return;
        }

        if(!new File(exportPath).canWrite())
        {
            ENoteToast.show(context, R.string.export_path_no_write);
            return;
        }

        this.exportName = exportName;
        if(taskMode == TaskMode.EXPORT_IMAGE)
        {
            //create the document pic,as picture cache.
            exportPath += "/" + exportName;
            File picFile = new File(exportPath);
            if (!picFile.exists())
            {
                try
                {
                    picFile.mkdir();
                    picFile.createNewFile();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        // The listener does the actual export; without one, only the checks and folder creation
        // happen.
        if (exportPageListener != null)
            exportPageListener.onExportPage(taskMode);
    }


    // Callback to apply export operation.
    public interface OnConfirmExportPageListener
    {
        //export the selected note pages
        public void onExportPage(TaskMode taskMode);
    }

    //show the dialog of rename, when name conflict.
    private void showExportConverDialog(TaskMode taskMode, String exportName, String renameMsg)
    {
        if (exportConverDialog == null)
        {
            exportConverDialog = new ExportConverDialog(context);
            exportConverDialog.setOnConfirmExportConverListener(confirmExportConver);
        }

        // Shown before its mode and messages are set, like the format dialog.
        exportConverDialog.show();
        exportConverDialog.setTaskMode(taskMode);
        exportConverDialog.setRenameMsg(renameMsg);
        exportConverDialog.setMessage(exportName);
    }

    public void setExportName(String exportName)
    {
        this.exportName = exportName;
    }

    public void setExportPath(String exportPath)
    {
        this.exportPath = exportPath;
    }
}
