/*
 * Loads bitmaps, plain drawables, nine-patch drawables and raw streams from classpath resources,
 * preferring a directory qualified by API level over the plain one. getInputStream does the lookup
 * for the three decoders, which close the stream with IOUtils.closeQuietly and return null when
 * nothing is found or decoding throws. getName runs the same search but returns only the matching
 * path.
 */
package com.elnovex.resource;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.elnovex.utils.latest.IOUtils;

import java.io.InputStream;

public final class Res {

    /**
     * Private constructor so the class is used only through its static helpers.
     */
    private Res() {
    }

    public static Bitmap getBitmap(String baseName, String resFileName) {
        InputStream input = getInputStream(baseName, resFileName);
        if (input != null) {
            try {
                // decodeStream can also return null for data it cannot decode, so callers must
                // handle null either way.
                return BitmapFactory.decodeStream(input);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                IOUtils.closeQuietly(input);
            }
        }
        return null;
    }

    public static Drawable getDrawable(String baseName, String resFileName) {
        InputStream input = getInputStream(baseName, resFileName);
        if (input != null) {
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(input);
                return new BitmapDrawable(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                IOUtils.closeQuietly(input);
            }
        }
        return null;
    }

    public static Drawable get9Drawable(String baseName, String resFileName) {
        InputStream input = getInputStream(baseName, resFileName);
        if (input != null) {
            try {
                // The file name is passed along with the stream so NinePatchTool receives it as
                // well.
                return NinePatchTool.decodeDrawableFromStream(input, resFileName);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                IOUtils.closeQuietly(input);
            }
        }
        return null;
    }

    /**
     * The caller owns the returned stream and must close it; null means no candidate path exists.
     */
    public static InputStream getInputStream(String baseName, String resFileName) {

        int sdkInt = Build.VERSION.SDK_INT;

        // The trailing slash is removed so "-vN" attaches to the directory name, e.g. "/res/"
        // becomes "/res".
        if (baseName.endsWith("/")) {
            baseName = baseName.substring(0, baseName.length() - 1);
        }

        // Tries versions from the device's SDK level down to 16, so the highest one not above the
        // device wins; on SDK 21 with base "/res" it tries /res-v21/file, /res-v20/file …
        // /res-v16/file, then /res/file.
        for (int i = sdkInt; i > 15; i--) {
            String apiVer = String.valueOf(i);
            InputStream input = Res.class.getResourceAsStream(baseName + "-v" + apiVer
                    + "/" + resFileName);
            if (input != null) {
                return input;
            }
        }

        return Res.class.getResourceAsStream(baseName + "/" + resFileName);
    }

    /**
     * Each candidate is opened only to test that it exists and is closed at once; the result is
     * the first path found in the same order as getInputStream, or null.
     */
    public static String getName (String baseName, String resFileName) {
        int sdkInt = Build.VERSION.SDK_INT;

        if (baseName.endsWith("/")) {
            baseName = baseName.substring(0, baseName.length() - 1);
        }

        for (int i = sdkInt; i > 15; i--) {
            String apiVer = String.valueOf(i);
            String path = baseName + "-v" + apiVer + "/" + resFileName;
            InputStream input = Res.class.getResourceAsStream(path);
            if (input != null) {
                IOUtils.closeQuietly(input);
                return path;
            }
        }

        String path = baseName + "/" + resFileName;
        InputStream input = Res.class.getResourceAsStream(path);

        if (input != null) {
            IOUtils.closeQuietly(input);
            return path;
        }

        return null;
    }
}
