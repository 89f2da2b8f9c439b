/*
 * Appends a page at the end of the current book. It raises the page count, asks PageUtils for a
 * page file path, fills a PageInfo with the given graphics, then writes the book info and the page
 * and rebuilds the page and browser models.
 */
package com.lornevan.enote.notepad.editor.page_manager;

import android.content.Context;

import com.lornevan.enote.notepad.logic.data.BookInfoWriter;
import com.lornevan.enote.notepad.logic.data.SafePageWriter;
import com.lornevan.enote.notepad.logic.model.BookModel;
import com.lornevan.enote.notepad.logic.model.PageModel;
import com.lornevan.enote.notepad.logic.model.been.PageInfo;
import com.lornevan.enote.notepad.logic.model.browser.BrowserModel;
import com.lornevan.enote.notepad.utils.PageUtils;
import com.lornevan.enote.notepad.utils.StringUtils;
import com.elnovex.eink.data.RootGraphicsNode;

import java.io.File;
import java.util.Date;

public class InsertNewPage implements IInsertNewPage {
    @Override
    public PageInfo insertNewPage(Context context, File templateFile, int pageType, RootGraphicsNode graphicsNodes) {
        try {
            // The new page number is the current count plus one, so a book of 5 pages gets page 6.
            int curAddPageNumbers = BookModel.current().getPageCount() + 1;
            String pagePath = PageUtils.getPageFile(curAddPageNumbers, pageType, templateFile);
            // A null path stops the method here, before the book's count or date are changed.
            if (pagePath == null) {
                return null;
            }

            BookModel.current().setPageCount(curAddPageNumbers);
            BookModel.current().setModifyDate(StringUtils.dateToString("yyyy-MM-dd HH:mm:ss", new Date()));

            final PageInfo pageInfo = PageUtils.createPageInfo(pageType);
            pageInfo.setRootNode(graphicsNodes);
            pageInfo.setPagePath(pagePath);

            // The page model is rebuilt before saving and before the browser lists are rebuilt;
            // reBuildData then targets the new page's number.
            PageModel.reBuild(pageInfo);
            BookInfoWriter.write(context, BookModel.current());
            SafePageWriter.savePage(context, pageInfo, true);

            BrowserModel browserModel = BrowserModel.getInstance();
            browserModel.reBuildPageList(pageInfo, 0, true);
            browserModel.reBuildData(false, pageInfo.getPageNumber());
            return pageInfo;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
