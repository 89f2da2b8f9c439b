/*
 * Drives the EnoteEncrypt activity twice over one draft. First the encryption action runs, with a
 * password typed and then confirmed. Then the validate action runs, first with a wrong password
 * and then the right one. Helpers build a one-entry draft container, launch the activity with the
 * draft path and category extras, fill a text field, and run the main looper so posted work is
 * carried out.
 */
package com.elnovex.enote.entry.encryption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.elnovex.enote.shared.R;
import com.elnovex.util.eoxml.EoxmlFactory;
import com.elnovex.util.eoxml.EoxmlWriter;

import java.io.File;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * The draft writer's encryption entry: a draft gets a password, then opens only with it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EnoteEncryptTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File newDraft() throws Exception {
        File draft = new File(tmp.newFolder("drafts"), "a.drft");
        // A container with a single content.xml entry; it starts out unencrypted, as the first
        // assertion checks.
        EoxmlWriter writer = EoxmlFactory.getWriter(draft, "edraft");
        writer.write("content.xml", "<p>hello</p>".getBytes("UTF-8"));
        writer.close();
        return draft;
    }

    private ActivityController<EnoteEncrypt> start(String action, File draft) {
        Intent intent = new Intent(action);
        intent.putExtra("file_path", draft.getPath());
        intent.putExtra("category", 2);
        return Robolectric.buildActivity(EnoteEncrypt.class, intent).setup();
    }

    private void type(View form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    private void idle() {
        // Runs main-looper tasks due within the next second, so work that a click posts, delayed
        // or not, is done before the test checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void encryptThenOpenOnlyWithThePassword() throws Exception {
        File draft = newDraft();
        assertFalse(EncryptionHelper.isEncrypted(draft.getPath()));

        EnoteEncrypt a = start("com.elnovex.enote.action.ENCRYPTION", draft).get();
        View form = a.findViewById(R.id.encryptionView);
        assertTrue(form.isShown());
        type(form, R.id.pwd_edit_text, "secret1");
        form.findViewById(R.id.ok_button).performClick();
        // The looper runs before the confirmation is typed, letting the form react to the first
        // OK.
        idle();
        type(form, R.id.pwd_edit_text_copy, "secret1");
        form.findViewById(R.id.ok_button_copy).performClick();
        // Encryption can finish after the click returns, so the test polls up to 100 times at 50
        // ms, about five seconds, running the looper each round until the activity finishes.
        for (int i = 0; i < 100 && !a.isFinishing(); i++) {
            Thread.sleep(50);
            idle();
        }
        ShadowActivity sa = shadowOf(a);
        assertEquals(Activity.RESULT_OK, sa.getResultCode());
        assertTrue(EncryptionHelper.isEncrypted(draft.getPath()));

        EnoteEncrypt v = start("com.elnovex.draft.action.VALIDATE", draft).get();
        View verify = v.findViewById(R.id.verifyPasswordView);
        assertTrue(verify.isShown());
        type(verify, R.id.pwd_edit_text, "wrong12");
        verify.findViewById(R.id.ok_button_validate).performClick();
        idle();
        // A wrong password keeps the activity open and empties the field for another try.
        assertFalse(v.isFinishing());
        assertEquals("", ((EditText) verify.findViewById(R.id.pwd_edit_text)).getText().toString());

        type(verify, R.id.pwd_edit_text, "secret1");
        verify.findViewById(R.id.ok_button_validate).performClick();
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(v).getResultCode());
        // On success the typed password is handed back in the result intent under the password
        // extra.
        assertEquals("secret1", shadowOf(v).getResultIntent().getStringExtra("password"));
    }
}
