package com.lornevan.enote.notepad.editor.turnpage;

import android.graphics.Bitmap;

/**
 * Page source variant that wraps each bitmap with a flag saying who recycles it.
 */
public interface TurnPageDataSource2 {
    /**
     * @return whether current page has next page
     */
    public boolean hasNextPage();

    /**
     * @return whether current page has previous page
     */
    public boolean hasPrevPage();

    /**
     * get bitmap of next page, ps: called when init and do page turning
     */
    public Page getNextPage();

    /**
     * get bitmap of current page, ps: called when init and do page turning back
     */
    public Page getCurrentPage();

    /**
     * get bitmap of previous page, ps: called when init and do page turning
     */
    public Page getPrevPage();

    /**
     * get an empty page, which will be used as an extra page when dragging the
     * first/last page, eg: will be used to display when drag current page to
     * previous page(which is empty, non-existent). <br>
     * ps: this will not recycled by turn page view, so you have to manage it
     * yourself.
     */
    public Page getEmptyPage();

    /**
     * turn page is canceled.
     */
    void cancel();

    /**
     * needRecycle true means the turn-page view may recycle the bitmap after use; the one-argument
     * constructor sets it true.
     */
    public static class Page {
        public Bitmap bitmap;
        public boolean needRecycle;

        public Page(Bitmap bitmap) {
            this(bitmap, true);
        }

        public Page(Bitmap bitmap, boolean needRecycle) {
            this.bitmap = bitmap;
            this.needRecycle = needRecycle;
        }
    }
}
