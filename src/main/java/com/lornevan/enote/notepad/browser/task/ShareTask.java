/*
 * Renders one selected page to a PNG in the export folder on a background task. doInBackground
 * delegates to prepareImage, which loads the page, fits its focused canvas to the screen width,
 * draws the ink over the background bitmap and saves the merged image. The file is left in the
 * inherited exportFile field. Progress is reported once, as one page.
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
import com.elnovex.eink.data.CanvasGraphicsNode;
import com.elnovex.eink.data.RootGraphicsNode;
import com.elnovex.utils.InkUtils;

import java.io.File;

public class ShareTask extends BatchTask {
    /**
     * Used only for saving the bitmap; page loading uses the inherited context field instead.
     */
    private final Context mContext;

    public ShareTask(Context context, TaskManager taskManager, TaskParam taskParam) {
        super(context, taskManager, taskParam);
        this.mContext = context;
    }

    @Override
    protected Boolean doInBackground(Integer... params) {
        // Starts false so that a thrown error still produces a failed result.
        boolean result = false;
        try {
            result = prepareImage();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    private Boolean prepareImage() {
        Bitmap bottomBitmap = GDef.getBackground();
        Integer[] selectedNumbers = taskParam.selectedNumbers;
        // Cancellation is checked only here, before any file work; once rendering starts the task
        // runs to the end.
        if (isCancelled()) {
            return false;
        }

        FileUtils.deleteShareFile(taskParam.exportPath);

        File shareFolder = new File(taskParam.exportPath);
        if (!shareFolder.exists()) {
            shareFolder.mkdirs();
        }

        // Returning before rendering avoids building bitmaps that could not be saved.
        if (!shareFolder.canWrite()) {
            return false;
        }

        // Only the first selected page is exported, however many are selected; an empty array
        // throws here and ends as a false result.
        int pageNumber = selectedNumbers[0];
        PageInfo pageInfo = SafePageLoader.loadPageData(context, pageNumber);
        RootGraphicsNode rootGraphicsNode = pageInfo.getRootNode();

        // Zero defaults are kept when the page has no focus node, and are then passed to the
        // transform and height helpers.
        Float mMaxLineWidth = 0f;
        Float textHeight = 0f;
        // A focus node of another type throws ClassCastException here, which doInBackground
        // reports as failure.
        CanvasGraphicsNode canvasGraphicsNode = (CanvasGraphicsNode) rootGraphicsNode.getFocusNode();
        if (canvasGraphicsNode != null) {
            textHeight = canvasGraphicsNode.getCanvasHeight();
            mMaxLineWidth = canvasGraphicsNode.getCanvasWidth();
        }
        Matrix vTranslateMatrix = InkframeworkUtils.getViewTransform(mMaxLineWidth);

        float translateHeight = InkframeworkUtils.getInkViewHeight(mMaxLineWidth, textHeight);
        // The canvas is resized to the window width and the computed height only when both a
        // transform and a canvas exist, so the export below is drawn in screen coordinates.
        if (vTranslateMatrix != null && canvasGraphicsNode != null) {
            canvasGraphicsNode.setCanvasSize(DeviceInfo.windowWidth, translateHeight);
            InkUtils.setBitmapTransform(vTranslateMatrix, DeviceInfo.getInstance().getScreenDensity());
        }

        Bitmap topBitmap = InkUtils.exportBitmap((int) DeviceInfo.WindowRectF.width()
                , (int) DeviceInfo.WindowRectF.height(), rootGraphicsNode);

        Bitmap distBitmap = BitmapUtils.additionBitmap(bottomBitmap, topBitmap);
        // The ink layer is freed as soon as it is merged, because only the combined bitmap is
        // saved.
        topBitmap.recycle();
        String imageName = ShareUtils.prepareImageName(pageNumber);
        imageName = imageName + ".png";
        // Stored in the inherited field.
        exportFile = new File(shareFolder, imageName);

        BitmapUtils.saveBitmap(mContext, distBitmap, exportFile.getPath());
        distBitmap.recycle();

        updateProgressBar(1);
        return true;
    }

}
