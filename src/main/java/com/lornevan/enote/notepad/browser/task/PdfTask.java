/*
 * Exports the current book as a PDF named after the note, inside the note's directory.
 * doInBackground first saves the open page synchronously through the EditController and then calls
 * exportPdf. For each page, exportPdf renders a bitmap over the app background, writes it as a
 * temporary PNG through saveBitmapFile, adds that PNG to an iText Document and deletes it.
 * saveBitmapFile sets picPath, which exportPdf then uses to find the PNG, so the two must run in
 * that order for each page.
 */
package com.lornevan.enote.notepad.browser.task;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Environment;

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
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;

public class PdfTask extends AsyncTask {

    private Context context;
    private String noteName;
    private String notePath;
    /**
     * Directory of the temporary PNGs; stays null until saveBitmapFile first runs.
     */
    private String picPath;
    private EditController editController;

    public  PdfTask(Context context,String noteName,String notePath,EditController editController) {
        this.context = context;
        this.noteName = noteName;
        this.notePath = notePath;
        this.editController = editController;
    }

    @Override
    protected Object doInBackground(Object[] objects) {

        // Saving first makes the page being edited appear in the export with its latest strokes.
        editController.syncSavePage(true);
        exportPdf(context);

        return null;
    }
    @Override
    protected void onPostExecute(Object o) {
            super.onPostExecute(o);

        Activity activity = (Activity) context;
    }


    //将笔记转换为pdf文档
    private boolean exportPdf(Context context) {

        // Page files are taken in sorted order and indexed by position, while the loop bound comes
        // from BookModel's page count.
        File[] pageFiles = BookFilesManager.getSortPageFiles();
        File hehFile = new File(notePath, noteName + ".pdf");

        //获得背景资源
        Bitmap BackgroundBitmap = GDef.getBackground2(context);

        boolean succ = false;

        try {
            Document document = new Document();
            PdfWriter.getInstance(document, new FileOutputStream(hehFile));
            document.open();
            int pageCount = BookModel.current().getPageCount();

            for (int i = 0; i < pageCount; i++) {

                // Checked for each page, so the export stops with false as soon as the PDF's
                // directory disappears or becomes read-only.
                if (!hehFile.getParentFile().exists() || !hehFile.getParentFile().canWrite()) {
                    return false;
                }

                //获取页
                Rect rect = new Rect(37,60,25,67);

                RootGraphicsNode rootNode = InkframeworkUtils.load(pageFiles[i], GDef.getPassword(), rect);
                CanvasGraphicsNode canvasNode = (CanvasGraphicsNode) rootNode.getFocusNode();
                float captureHeight = 0;
                float captureWidth = 0;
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

                Bitmap bitmap = InkUtils.exportBitmap((int) DeviceInfo.WindowRectF.width(), (int) DeviceInfo.WindowRectF.height(), rootNode);

                // A page whose render yields no bitmap is left out of the PDF entirely.
                if (bitmap == null){
                    continue;
                }

                //此刻将页和背景放置在一个bitmap中了。
                Bitmap saveBitmap = BitmapUtils.additionBitmap(BackgroundBitmap, bitmap);

                if (saveBitmap != null) {
                    // Temporary files are numbered from 1, so the third page is written as
                    // temp3.png.
                    saveBitmapFile(context, saveBitmap, i + 1);
                    saveBitmap.recycle();
                }

                //pdf将内容填充进来
                document.add(new Paragraph(""));

                String currentPicPath = picPath + File.separator + "temp" + (i + 1) + ".png";
                Image image = Image.getInstance(new File(currentPicPath).getAbsolutePath());

                //按给定的维数并且边距指定绝对插入
                image.scaleAbsolute(500, 700);
                // Each image is forced to 500 by 700 PDF units regardless of its own aspect ratio.
                document.add(image);

                //删除之前存入本地的
                delectTempPicFile(currentPicPath);

                bitmap.recycle();
            }
            document.close();
            succ = true;
        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return succ;
    }

    /**
     * Writes the bitmap as temp<index>.png under ENotepad/<package name>/temp on external storage,
     * replacing any earlier file of that name. It returns false only if writing the PNG fails; a
     * failed createNewFile is printed and the write is still attempted.
     */
    public boolean saveBitmapFile(Context context, Bitmap bitmap, int index) {

        String myPackageName = context.getPackageName();

        picPath = Environment.getExternalStorageDirectory() +
                File.separator + "ENotepad"
                + File.separator
                + myPackageName
                + File.separator
                + "temp";

        File file = new File(picPath);
        if (!file.exists()) {
            file.mkdirs();
        }

        File imageFile = new File(picPath + File.separator + "temp" + index + ".png");
        if (imageFile.exists() && imageFile.isFile()) {
            imageFile.delete();
        }
        try {
            imageFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(imageFile));
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush();
            outputStream.close();

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Removes only an existing regular file; a missing path is ignored.
     */
    private void delectTempPicFile(String picPath) {
        File temp = new File(picPath);
        if (temp.exists() && temp.isFile()) {
            temp.delete();
        }
    }
}
