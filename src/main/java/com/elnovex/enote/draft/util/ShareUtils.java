/*
 * Shares a subject and an HTML body through ACTION_SEND, with a chooser titled from a string
 * resource so the user picks the target app. send returns false only when the chooser cannot be
 * started because no activity is found.
 */
package com.elnovex.enote.draft.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.elnovex.enote.draft.R;

public class ShareUtils {
    /**
     * The body is sent as HTML.
     */
    public static final String MIME_TYPE_HTML = "text/html";

    public static boolean send(Context context, ShareExtra shareExtra) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType(MIME_TYPE_HTML);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, shareExtra.subject);
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareExtra.body);
        try {
            // ActivityNotFoundException is the only exception caught; it is printed and turned
            // into a false return.
            context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.label_choose_share_type)));
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Holds the values that send copies into EXTRA_SUBJECT and EXTRA_TEXT.
     */
    public static class ShareExtra {
        public String subject;
        public String body;

        public ShareExtra(String subject, String body) {
            this.subject = subject;
            this.body = body;
        }
    }
}
