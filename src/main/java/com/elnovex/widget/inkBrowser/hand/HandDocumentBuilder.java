/*
 * Converts ink documents to and from bytes through HandBuilder, and to and from an EOXML container
 * whose entries are addressed by name. Reading loads the "ink/main" entry into a Document, then
 * appends numbered image and media entries to the document's own lists until the first missing
 * index. Writing serializes first, then writes the main entry, the images, the audios and the
 * document text under a recovery entry. The main, image and media names match those that parse
 * reads, so they must change on both sides together.
 */
package com.elnovex.widget.inkBrowser.hand;

import com.elnovex.dom.Document;
import com.elnovex.eink.builder.dom.HandBuilder;
import com.elnovex.util.eoxml.EoxmlReader;
import com.elnovex.util.eoxml.EoxmlWriter;
import com.elnovex.utils.latest.Log;
import com.elnovex.widget.inkBrowser.dom.DocumentBuilder;

import java.io.IOException;
import java.util.List;
import java.util.zip.DataFormatException;

import org.xml.sax.SAXException;

public class HandDocumentBuilder implements DocumentBuilder {

	public static final String TAG = "HandDocumentBuilder";

	private static final boolean DEBUG = false;

	private final HandBuilder handBuilder;

	public HandDocumentBuilder() {
		handBuilder = new HandBuilder();
	}

	@Override
	public Document newDocument() {
		return new Document();
	}

	@Override
	public Document parse(byte[] bs) throws SAXException, IOException,
			DataFormatException {
		// Null input yields a null Document rather than an exception; only the container variant
		// turns that into an IOException.
		return loadDocument(null, bs);
	}

	private Document loadDocument(EoxmlReader reader, byte[] bs)
			throws SAXException, IOException, DataFormatException {
		Document document = null;
		if (bs == null)
			return document;

		// One HandBuilder is created per builder and reused for every load and save.
		document = handBuilder.load(bs);
		return document;
	}

	@Override
	public Document parse(EoxmlReader er) throws SAXException, IOException,
			DataFormatException {
		Document document = null;
		byte[] main = null;

		if (er == null) {
			throw new IOException("reader = null");
		}
		// read main entry
		main = er.read("ink/main");

		// A missing main entry gives a null document, which is reported as an IOException.
		document = loadDocument(er, main);
		if (document == null) {
			throw new IOException("main entry missing");
		}
		// Entries are appended to the list the document returns, so they become part of the
		// document itself.
		List<byte[]> images = document.getImages();
		int i = 0;

		// read image data if present
		byte[] imageBytes = new byte[0];
		// Indices are read from 0 upward and reading stops at the first absent entry: with entries
		// 0, 1 and 3, only the first two are loaded.
		while ((imageBytes = er.read("ink/image/" + i)) != null) {
			images.add(imageBytes);
			i++;
		}

		// read audio data if present
		List<byte[]> audios = document.getAudios();
		i = 0;
		// The same variable holds media bytes here, and numbering restarts at 0 under
		// "ink/media/".
		while ((imageBytes = er.read("ink/media/" + i)) != null) {
			audios.add(imageBytes);
			i++;
		}

		return document;
	}

	@Override
	public byte[] write(Document document) throws IOException {
		return handBuilder.save(document);
	}

	@Override
	public void write(EoxmlWriter ew, Document document) throws IOException {
		// The document is serialized before any entry is written, so a failing save writes nothing
		// to the container.
		byte[] main = write(document);
		// IO failures while writing entries are printed and rethrown to the caller.
		try {
			// write main entry
			ew.write("ink/main", main);
			// write images if present
			writeImages(ew, document);
			// write audios if present
			writeAudios(ew, document);
			// write text if present
			writeText(ew, document);
			Log.d("TAG", "*****save ok****");
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}

	private void writeImages(EoxmlWriter ew, Document document)
			throws IOException {
		List<byte[]> images = document.getImages();

		int size = images.size();

		// Images are written as "ink/image/0" upward with no gaps, the numbering that parse's loop
		// expects.
		for (int i = 0; i < size; i++) {
			ew.write("ink/image/" + i, document.getImage(i));
		}
	}

	/*
	 * Add audio content management.
	 */

	private void writeAudios(EoxmlWriter ew, Document document)
			throws IOException {
		List<byte[]> audios = document.getAudios();
		int size = audios.size();
		// Audios follow the same gap-free numbering under "ink/media/".
		for (int i = 0; i < size; i++) {
			ew.write("ink/media/" + i, audios.get(i));
		}
	}

	/*
	 * Write text data.
	 */
	private void writeText(EoxmlWriter ew, Document document)
			throws IOException {
		// String.getBytes() encodes with the platform default charset, and the entry is written
		// even when the text is empty.
		ew.write("recovery/recovery.txt", document.getText().toString()
				.getBytes());
	}

	/**
	 * @param n
	 *            image index
	 */
	private byte[] readImage(EoxmlReader reader, int n) throws IOException {
		Log.d(TAG, "load image (" + reader.getName() + "):" + n);
		return reader.read("ink/image/" + Integer.toString(n));
	}

	private int readInt(byte[] bs, int pos) {
		int b1 = bs[pos] & 0xff;
		int b2 = (bs[pos + 1] & 0xff) << 8;
		int b3 = (bs[pos + 2] & 0xff) << 16;
		int b4 = (bs[pos + 3] & 0xff) << 24;

		return b1 | b2 | b3 | b4 | 0x00000000;
	}

	private int[] readIntArray(byte[] bs) {
		int count = 0;
		int offset = 0;

		count = readInt(bs, offset);
		offset += 4;

		if (count <= 0)
			return null;

		int[] array = new int[count];
		for (int i = 0; i < count; i++) {
			array[i] = readInt(bs, offset);
			offset += 4;
		}

		return array;
	}
}
