/*
 * Renders each selected page to a PNG in the share directory so several pages can be shared at
 * once. prepareImage clears old share files and makes sure the directory exists and is writable.
 * For every page it then loads the ink tree, fits the canvas to the window width, exports a
 * bitmap, draws it over the app background and saves it. Every saved file goes into
 * exportFileMulti, exportFile ends up as the last one, and BatchTask passes both to the
 * TaskManager on finish.
 */
package com.lornevan.enote.notepad.browser.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.lornevan.enote.notepad.app.DeviceInfo;
import com.lornevan.enote.notepad.app.GDef;
import com.lornevan.enote.notepad.logic.data.SafePageLoader;
import com.lornevan.enote.notepad.logic.model.been.PageInfo;
import com.lornevan.enote.notepad.utils.BitmapUtils;
import com.lornevan.enote.notepad.utils.FileUtils;
import com.lornevan.enote.notepad.utils.InkframeworkUtils;
import com.lornevan.enote.notepad.utils.ShareUtils;
import com.lornevan.enote.notepad.utils.ShowLogUtils;
import com.elnovex.eink.data.CanvasGraphicsNode;
import com.elnovex.eink.data.RootGraphicsNode;
import com.elnovex.utils.InkUtils;

import java.io.File;
import java.util.ArrayList;

public class MultiShareTask extends BatchTask {


    private final Context mContext;

    public MultiShareTask(Context context, TaskManager taskManager, TaskParam taskParam) {
        super(context, taskManager, taskParam);
        mContext = context;
    }

    @Override
    protected Boolean doInBackground(Integer... params) {
        boolean result = false;
        try {
            // Any Throwable, including errors such as running out of memory while building
            // bitmaps, is printed and reported as a false result.
            result = prepareImage();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    private Boolean prepareImage() {
        Bitmap background = GDef.getBackground();
        Integer[] pagenums = taskParam.selectedNumbers;
        // Cancellation is checked only here, before any file work; once the loop starts, every
        // selected page is rendered.
        if (isCancelled()) {
            return false;
        }

        FileUtils.deleteShareFile(taskParam.exportPath);
        File exportFilePath = new File(taskParam.exportPath);
        if (!exportFilePath.exists()) {
            exportFilePath.mkdirs();
        }

        // A directory that still cannot be written to, for example because mkdirs failed, ends the
        // task with false before any page is rendered.
        if (!exportFilePath.canWrite()) {
            return false;
        }

        exportFileMulti = new ArrayList<>();
        for (int i=0; i<pagenums.length; i++) {
            int index = pagenums[i];
            PageInfo pageInfo = SafePageLoader.loadPageData(context, index);
            RootGraphicsNode rootNode = pageInfo.getRootNode();

            CanvasGraphicsNode canvasNode = (CanvasGraphicsNode) rootNode.getFocusNode();
            float captureHeight = 0;
            float captureWidth = 0;
            // Without a canvas focus node the capture size stays 0 by 0, and no canvas resize or
            // transform is applied below.
            if (canvasNode != null) {
                captureHeight = canvasNode.getCanvasHeight();
                captureWidth = canvasNode.getCanvasWidth();
            }

            Matrix myMatrix = InkframeworkUtils.getViewTransform(captureWidth);
            float height = InkframeworkUtils.getInkViewHeight(captureWidth, captureHeight);

            if (myMatrix != null && canvasNode != null) {
                canvasNode.setCanvasSize(DeviceInfo.windowWidth, height);
                InkUtils.setBitmapTransform(myMatrix, DeviceInfo.getInstance().getScreenDensity());
            }

            // The export size is the window rectangle, not the page's own canvas size.
            Bitmap bitmap = InkUtils.exportBitmap((int)DeviceInfo.WindowRectF.width(),
                (int)DeviceInfo.WindowRectF.height(), rootNode);
            Bitmap createBitmap = BitmapUtils.additionBitmap(background, bitmap);
            // The layered result is a separate bitmap, so the raw export can be recycled here and
            // the layered one after it is saved.
            bitmap.recycle();

            ShowLogUtils.showLog(" pageInfo.getPageTitle()", pageInfo.getPageTitle(), "motify", pageInfo.getModifyDate());

            String imageName = ShareUtils.prepareImageName(index) + ".png";
            exportFile = new File(exportFilePath, imageName);
            exportFileMulti.add(exportFile);

            BitmapUtils.saveBitmap(mContext, createBitmap, exportFile.getPath());
            createBitmap.recycle();
            updateProgressBar(i + 1);
        }
        return true;
    }

}
