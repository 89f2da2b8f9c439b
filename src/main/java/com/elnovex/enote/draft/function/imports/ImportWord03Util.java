/*
 * Imports a .docx by reading only its main part. open unzips word/document.xml, runs one SAX pass
 * that turns every paragraph element into a String, and keeps the list. The caller then pulls
 * paragraphs in order with getNextText until it returns null, reads getProgress against
 * getMaxProgress, and calls close to drop the list. All parsing happens inside open, so the file
 * is closed before the first paragraph is handed out.
 */
package com.elnovex.enote.draft.function.imports;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the paragraphs of a .docx file (word/document.xml), one paragraph per getNextText.
 */
public class ImportWord03Util implements IImportUtil {
    private File mImportFile;
    /**
     * Null before open and after close, which is how getNextText recognises a call outside an open
     * session.
     */
    private List<String> mParagraphs;
    /**
     * The index of the next paragraph to return, also reported as the progress.
     */
    private int mIndex;

    public ImportWord03Util(File importFile) {
        mImportFile = importFile;
    }

    @Override
    public boolean open() {
        ZipFile zip = null;
        try {
            zip = new ZipFile(mImportFile);
            ZipEntry entry = zip.getEntry("word/document.xml");
            if (entry == null) {
                return false;
            }
            InputStream in = zip.getInputStream(entry);
            ParagraphHandler handler = new ParagraphHandler();
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // Without namespace handling, qName keeps the literal prefix, so the handler
            // recognises only elements written with the w: prefix.
            factory.setNamespaceAware(false);
            try {
                // Turns off DOCTYPE declarations where the parser supports that feature; a parser
                // that rejects the feature name throws, and that is ignored.
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (Exception ignored) {
            }
            // The whole part is parsed before open returns; on a parse error, mParagraphs keeps
            // its earlier value.
            factory.newSAXParser().parse(in, handler);
            mParagraphs = handler.paragraphs;
            mIndex = 0;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException e) {
                }
            }
        }
    }

    @Override
    public synchronized String getNextText() throws IllegalStateException {
        if (mParagraphs == null) {
            throw new IllegalStateException("not opened");
        }
        // Past the last paragraph, every call returns null rather than throwing.
        if (mIndex >= mParagraphs.size()) {
            return null;
        }
        return mParagraphs.get(mIndex++);
    }

    @Override
    public int getMaxProgress() {
        // With no paragraphs the maximum is 100, so progress reads 0 of 100 and a caller dividing
        // by it never divides by zero; 12 paragraphs give a range of 0..12.
        if (mParagraphs == null || mParagraphs.size() == 0) {
            return 100;
        }
        return mParagraphs.size();
    }

    @Override
    public int getProgress() {
        return mIndex;
    }

    @Override
    public void close() {
        // Only the list is dropped; mIndex is kept, so getProgress shows its last value until open
        // runs again.
        mParagraphs = null;
    }

    /**
     * Collects the text of each w:p: w:t runs, with w:tab as a tab.
     */
    private static class ParagraphHandler extends DefaultHandler {
        final List<String> paragraphs = new ArrayList<String>();
        private StringBuilder paragraph;
        /**
         * A stack of paragraphs suspended by a w:p nested inside another. The outer paragraph
         * resumes once the inner one closes, so the inner text lands in paragraphs first.
         */
        private final List<StringBuilder> outer = new ArrayList<StringBuilder>();
        private boolean inText;
        /**
         * True inside w:tabs, where w:tab defines tab stops rather than a tab character.
         */
        private boolean inTabs;

        @Override
        public InputSource resolveEntity(String publicId, String systemId) {
            // Any external entity is given empty input, so nothing outside the document is read.
            return new InputSource(new StringReader(""));
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) {
            // A new w:p opening while one is still open pushes the open one onto the stack instead
            // of losing it.
            if ("w:p".equals(qName)) {
                if (paragraph != null) {
                    outer.add(paragraph);
                }
                paragraph = new StringBuilder();
            } else if ("w:t".equals(qName)) {
                inText = true;
            } else if ("w:tabs".equals(qName)) {
                inTabs = true;
            } else if ("w:tab".equals(qName) && paragraph != null && !inTabs) {
                paragraph.append('\t');
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            // One w:t can deliver its characters in several chunks, so they are appended; text
            // outside a paragraph is dropped.
            if (inText && paragraph != null) {
                paragraph.append(ch, start, length);
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
            if ("w:t".equals(qName)) {
                inText = false;
            } else if ("w:tabs".equals(qName)) {
                inTabs = false;
            } else if ("w:p".equals(qName) && paragraph != null) {
                // Empty paragraphs are kept as empty strings, so blank lines survive.
                paragraphs.add(paragraph.toString());
                // Pops the enclosing paragraph, or sets null at top level so that stray text
                // between paragraphs is not collected.
                paragraph = outer.isEmpty() ? null : outer.remove(outer.size() - 1);
            }
        }
    }
}
