package com.lornevan.enote.notepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.lornevan.enote.notepad.app.GDef;
import com.lornevan.enote.notepad.app.PathDef;
import com.lornevan.enote.notepad.browser.SaveController;
import com.lornevan.enote.notepad.editor.ActionBarController;
import com.lornevan.enote.notepad.editor.EditController;
import com.lornevan.enote.notepad.editor.TurnPageController;
import com.lornevan.enote.notepad.inksdk.NormalNoteConfiguration;
import com.lornevan.enote.notepad.logic.data.BookFilesManager;
import com.lornevan.enote.notepad.logic.model.BookModel;
import com.lornevan.enote.notepad.logic.model.PageModel;
import com.lornevan.enote.notepad.service.IAudioService;
import com.lornevan.enote.notepad.service.RecordAudioService;
import com.lornevan.enote.notepad.ui.dialog.MovePageDialog;
import com.lornevan.enote.notepad.ui.dialog.MovingPageDialog;
import com.lornevan.enote.notepad.utils.EncryptHelper;
import com.lornevan.enote.notepad.utils.InkframeworkUtils;
import com.lornevan.enote.notepad.widget.TurnPageWidget;
import com.elnovex.eink.data.GraphicsNodeFactory;
import com.elnovex.eink.data.StrokesNode;
import com.elnovex.epen.StrokesFactory;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;

/**
 * The notepad's jobs, each run from its activity the way a user reaches it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NotepadJobsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File notes;

    @Before
    public void setUp() throws Exception {
        ShadowBuild.setBrand("ErenEben");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        notes = tmp.newFolder("notes");
        PathDef.SCAN_ROOT_FOLDER = notes.getPath() + "/";
        GDef.setPassword(null);
        PageModel.dispose();
        ReflectionHelpers.setStaticField(BookModel.class, "current", null);
    }

    private ActivityController<EditActivity> open(String bookName) {
        NormalNoteConfiguration configuration = new NormalNoteConfiguration(notes.getPath(), true, true, true, true);
        configuration.setNoteName(bookName);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class);
        intent.putExtra(EditActivity.KEY_CONFIGURATION, configuration);
        intent.putExtra("page_number", 1);
        ActivityController<EditActivity> controller = Robolectric.buildActivity(EditActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static <T> T field(Object owner, String name) {
        return ReflectionHelpers.getField(owner, name);
    }

    /** A pen stroke as the scrawl UI ends it: the stroke's outline made into a node of the page. */
    private static void writeStroke(EditController edit, float x0, float y0, float x1, float y1) {
        StrokesFactory factory = new StrokesFactory();
        factory.setWidth(3f);
        factory.moveTo(x0, y0, 1f, 0);
        factory.lineTo((x0 + x1) / 2, (y0 + y1) / 2, 1f, 10L);
        factory.lineTo(x1, y1, 1f, 20L);
        StrokesNode node = GraphicsNodeFactory.newStrokesNode();
        node.setStrokeData(factory.getRenderer().getData());
        edit.getInkBrowser().append(node);
    }

    @Test
    public void recordAndPlayAudioNote() throws Exception {
        RecordAudioService service = Robolectric.buildService(RecordAudioService.class).create().get();
        IAudioService audio = IAudioService.Stub.asInterface(service.onBind(new Intent()));
        File amr = new File(tmp.getRoot(), "note.amr");

        audio.start(amr.getPath());
        for (int i = 0; i < 100 && !audio.isRecording(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(audio.isRecording());
        audio.stop();
        for (int i = 0; i < 100 && audio.isRecording(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertFalse(audio.isRecording());

        audio.startPlayer(amr.getPath());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(amr.getPath(), audio.getPath());
    }

    @Test
    public void analyseStrokesOfPage() {
        EditActivity activity = open("Analysis").get();
        EditController edit = field(activity, "editController");
        writeStroke(edit, 40, 60, 200, 90);
        edit.syncSavePage(true);
        ActionBarController bar = field(activity, "actionBarController");
        bar.analyseStrokes();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(StrokesAnalysisActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(ActionBarController.ActionMode.ANALYSIS, bar.getActionMode());

        StrokesAnalysisActivity analysis = Robolectric.buildActivity(StrokesAnalysisActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(analysis.findViewById(R.id.analyzed_text));
    }
}
