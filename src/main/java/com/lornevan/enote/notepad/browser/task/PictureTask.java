/*
 * Runs in the background to save the page being edited and then render every page of the current
 * book to a PNG file in an export folder. doInBackground first calls syncSavePage(true) on the
 * EditController so the latest edits are on disk, and then runs exportImages. exportImages loads
 * each sorted page file, fits its canvas to the window, draws it over the shared background bitmap
 * and writes the result under a name taken from the page file.
 */
package com.lornevan.enote.notepad.browser.task;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;

import com.lornevan.enote.notepad.app.DeviceInfo;
import com.lornevan.enote.notepad.app.GDef;
import com.lornevan.enote.notepad.editor.EditController;
import com.lornevan.enote.notepad.logic.data.BookFilesManager;
import com.lornevan.enote.notepad.logic.model.BookModel;
import com.lornevan.enote.notepad.utils.BitmapUtils;
import com.lornevan.enote.notepad.utils.InkframeworkUtils;
import com.elnovex.eink.data.CanvasGraphicsNode;
import com.elnovex.eink.data.RootGraphicsNode;
import com.elnovex.utils.InkUtils;

import java.io.File;

public class PictureTask extends AsyncTask {
    private Context context;
    private String noteName;
    private String notePath;
    private EditController editController;

    public PictureTask(Context context, String noteName, String notePath, EditController editController) {
        this.context = context;
        this.noteName = noteName;
        this.notePath = notePath;
        this.editController = editController;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        //保存当前页
        editController.syncSavePage(true);
        // The boolean from exportImages is not passed on; doInBackground returns null in every
        // case.
        exportImages(context);

        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);

        Activity activity = (Activity) context;
    }

    private boolean exportImages(Context context) {
        TaskParam taskparam = new TaskParam(TaskManager.TaskMode.EXPORT_IMAGE, null, noteName, notePath, null);
        // Pages are read by their position in this sorted array, so it must hold at least
        // getPageCount() entries.
        File[] files = BookFilesManager.getSortPageFiles();
        Bitmap background = GDef.getBackground2(context);

        File file = new File(taskparam.exportPath);
        int total = BookModel.current().getPageCount();

        for (int i = 0; i < total; i++){

            // The export folder is not created here; if it is missing or not writable, the loop
            // stops and false is returned, and pages written earlier stay on disk.
            if (!file.exists() || !file.canWrite()) {
                return false;
            }

            int number = i + 1;

            RootGraphicsNode root = InkframeworkUtils.load(files[number - 1],GDef.getPassword(),GDef.getMargins());

            // Width and height stay 0 when the page has no focus node, and the canvas is then not
            // resized.
            float height= 0;
            float width = 0;
            CanvasGraphicsNode focusNode = (CanvasGraphicsNode) root.getFocusNode();
            if (focusNode != null) {
                height = focusNode.getCanvasHeight();
                width = focusNode.getCanvasWidth();
            }

            Matrix matrix = InkframeworkUtils.getViewTransform(width);
            float drawViewHeight = InkframeworkUtils.getInkViewHeight(width, height);
            if (matrix != null && focusNode != null) {
                focusNode.setCanvasSize(DeviceInfo.windowWidth, drawViewHeight);
                InkUtils.setBitmapTransform(matrix, DeviceInfo.getInstance().getScreenDensity());
            }
            Bitmap bg = InkUtils.exportBitmap((int)DeviceInfo.WindowRectF.width(), (int)DeviceInfo.WindowRectF.height(), root);

            // The rendered page is drawn onto the background; the page bitmap is recycled at once
            // to free its memory, and the composite is recycled after it is saved.
            Bitmap bm = BitmapUtils.additionBitmap(background,bg);
            if(bg != null){
                bg.recycle();
            }

            String filename = files[number - 1].getName();
            // The .enote suffix is replaced with .png, so 3.enote becomes 3.png; a name without
            // that suffix makes lastIndexOf return -1 and substring throw.
            String exportimageName = filename.substring(0,filename.lastIndexOf(".enote")) + ".png";

            File imageFile = new File(file, exportimageName);

            if(bm != null){
                BitmapUtils.saveBitmap(context,bm, imageFile.getPath());
                bm.recycle();
            }
        }

        return true;
    }
}
