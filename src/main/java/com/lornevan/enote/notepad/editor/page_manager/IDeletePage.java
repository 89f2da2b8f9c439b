package com.lornevan.enote.notepad.editor.page_manager;

import com.lornevan.enote.notepad.logic.model.been.PageInfo;

/**
 * Strategy for removing a page. Callers decide what to do on a false result.
 */
public interface IDeletePage {

    /**
     * @param pageInfo 删除的页码
     * @return true 删除成功;false 删除失败
     */
    boolean deletePage(PageInfo pageInfo);
}
