/*
 * Deletes a page by passing its stored page path to BookFilesManager and returns whether the file
 * deletion succeeded.
 */
package com.lornevan.enote.notepad.editor.page_manager;

import com.lornevan.enote.notepad.logic.data.BookFilesManager;
import com.lornevan.enote.notepad.logic.model.been.PageInfo;

/**
 * 删除一页
 */
public class DeletePage implements IDeletePage {

    @Override
    public boolean deletePage(PageInfo pageInfo) {
        //删除当前页
        return BookFilesManager.deletePageFile(pageInfo.getPagePath());
    }
}
