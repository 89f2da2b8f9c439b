/*
 * Static helpers that put text on the system clipboard or offer it through the share chooser,
 * replacing null text or titles with empty strings.
 */
package com.lornevan.enote.notepad.editor.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.lornevan.enote.notepad.R;
import com.lornevan.enote.notepad.widget.ENoteToast;

/**
 * Hands on the text recognised from the strokes of a page: to the clipboard or to another app.
 */
public final class StrokeHandle {

    private StrokeHandle() {
    }

    public static void copy(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip has no label; a toast confirms the copy.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text == null ? "" : text));
        ENoteToast.show(context, R.string.copy_result_hint);
    }

    public static void share(Activity activity, String text, String title) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title == null ? "" : title);
        intent.putExtra(Intent.EXTRA_TEXT, text == null ? "" : text);
        // The chooser lets the user pick the target app; its title is the label_share_to string.
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.label_share_to)));
    }
}
