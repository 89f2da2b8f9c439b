/*
 * Recognizes message bodies that start with a fixed handwriting tag, parses the colon-separated
 * note file paths after it, and deletes those files. deleteEnote chains the other methods:
 * isHandWriteMms checks the tag, getHandWriteInfo splits out both paths, and removeFile deletes
 * each non-empty one.
 */
package com.elnovex.utils;

import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class HandwriteUtils {
    public final static String HAND_WRITE_TAG = "#hand&\u0024write/";
    public final static String HAND_WRITE_DIVIDER = ":";
    public final static String HAND_WRITE_ENOTE_PATH = "enote_path";
    public final static String HAND_WRITE_ENOTE_BACKGROUND_PATH = "enote_background_path";

    public static boolean isHandWriteMms(String body) {
        if (TextUtils.isEmpty(body)) {
            return false;
        }
        // Null and empty bodies were rejected above, so only the prefix decides; anything may
        // follow the tag.
        return body.startsWith(HAND_WRITE_TAG) ? true : false;
    }

    public static Map<String, String> getHandWriteInfo(String handWriteMms) {
        String enotePath = null;
        String enoteBackgroundPath = null;
        Map<String, String> handWriteInfos = new HashMap<String, String>();

        // Field 0 is the tag itself. For "TAG:/a.png:/b.png" the result is [TAG, /a.png, /b.png],
        // and fields after the third are ignored. The input is dereferenced without a null check,
        // so callers must pass non-null.
        String[] splits = handWriteMms.split(HAND_WRITE_DIVIDER);
        if (splits != null && splits.length > 1) {
            if (splits.length == 2) {
                enotePath = splits[1];
            } else if (splits.length > 2) {
                enotePath = splits[1];
                enoteBackgroundPath = splits[2];
            }
        }

        // Both keys are always present: with no divider both values are null, and with one divider
        // only the background path is null.
        handWriteInfos.put(HAND_WRITE_ENOTE_PATH, enotePath);
        handWriteInfos.put(HAND_WRITE_ENOTE_BACKGROUND_PATH, enoteBackgroundPath);
        return handWriteInfos;
    }

    public static boolean removeFile(String path) {
        // Returns false for an empty path or a missing file; otherwise it returns what File.delete
        // reports.
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                return file.delete();
            }
        }

        return false;
    }

    public static void deleteEnote(String handWriteMms) {
        if (isHandWriteMms(handWriteMms)) {
            Map<String, String> handWriteInfos = HandwriteUtils.getHandWriteInfo(handWriteMms);
            String enotePath = handWriteInfos.get(HAND_WRITE_ENOTE_PATH);
            String enoteBackgroundPath = handWriteInfos.get(HAND_WRITE_ENOTE_BACKGROUND_PATH);
            // Each branch removes its own path, and runs only when that path is non-empty.
            if (!TextUtils.isEmpty(enotePath)) {
                removeFile(enotePath);
            }

            if (!TextUtils.isEmpty(enoteBackgroundPath)) {
                removeFile(enoteBackgroundPath);
            }
        }
    }
}
