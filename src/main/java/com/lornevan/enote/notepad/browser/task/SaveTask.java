/*
 * Saves the current note and exports it in whichever forms the shared NormalNoteConfiguration asks
 * for: per-page recognition XML files, a single PDF, per-page picture files and the path of the
 * recording folder. doInBackground first writes the open page with syncSavePage(true) and then
 * runs the exports in that order, and each export stores its result in a field. onPreExecute
 * switches the dialog to its progress view. onPostExecute packs those fields into a Bundle on a
 * SAVE_RESULT message for the Handler and then dismisses the dialog. savePdf relies on
 * saveBitmapFile to set picPath before it reads each temporary page image back.
 */
package com.lornevan.enote.notepad.browser.task;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lornevan.enote.notepad.R;
import com.lornevan.enote.notepad.app.DeviceInfo;
import com.lornevan.enote.notepad.app.GDef;
import com.lornevan.enote.notepad.editor.EditController;
import com.lornevan.enote.notepad.inksdk.NormalNoteConfiguration;
import com.lornevan.enote.notepad.logic.data.BookFilesManager;
import com.lornevan.enote.notepad.logic.data.SafePageLoader;
import com.lornevan.enote.notepad.logic.model.BookModel;
import com.lornevan.enote.notepad.logic.model.been.PageInfo;
import com.lornevan.enote.notepad.utils.BitmapUtils;
import com.lornevan.enote.notepad.utils.DefineSdkConstant;
import com.lornevan.enote.notepad.utils.InkframeworkUtils;
import com.lornevan.enote.notepad.utils.RecognitionEngine;
import com.elnovex.eink.data.CanvasGraphicsNode;
import com.elnovex.eink.data.RootGraphicsNode;
import com.elnovex.epen.Libraries;
import com.elnovex.utils.InkUtils;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

public class SaveTask extends AsyncTask{

    /**
     * These are the what codes for Handler messages; onPostExecute sends SAVE_RESULT on both
     * success and failure.
     */
    public static final int SAVE_RESULT = 1;
    public static final int FINISH = 2;
    public static final String TAG = "SaveTask";
    /**
     * This is the folder of the temporary page images; saveBitmapFile sets it and savePdf reads it
     * right after each call.
     */
    private String picPath;

    private Context context;
    private EditController editController;
    private String noteName;
    private String notePath;
    private Handler mHandler;

    private Dialog dialog;
    /**
     * These are the export results, null when that export was not requested; onPostExecute reads
     * them to fill the Bundle.
     */
    private String pdfResult;
    private String picResult;
    private String recordResult;
    /**
     * saveText fills this in step with textResult, one title per XML file.
     */
    private ArrayList<String> pagesTitle;
    private ArrayList<String> textResult;

    public SaveTask(Context context, String path, String noteName, EditController editController, Handler  handler, Dialog dialog) {
        this.context = context;
        this.noteName = noteName;
        this.notePath = path;
        this.editController = editController;
        this.mHandler = handler;
        this.dialog = dialog;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        boolean result = true;
        //保存当前页
        editController.syncSavePage(true);
        // Each export runs only when the configuration asks for it, in this order: text, PDF,
        // pictures, recording.
        if (DefineSdkConstant.normalNoteConfiguration.isNeedText()) {
            textResult = saveText();
        }
        if (DefineSdkConstant.normalNoteConfiguration.isNeedPdf()) {
            pdfResult = savePdf();
        }
        if (DefineSdkConstant.normalNoteConfiguration.isNeedPic()) {
            picResult = savePic(DefineSdkConstant.normalNoteConfiguration.getPicType());
        }
        if (DefineSdkConstant.normalNoteConfiguration.isNeedRecord()) {
            recordResult = saveRecord();
        }
        // false only when nothing was saved
        if (textResult == null && pdfResult == null && picResult == null && recordResult == null) {
            // Only null counts as nothing saved; savePdf and savePic report failure with an empty
            // string, which still leaves result true.
            result = false;
        }
        return result;
    }

