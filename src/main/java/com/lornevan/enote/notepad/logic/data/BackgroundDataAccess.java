/*
 * Maintains the derived files that sit next to each note page: a handwriting index built from the
 * page's strokes, a PNG thumbnail rendered at the window width, and PNG/PDF exports. A thumbnail
 * is made by loading the page into a RootGraphicsNode and exporting a bitmap. It is then
 * PNG-encrypted when the page is encrypted and the current password validates. The loaders decrypt
 * a thumb to decode it and encrypt it again afterwards. The static mWidth, mHeight and mDensity
 * are filled by setDeviceInfo, which the loaders and the export call first, so the rendering scale
 * follows DeviceInfo. deleteFor removes the index and thumb when a page goes away.
 */
package com.lornevan.enote.notepad.logic.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import com.lornevan.enote.notepad.app.DeviceInfo;
import com.lornevan.enote.notepad.app.GDef;
import com.lornevan.enote.notepad.app.PathDef;
import com.lornevan.enote.notepad.logic.model.browser.BrowserModel;
import com.lornevan.enote.notepad.utils.BitmapUtils;
import com.lornevan.enote.notepad.utils.EncryptHelper;
import com.lornevan.enote.notepad.utils.FileUtils;
import com.lornevan.enote.notepad.utils.InkframeworkUtils;
import com.lornevan.enote.notepad.utils.Note2PDFUtils;
import com.lornevan.enote.notepad.utils.RecognitionEngine;
import com.lornevan.enote.notepad.utils.crypto.CryptoUtils;
import com.elnovex.eink.data.CanvasGraphicsNode;
import com.elnovex.eink.data.RootGraphicsNode;
import com.elnovex.utils.InkUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class BackgroundDataAccess {

    public static final String TAG = "BackgroundDataAccess";

    public static final int MAX_ANTIALIAS_BITMAP = 1024 * 2;
    /**
     * Window size and density used to scale thumbnails. While mWidth is still 0 the computed scale
     * is 0, so createThumbFor neither resizes the canvas nor sets the bitmap transform.
     */
    public static int mWidth, mHeight;
    public static float mDensity;

    /**
     * Counts the thumbnail loads that slept while the browser's drag mode was on. It is compared
     * with BrowserModel.mdragcount and reset to 0 together with it.
     */
    private static int mcountSleep = 0;
    /**
     * Milliseconds by which a page must be newer than its PDF before note2PdfandPng regenerates
     * the exports.
     */
    private static final int TIME_SLOT = 2000;

    /**
     * Loads the page with the given password and collects all stroke points, which the recognition
     * engine writes to the index XML beside the page. Returns false for a page with an empty or
     * missing node sequence or on any exception, and true once the engine call returns.
     */
    public static boolean createIndexFor(File pageFile, String password) {
        long start_time = System.currentTimeMillis();
        boolean state = false;
        try {
            RootGraphicsNode node = InkframeworkUtils.load(pageFile, password, GDef.getMargins());
            if (node == null || node.getNodeSequence() == null
                    || node.getNodeSequence().length() <= 0) {
                return state;
            }
            List list = InkUtils.allStrokesPoints(node);
            File dst = PathDef.getRelatedIndexXmlFile(pageFile);
            RecognitionEngine.getInstance().getStrokesIndex(list, dst.getPath());
            state = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return state;
    }

    /**
     * Scale is mWidth divided by the canvas width. For example, a window width of 1200 and a 1600
     * × 2000 canvas give 0.75 and a temporary 1200 × 1500 canvas. A null node returns false at
     * once when ignoreNull is set; otherwise it fails inside the first try and still returns
     * false.
     */
    public static boolean createThumbFor(File pageFile, boolean deleteOnFailed, boolean ignoreNull, RootGraphicsNode node) {
        if (null == node && ignoreNull) {
            return false;
        }
        File dst = PathDef.getRelatedThumbFile(pageFile);

        Bitmap bitmap = null;
        try {
            CanvasGraphicsNode canvas = (CanvasGraphicsNode) node.getFocusNode();
            float cWidth = 0, cHeight = 0;
            if (canvas != null) {
                cHeight = canvas.getCanvasHeight();
                cWidth = canvas.getCanvasWidth();
            }
            Matrix matrix = new Matrix();
            float scale = 0;
            if (cWidth != 0) {
                scale = mWidth / cWidth;
                matrix.setScale(scale, scale);
            }
            float destHeight = cHeight * scale;
            if (scale != 0) {
                if (canvas != null) {
                    canvas.setCanvasSize(mWidth, destHeight);
                }
                InkUtils.setBitmapTransform(matrix, mDensity);
            }
            bitmap = InkUtils.exportBitmap(-1, -1, node);
            // Puts the canvas back to its own size so the caller's node is unchanged after the
            // export.
            if (canvas != null) {
                canvas.setCanvasSize(cWidth, cHeight);
            }
        } catch (Throwable e1) {
            e1.printStackTrace();
            return false;
        }
        boolean ret = false;
        try {
            // Removes the old thumb first so that dst.length() below measures only this write.
            dst.delete();
            ret = BitmapUtils.writeBitmap(bitmap, dst);
            long filelen = dst.length();
            // When deleteOnFailed is set, a written file shorter than 40 bytes is treated as a
            // failed render and removed.
            if (ret && (filelen < 40) && deleteOnFailed) {
                dst.delete();
                return false;
            }
            String password = GDef.getPassword();
            // Encryption needs both an encrypted page and a password that validates against it, so
            // plain pages keep plain PNG thumbs.
            if (ret && EncryptHelper.isEncrypted(pageFile) && EncryptHelper.validate(pageFile, password)) {
                encryptThumbFor(dst, password);
            }
            return ret;
        } catch (Throwable e) {
            e.printStackTrace();
            ret = false;
        } finally {
            // Runs on every exit from the second try, including the early return for a too-small
            // file.
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        return ret;
    }

    /**
     * Saves the page's existing thumb as a PNG in the related picture folder, then builds the PDF
     * from that folder. Work is skipped unless the page was modified more than TIME_SLOT ms after
     * the PDF. A page at 10000 and a PDF at 9000 differ by 1000 and return early, while a missing
     * PDF has lastModified 0 and proceeds.
     */
    public static void note2PdfandPng(File pageFile) {
        Log.d("test", "note2PdfandPng pageFile=" + pageFile.getPath());
        File dst = PathDef.getRelatedThumbFile(pageFile);
        Log.d("test", "note2PdfandPng tarfile=" + dst.getPath());
        setDeviceInfo(DeviceInfo.windowWidth, DeviceInfo.windowHeight, DeviceInfo.screenDensity);
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(dst.getPath(), BitmapUtils.createQuicklyOption(1));
            File tarfile = PathDef.getRelatedPdfFile(pageFile);
            Log.d("test", "note2PdfandPng tarfile=" + tarfile.getPath());
            File container = PathDef.getRelatedPicFile(pageFile);
            Log.d("test", "note2PdfandPng container=" + container.getPath());
            if (!container.exists()) {
                container.mkdirs();
            }
            long pngTime = pageFile.lastModified();
            long pdfTime = tarfile.lastModified();
            if (pngTime - pdfTime <= TIME_SLOT) {
                return;
            }
            tarfile.delete();
            // The base name drops the last extension, so "3.enote" gives "3" for both the PNG name
            // and the PDF call.
            int position = pageFile.getName().lastIndexOf(".");
            String filename = pageFile.getName().substring(0, position);
            Log.d("test", "note2PdfandPng filename=" + filename);
            try {
                if (bitmap != null) {
                    saveBitmap(bitmap,container.toString(),filename + ".png");
                }
            }catch (IOException e){
                e.printStackTrace();
            }
            // A PDF that could not be written is not left behind to count as current.
            if (!Note2PDFUtils.pageNote2Pdf(tarfile.toString(), container.toString(), filename)) {
                tarfile.delete();
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } finally {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }


    /**
     * 将bitamp写入文件
     *
     * @param bitmap
     * @param strName 文件夹
     * @param savefile 文件名
     * @throws IOException
     */
    private static void saveBitmap(Bitmap bitmap, String strName, String savefile) throws IOException {
        File file = new File(strName+"/"+savefile);
        if(file.exists()){
            file.delete();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            if (bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos)) {
                fos.flush();
                fos.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }catch (IOException e){
            e.printStackTrace();
        }finally {
            if (fos != null){
                fos.flush();
                fos.close();
            }
        }
    }


    /**
     * Loads the page with the global password and margins before rendering. Because ignoreNull is
     * passed as true, a page that loads to null gives false instead of reaching the render.
     */
    public static boolean createThumbFor(File file, boolean deleteOnFailed) {
        boolean ret = false;
        try {
            RootGraphicsNode inkRootNode;
            inkRootNode = InkframeworkUtils.load(file, GDef.getPassword(), GDef.getMargins());
            ret = createThumbFor(file, deleteOnFailed, true, inkRootNode);
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }


    /**
     * Returns false without calling encryptPng when the file is missing or CryptoUtils does not
     * see it as a normal PNG.
     */
    public static boolean encryptThumbFor(File file, String password) {
        boolean state = false;
        if (file.exists() && CryptoUtils.isNormalPng(file)) {
            state = CryptoUtils.encryptPng(file, password);
        }
        return state;
    }

    /**
     * Returns true without work when the thumb exists and is a normal PNG; otherwise the result of
     * decryptPng decides whether callers go on to decode it.
     */
    public static boolean decryptThumbFor(File pageFile, File thumbFile, String password) {
        if (!thumbFile.exists() || !CryptoUtils.isNormalPng(thumbFile)) {
            return CryptoUtils.decryptPng(thumbFile, password);
        }
        return true;
    }

    /**
     * A missing thumb starts a background thread to create it and returns null at once, so the
     * image appears only on a later call. After decoding, an encrypted page's thumb is encrypted
     * again so the file goes back to its encrypted form.
     */
    public static Bitmap loadFullThumbFor(final File pageFile) {
        Bitmap bitmap = null;
        File thumbFile = PathDef.getRelatedThumbFile(pageFile);

        setDeviceInfo(DeviceInfo.windowWidth, DeviceInfo.windowHeight, DeviceInfo.screenDensity);
        if (!thumbFile.exists()) {
            new Thread() {
                public void run() {
                    createThumbFor(pageFile, true);
                }
            }.start();
            return null;
        }
        boolean state = decryptThumbFor(pageFile, thumbFile, GDef.getPassword());
        if (state) {
            try {
                bitmap = BitmapFactory.decodeFile(thumbFile.getPath(), BitmapUtils.createQuicklyOption(1));
                if (EncryptHelper.isEncrypted(pageFile)) {
                    encryptThumbFor(thumbFile, GDef.getPassword());
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                return null;
            }
        }
        return bitmap;
    }

    /**
     * Decodes with sampleSize for the browser. An encrypted page gets the locked mask bitmap
     * instead of its thumb. A plain page with no thumb has one created on the calling thread
     * first. Every failure ends in GDef.getPaper().
     */
    public static Bitmap loadThumbWithCreate(File pageFile, int sampleSize) {
        String password = GDef.getPassword();
        File thumbFile = PathDef.getRelatedThumbFile(pageFile);
        boolean isEncrypted = EncryptHelper.isEncrypted(password, pageFile);

        setDeviceInfo(DeviceInfo.windowWidth, DeviceInfo.windowHeight, DeviceInfo.screenDensity);
        if (!thumbFile.exists() && !isEncrypted) {
            createThumbFor(pageFile, false);
            if (!thumbFile.exists()) {
                return GDef.getPaper();
            }
        }

        Bitmap bitmap = null;
        if (isEncrypted) {
            bitmap = GDef.getLockedMaskBitmap();
        } else {
            boolean state = decryptThumbFor(pageFile, thumbFile, password);
            if (state) {
                Log.d(TAG, "decryptThumbFor enter thumbFile=" + thumbFile);
                Log.d(TAG, "decryptThumbFor BrowserModel.getInstance().mdragModel=" + BrowserModel.getInstance().mdragModel);
                Log.d(TAG, "decryptThumbFor BrowserModel.getInstance().mdragcount=" + BrowserModel.getInstance().mdragcount);
                // While drag mode is on, each load sleeps 1 s and is counted. When the count
                // reaches mdragcount, the mode and both counters reset; with mdragcount 3, three
                // loads are delayed by 1 s each and the third clears drag mode.
                if (true == BrowserModel.getInstance().mdragModel) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    mcountSleep += 1;
                    if (mcountSleep >= BrowserModel.getInstance().mdragcount) {
                        BrowserModel.getInstance().mdragModel = false;
                        mcountSleep = 0;
                        BrowserModel.getInstance().mdragcount = 0;
                    }
                }
                bitmap = BitmapFactory.decodeFile(thumbFile.getPath(), BitmapUtils.createQuicklyOption(sampleSize));
                if (EncryptHelper.isEncrypted(pageFile)) {
                    encryptThumbFor(thumbFile, password);
                }
            }
        }
        // A null bitmap, including the locked mask case, triggers one rebuild with deleteOnFailed
        // set and a second decode attempt.
        if (null == bitmap) {
            Log.d(TAG, "get thumb failed and try again thumbFile=" + thumbFile);
            createThumbFor(pageFile, true);
            boolean state = decryptThumbFor(pageFile, thumbFile, password);
            if (state) {
                bitmap = BitmapFactory.decodeFile(thumbFile.getPath(), BitmapUtils.createQuicklyOption(sampleSize));
            }
        }
        if (null == bitmap) {
            Log.d(TAG, "get thumb failed thumbFile=" + thumbFile);
            bitmap = GDef.getPaper();
        }
        return bitmap;
    }


    /**
     * Reads the related index file rather than the index XML that createIndexFor writes, and
     * returns null when it does not exist.
     */
    public static byte[] loadIndexFor(File pageFile) {
        File dst = PathDef.getRelatedIndexFile(pageFile);
        if (!dst.exists()) {
            return null;
        }
        return FileUtils.readFile(dst);
    }

    /**
     * Without force, each file is removed only if it was last modified more than 5000 ms ago, so a
     * thumb written 3 s earlier survives. Returns true whatever was deleted.
     */
    public static boolean deleteFor(File pageFile, boolean force) {
        File indexfile = PathDef.getRelatedIndexXmlFile(pageFile);
        File thumbfile = PathDef.getRelatedThumbFile(pageFile);
        long nowtime = System.currentTimeMillis();
        if (indexfile != null && indexfile.exists()) {
            if (force || (nowtime - indexfile.lastModified()) > 1000 * 5) {
                indexfile.delete();
            }
        }
        if (thumbfile != null && thumbfile.exists()) {
            if (force || (nowtime - thumbfile.lastModified()) > 1000 * 5) {
                thumbfile.delete();
            }
        }
        return true;
    }

    public static void setDeviceInfo(int width, int height, float density) {
        mWidth = width;
        mHeight = height;
        mDensity = density;
    }

}
