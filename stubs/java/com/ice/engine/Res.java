/*
 * Stand-in for com.ice.engine.Res (the "ice" OpenGL ES 2 mini engine that the notepad's ScaleAnimator draws
 * with). Reads an asset as text; a missing asset gives an empty string.
 */
package com.ice.engine;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Res {

    public static String assetSting(Context context, String path) {
        try {
            InputStream in = context.getAssets().open(path);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return "";
        }
    }
}
