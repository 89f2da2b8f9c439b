/*
 * Builds a notebook folder holding three page files among other files, then checks which page each
 * lookup returns. The page named in BookInfo is returned when it exists, and otherwise the first
 * page. An empty folder gives null.
 */
package com.elnovex.enote.entry.encryption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.elnovex.enote.shared.encryption.utils.BookInfo;
import com.elnovex.enote.shared.encryption.utils.EncryptInfo;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Which page of a notebook folder the password checks look at.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NoteEncrypteVerifyTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void lastOpenedPageFallsBackToTheFirstPage() throws Exception {
        File book = tmp.newFolder("book");
        // Pages are created out of order beside an info file and a thumbnail. A count of 3 shows
        // that only .note files count, and 1.note coming first shows the order follows the names,
        // not creation.
        for (String name : new String[] { "3.note", "1.note", "2.note", ".bookinfo", "1.thumb" }) {
            new File(book, name).createNewFile();
        }
        String path = book.getPath();
        assertEquals(3, EncryptInfo.getPageCountOfNote(book));
        assertEquals("2.note", NoteEncrypteVerify.getLastOpenedPage(new BookInfo("2"), path).getName());
        assertEquals("1.note", NoteEncrypteVerify.getLastOpenedPage(new BookInfo("9"), path).getName());
        assertEquals("1.note", NoteEncrypteVerify.getLastOpenedPage(null, path).getName());
        assertEquals("1.note", NoteEncrypteVerify.getFirstPage(path).getName());
        assertNull(NoteEncrypteVerify.getFirstPage(tmp.newFolder("empty").getPath()));
    }
}
