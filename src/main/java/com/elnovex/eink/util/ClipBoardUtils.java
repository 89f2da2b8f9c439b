/*
 * Moves data between the app and the system clipboard. Ink nodes are stored through ClipBoard.set,
 * which yields a Uri that is published under a custom ink MIME type plus text/uri-list; plain
 * strings are published as text/plain. The paste methods read only the first item of the primary
 * clip and check the clip description's MIME types before returning its text or Uri. Each reader
 * uses a do { } while (false) block so that break jumps to the shared null or false result.
 */
package com.elnovex.eink.util;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;

import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.clip.ClipBoard;

public class ClipBoardUtils {

    public static void copy(Context context, GraphicsNode[] nodes,
            Rect rect) {
        // Any exception, from storing the nodes or from the clipboard service, is printed and
        // swallowed, so the caller is not told that the copy failed.
        try {
            Uri uri = ClipBoard.set(nodes, rect);
            ClipboardManager cm = (ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData.Item item = new ClipData.Item(uri);
            String[] mimeTypes = new String[] {
                    "vnd.android.item/eben_clip", "text/uri-list" };
            ClipData clip = new ClipData("ink data", mimeTypes, item);
            cm.setPrimaryClip(clip);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports true only for clips described as plain text or HTML; a clip carrying ink under the
     * custom type alone yields false, so this answers for the text paste path, not for
     * paste(Context, int).
     */
    public static boolean isHasPasteContent(Context ctx) {
        ClipboardManager cm = (ClipboardManager) ctx
                .getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData cd = cm.getPrimaryClip();
        boolean result = false;
        do {
            if (cd == null) {
                break;
            }

            if (cd.getItemCount() == 0) {
                break;
            }

            ClipDescription desc = cd.getDescription();
            if (desc == null) {
                return false;
            }

            if (desc.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                result = true;
            } else if (desc.hasMimeType(ClipDescription.MIMETYPE_TEXT_HTML)) {
                result = true;
            }
        } while (false);

        return result;
    }

    public static String paste(Context ctx) {
        ClipboardManager cm = (ClipboardManager) ctx
                .getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = cm.getPrimaryClip();
        do {
            if (clipData == null) {
                break;
            }

            if (clipData.getItemCount() == 0) {
                break;
            }

            ClipData.Item item = clipData.getItemAt(0);

            ClipDescription desc = clipData.getDescription();
            if (desc == null) {
                return null;
            }

            if (desc.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)
                    || desc.hasMimeType(ClipDescription.MIMETYPE_TEXT_HTML)) {
                // Text is read with getText, so an HTML clip yields its text form, and an item
                // without text falls through to null.
                if (item != null) {
                    CharSequence text = item.getText();
                    if (text != null) {
                        return text.toString();
                    }
                }
            }
        } while (false);

        return null;
    }

    public static void copy(Context ctx, String selectedText) {
        ClipboardManager cm = (ClipboardManager) ctx
                .getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm == null) {
            return;
        }
        if (selectedText != null) {
            ClipData.Item item = new ClipData.Item(selectedText.toString());
            String[] clipDesc = { ClipDescription.MIMETYPE_TEXT_PLAIN };
            // Labelled select_text and typed text/plain, the type that isHasPasteContent and
            // paste(Context) look for.
            ClipDescription cd = new ClipDescription("select_text", clipDesc);
            ClipData clipData = new ClipData(cd, item);
            cm.setPrimaryClip(clipData);
        }
    }
    public static Uri paste(Context ctx, int type) {
        ClipboardManager cm = (ClipboardManager) ctx
                .getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = cm.getPrimaryClip();

        do {
            if (clipData == null) {
                break;
            }

            if (clipData.getItemCount() == 0) {
                break;
            }

            ClipData.Item item = clipData.getItemAt(0);

            ClipDescription desc = clipData.getDescription();
            if (desc == null) {
                return null;
            }

            // Either MIME type that copy(Context, GraphicsNode[], Rect) sets is enough to return
            // the first item's Uri.
            if (desc.hasMimeType("text/uri-list")
                    || desc.hasMimeType("vnd.android.item/eben_clip")) {
                if (item != null) {
                    return item.getUri();
                }
            }
        } while (false);

        return null;
    }
}