    @Override
    protected void onPreExecute() {
        // The dialog must contain the message and progress_commit views; the message is hidden and
        // the progress view shown while the work runs.
        if (dialog != null) {
            TextView saveMessage = (TextView) dialog.findViewById(R.id.message);
            RelativeLayout saveProgress = (RelativeLayout) dialog.findViewById(R.id.progress_commit);
            saveMessage.setVisibility(View.GONE);
            saveProgress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        // The result is unboxed directly, so doInBackground must always return a Boolean.
        if ((Boolean) o) {
            if (mHandler != null) {
                Message message = Message.obtain();
                message.what = SAVE_RESULT;

                Bundle bundle = new Bundle();
                bundle.putStringArrayList("textResult", textResult);
                bundle.putStringArrayList("pagesTitle", pagesTitle);
                bundle.putString("pdfResult", pdfResult);
                bundle.putString("picResult", picResult);
                bundle.putString("recordResult", recordResult);
                message.setData(bundle);

                mHandler.sendMessage(message);
            }
        } else {
            if (mHandler != null) {
                // A failed save sends the same SAVE_RESULT code with no Bundle, so only the
                // missing data marks failure.
                mHandler.sendEmptyMessage(SAVE_RESULT);
            }
        }
        // The dialog is dismissed in both cases, after the Handler has been sent its message.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Writes one image per page into notePath/picture and returns that folder's path, or an empty
     * string if the folder is missing or not writable at the start of any page.
     */
    private String savePic(NormalNoteConfiguration.PicType picType) {
        String picResult = notePath + "/" + "picture";

        File[] files = BookFilesManager.getSortPageFiles();
        Bitmap background = GDef.getBackground2(context);

        File file = new File(picResult);
        if (!file.exists()) {
            // The folder is created if absent; if mkdirs fails, the writable check inside the loop
            // returns the empty string.
            file.mkdirs();
        }
        int total = BookModel.current().getPageCount();

        for (int i = 0; i < total; i++){

            if (!file.exists() || !file.canWrite()) {
                return "";
            }

            int number = i + 1;

            // Page files are read in sorted order by position, so the array must hold at least
            // getPageCount() entries.
            RootGraphicsNode root = InkframeworkUtils.load(files[number - 1],GDef.getPassword(),GDef.getMargins());

            float height= 0;
            float width = 0;
            CanvasGraphicsNode focusNode = (CanvasGraphicsNode) root.getFocusNode();
            if (focusNode != null) {
                height = focusNode.getCanvasHeight();
                width = focusNode.getCanvasWidth();
            }

            Matrix matrix = InkframeworkUtils.getViewTransform(width);
            float drawViewHeight = InkframeworkUtils.getInkViewHeight(width, height);
            // The canvas is resized to the window width and the computed view height only when
            // both a transform and a focus node exist.
            if (matrix != null && focusNode != null) {
                focusNode.setCanvasSize(DeviceInfo.windowWidth, drawViewHeight);
                InkUtils.setBitmapTransform(matrix, DeviceInfo.getInstance().getScreenDensity());
            }
            Bitmap bg = InkUtils.exportBitmap((int)DeviceInfo.WindowRectF.width(), (int)DeviceInfo.WindowRectF.height(), root);

            Bitmap bm = BitmapUtils.additionBitmap(background,bg);
            if(bg != null){
                bg.recycle();
            }

            String filename = files[number - 1].getName();
            String exportimageName;
            // The extension follows picType: jpeg gives .jpeg, while png and any other type give
            // .png, so 2.enote becomes 2.jpeg for jpeg.
            if(picType == NormalNoteConfiguration.PicType.png) {
                exportimageName = filename.substring(0,filename.lastIndexOf(".enote")) + ".png";
            }else if(picType == NormalNoteConfiguration.PicType.jpeg){
                exportimageName = filename.substring(0,filename.lastIndexOf(".enote")) + ".jpeg";
            }else{
                exportimageName = filename.substring(0,filename.lastIndexOf(".enote")) + ".png";
            }
            picType.toString();

            File imageFile = new File(file, exportimageName);

            if(bm != null){
                // The composite is saved in the format of picType and then recycled; a null
                // composite is skipped without an error.
                BitmapUtils.saveBitmapWithFormat(context,bm, imageFile.getPath(),picType);
                bm.recycle();
            }
        }
        return picResult;
    }

    /**
     * Returns the path of the .recorder folder inside notePath and copies nothing; an empty string
     * is returned only when both notePath and noteName are null.
     */
    private String saveRecord() {
        String result = "";
        if (notePath == null && noteName == null) {
            return result;
        }
        result = new File(notePath, ".recorder").getAbsolutePath();
        return result;
    }

    /**
     * Builds notePath/noteName.pdf with one page image per book page and returns its absolute
     * path, or an empty string when writing fails or the folder becomes unavailable.
     */
    private String savePdf() {
        String pResult = "";
        boolean ret = false;
        File[] files = BookFilesManager.getSortPageFiles();
        File pdfFile =null;
        pdfFile = new File(notePath, noteName + ".pdf");
        Bitmap background = GDef.getBackground2(context);

        try {
            Document document = new Document();
            PdfWriter.getInstance(document, new FileOutputStream(pdfFile));
            document.open();

            int total = BookModel.current().getPageCount();

            for (int i = 0; i < total; i++){
                if (!pdfFile.getParentFile().exists() || !pdfFile.getParentFile().canWrite()) {
                    return "";
                }
                int number = i + 1;
                // Fixed margins are passed to load here in place of GDef.getMargins().
                Rect margins = new Rect(37, 60, 25, 67);

                RootGraphicsNode root = InkframeworkUtils.load(files[number - 1], GDef.getPassword(), margins);

                float height= 0;
                float width = 0;
                CanvasGraphicsNode focusNode = (CanvasGraphicsNode) root.getFocusNode();
                if (focusNode != null) {
                    height = focusNode.getCanvasHeight();
                    width = focusNode.getCanvasWidth();
                }

                Matrix matrix = InkframeworkUtils.getViewTransform(width);
                float drawViewHeight = InkframeworkUtils.getInkViewHeight(width, height);
                if (null != matrix && null != focusNode) {
                    focusNode.setCanvasSize(DeviceInfo.windowWidth, drawViewHeight);

                    if (null != matrix) {
                        InkUtils.setBitmapTransform(matrix, DeviceInfo.getInstance().getScreenDensity());
                    }
                }
                Bitmap bg = InkUtils.exportBitmap((int)DeviceInfo.WindowRectF.width(), (int)DeviceInfo.WindowRectF.height(), root);
                // A page that renders to no bitmap is left out of the PDF.
                if (null == bg) {
                    continue;
                }

                Bitmap bitmap = BitmapUtils.additionBitmap(background,bg);
                if(bitmap != null){
                    // saveBitmapFile writes temp<number>.png and sets picPath, which the next
                    // lines need to find that file.
                    saveBitmapFile(context,bitmap,number);
                    bitmap.recycle();
                }

                document.add(new Paragraph(""));
                // the page image is written to a temporary file by saveBitmapFile, which also sets picPath
                String tempImagePath = picPath +File.separator+"temp"+number+".png";
                Image img = Image.getInstance(new File(tempImagePath).getAbsolutePath());
                // Every image is set to 500 by 700 points, whatever the page's own aspect ratio.
                img.scaleAbsolute(500, 700);
                document.add(img);
                // The temporary image is deleted right after it is added to the document.
                delectTempPicFile(tempImagePath);
                bg.recycle();
            }
            // Closing the document finishes the PDF; ret becomes true only after this, so any
            // exception above leaves the result as an empty string.
            document.close();
            ret = true;
        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (ret) {
            pResult = pdfFile.getAbsolutePath();
        }
        return pResult;
    }
    /**
     * Writes one recognition XML file per page under notePath/noteName and returns their paths. It
     * returns null when the recognizer package is not installed or the book has no pages, and an
     * empty list when the package's version code is below 4510.
     */
    private ArrayList saveText() {
        int total;
        PackageInfo packageInfo;
        int version = 0;
        ArrayList<String> textList = null;
        textList = new ArrayList();
        // pagesTitle is reset before any early return, so after a failed call it is an empty list,
        // not null.
        pagesTitle = new ArrayList();
        try {
            packageInfo = context.getPackageManager().getPackageInfo("com.elnovex.recognizer.vo.service", 0);
            version = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
            return null;
        }
        if (version >= 4510) {
            total = BookModel.current().getPageCount();
            if (total <= 0) {
                return null;
            }
            try {
                // Install the engine for recognizing.
                RecognitionEngine.getInstance().install(context);
                Libraries.install(context);
                // For saving all pages.
                for (int i = 1;i <= total; i++) {
                    PageInfo pageInfo = SafePageLoader.loadPageData(context,i);
                    List strokesList = InkUtils.allStrokesPoints(pageInfo.getRootNode());
                    // first write text file to get list.
                    File textFile = new File(notePath + "/" + noteName + "/" + pageInfo.getPageNumber() + ".xml");
                    File textFileDir = textFile.getParentFile();
                    // The XML file is created only when its folder had to be made; otherwise
                    // getStrokesIndex is given the path as it is.
                    if (!textFileDir.exists()) {
                        textFileDir.mkdirs();
                        textFile.createNewFile();
                    }
                    RecognitionEngine.getInstance().getStrokesIndex(strokesList, textFile.getAbsolutePath());
                    textList.add(textFile.getAbsolutePath());
                    pagesTitle.add(pageInfo.getPageTitle());
                    Log.d(TAG,"saveText: number = " + pageInfo.getPageNumber() +" , path = "+textFile.getAbsolutePath());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return textList;
    }
    /**
     * Writes the bitmap as a PNG to ENotepad/<package name>/temp/temp<number>.png on external
     * storage, replacing any earlier file of that name, and stores that folder in picPath as a
     * side effect.
     */
    public boolean saveBitmapFile(Context context,Bitmap bitmap,int number){
        String processName = context.getPackageName();
        picPath =Environment.getExternalStorageDirectory()+File.separator+"ENotepad"+File.separator+processName+File.separator+"temp";
        File file = new File(picPath);
        if(!file.exists()){
            file.mkdirs();
        }
        File myCaptureFile = new File(picPath+File.separator+"temp"+number+".png");
        if(myCaptureFile.exists() && myCaptureFile.isFile()){
            myCaptureFile.delete();
        }
        try {
            // A failure to create the file is only logged; the stream below still tries to open
            // it.
            myCaptureFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
            // For PNG the quality value 100 has no effect, because the format is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
            // False is returned only when opening, writing or closing the stream fails.
            return false;
        }
        return true;
    }

    private void delectTempPicFile(String path){
        File file = new File(path);
        if(file.exists() && file.isFile()){
            file.delete();
        }
    }

    /**
     * Accepts only regular files whose names end in .amr; copyAudioFile lists files with it.
     */
    private static final FileFilter amrFilter1 = new FileFilter() {
        @Override
        public boolean accept(File f) {
            return f.isFile() && f.getName().endsWith(".amr");
        }
    };
    /**
     * Accepts any directory, whatever its name.
     */
    private static final FileFilter amrFilter = new FileFilter() {
        @Override
        public boolean accept(File f) {
            return f.isDirectory();
        }
    };
    /**
     * Copies each .amr file directly inside audioRoot into audioRecordPath, creating that folder
     * first; audioRoot must be an existing directory, because listFiles returns null otherwise and
     * the loop would throw.
     */
    private static void copyAudioFile(File audioRoot, String audioRecordPath) {

        File[] temps = audioRoot.listFiles(amrFilter1);

        File srcDirFile = new File(audioRecordPath);
        if (!srcDirFile.exists()) {
            srcDirFile.mkdirs();
        }

        for (File subFile : temps) {
            if (subFile.isFile()) {
                String srcFileName = subFile.getPath();
                // Files keep their names, so a file of the same name already in the target folder
                // is overwritten.
                String newFName = audioRecordPath + File.separator+ subFile.getName();
                fileCopy(srcFileName, newFName);
            }
        }
    }

    /**
     * Copies srcFile to targetFile.
     *
     * @param srcFile
     * @param targetFile
     * @return true on success, false if an exception occurred
     */
    private static boolean fileCopy(String srcFile, String targetFile) {
        FileInputStream in = null;
        FileOutputStream out = null;
        Log.d("fileCopy", "srcFile=" + srcFile + ",targetFile="
                + targetFile);
        try {
            in = new FileInputStream(srcFile);
            out = new FileOutputStream(targetFile);
            // Copies in 4096-byte chunks; read returns -1 at end of file, and only the bytes
            // actually read are written.
            byte[] buffer = new byte[4096];
            int i = -1;
            while ((i = in.read(buffer)) != -1) {
                out.write(buffer, 0, i);
            }
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;

        } finally {
            // Both streams are closed here whether or not the copy succeeded; errors while closing
            // are swallowed, so the true or false result is still returned.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }

            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
