/*
 * Fetches images over HTTP GET and reads image files from disk as Bitmaps, and writes a Bitmap to
 * a file. The URL helpers share one connection setup (5000 ms connect timeout, GET) and give null
 * for any status other than 200. getImageBytesByURL passes the body to readStream, which drains
 * and closes it. The file readers swallow errors and return null; saveImage throws only for a null
 * bitmap and prints any other failure.
 */
package com.dorratra.androidfwk.utils.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dorratra.androidfwk.utils.ui.DLImageUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片(Image－Utils)公用类
 *
 */
public class DLBaseImageUtil extends DLImageUtils {

    // 根据URL得到字节数组
    public static byte[] getImageBytesByURL(String path) throws Exception {
        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(5000);
        conn.setRequestMethod("GET");
        InputStream inStream = conn.getInputStream();
        if (conn.getResponseCode() == 200) {
            // readStream closes inStream once it reaches the end, so the caller gets the bytes and
            // no open stream.
            return readStream(inStream);
        } else {
            return null;
        }
    }

    /**
     * 根据URL得到bitmap
     *
     * @param path
     * @return
     * @throws Exception
     */
    public static Bitmap getImageBitmapByURL(String path) throws Exception {
        // A non-200 status gives a null stream, and the null check in finally then skips the
        // close.
        InputStream inStream = getImageStream(path);
        try {
            return BitmapFactory.decodeStream(inStream);
        } finally {
            if (inStream != null) {
                inStream.close();
            }
        }
    }

    /**
     * 根据URL得到InputStream
     *
     * @param path
     * @return
     * @throws Exception
     */
    public static InputStream getImageStream(String path) throws Exception {
        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(5000);
        conn.setRequestMethod("GET");
        // Only an exact 200 counts as success; the caller owns the returned stream and has to
        // close it.
        if (conn.getResponseCode() == 200) {
            return conn.getInputStream();
        } else {
            return null;
        }
    }

    public static byte[] readStream(InputStream inStream) throws Exception {
        ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
        // Copies in chunks until read returns -1; a 2500-byte body can take reads of 1024, 1024
        // and 452 bytes.
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = inStream.read(buffer)) != -1) {
            outSteam.write(buffer, 0, len);
        }
        outSteam.close();
        inStream.close();
        return outSteam.toByteArray();
    }

    public static Bitmap getDiskBitmap(String pathString) {
        Bitmap bitmap = null;
        try {
            File file = new File(pathString);
            // A missing file gives null without a decode attempt, and decode errors also give
            // null.
            if (file.exists()) {
                bitmap = BitmapFactory.decodeFile(pathString);
            }
        } catch (Exception e) {
        }

        return bitmap;
    }

    public static Bitmap getDiskBitmap(File file) {
        Bitmap bitmap = null;
        try {
            if (file.exists()) {
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            }
        } catch (Exception e) {
        }
        return bitmap;
    }

    /**
     * 保存bitmap到文件缓存
     *
     * @param bitmap
     * @param fileName
     * @param directory
     */
    public static void saveImage(Bitmap bitmap, String fileName,
                                 String directory, Bitmap.CompressFormat format) throws Exception {
        if (bitmap == null) {
            throw new Exception(
                    "com.dorratra.androidfwk.utils.image.DLBaseImageUtil.saveImage,bitmap is null");
        }
        try {
            File dirFile = new File(directory);
            // 文件夹不存在，则创建它
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            // The path is plain concatenation, so directory must end with a separator; "/cache/"
            // plus "a.png" gives "/cache/a.png".
            File myCaptureFile = new File(directory + fileName);
            BufferedOutputStream bos = new BufferedOutputStream(
                    new FileOutputStream(myCaptureFile));
            // Quality 100 is passed, and lossless formats such as PNG ignore the quality value.
            bitmap.compress(format, 100, bos);
            bos.flush();
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
