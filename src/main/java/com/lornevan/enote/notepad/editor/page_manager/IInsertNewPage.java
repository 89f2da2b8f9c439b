/*
 * Contract for appending a page to the current book and returning its PageInfo, or null on
 * failure.
 */
package com.lornevan.enote.notepad.editor.page_manager;

import android.content.Context;

import com.lornevan.enote.notepad.logic.model.been.PageInfo;
import com.elnovex.eink.data.RootGraphicsNode;

import java.io.File;

public interface IInsertNewPage {
    PageInfo insertNewPage(Context context, File file, int pageType, RootGraphicsNode graphicsNodes);
}
