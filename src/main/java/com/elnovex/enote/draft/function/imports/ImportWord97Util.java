/*
 * Extracts plain paragraphs from a binary .doc in three stages, all run by open. CompoundFile
 * loads the whole file and finds named streams through its sector tables. readText follows the
 * file information block to the piece table and gathers the main document's characters.
 * splitParagraphs then cuts that text at '\r' and drops field instructions. getNextText hands the
 * paragraphs out one per call, and any malformed offset surfaces as an exception inside open.
 */
package com.elnovex.enote.draft.function.imports;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the main text of a Word 97-2003 .doc file, one paragraph per getNextText. The file is an
 * OLE2 compound file; the text comes from the WordDocument stream through the piece table found
 * in the table stream. Encrypted documents are not read.
 */
public class ImportWord97Util implements IImportUtil {
    /**
     * The chain terminator in the FAT; a chain walk stops on it.
     */
    private static final int END_OF_CHAIN = -2;
    private static final int FREE_SECTOR = -1;

    private File mImportFile;
    private List<String> mParagraphs;
    private int mIndex;

    public ImportWord97Util(File importFile) {
        mImportFile = importFile;
    }

    @Override
    public boolean open() {
        try {
            mParagraphs = splitParagraphs(readText(mImportFile));
            mIndex = 0;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public synchronized String getNextText() throws IllegalStateException {
        if (mParagraphs == null) {
            throw new IllegalStateException("not opened");
        }
        if (mIndex >= mParagraphs.size()) {
            // Returns null once every paragraph has been handed out.
            return null;
        }
        return mParagraphs.get(mIndex++);
    }

    @Override
    public int getMaxProgress() {
        if (mParagraphs == null || mParagraphs.size() == 0) {
            // With nothing read, the maximum is 100, so progress stays 0 of 100 and never causes a
            // division by zero.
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
        // mIndex is left as it is; a later open resets it.
        mParagraphs = null;
    }

    /**
     * Paragraphs end with '\r'; field instructions (between 0x13 and 0x14) are left out, field
     * results are kept.
     */
    private static List<String> splitParagraphs(String text) {
        List<String> result = new ArrayList<String>();
        StringBuilder sb = new StringBuilder();
        // The current field nesting level, 0 outside any field; inCode[d] tells whether level d is
        // still in its instruction part.
        int fieldDepth = 0;
        // Levels past 63 fold into level 63, so deep nesting cannot overflow the array.
        boolean[] inCode = new boolean[64];
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // A field begin enters a new level, which starts in its instruction part.
            if (c == 0x13) {
                if (fieldDepth < inCode.length - 1) {
                    fieldDepth++;
                }
                inCode[fieldDepth] = true;
                continue;
            }
            // The separator turns the rest of this level, up to its end mark, into visible result
            // text; outside any field the character is kept as text.
            if (c == 0x14 && fieldDepth > 0) {
                inCode[fieldDepth] = false;
                continue;
            }
            // The end mark backs out one level. For example, 0x13 "PAGE" 0x14 "3" 0x15 keeps only
            // "3", and a field with no separator is dropped entirely.
            if (c == 0x15 && fieldDepth > 0) {
                fieldDepth--;
                continue;
            }
            boolean skip = false;
            // Text is hidden if any enclosing level is still in its instructions, so a field
            // inside another field's instruction stays hidden even in its own result part.
            for (int d = 1; d <= fieldDepth; d++) {
                skip |= inCode[d];
            }
            if (skip) {
                continue;
            }
            // "a\r\rb" gives the paragraphs "a", "" and "b".
            if (c == '\r') {
                result.add(sb.toString());
                sb.setLength(0);
            } else {
                sb.append(c);
            }
        }
        // A trailing paragraph without '\r' is kept only if it is non-empty. Text ending in '\r'
        // therefore adds no extra empty item, and empty text gives an empty list.
        if (sb.length() > 0) {
            result.add(sb.toString());
        }
        return result;
    }

    private static String readText(File file) throws IOException {
        CompoundFile cf = new CompoundFile(file);
        byte[] word = cf.readStream("WordDocument");
        // The main stream must hold at least 0x200 bytes and start with the expected identifier
        // word.
        if (word == null || word.length < 0x200 || u16(word, 0) != 0xA5EC) {
            throw new IOException("not a Word 97 document");
        }
        // The flag word: bit 0x0100 marks encryption, and bit 0x0200 picks which table stream
        // holds the piece table.
        int flags = u16(word, 0x0A);
        if ((flags & 0x0100) != 0) {
            throw new IOException("encrypted document");
        }
        byte[] table = cf.readStream((flags & 0x0200) != 0 ? "1Table" : "0Table");
        if (table == null) {
            throw new IOException("no table stream");
        }
        // FibBase (32 bytes), then csw + fibRgW, cslw + fibRgLw, cbRgFcLcb + fibRgFcLcb.
        int pos = 32;
        int csw = u16(word, pos);
        // Skips the count word and csw 16-bit values; with csw 14, pos becomes 32 + 2 + 28 = 62.
        pos += 2 + csw * 2;
        int cslw = u16(word, pos);
        int rgLw = pos + 2;
        // ccpText is the fourth 32-bit value of fibRgLw, the main document's character count; with
        // cslw read at 62, it sits at 64 + 12 = 76.
        int ccpText = i32(word, rgLw + 3 * 4);
        pos += 2 + cslw * 4;
        // Skips cslw 32-bit values and the cbRgFcLcb word; with cslw 22, pos becomes 62 + 2 + 88 =
        // 152 and rgFcLcb becomes 154.
        int rgFcLcb = pos + 2;
        // fibRgFcLcb holds 8-byte offset/length pairs, and pair 33 is fcClx/lcbClx, which in this
        // example sits at 154 + 264 = 418.
        int fcClx = i32(word, rgFcLcb + 33 * 8);
        int lcbClx = i32(word, rgFcLcb + 33 * 8 + 4);

        // Walks the Clx in the table stream: zero or more 0x01 records, then the 0x02 piece table.
        int p = fcClx;
        int end = fcClx + lcbClx;
        // Each 0x01 record is a type byte, a 16-bit size and that many bytes, hence the step of 3
        // + size; a record of size 10 moves p by 13.
        while (p < end && (table[p] & 0xff) == 0x01) {
            // Prc: a property modifier list to step over.
            p += 3 + u16(table, p + 1);
        }
        // Reaching the end of the Clx, or any other type byte, means there is no piece table to
        // read.
        if (p >= end || (table[p] & 0xff) != 0x02) {
            throw new IOException("no piece table");
        }
        // lcb is the byte size of the PlcPcd that follows the type byte and this 4-byte length.
        int lcb = i32(table, p + 1);
        int plc = p + 5;
        // PlcPcd holds n + 1 character positions of 4 bytes and n descriptors of 8 bytes, so lcb =
        // 4(n + 1) + 8n = 12n + 4; lcb 40 gives n = 3 pieces.
        int n = (lcb - 4) / 12;
        Charset cp1252 = Charset.forName("windows-1252");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            // Piece i covers the characters [cpStart, cpEnd) of the document text.
            int cpStart = i32(table, plc + i * 4);
            int cpEnd = i32(table, plc + (i + 1) * 4);
            // Pieces starting at or after ccpText hold text after the main document and end the
            // loop; this relies on the positions rising from piece to piece.
            if (cpStart >= ccpText) {
                break;
            }
            // A piece that straddles the end is cut: with ccpText 100 and a piece from 90 to 120,
            // only 10 characters are read.
            cpEnd = Math.min(cpEnd, ccpText);
            int count = cpEnd - cpStart;
            // Descriptor i lies after all n + 1 positions, and its 4-byte file offset follows 2
            // leading bytes.
            int pcd = plc + (n + 1) * 4 + i * 8;
            int fc = i32(table, pcd + 2);
            // With bit 0x40000000 set, the text is one byte per character at half the masked
            // offset, decoded as windows-1252; fc 0x40000800 gives byte offset 0x400.
            if ((fc & 0x40000000) != 0) {
                int offset = (fc & 0x3FFFFFFF) / 2;
                sb.append(new String(word, offset, count, cp1252));
            } else {
                // Otherwise, count 16-bit little-endian units start at fc, and each one is cast
                // straight to a char.
                for (int k = 0; k < count; k++) {
                    sb.append((char) u16(word, fc + k * 2));
                }
            }
        }
        return sb.toString();
    }

    /**
     * A little-endian unsigned 16-bit read with the low byte first: the bytes 0x34 0x12 give
     * 0x1234.
     */
    private static int u16(byte[] b, int off) {
        return (b[off] & 0xff) | ((b[off + 1] & 0xff) << 8);
    }

    /**
     * A little-endian 32-bit read; the top byte shifts into the sign bit, so the bytes FE FF FF FF
     * read as -2, the same as END_OF_CHAIN.
     */
    private static int i32(byte[] b, int off) {
        return (b[off] & 0xff) | ((b[off + 1] & 0xff) << 8) | ((b[off + 2] & 0xff) << 16)
                | ((b[off + 3] & 0xff) << 24);
    }

    /**
     * Just enough of an OLE2 compound file reader to fetch a root-level stream by name.
     */
    private static class CompoundFile {
        private final byte[] data;
        /**
         * Bytes per sector, as 2 raised to the header's shift; a shift of 9 gives 512.
         */
        private final int sectorSize;
        /**
         * Bytes per mini sector, also from a shift; a shift of 6 gives 64.
         */
        private final int miniSectorSize;
        /**
         * Streams smaller than this many bytes are stored in the mini stream.
         */
        private final int miniCutoff;
        /**
         * The next-sector table: fat[s] is the sector that follows s in its chain.
         */
        private final int[] fat;
        /**
         * The same table for mini sectors inside the mini stream.
         */
        private final int[] miniFat;
        private final byte[] directory;
        /**
         * The root entry's chain, loaded by readStream on first need; mini sector offsets are
         * relative to it.
         */
        private byte[] miniStream;

        CompoundFile(File file) throws IOException {
            RandomAccessFile raf = new RandomAccessFile(file, "r");
            try {
                data = new byte[(int) raf.length()];
                raf.readFully(data);
            } finally {
                raf.close();
            }
            if (data.length < 512 || i32(data, 0) != 0xE011CFD0 || i32(data, 4) != 0xE11AB1A1) {
                throw new IOException("not a compound file");
            }
            sectorSize = 1 << u16(data, 0x1E);
            miniSectorSize = 1 << u16(data, 0x20);
            miniCutoff = i32(data, 0x38);
            // The number of FAT sectors; their sector numbers are collected into difat first.
            int fatSectors = i32(data, 0x2C);
            List<Integer> difat = new ArrayList<Integer>();
            // The header holds up to 109 of these sector numbers, starting at 0x4C.
            for (int i = 0; i < 109 && difat.size() < fatSectors; i++) {
                difat.add(i32(data, 0x4C + i * 4));
            }
            // Further numbers come from a chain of DIFAT sectors that starts here; a negative
            // value ends the chain.
            int next = i32(data, 0x44);
            // Each DIFAT sector holds sectorSize / 4 - 1 entries plus a final int pointing to the
            // next sector; with 512-byte sectors that is 127 entries.
            int perSector = sectorSize / 4 - 1;
            while (difat.size() < fatSectors && next >= 0) {
                int off = offset(next);
                for (int i = 0; i < perSector && difat.size() < fatSectors; i++) {
                    difat.add(i32(data, off + i * 4));
                }
                next = i32(data, off + perSector * 4);
            }
            // Each FAT sector holds sectorSize / 4 entries, so 2 sectors of 512 bytes give 256
            // slots.
            fat = new int[fatSectors * sectorSize / 4];
            for (int s = 0; s < difat.size(); s++) {
                int off = offset(difat.get(s));
                for (int i = 0; i < sectorSize / 4; i++) {
                    fat[s * sectorSize / 4 + i] = i32(data, off + i * 4);
                }
            }
            // The directory and the mini FAT are read as whole chains (size -1), so their lengths
            // are a whole number of sectors.
            directory = readChain(i32(data, 0x30), -1);
            byte[] mf = readChain(i32(data, 0x3C), -1);
            miniFat = new int[mf.length / 4];
            for (int i = 0; i < miniFat.length; i++) {
                miniFat[i] = i32(mf, i * 4);
            }
        }

        private int offset(int sector) throws IOException {
            // Sector n begins after the header block, which takes up the room of one sector: with
            // 512-byte sectors, sector 0 is at 512 and sector 3 at 2048. The arithmetic is done in
            // long so it cannot wrap before the bounds test.
            long off = (long) (sector + 1) * sectorSize;
            // Rejects negative sectors and any sector that does not lie wholly inside the file.
            if (sector < 0 || off + sectorSize > data.length) {
                throw new IOException("bad sector " + sector);
            }
            return (int) off;
        }

        private byte[] readChain(int start, int size) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int sector = start;
            // Counts the steps so that a looping chain fails instead of running forever.
            int guard = 0;
            // Any negative value ends the walk, not only the two markers.
            while (sector != END_OF_CHAIN && sector != FREE_SECTOR && sector >= 0) {
                out.write(data, offset(sector), sectorSize);
                // Checked after copying: a sector past the FAT would index out of range, and more
                // steps than FAT slots means a cycle.
                if (sector >= fat.length || ++guard > fat.length) {
                    throw new IOException("bad sector chain");
                }
                sector = fat[sector];
            }
            byte[] b = out.toByteArray();
            // A negative size keeps all whole sectors; otherwise the data is cut to size, so 700
            // over two 512-byte sectors keeps 700 of 1024 bytes, and a chain shorter than size is
            // returned as it is.
            if (size >= 0 && size < b.length) {
                byte[] cut = new byte[size];
                System.arraycopy(b, 0, cut, 0, size);
                return cut;
            }
            return b;
        }

        private byte[] readMiniChain(int start, int size) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int sector = start;
            int guard = 0;
            // Stops at a negative sector or once size bytes have been gathered.
            while (sector >= 0 && out.size() < size) {
                // Mini sectors are addressed inside miniStream, not the file: with 64-byte mini
                // sectors, sector 5 starts at 320.
                int off = sector * miniSectorSize;
                // Rejects sectors outside the mini FAT or the mini stream, and walks longer than
                // the mini FAT.
                if (sector >= miniFat.length || off + miniSectorSize > miniStream.length
                        || ++guard > miniFat.length) {
                    throw new IOException("bad mini sector chain");
                }
                out.write(miniStream, off, miniSectorSize);
                sector = miniFat[sector];
            }
            byte[] b = out.toByteArray();
            byte[] cut = new byte[Math.min(size, b.length)];
            System.arraycopy(b, 0, cut, 0, cut.length);
            return cut;
        }

