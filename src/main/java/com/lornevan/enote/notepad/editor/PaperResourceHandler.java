/*
 * Turns a stored cover or paper index into a drawable resource id. There are 18 covers and 12
 * papers, indexed from 0, and any index outside those ranges falls back to index 0 rather than
 * throwing.
 */
package com.lornevan.enote.notepad.editor;

import com.lornevan.enote.notepad.R;

/**
 * Maps the cover and paper index stored in a book to its drawable.
 */
public final class PaperResourceHandler {

    /**
     * A book's stored index is a position in this array, so inserting a drawable in the middle
     * changes what existing books show.
     */
    private static final int[] COVERS = new int[]{
            R.drawable.book_cover01, R.drawable.book_cover02, R.drawable.book_cover03,
            R.drawable.book_cover04, R.drawable.book_cover05, R.drawable.book_cover06,
            R.drawable.book_cover07, R.drawable.book_cover08, R.drawable.book_cover09,
            R.drawable.book_cover10, R.drawable.book_cover11, R.drawable.book_cover12,
            R.drawable.book_cover13, R.drawable.book_cover14, R.drawable.book_cover15,
            R.drawable.book_cover16, R.drawable.book_cover17, R.drawable.book_cover18};

    private static final int[] PAPERS = new int[]{
            R.drawable.paper_01, R.drawable.paper_02, R.drawable.paper_03,
            R.drawable.paper_04, R.drawable.paper_05, R.drawable.paper_06,
            R.drawable.paper_07, R.drawable.paper_08, R.drawable.paper_09,
            R.drawable.paper_10, R.drawable.paper_11, R.drawable.paper_12};

    private PaperResourceHandler() {
    }

    /**
     * An index out of range gives the first cover.
     */
    public static int getCoverId(int index) {
        // E.g. index 18 or -1 gives book_cover01, and index 17 gives book_cover18.
        return COVERS[index >= 0 && index < COVERS.length ? index : 0];
    }

    /**
     * An index out of range gives the first paper.
     */
    public static int getPaperId(int index) {
        return PAPERS[index >= 0 && index < PAPERS.length ? index : 0];
    }
}
