/*
 * Runs SafeDataWriter over PLAIN, which writes a string to a file as UTF-8, and over a writer that
 * writes part of its data and then reports failure. The tests read the file's final bytes and the
 * folder's listing. A good write replaces the content with nothing left beside it, a refused or
 * failed write leaves the old bytes, and a file that does not yet exist is created.
 */
package com.elnovex.enote.shared.data_writer.safe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elnovex.enote.shared.data_writer.DataWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Safe saving: new content goes to a temp file, is checked, and only then replaces the original.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SafeDataWriterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static final DataWriter<String> PLAIN = new DataWriter<String>() {
        @Override
        public boolean write(File file, String data) {
            try {
                FileOutputStream out = new FileOutputStream(file);
                out.write(data.getBytes("UTF-8"));
                out.close();
                return true;
            } catch (IOException e) {
                // Any IOException becomes false, the failure result SafeDataWriter reacts to.
                return false;
            }
        }
    };

    private File existing(String content) throws IOException {
        File file = tmp.newFile("a.drft");
        Files.write(file.toPath(), content.getBytes("UTF-8"));
        return file;
    }

    @Test
    public void newContentReplacesTheOriginalAndNoTempIsLeft() throws Exception {
        File file = existing("old");
        assertTrue(new SafeDataWriter<String>(PLAIN).write(file, "new content"));
        assertEquals("new content", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        // The folder holds only the target afterwards, so any temporary file used on the way is
        // gone.
        assertArrayEquals(new String[] { "a.drft" }, file.getParentFile().list());
    }

    @Test
    public void emptyOrFailedWriteKeepsTheOriginal() throws Exception {
        File file = existing("old");
        // Empty data is refused even though PLAIN would write it and return true.
        assertFalse(new SafeDataWriter<String>(PLAIN).write(file, ""));
        DataWriter<String> failing = new DataWriter<String>() {
            @Override
            public boolean write(File f, String data) {
                // Leaves "half" in the file it is handed and then reports failure; the original
                // still reads "old" afterwards, so the handed file was not the original.
                PLAIN.write(f, "half");
                return false;
            }
        };
        assertFalse(new SafeDataWriter<String>(failing).write(file, "new"));
        assertEquals("old", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
    }

    @Test
    public void aNewFileIsWrittenInPlace() throws Exception {
        // The sub folder does not exist, so with no original to replace the writer must create the
        // path itself.
        File file = new File(tmp.getRoot(), "sub/b.drft");
        assertTrue(new SafeDataWriter<String>(PLAIN).write(file, "x"));
        assertEquals("x", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
    }
}
