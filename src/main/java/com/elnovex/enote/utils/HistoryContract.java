/*
 * Names the history provider's authority, URI and type column, with ready-made selections for each
 * app's rows.
 */
package com.elnovex.enote.utils;

import android.net.Uri;

/**
 * The desktop widget's history provider: one row per record, with "type" telling the writing app
 * (1 notebook, 2 draft) and data columns for path, thumbnail and page.
 */
public final class HistoryContract {

    public static final String AUTHORITY = "com.elnovex.enote.history";

    /**
     * The table URI is built from AUTHORITY, so both change together.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/history");

    public static final String TYPE = "type";

    private HistoryContract() {
    }

    /** Records of the draft writer. */
    public static final class EDraft {
        /**
         * The "?" is bound to the one-element SelectionArgs below, so a query passes both
         * together.
         */
        public static final String Selection = TYPE + "=?";
        public static final String[] SelectionArgs = {"2"};
    }

    /** Records of the notepad. */
    public static final class NoteBook {
        public static final String Selection = TYPE + "=?";
        public static final String[] SelectionArgs = {"1"};
    }
}
