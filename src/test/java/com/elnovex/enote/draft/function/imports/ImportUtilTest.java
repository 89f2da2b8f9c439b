/*
 * Checks the three import readers against files built here: a .docx made by the Docx writer, a
 * GB2312 text file, and a Word 97 compound file assembled byte by byte in word97 and dirEntry.
 * Each test opens a reader and pulls paragraphs with getNextText until it returns null. A false
 * result from open is how a reader refuses a file it cannot read.
 */
package com.elnovex.enote.draft.function.imports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elnovex.enote.docx.Docx;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Imported files: text in its own encoding; what the Word exporter writes, the .docx importer
 * reads back paragraph by paragraph; the text of a Word 97 file; a file that is no Word document
 * is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ImportUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void exportedDocxImportsBack() throws Exception {
        // The out folder does not exist beforehand, so newDocument has to succeed on a path whose
        // parent is still missing.
        File out = new File(tmp.getRoot(), "out/draft.docx");
        Docx docx = new Docx(RuntimeEnvironment.getApplication());
        assertTrue(docx.newDocument(out.getPath()));
        docx.addText("First line");
        docx.addText("Second");
        // addTextSameRow appends to the paragraph just added, so the reader later returns "Second
        // part" as one paragraph, not two.
        docx.addTextSameRow(" part");
        assertTrue(docx.saveDocument());

        IImportUtil in = new ImportWord03Util(out);
        assertTrue(in.open());
        // the template's own empty paragraph, which the notepad's pictures go into, comes first
        assertEquals("", in.getNextText());
        assertEquals("First line", in.getNextText());
        assertEquals("Second part", in.getNextText());
        assertNull(in.getNextText());
        // Three non-null paragraphs came back, the empty template one included, and progress reads
        // 3.
        assertEquals(3, in.getProgress());
        in.close();
    }

    @Test
    public void textFileIsReadLineByLineInItsOwnEncoding() throws Exception {
        File gb = tmp.newFile("gb.txt");
        // The bytes carry no mark of their encoding, so ImportTxtUtil must tell GB2312 from the
        // bytes alone; the second line has no trailing newline and is still returned.
        Files.write(gb.toPath(), "第一行文字内容\n第二行".getBytes("GB2312"));
        IImportUtil in = new ImportTxtUtil(gb);
        assertTrue(in.open());
        assertEquals("第一行文字内容", in.getNextText());
        assertEquals("第二行", in.getNextText());
        assertNull(in.getNextText());
        in.close();
    }

    @Test
    public void word97DocumentTextIsReadWithoutFieldCodes() throws Exception {
        File doc = tmp.newFile("a.doc");
        Files.write(doc.toPath(), word97("Hello Word\rSecond para\rThird \u0013 HYPERLINK x \u0014link\u0015 end\r"));
        IImportUtil in = new ImportWord97Util(doc);
        assertTrue(in.open());
        assertEquals("Hello Word", in.getNextText());
        assertEquals("Second para", in.getNextText());
        assertEquals("Third link end", in.getNextText());
        assertNull(in.getNextText());
    }

    /**
     * A minimal Word 97 file: a compound file with a 4096-byte WordDocument stream (regular
     * sectors) holding the FIB and the 8-bit text, and a 1Table stream (mini stream) holding a
     * one-piece table.
     */
    private static byte[] word97(String text) throws Exception {
        byte[] tb = text.getBytes("windows-1252");
        // The stream is exactly 4096 bytes, the size its directory entry gives, so it fills the
        // eight regular sectors 4 to 11.
        ByteBuffer wd = ByteBuffer.allocate(4096).order(ByteOrder.LITTLE_ENDIAN);
        wd.putShort(0, (short) 0xA5EC).putShort(2, (short) 0xC1).putShort(0x0A, (short) 0x0200);
        wd.putShort(32, (short) 14).putShort(62, (short) 22).putInt(64, 4096).putInt(76, tb.length).putShort(152, (short) 0x5D);
        wd.position(1024);
        wd.put(tb);
        ByteBuffer clx = ByteBuffer.allocate(21).order(ByteOrder.LITTLE_ENDIAN);
        clx.put((byte) 2).putInt(16).putInt(0).putInt(tb.length).putShort((short) 0).putInt(2048 | 0x40000000);
        // Stores offset 0 and length 21 in this slot, pointing at the whole table, which is also
        // the size given to 1Table.
        wd.putInt(154 + 33 * 8, 0).putInt(154 + 33 * 8 + 4, 21);

        // A 512-byte header plus twelve 512-byte sectors; sector n starts at 512 + n * 512, which
        // gives the offsets 512, 1024, 1536, 2048 and 2560 used below.
        ByteBuffer f = ByteBuffer.allocate(512 * 13).order(ByteOrder.LITTLE_ENDIAN);
        f.putLong(0, 0xE11AB1A1E011CFD0L).putShort(0x18, (short) 0x3E).putShort(0x1A, (short) 3);
        f.putShort(0x1C, (short) 0xFFFE).putShort(0x1E, (short) 9).putShort(0x20, (short) 6);
        f.putInt(0x2C, 1).putInt(0x30, 1).putInt(0x38, 4096).putInt(0x3C, 2).putInt(0x40, 1).putInt(0x44, -2);
        for (int i = 0; i < 109; i++) {
            f.putInt(0x4C + i * 4, i == 0 ? 0 : -1);
        }
        // FAT (sector 0): itself, directory, mini FAT, mini stream, then WordDocument in 4..11.
        int[] fat = { -3, -2, -2, -2, 5, 6, 7, 8, 9, 10, 11, -2 };
        for (int i = 0; i < 128; i++) {
            f.putInt(512 + i * 4, i < fat.length ? fat[i] : -1);
        }
        // Entries are 128 bytes, so these are entries 0, 1 and 2 of the directory sector. The
        // root's start 3 and size 64 cover sector 3, where the table is placed, and 1Table starts
        // at 0 within that space.
        dirEntry(f, 1024, "Root Entry", 5, 3, 64);
        dirEntry(f, 1024 + 128, "WordDocument", 2, 4, 4096);
        dirEntry(f, 1024 + 256, "1Table", 2, 0, 21);
        // The mini FAT in sector 2 holds one chain of one block, ended at once; the rest of the
        // entries are -1.
        f.putInt(1536, -2);
        for (int i = 1; i < 128; i++) {
            f.putInt(1536 + i * 4, -1);
        }
        f.position(2048);
        f.put(clx.array());
        f.position(2560);
        f.put(wd.array());
        return f.array();
    }

    private static void dirEntry(ByteBuffer f, int off, String name, int type, int start, int size)
            throws Exception {
        // The stored name length is two bytes more than the UTF-16LE name, room for a terminating
        // char that the zero-filled buffer already holds.
        byte[] n = name.getBytes("UTF-16LE");
        f.position(off);
        f.put(n);
        f.putShort(off + 0x40, (short) (n.length + 2)).put(off + 0x42, (byte) type).put(off + 0x43, (byte) 1);
        // Links the entries: the root (type 5) points at entry 1 through offset 0x4C, WordDocument
        // points at entry 2 through 0x44, and every other link is -1, so all three entries are
        // reachable from the root.
        f.putInt(off + 0x44, type == 5 || name.equals("1Table") ? -1 : 2).putInt(off + 0x48, -1).putInt(off + 0x4C, type == 5 ? 1 : -1);
        f.putInt(off + 0x74, start).putInt(off + 0x78, size);
    }

    @Test
    public void notAWordFileIsRefused() throws Exception {
        File txt = tmp.newFile("a.doc");
        Files.write(txt.toPath(), "plain text".getBytes("UTF-8"));
        // For plain text bytes both readers return false from open, and neither throws.
        assertFalse(new ImportWord97Util(txt).open());
        assertFalse(new ImportWord03Util(txt).open());
    }
}
