/*
 * Finds the "name" table in a TrueType file's table directory, then decodes each Windows or
 * Macintosh name record into a map keyed by name ID. Each parse call clears that map first, so it
 * always reflects the last file read. getFontName and getFontPropertie only read the map, so they
 * return null until parse has found names.
 */
package com.elnovex.enote.draft.util;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the names of a TrueType font from its "name" table.
 */
public class TTFParser {
    public static final int FAMILY_NAME = 1;
    public static final int FULL_FONT_NAME = 4;

    private static final int PLATFORM_MACINTOSH = 1;
    private static final int PLATFORM_WINDOWS = 3;

    /**
     * Maps a name ID, such as FAMILY_NAME or FULL_FONT_NAME, to the text picked for it by parse.
     */
    private final Map<Integer, String> mFontProperties = new HashMap<Integer, String>();

    /**
     * The full font name, else the family name; null when the file has neither.
     */
    public String getFontName() {
        if (mFontProperties.containsKey(FULL_FONT_NAME)) {
            return mFontProperties.get(FULL_FONT_NAME);
        }
        return mFontProperties.get(FAMILY_NAME);
    }

    public String getFontPropertie(int nameId) {
        return mFontProperties.get(nameId);
    }

    public void parse(String fileName) throws IOException {
        mFontProperties.clear();
        // Opened read-only; the finally block closes it on every path, including the early return
        // and a thrown IOException.
        RandomAccessFile f = new RandomAccessFile(fileName, "r");
        try {
            f.readInt(); // sfnt version
            int numTables = f.readUnsignedShort();
            f.skipBytes(6); // searchRange, entrySelector, rangeShift
            long nameOffset = -1;
            // Each directory entry takes 16 bytes: tag, checksum, offset and length. The loop
            // stops at the first tag equal to "name".
            for (int i = 0; i < numTables; i++) {
                byte[] tag = new byte[4];
                f.readFully(tag);
                f.readInt(); // checksum
                // The offset is an unsigned 32-bit value, so it is masked into a long to keep
                // values above 2^31 from turning negative.
                long offset = f.readInt() & 0xffffffffL;
                f.readInt(); // length
                if ("name".equals(new String(tag, "ISO-8859-1"))) {
                    nameOffset = offset;
                    break;
                }
            }
            // A file without a name table leaves the map empty, and getFontName then returns null.
            if (nameOffset < 0) {
                return;
            }
            f.seek(nameOffset);
            f.readUnsignedShort(); // format
            int count = f.readUnsignedShort();
            int stringOffset = f.readUnsignedShort();
            for (int i = 0; i < count; i++) {
                // Records start 6 bytes into the table and take 12 bytes each, so record 2 sits at
                // nameOffset + 30. The seek is repeated on every pass because reading a string
                // moves the file pointer elsewhere.
                f.seek(nameOffset + 6 + i * 12L);
                int platformId = f.readUnsignedShort();
                f.readUnsignedShort(); // encoding
                int languageId = f.readUnsignedShort();
                int nameId = f.readUnsignedShort();
                int length = f.readUnsignedShort();
                int offset = f.readUnsignedShort();
                String charset;
                if (platformId == PLATFORM_WINDOWS) {
                    charset = "UTF-16BE";
                } else if (platformId == PLATFORM_MACINTOSH) {
                    charset = "ISO-8859-1";
                } else {
                    // Records of any other platform are skipped and never fill a name ID.
                    continue;
                }
                byte[] bytes = new byte[length];
                // A string's bytes lie at the table start, plus the shared string area offset,
                // plus the record's own offset.
                f.seek(nameOffset + stringOffset + offset);
                f.readFully(bytes);
                String value = new String(bytes, charset);
                // A Windows Chinese (PRC) name wins over the others; otherwise the first one read
                // is kept.
                boolean chinese = platformId == PLATFORM_WINDOWS && languageId == 0x0804;
                if (chinese || !mFontProperties.containsKey(nameId)) {
                    mFontProperties.put(nameId, value);
                }
            }
        } finally {
            f.close();
        }
    }
}