        /**
         * The stream's bytes, or null when no directory entry has that name.
         */
        byte[] readStream(String name) throws IOException {
            // Scans entries in directory order rather than walking the tree, so the first stream
            // entry with this name is taken wherever it sits.
            for (int off = 0; off + 128 <= directory.length; off += 128) {
                // The name length in bytes, counting the 2-byte terminator; names are stored as
                // UTF-16LE.
                int nameLength = u16(directory, off + 0x40);
                // The entry type byte: 2 is a stream and 5 is the root entry.
                int type = directory[off + 0x42] & 0xff;
                // The root entry's chain is the mini stream; it is loaded as soon as the root is
                // met.
                if (type == 5 && miniStream == null) {
                    miniStream = readChain(i32(directory, off + 0x74), i32(directory, off + 0x78));
                }
                // Skips entries that are not streams, and name lengths outside 2..64 bytes.
                if (type != 2 || nameLength < 2 || nameLength > 64) {
                    continue;
                }
                // Drops the terminator: a length of 26 gives 12 characters, enough for
                // "WordDocument".
                String entryName = new String(directory, off, nameLength - 2, "UTF-16LE");
                if (!entryName.equals(name)) {
                    continue;
                }
                int start = i32(directory, off + 0x74);
                int size = i32(directory, off + 0x78);
                // Below the cutoff the stream lives in mini sectors; at or above it, it lives in
                // regular sectors.
                if (size < miniCutoff) {
                    if (miniStream == null) {
                        // If the root entry has not been met yet, its start and size are read from
                        // the first directory entry.
                        miniStream = readChain(i32(directory, 0x74), i32(directory, 0x78));
                    }
                    return readMiniChain(start, size);
                }
                return readChain(start, size);
            }
            // No stream has that name; readText turns this null into an IOException.
            return null;
        }
    }
}
