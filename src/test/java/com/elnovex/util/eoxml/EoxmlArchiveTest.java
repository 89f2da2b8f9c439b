/*
 * Exercises the EOXML archive through factory-made writers and readers: named byte entries and
 * document properties such as Title and Author are written, then read back by EoxmlReader and by
 * the ink builder's ZipInkInputStream. Other tests copy an archive into a deflated one with
 * EoxmlHelper.translate, rewrite a page in place through Eoxml and a temp file, and round-trip
 * page names through EoxmlFormat. Each file lives in a JUnit TemporaryFolder.
 */
package com.elnovex.util.eoxml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elnovex.eink.builder.impl.ZipInkInputStream;
import com.elnovex.util.Eoxml;
import com.elnovex.util.EoxmlHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.util.Random;

/** The EOXML archive the draft writer and the notepad save pages in (plain, without a password). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EoxmlArchiveTest {

	/**
	 * The folder is removed after each test, so every test starts from new, empty files.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A fixed seed yields the same bytes on every call, so an expected array can be rebuilt for
	 * comparison instead of being kept.
	 */
	private static byte[] bytes(int n, long seed) {
		byte[] b = new byte[n];
		new Random(seed).nextBytes(b);
		return b;
	}

	@Test
	public void writtenEntriesAndPropertiesReadBack() throws Exception {
		File file = tmp.newFile("page.enote");
		byte[] ink = bytes(10000, 1);
		EoxmlWriter writer = EoxmlFactory.getWriter(file, "enote");
		writer.setTitle("note");
		writer.setAuthor("me");
		writer.write("ink/main", ink);
		writer.write("ink/image/0", bytes(7, 2));
		writer.close();

		EoxmlReader reader = EoxmlFactory.getReader(file);
		// Three entries are expected, one more than the entries passed to write.
		assertEquals(3, reader.size());
		assertArrayEquals(ink, reader.read("ink/main"));
		assertArrayEquals(bytes(7, 2), reader.read("ink/image/0"));
		assertEquals("note", reader.getDocumentInfo().get("Title"));
		// Properties can be read as a map through getDocumentInfo or by key through
		// getDoucmentValue.
		assertEquals("me", reader.getDoucmentValue("Author"));
		// An absent name yields null rather than an exception.
		assertNull(reader.getEntry("ink/other"));
		reader.close();

		// the ink builder reads an item with one read of available() bytes
		ZipInkInputStream in = new ZipInkInputStream(file);
		assertTrue(in.getItemList().contains("ink/image/0"));
		InputStream is = in.getInputStream("ink/main");
		byte[] data = new byte[is.available()];
		// One read must return the whole entry, because the builder sizes its buffer from
		// available() and does not loop.
		assertEquals(ink.length, is.read(data));
		assertArrayEquals(ink, data);
		in.close();
	}

	@Test
	public void translateCopiesEntriesAndDocumentIntoADeflatedArchive() throws Exception {
		File src = tmp.newFile("a.enote");
		EoxmlWriter writer = EoxmlFactory.getWriter(src, "enote");
		writer.setTitle("plan");
		writer.write("ink/main", bytes(5000, 3));
		writer.close();

		File dst = tmp.newFile("b.enote");
		EoxmlReader reader = EoxmlFactory.getReader(src);
		EoxmlWriter copy = EoxmlFactory.getWriter(dst, "enote");
		// ZIP compression method 8 is deflate; getMethod on the copied entry checks that translate
		// keeps it.
		copy.setMethod(8);
		// translate carries the document properties as well as the entries, as the Title check
		// shows.
		EoxmlHelper.translate(reader, copy);
		reader.close();
		copy.close();

		EoxmlReader result = EoxmlFactory.getReader(dst);
		assertEquals(8, result.getEntry("ink/main").getMethod());
		assertArrayEquals(bytes(5000, 3), result.read("ink/main"));
		assertEquals("plan", result.getDocumentInfo().get("Title"));
		result.close();
	}

	@Test
	public void rewritingAPageReplacesEntriesAndDropsDeletedOnes() throws Exception {
		File page = tmp.newFile("p.enote");
		EoxmlWriter writer = EoxmlFactory.getWriter(page, "enote");
		writer.write("config", bytes(10, 4));
		writer.write("ink/main", bytes(100, 5));
		writer.write("record/record.amr", bytes(30, 6));
		writer.close();

		File temp = new File(tmp.getRoot(), "temp.enote");
		// Eoxml edits an existing page through a temp file; in the RECOVER_DELETE mode used here,
		// the temp file is gone after close.
		Eoxml eoxml = new Eoxml(page.getPath(), "enote", temp.getPath(), Eoxml.RECOVER_DELETE);
		// Writing an existing name replaces that entry, and untouched names such as ink/main are
		// carried over.
		eoxml.write("config", bytes(12, 7));
		// deleteEntry returns true for a name that exists.
		assertTrue(eoxml.deleteEntry("record/record.amr"));
		eoxml.close();

		assertFalse(temp.exists());
		EoxmlReader reader = EoxmlFactory.getReader(page);
		assertArrayEquals(bytes(12, 7), reader.read("config"));
		assertArrayEquals(bytes(100, 5), reader.read("ink/main"));
		assertNull(reader.getEntry("record/record.amr"));
		reader.close();
	}

	/** A name that getName(int, long, String) builds, read back as "number time title". */
	private static String readBack(int number, long time, String title) {
		// getName(int, long, String) builds the name, and getName(String) parses it back into
		// mNumber, mCreateTime and mTitle.
		EoxmlFormat.Name name = EoxmlFormat.getName(EoxmlFormat.getName(number, time, title));
		return name.mNumber + " " + name.mCreateTime + " " + name.mTitle;
	}

	@Test
	public void aBuiltNameReadsBackItsNumberCreateTimeAndTitle() {
		assertEquals("3 1700000000000 week plan", readBack(3, 1700000000000L, "week plan"));
		// A null title comes back as "null" in the joined string; a four-digit number and -1
		// survive the round trip as well.
		assertEquals("1500 1700000000000 null", readBack(1500, 1700000000000L, null));
		assertEquals("-1 1700000000000 Meetings", readBack(-1, 1700000000000L, "Meetings"));
		assertEquals("-1 1700000000000 null", readBack(-1, 1700000000000L, null));
	}
}
