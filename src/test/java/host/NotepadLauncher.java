/*
 * Builds, in one static call, the Intent that opens the notepad. intent fills a
 * NormalNoteConfiguration for the book under FenceManager.NOTEPAD_ROOT and returns an Intent aimed
 * at EditActivity that carries it. Nothing is started here, so the caller must start the returned
 * Intent itself.
 */
package host;

import android.content.Context;
import android.content.Intent;

import com.elnovex.enote.fence.FenceManager;
import com.lornevan.enote.notepad.EditActivity;
import com.lornevan.enote.notepad.inksdk.NormalNoteConfiguration;

/**
 * The notepad's caller, the device's notebook launcher: opens EditActivity on the book {@link #BOOK}
 * under the notepad root that the rest of the ink engine reads (FenceManager.NOTEPAD_ROOT), at
 * page 1, with pictures in png among what Save writes and recording offered.
 */
final class NotepadLauncher {

    static final String ACTIVITY = EditActivity.class.getName();
    static final String BOOK = "笔记";

    private NotepadLauncher() {
    }

    static Intent intent(Context context) {
        NormalNoteConfiguration configuration = new NormalNoteConfiguration(FenceManager.NOTEPAD_ROOT.getPath(), true, true, true, true);
        configuration.setNoteName(BOOK);
        configuration.setPicType(NormalNoteConfiguration.PicType.png);
        configuration.setInsertRecord(true);
        // The start page travels as a separate "page_number" int extra beside the configuration,
        // not inside it.
        return new Intent(context, EditActivity.class)
                .putExtra(EditActivity.KEY_CONFIGURATION, configuration)
                .putExtra("page_number", 1);
    }
}
