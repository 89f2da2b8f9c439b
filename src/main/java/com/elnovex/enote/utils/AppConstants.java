package com.elnovex.enote.utils;

import com.elnovex.osenv.Environment;

/**
 * Folders of the draft writer.
 */
public class AppConstants {

    /** Root of the saved drafts, without a trailing separator. */
    public final static String EDRAFT_HOME = Environment.getMydoc().getAbsolutePath() + "/文稿";
}
