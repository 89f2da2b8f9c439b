/*
 * Reports whether the system clipboard holds a primary clip with at least one item. The item's
 * content is not inspected, so an empty text item still counts.
 */
package com.elnovex.freeinputeditor.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardUtil {

    public static boolean hasContent(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = clipboard.getPrimaryClip();
        boolean hasContent = false;
        if (clipData != null && clipData.getItemCount() != 0) {
            hasContent = true;
        }
        return hasContent;
    }
}
