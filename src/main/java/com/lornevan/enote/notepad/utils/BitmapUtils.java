/*
 * Combines page bitmaps with their paper background, writes bitmaps to files, and prepares
 * pictures from the camera or a content uri for insertion into the ink view. The decoding helpers
 * return null when a file or stream cannot be read, and the scaling helpers recycle the source
 * bitmap once a new one has been made. Every save goes through the private write method, which
 * creates missing parent folders and reports success as a boolean.
 */
package com.lornevan.enote.notepad.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.view.View;

import com.lornevan.enote.notepad.inksdk.NormalNoteConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmaps of the notepad: page images laid over their paper, written to files, and pictures
 * made ready to insert into a page.
 */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * A new bitmap the size of {@code top} (the page) with {@code background} stretched under it.
     * With no background, {@code top} itself is returned; with no page, a copy of the background.
     */
    public static Bitmap additionBitmap(Bitmap background, Bitmap top) {
        // The page bitmap is returned as the same object, not as a copy, so the caller must not
        // recycle it as if it were new; with both bitmaps missing, the result is null.
        if (background == null || background.isRecycled()) {
            return top;
        }
        if (top == null || top.isRecycled()) {
            // A mutable copy is returned, so the caller can draw on it or recycle it without
            // touching the background.
            return background.copy(Bitmap.Config.ARGB_8888, true);
        }
        Bitmap result = Bitmap.createBitmap(top.getWidth(), top.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // A null source rect with this destination rect stretches the whole background to the page
        // size; a 100x100 paper under a 200x300 page is drawn at 200x300.
        canvas.drawBitmap(background, null, new Rect(0, 0, top.getWidth(), top.getHeight()), null);
        // The page is drawn second so it covers the paper, and only its transparent pixels let the
        // paper show through.
        canvas.drawBitmap(top, 0, 0, null);
        return result;
    }

    public static boolean saveBitmap(Context context, Bitmap bitmap, String path) {
        return saveBitmapWithFormat(context, bitmap, path, NormalNoteConfiguration.PicType.png);
    }

    /**
     * Writes the bitmap as PNG or JPEG and tells the media scanner about the new file.
     */
    public static boolean saveBitmapWithFormat(Context context, Bitmap bitmap, String path,
                                               NormalNoteConfiguration.PicType picType) {
        // Every type other than jpeg, including null, is written as PNG.
        Bitmap.CompressFormat format = picType == NormalNoteConfiguration.PicType.jpeg
                ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
        boolean ok = write(bitmap, new File(path), format);
        // The media scanner is told only after a successful write; with a null context the file is
        // still written.
        if (ok && context != null) {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
        }
        return ok;
    }

    /**
     * Writes the bitmap as PNG.
     */
    public static boolean writeBitmap(Bitmap bitmap, File dst) {
        return write(bitmap, dst, Bitmap.CompressFormat.PNG);
    }

    /**
     * Decode options that read every {@code sampleSize}th pixel.
     */
    public static BitmapFactory.Options createQuicklyOption(int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Sizes below 1 become 1; a size of 4 decodes a quarter of the width and a quarter of the
        // height.
        options.inSampleSize = sampleSize < 1 ? 1 : sampleSize;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return options;
    }

    /**
     * The picture in the file, or null if there is none.
     */
    public static Bitmap createBitmap(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    /**
     * The camera photo scaled by {@code scaleX} and {@code scaleY}; null if it cannot be read.
     */
    public static Bitmap handleCameraImage(File photo, float scaleX, float scaleY) {
        if (photo == null || !photo.isFile()) {
            return null;
        }
        Bitmap source = BitmapFactory.decodeFile(photo.getPath());
        if (source == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);
        // Filtering smooths the scaled picture. With a scale of 1 and 1, createBitmap can return
        // the source itself, so the source is recycled only when a new bitmap came back.
        Bitmap scaled = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        if (scaled != source) {
            source.recycle();
        }
        return scaled;
    }

    /**
     * The picture behind the uri, shrunk to fit the ink view if it is larger; null if it cannot
     * be read.
     */
    public static Bitmap getInsertBitmap(ContentResolver contentResolver, Uri uri, View inkView) {
        InputStream in = null;
        Bitmap source;
        try {
            in = contentResolver.openInputStream(uri);
            // decodeStream returns null for data it cannot decode, which is handled after the
            // stream is closed.
            source = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (source == null) {
            return null;
        }
        int maxWidth = inkView.getWidth();
        int maxHeight = inkView.getHeight();
        // If the ink view has not been laid out yet (zero size), or the picture already fits, the
        // picture is returned unscaled.
        if (maxWidth <= 0 || maxHeight <= 0
                || (source.getWidth() <= maxWidth && source.getHeight() <= maxHeight)) {
            return source;
        }
        // The smaller ratio keeps the aspect ratio: 2000x1000 into 1000x800 gives ratios 0.5 and
        // 0.8, so 0.5 and a result of 1000x500; Math.max keeps a very thin side from becoming 0.
        float scale = Math.min((float) maxWidth / source.getWidth(), (float) maxHeight / source.getHeight());
        Bitmap scaled = Bitmap.createScaledBitmap(source,
                Math.max(1, (int) (source.getWidth() * scale)),
                Math.max(1, (int) (source.getHeight() * scale)), true);
        if (scaled != source) {
            source.recycle();
        }
        return scaled;
    }

    /**
     * Where a picture goes on the page: centred in the visible part of the ink view.
     */
    public static RectF getInsertImageRectF(Bitmap bitmap, View inkView) {
        // Adding the scroll offsets places the rect in the middle of the part now on screen; a
        // 400-wide bitmap in a 1000-wide view scrolled to 0 gets left 300, and a bitmap wider than
        // the view gets a negative offset.
        float left = inkView.getScrollX() + (inkView.getWidth() - bitmap.getWidth()) / 2f;
        float top = inkView.getScrollY() + (inkView.getHeight() - bitmap.getHeight()) / 2f;
        return new RectF(left, top, left + bitmap.getWidth(), top + bitmap.getHeight());
    }

    private static boolean write(Bitmap bitmap, File dst, Bitmap.CompressFormat format) {
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        // The result of mkdirs is not checked; if the folder is still missing, FileOutputStream
        // throws, and the method returns false.
        File parent = dst.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(dst);
            // Quality 100 is used for JPEG; the PNG encoder does not use the quality value. The
            // compress result is returned after a flush, and the finally block closes the stream
            // on every path.
            boolean ok = bitmap.compress(format, 100, out);
            out.flush();
            return ok;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
