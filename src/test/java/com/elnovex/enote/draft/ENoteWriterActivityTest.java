package com.elnovex.enote.draft;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.elnovex.enote.draft.enote.EnoteEditor;
import com.elnovex.enote.draft.enote.EnoteUtil;
import com.elnovex.enote.utils.AppConstants;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The draft writer, opened on a draft file the way a file manager opens it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ENoteWriterActivityTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    private static File draft(String name) {
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        File dir = new File(AppConstants.EDRAFT_HOME);
        dir.mkdirs();
        return new File(dir, name);
    }

    private static ENoteWriterActivity open(File file) throws Exception {
        Intent intent = new Intent(Intent.ACTION_EDIT, Uri.fromFile(file));
        ActivityController<ENoteWriterActivity> c = Robolectric.buildActivity(ENoteWriterActivity.class, intent).setup();
        idle();
        return c.get();
    }

    private static String text(EnoteEditor editor) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < editor.getParagraphCount(); i++) {
            sb.append(editor.getParagraph(i).getEditable()[0]).append('\n');
        }
        return sb.toString();
    }

    @Test
    public void writtenDraftIsSavedAndLoadedBack() throws Exception {
        File file = draft("saved.drft");
        final ENoteWriterActivity a = open(file);
        a.getEditor().insertWords(EnoteUtil.createWords("hello"), true);
        idle();
        a.onBackPressed();
        waitFor(() -> a.isFinishing());
        assertTrue(file.length() > 0);

        ENoteWriterActivity b = open(file);
        waitFor(() -> text(b.getEditor()).contains("hello"));
        assertTrue(text(b.getEditor()).contains("hello"));
    }
}
