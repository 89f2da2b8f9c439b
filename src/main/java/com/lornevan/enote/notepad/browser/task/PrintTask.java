/*
 * Renders the selected pages of a note to PNG files in the share folder and hands each file to
 * printing as soon as it is written. doInBackground wraps prepareImagePrint and turns any thrown
 * error into false. The page numbers come from taskParam.selectedNumbers, and progress is reported
 * after each page through updateProgressBar, with a count starting at 1.
 */
package com.lornevan.enote.notepad.browser.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;

import com.lornevan.enote.notepad.app.DeviceInfo;
import com.lornevan.enote.notepad.app.GDef;
import com.lornevan.enote.notepad.app.PathDef;
import com.lornevan.enote.notepad.logic.data.SafePageLoader;
import com.lornevan.enote.notepad.logic.model.been.PageInfo;
import com.lornevan.enote.notepad.utils.BitmapUtils;
import com.lornevan.enote.notepad.utils.InkframeworkUtils;
import com.lornevan.enote.notepad.utils.ShareUtils;
import com.elnovex.eink.data.CanvasGraphicsNode;
import com.elnovex.eink.data.RootGraphicsNode;
import com.elnovex.utils.InkUtils;

import java.io.File;

public class PrintTask extends BatchTask {

    private final Context mContext;

    public PrintTask(Context context, TaskManager mgr, TaskParam param) {
        super(context, mgr, param);
        mContext = context;
    }

    @Override
    protected Boolean doInBackground(Integer... integers) {
        // Any Throwable, including one raised while rendering a page, is logged and leaves ret
        // false.
        boolean ret = false;
        try {
            ret = prepareImagePrint();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return ret;
    }

    private Boolean prepareImagePrint() {
        boolean ret = false;
        Bitmap bg = GDef.getBackground();
        Integer[] pages = taskParam.selectedNumbers;

        // Cancellation is checked only once, before the folder is prepared; it does not stop the
        // page loop once the loop has started.
        if (isCancelled()) {
            return ret;
        }
        File dir = new File(PathDef.SHARE_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        if (!dir.canWrite()) {
            return ret;
        }

        // Each page is loaded by its number, its view transform is set from its canvas width, and
        // it is exported at window size over the background.
        for (int i = 0; i < pages.length; i++) {
            int page = pages[i];
            PageInfo pageInfo = SafePageLoader.loadPageData(context, page);
            RootGraphicsNode root = pageInfo.getRootNode();
            CanvasGraphicsNode n = (CanvasGraphicsNode) root.getFocusNode();
            float width = n.getCanvasWidth();
            Matrix mat = InkframeworkUtils.getViewTransform(width);
            InkUtils.setBitmapTransform(mat, DeviceInfo.getInstance().getScreenDensity());

            Bitmap bitmap = InkUtils.exportBitmap((int)DeviceInfo.WindowRectF.width(), (int)DeviceInfo.WindowRectF.height(), root);
            BitmapUtils.additionBitmap(bg, bitmap);
            Bitmap bm = BitmapUtils.additionBitmap(bg, bitmap);
            bitmap.recycle();
            // The file name comes from ShareUtils.prepareImageName for the page number, with .png
            // appended, and is written inside PathDef.SHARE_PATH.
            String name = ShareUtils.prepareImageName(page);
            name += ".png";
            File file = new File(dir, name);
            BitmapUtils.saveBitmap(mContext, bm, file.getPath());
            bm.recycle();
            updateProgressBar(i + 1);

            // printBitmapByUri is called once per page with a file URI, so three selected pages
            // lead to three separate calls.
            ShareUtils.printBitmapByUri(mContext, Uri.fromFile(file), file.getName());
        }
        return true;
    }
}
