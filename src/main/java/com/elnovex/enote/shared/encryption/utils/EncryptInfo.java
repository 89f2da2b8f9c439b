/*
 * Supplies the notepad's root folder and a page-file filter, and counts a notebook's pages with
 * that filter.
 */
package com.elnovex.enote.shared.encryption.utils;

import java.io.File;
import java.io.FileFilter;

/**
 * Where notebooks live and how their page files are told apart.
 */
public class EncryptInfo {

    /** The notepad's root folder. */
    public static final String ENOTE_HOME = PathDef.SCAN_ROOT_FOLDER;

    /** Accepts the page files (".note") of a notebook folder. */
    public static final FileFilter notePageFilter = new FileFilter() {
        @Override
        public boolean accept(File file) {
            // Whether a file counts as a page is decided entirely by PathDef.isPage.
            return PathDef.isPage(file);
        }
    };

    /**
     * Number of page files in a notebook folder; 0 when it is no folder.
     */
    public static int getPageCountOfNote(File noteFolder) {
        // listFiles returns null for a non-folder or on an I/O error, and both cases count as 0
        // pages.
        File[] pages = noteFolder.listFiles(notePageFilter);
        return pages == null ? 0 : pages.length;
    }
}
