package com.dorratra.module.oa.base.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/***
 * 加载图片的工具类
 */
public class DLBitmapUtil {

    /**
     * 质量压缩图片
     *
     * @param bitmap 原始图片
     * @param format 存储格式（实际上只支持JPEG和WEBP，PNG会被忽略，保存的还是原图）
     * @return 存储的byte[]
     */
    public static byte[] compressImageQuality(Bitmap bitmap, Bitmap.CompressFormat format) {
        // Defaults to a 300 KB limit.
        return compressImageQuality(bitmap, 300, format);
    }

    /**
     * 质量压缩图片
     *
     * @param bitmap   原始图片
     * @param maxKB    最大值（k）
     * @param format   存储格式（实际上只支持JPEG和WEBP，PNG会被忽略，保存的还是原图）
     * @return  存储的byte[]
     */
    public static byte[] compressImageQuality(Bitmap bitmap, int maxKB, Bitmap.CompressFormat format) {
        // Tries full quality first and returns that output if it is already within maxKB.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(format, quality, baos);
        while (true) {
            // Integer division by 1024, so with maxKB 300 an output of 308223 bytes (300 KB)
            // passes, and 308224 bytes (301 KB) triggers another round.
            if (baos.toByteArray().length / 1024 > maxKB) {

                // Once quality has dropped to 0 the loop stops, even if the output is still over
                // maxKB, so the result can exceed the limit.
                if(quality <= 0 ) {
                    break;
                }

                baos.reset();
                bitmap.compress(format, quality, baos);
                // Drops in steps of 10, giving at most eleven re-encodes (100, 90, ... 0).
                quality -= 10;
            } else {
                break;
            }
        }

        return baos.toByteArray();
    }

    /**
    * data 图片的所存放的字节数组
     */
    public static Bitmap byteToBitmap(byte[] data) {
        // Returns null when data cannot be decoded as an image.
        return BitmapFactory.decodeStream(new ByteArrayInputStream(data), null, null);
    }








    /**
     * 大小压缩
     * 图片默认最大宽高为960*540
     * @param filePath 文件路径
     * @return 压缩后的图片
     */
    public static Bitmap compressImageSize(String filePath){
        // Defaults to maxHeight 960 and maxWidth 540.
        return  compressImageSize(filePath,960.0f,540.0f);
    }

    /**
     * 大小压缩
     * @param filePath 文件路径
     * @param maxHeight 最大高度
     * @param maxWidth 最大宽度
     * @return 压缩后的图片
     */
    public static Bitmap compressImageSize(String filePath, float maxHeight, float maxWidth){
        Bitmap bitmap = null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the dimensions, without allocating pixels, so the sample size can be chosen
        // before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inJustDecodeBounds = false;
        int w = options.outWidth;
        int h = options.outHeight;
        int size = 1;

        // Only the longer side is checked. Square images, where w equals h, use the width branch.
        // Example: 4000x3000 with maxWidth 540 gives size 7. The decoder
        // rounds a non-power-of-two sample size down, so it uses 4.
        if (w >= h && w > maxWidth) {
            size = (int) (options.outWidth / maxWidth);
        } else if (w < h && h > maxHeight) {
            size = (int) (options.outHeight / maxHeight);
        }

        // Guards against a zero or negative sample size, for example when bounds could not be read
        // and outWidth is -1.
        if (size <= 0) {
            size = 1;
        }

        options.inSampleSize = size;
        bitmap = BitmapFactory.decodeFile(filePath, options);
        return bitmap;
    }



    /**
     * 大小压缩
     * 图片默认最大宽高为960*540
     * @param source 原始图片
     * @return 压缩后的图片
     */
    public static Bitmap compressImageSize(Bitmap source, Bitmap.CompressFormat format){

        return  compressImageSize(source,960.0f,540.0f, format);
    }

    /**
     * 大小压缩
     * @param source 原始图片
     * @param maxHeight 最大高度
     * @param maxWidth 最大宽度
     * @return 压缩后的图片
     */
    public static Bitmap compressImageSize(Bitmap source, float maxHeight, float maxWidth, Bitmap.CompressFormat format){
        Bitmap bitmap = null;

        // Re-encodes the bitmap to bytes so its bounds can be read and it can be decoded with a
        // sample size. The result is a new bitmap; source is left unchanged.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        source.compress(format, quality, baos);

        byte[] data = baos.toByteArray();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data,0,data.length, options);
        options.inJustDecodeBounds = false;
        int w = options.outWidth;
        int h = options.outHeight;
        int size = 1;

        if (w >= h && w > maxWidth) {
            size = (int) (options.outWidth / maxWidth);
        } else if (w < h && h > maxHeight) {
            size = (int) (options.outHeight / maxHeight);
        }

        if (size <= 0) {
            size = 1;
        }

        options.inSampleSize = size;
        bitmap = BitmapFactory.decodeByteArray(data,0,data.length,options);
        return bitmap;
    }


    /**
     * 大小压缩
     * 图片默认最大宽高为960*540
     * @param imgData 原始二进制
     * @return 压缩后的图片
     */
    public static Bitmap compressImageSize(byte[] imgData){

        // Same 960 by 540 defaults as the file version.
        return  compressImageSize(imgData, 960.0f,540.0f);
    }

    /**
     * 大小压缩
     * @param imgData 原始二进制
     * @param maxHeight 最大高度
     * @param maxWidth 最大宽度
     * @return 压缩后的图片
     */
    public static Bitmap compressImageSize(byte[] imgData, float maxHeight, float maxWidth){
        Bitmap bitmap = null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Bounds-only decode; imgData must be non-null, because imgData.length is read directly.
        BitmapFactory.decodeByteArray(imgData, 0,imgData.length, options);
        options.inJustDecodeBounds = false;
        int w = options.outWidth;
        int h = options.outHeight;
        int size = 1;

        if (w >= h && w > maxWidth) {
            size = (int) (options.outWidth / maxWidth);
        } else if (w < h && h > maxHeight) {
            size = (int) (options.outHeight / maxHeight);
        }

        if (size <= 0) {
            size = 1;
        }

        options.inSampleSize = size;
        bitmap = BitmapFactory.decodeByteArray(imgData, 0,imgData.length,options);
        return bitmap;
    }


    /**
     * Creates missing parent directories before writing. Write errors are printed and not
     * rethrown, so callers cannot tell whether the save failed.
     */
    public static void saveFile(byte[] bytes, String path){
        File file = new File(path);
        File targetPath = file.getParentFile();

        // mkdir
        if(!targetPath.exists()){
            targetPath.mkdirs();
        }
        file = new File(path);


        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(bytes);
            fos.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
