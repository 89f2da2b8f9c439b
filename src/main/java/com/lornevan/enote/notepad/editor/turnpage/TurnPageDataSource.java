/*
 * Supplies the bitmaps a page-turn view shows for the current, next and previous page, reading the
 * page number and count from PageModel and BookModel. The current page can come from a one-time
 * drawing cache that buildDrawingCache takes from EditController; other pages come from
 * ThumbManager thumbnails. The GDef background stands in whenever there is no page info or
 * thumbnail. buildDrawingCache must run before getCurrentPage for the cache to be used.
 */
package com.lornevan.enote.notepad.editor.turnpage;

import android.content.Context;
import android.graphics.Bitmap;

import com.lornevan.enote.notepad.app.GDef;
import com.lornevan.enote.notepad.editor.EditController;
import com.lornevan.enote.notepad.logic.data.ThumbManager;
import com.lornevan.enote.notepad.logic.model.BookModel;
import com.lornevan.enote.notepad.logic.model.PageModel;
import com.lornevan.enote.notepad.logic.model.been.PageInfo;

public class TurnPageDataSource implements ITurnPageDataSource {

    /**
     * One-shot flag: set when a cache bitmap was built, and cleared by the next getCurrentPage.
     */
    private boolean isPrepared = false;
    private Bitmap drawingCache;
    private EditController editController;
    private Context context;

    public TurnPageDataSource(Context context, EditController editController) {
          this.context = context;
          this.editController = editController;
    }
    
    public void buildDrawingCache() {
        // isPrepared stays unchanged when no cache is returned, while drawingCache is overwritten
        // either way.
        Bitmap b = editController.buildDrawingCache();
        if (b != null) {
            isPrepared = true;
        }
        drawingCache = b;
    }
    
    @Override
    public boolean hasNextPage() {
        PageInfo info = PageModel.curentPageInfo();
        if (info == null || BookModel.current() == null) {
            return false;
        }
        // Example: page 5 of 5 with ink counts as 5 of 6 and returns true, while an empty page 5
        // of 5 returns false.
        int pageNumber = PageModel.curentPageInfo().getPageNumber();
        int pageCount = BookModel.current().getPageCount();
        // a non-empty last page can be followed by a new page
        if (pageNumber == pageCount && !editController.pageIsEmpty(true)) {
            pageCount++;
        }
        if (pageNumber < pageCount) {
            return true;
        }
        return false;
    }

    @Override
    public boolean hasPrevPage() {
        if (PageModel.curentPageInfo() == null) {
            return false;
        }
        // Page 1 has no previous page.
        if (PageModel.curentPageInfo().getPageNumber() > 1) {
            return true;
        }
        return false;
    }

    @Override
    public Bitmap getNextPage() {
        if (PageModel.curentPageInfo() == null || BookModel.current() == null) {
            return GDef.getBackground();
        }
        int pageNumber = PageModel.curentPageInfo().getPageNumber();
        // The next page after the last one is the blank new page that hasNextPage allows, so the
        // background is shown.
        if (pageNumber == BookModel.current().getPageCount()) {
            return GDef.getBackground();
        }
        Bitmap bmp = ThumbManager.getThumb(context, pageNumber + 1);
        if (bmp == null) {
            bmp = GDef.getBackground();
        }
        return bmp;
    }

    @Override
    public Bitmap getCurrentPage() {
        if (isPrepared) {
            isPrepared = false;
            return drawingCache;
        }
        if (PageModel.curentPageInfo() == null || BookModel.current() == null) {
            return GDef.getBackground();
        }
        int pageNumber = PageModel.curentPageInfo().getPageNumber();
        // Without a cache, the last page also shows the background rather than its thumbnail.
        if (pageNumber == BookModel.current().getPageCount()) {
            return GDef.getBackground();
        }
        Bitmap bmp = ThumbManager.getThumb(context, pageNumber);
        if (bmp == null) {
            bmp = GDef.getBackground();
        }
        isPrepared = false;
        return bmp;
    }

    @Override
    public Bitmap getPrevPage() {
        if (PageModel.curentPageInfo() == null) {
            return GDef.getBackground();
        }
        int pageNumber = PageModel.curentPageInfo().getPageNumber();
        Bitmap bmp = ThumbManager.getThumb(context, pageNumber - 1);
        if (bmp == null) {
            bmp = GDef.getBackground();
        }
        return bmp;
    }

}
