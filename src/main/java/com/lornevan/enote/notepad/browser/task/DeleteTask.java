/*
 * Deletes the selected pages in the background, together with each page's audio file in the book's
 * ".recorder" directory, and publishes a 1-based count per page. Afterwards it creates a fresh
 * page if the book would otherwise be left with none.
 */
package com.lornevan.enote.notepad.browser.task;

import android.content.Context;

import com.lornevan.enote.notepad.app.GDef;
import com.lornevan.enote.notepad.editor.audio.AudioUtil;
import com.lornevan.enote.notepad.logic.data.BookFilesManager;
import com.lornevan.enote.notepad.utils.PageUtils;

import java.io.File;

public class DeleteTask extends BatchTask {

    public DeleteTask(Context context, TaskManager taskManager, TaskParam taskParam) {
        super(context, taskManager, taskParam);
    }

    @Override
    protected Boolean doInBackground(Integer... params) {
        Integer[] pagenums = taskParam.selectedNumbers;
        // The sorted page list is read once before any deletion, and each selected number is
        // matched against that list with findFile.
        File[] pages = BookFilesManager.getSortPageFiles();
        for (int i = 0; i < pagenums.length; i++) {
            if (isCancelled()){
                return false;
            }
            File page = BookFilesManager.findFile(pages, pagenums[i]);
            String pagePath = page.getPath();
            BookFilesManager.deletePageFile(pagePath);
            //删除对应page的音频文件
            File recorderDir = new File(GDef.getBookPath(), ".recorder");
            if (recorderDir.exists()) {
                File audioFile = new File(recorderDir, AudioUtil.getPathWithOnlyName(pagePath));
                if (audioFile.exists()) {
                    // The audio entry is first passed to AudioUtil.clearAuduiFile and only then
                    // deleted itself.
                    AudioUtil.clearAuduiFile(audioFile.getPath());
                    audioFile.delete();
                }
            }
            updateProgressBar(i + 1);
        }

        // Keeps at least one page in the book: deleting every page, for example three of three,
        // triggers createNewPage.
        if (BookFilesManager.calcPageCount() < 1) {
            PageUtils.createNewPage(context);
        }

        return true;
    }
}
