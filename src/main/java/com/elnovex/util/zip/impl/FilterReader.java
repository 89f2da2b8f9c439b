/*
 * Reads entries from a ZIP archive file through one shared RandomAccessFile, building a
 * name-to-entry map at construction and then serving each entry's bytes on demand. The map is
 * filled either from the central directory found via the end-of-central-directory record, or, in
 * OPEN_READ mode, by walking local file headers from the start of the file. getInputStream finds
 * where an entry's data begins and wraps it in a bounded RandomAccessInputStream, adding
 * raw-deflate inflation or AES decryption by compression method. Every stream seeks the shared
 * file under a lock on it, so several can be read in turn, and close() makes later map lookups
 * fail.
 */
package com.elnovex.util.zip.impl;

import android.util.Log;

import com.elnovex.util.zip.ZipEntry;
import com.elnovex.util.zip.ZipReader;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public class FilterReader implements ZipReader {

    static final int GPBF_DATA_ENCRYPT_FLAG = 0x0001;
    static final int GPBF_DATA_DESCRIPTOR_FLAG = 0x0008;
    static final int MIN_BUFFER_SIZE = 1024;
    static final int MAX_BUFFER_SIZE = 65535;
    static final int GPBF_UTF8_FLAG = 0x0800;
    static final int TEMP_BUFFER_SIZE = 4096;
    static final int ENDSIG_BUFFER_SIZE = 100;
    private static final int METHOD_UNKNOWN = -1;
    /**
     * Method of the first non-directory entry seen while the map is built; it stays METHOD_UNKNOWN
     * if the archive holds only directories.
     */
    private int mCompressMethod = METHOD_UNKNOWN;
    /**
     * Becomes true once any non-directory entry uses the AES method and never goes back to false.
     */
    private boolean mEncrypt = false;
    /**
     * Passed to every AESInputStream, so it must be set through setPassword before an AES entry is
     * opened.
     */
    String mPassword;
    private final ZipEntryImpl.LeHeaderReader mLer = new ZipEntryImpl.LeHeaderReader();
    private final String mFileName;
    private RandomAccessFile mRaf;
    /**
     * Keyed by entry name in insertion order, so entries() yields archive order; a later entry
     * with the same name replaces the earlier value.
     */
    private final LinkedHashMap<String, ZipEntry> mEntries = new LinkedHashMap<String, ZipEntry>();
    public static final int OPEN_READ = 1;

    /**
     * Set by getInputStream(ZipEntry) each time it opens a deflated entry and ended in close().
     */
    Inflater minf = null;

    public FilterReader(File f) throws IOException {
        mFileName = f.getPath();

        SecurityManager sManager = System.getSecurityManager();
        if (sManager != null) {
            sManager.checkRead(mFileName);
        }
        // The file is opened before parsing, so a failed parse leaves it open with no reference
        // held outside this object.
        mRaf = new RandomAccessFile(mFileName, "r");
        readCentralDir();
    }

    public FilterReader(File f, int mode) throws IOException {
        // Only OPEN_READ is accepted; it selects the local-header walk in place of the central
        // directory.
        if (mode != OPEN_READ)
            throw new IOException("method != RECOVERY");

        mFileName = f.getPath();
        SecurityManager sManager = System.getSecurityManager();
        if (sManager != null) {
            sManager.checkRead(mFileName);
        }
        mRaf = new RandomAccessFile(mFileName, "r");
        readLocalHeaders();
    }

    public FilterReader(String name) throws IOException {
        this(new File(name));
    }

    protected ZipEntryImpl mCurrentEntry;

    @Override
    public void close() throws IOException {
        RandomAccessFile raf = mRaf;
        if (raf != null) { // Only close initialized instances
            synchronized (raf) {
                // Cleared before the close so checkNotClosed rejects later calls; a second close()
                // finds null and skips the file.
                mRaf = null;
                raf.close();
            }
        }
        if (minf != null)
            minf.end();
    }

    @Override
    public byte[] read(String entryName) throws IOException {
        ZipEntryImpl entry = (ZipEntryImpl) getEntry(entryName);
        if (entry == null) {
            Log.e("ZIP", "entry not found. file:" + mFileName + " entry:" + entryName);
            return null;
        }
        int count = (int) entry.getSize();
        // A zero-length entry is treated the same as a missing one and yields null, not an empty
        // array.
        if (count <= 0) {
            Log.e("ZIP", "entry not found. file:" + mFileName + " entry:" + entryName
                    + " size:" + count);
            return null;
        }

        InputStream is = getInputStream(entry);
        return readEntryData(is, count);
    }

    @Override
    public byte[] read(String entryName, File file) throws IOException {
        Log.d("~~~~~file", "read: file" + file.getAbsolutePath());
        ZipEntryImpl entry = (ZipEntryImpl) getEntry(entryName);
        if (entry == null) {
            Log.e("ZIP", "entry not found. file:" + mFileName + " entry:" + entryName);
            return null;
        }
        int count = (int) entry.getSize();
        if (count <= 0) {
            Log.e("ZIP", "entry not found. file:" + mFileName + " entry:" + entryName
                    + " size:" + count);
            return null;
        }

        InputStream is = getInputStream(entry, file);
        return readEntryData(is, count);
    }

    private static byte[] readEntryData(InputStream is, int count) throws IOException {
        // Initial capacity is capped at TEMP_BUFFER_SIZE so a large declared size does not
        // preallocate its full length.
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(count, TEMP_BUFFER_SIZE));
        byte[] buf = new byte[TEMP_BUFFER_SIZE];
        int remaining = count;
        while (remaining > 0) {
            int n = is.read(buf, 0, Math.min(buf.length, remaining));
            if (n <= 0)
                break;
            out.write(buf, 0, n);
            remaining -= n;
        }
        // A stream that ends before the declared size is reached fails here rather than returning
        // a short array.
        if (remaining != 0)
            throw new IOException("read size != entry size");
        return out.toByteArray();
    }

    @Override
    public Enumeration<? extends ZipEntry> entries() {
        checkNotClosed();
        final Iterator<ZipEntry> entryIterator = mEntries.values().iterator();
        // Each call checks the reader is still open, so an enumeration taken before close() throws
        // IllegalStateException afterward.
        return new Enumeration<ZipEntry>() {

            public boolean hasMoreElements() {
                checkNotClosed();
                return entryIterator.hasNext();
            }

            public ZipEntry nextElement() {
                checkNotClosed();
                return entryIterator.next();
            }
        };
    }

    @Override
    public ZipEntry getEntry(String name) {
        checkNotClosed();
        if (name == null)
            throw new NullPointerException();
        ZipEntry result = mEntries.get(name);
        if (result == null) {
            // Falls back to the name with a trailing slash, so a directory entry is found without
            // its slash.
            result = mEntries.get(name + "/");
        }
        return result;
    }

    @Override
    public InputStream getInputStream(ZipEntry entry) throws IOException {
        // Looks the entry up again by name so a ZipEntry from elsewhere is swapped for this
        // archive's own entry and its offsets.
        entry = getEntry(entry.getName());
        if (entry == null)
            return null;

        RandomAccessFile raf = mRaf;
        synchronized (raf) {
            ZipEntryImpl impl = (ZipEntryImpl) entry;
            // Offset 28 in the local header is the extra-field length, which follows the name
            // length at 26.
            RandomAccessInputStream rafStream = new RandomAccessInputStream(raf,
                    impl.mLocalHeaderRelOffset + 28);
            int localExtraLenOrWhatever = mLer.readShortLE(rafStream);
            // Example: a header at 100 with an 8-byte name and 4-byte extra reads 128-129, leaving
            // position at 130, and skipping 12 puts data at 142, which is 100 + 30 + 8 + 4.
            rafStream.skip(impl.mNameLen + localExtraLenOrWhatever);
            // Caps the stream at the end of the compressed data so reads cannot run into the next
            // header.
            rafStream.length = (rafStream.position + impl.mCompressedSize);

            InputStream result;
            if (impl.mCompressionMethod == ZipEntryImpl.DEFLATED) {
                // Buffer size is the entry size clamped to 1024..65535, so a 200-byte entry gets
                // 1024 and a 100000-byte entry gets 65535.
                int bufSize = Math.max( MIN_BUFFER_SIZE, (int) Math.min(
                        entry.getSize(), MAX_BUFFER_SIZE));

                // true selects raw deflate data with no zlib header, as ZIP stores it.
                minf = new Inflater(true);

                result = new EntryInflaterStream(rafStream, minf, bufSize, entry);
            } else if (impl.mCompressionMethod == ZipEntryImpl.AES) {
                result = new AESInputStream(raf, (int) rafStream.position, mPassword, impl);
            } else {
                // Any other method is returned as the raw bytes in the bounded window.
                result = rafStream;
            }
            return result;
        }
    }

    @Override
    public InputStream getInputStream(ZipEntry entry, File file) throws IOException {
        entry = getEntry(entry.getName());
        if (entry == null)
            return null;

        RandomAccessFile raf = mRaf;
        synchronized (raf) {
            ZipEntryImpl impl = (ZipEntryImpl) entry;
            RandomAccessInputStream rafStream = new RandomAccessInputStream(raf,
                    impl.mLocalHeaderRelOffset + 28);
            int localExtraLenOrWhatever = mLer.readShortLE(rafStream);
            rafStream.skip(impl.mNameLen + localExtraLenOrWhatever);
            rafStream.length = (rafStream.position + impl.mCompressedSize);

            InputStream result;
            if (impl.mCompressionMethod == ZipEntryImpl.DEFLATED) {
                int bufSize = Math.max( MIN_BUFFER_SIZE, (int) Math.min(
                        entry.getSize(), MAX_BUFFER_SIZE));
                // Unlike the single-argument overload, this inflater is not kept in minf and is
                // ended only when the stream itself is closed.
                result = new EntryInflaterStream(rafStream, new Inflater(true), bufSize, entry);
            } else if (impl.mCompressionMethod == ZipEntryImpl.AES) {
                result = new AESInputStream(raf, file, (int) rafStream.position, mPassword, impl);
            } else {
                result = rafStream;
            }
            return result;
        }
    }

    @Override
    public String getName() {
        return mFileName;
    }

    @Override
    public int size() {
        checkNotClosed();
        return mEntries.size();
    }

    @Override
    public void setPassword(String password) {
        mPassword =  password;
    }

    @Override
    public boolean isEncrypt() {
        return mEncrypt;
    }

    RandomAccessFile getRandomAccessFile() {
        return mRaf;
    }

    private void readCentralDir() throws IOException {
        // The first scan covers the last 64 bytes, where the end record sits if the archive
        // comment is short.
        long scanOffset = mRaf.length() - 64;
        if (scanOffset < 0) {
            throw new IOException("too short to be Zip(" + mRaf.length() + "): " + mFileName);
        }

        byte[] scanBuffer = new byte[64];
        mRaf.seek(scanOffset);
        mRaf.read(scanBuffer);

        // Look for the end of central directory signature in the last 64 bytes
        int i;
        // Stops at 61 so the four-byte comparison at i..i+3 stays inside the 64-byte buffer.
        for (i = 0; i < 61; i++) {
            if (scanBuffer[i] == 0x50 && scanBuffer[i + 1] == 0x4b && scanBuffer[i + 2] == 05
                    && scanBuffer[i + 3] == 06) {
                mRaf.seek(scanOffset + i + 4);
                break;
            }
        }

        if (i >= 61) {
            // Not found there: scan backwards over a larger range (archive comment)
            scanOffset = scanOffset - 0xffff - 1;
            if (scanOffset < 0) {
                scanOffset = 0;
            }
            scanBuffer = new byte[65538];
            mRaf.seek(scanOffset);
            // Scanning starts three bytes before the count read and moves backward, failing once
            // offset 0 is reached.
            int headerOffset = mRaf.read(scanBuffer) - 3;
            while (scanBuffer[headerOffset] != 0x50 || scanBuffer[headerOffset + 1] != 0x4b
                    || scanBuffer[headerOffset + 2] != 05 || scanBuffer[headerOffset + 3] != 06) {
                if (--headerOffset <= 0) {
                    throw new IOException("EOCD not found; not a Zip archive?" + getName());
                }
            }
            mRaf.seek(scanOffset + headerOffset + 4);
        }

        RandomAccessInputStream rafStream = new RandomAccessInputStream(mRaf, mRaf.getFilePointer());
        BufferedInputStream bin = new BufferedInputStream(rafStream, 22);
        // Fields follow the signature in order: this disk, disk holding the directory, entries
        // here, total entries, directory size (skipped), directory offset, comment length
        // (skipped).
        int diskNumber = mLer.readShortLE(bin);
        int diskWithCentralDir = mLer.readShortLE(bin);
        int numEntries = mLer.readShortLE(bin);
        int totalNumEntries = mLer.readShortLE(bin);
        mLer.readIntLE(bin);
        long centralDirOffset = mLer.readIntLE(bin);
        mLer.readShortLE(bin);

        // Only single-disk archives pass, where both disk numbers are 0 and the two counts match.
        if (numEntries != totalNumEntries || diskNumber != 0 || diskWithCentralDir != 0) {
            throw new IOException("spanned archives not supported");
        }

        rafStream = new RandomAccessInputStream(mRaf, centralDirOffset);
        bin = new BufferedInputStream(rafStream, TEMP_BUFFER_SIZE);

        // Seek to the first CDE and read all entries.
        for (int i1 = 0; i1 < numEntries; i1++) {
            // Each constructor call consumes one central directory record from bin, so the loop
            // must run exactly numEntries times.
            ZipEntryImpl newEntry = new ZipEntryImpl(mLer, bin);
            mEntries.put(newEntry.getName(), newEntry);

            if (!newEntry.isDirectory()) {
                if (mCompressMethod == METHOD_UNKNOWN) {
                    mCompressMethod = newEntry.getMethod();
                }

                if (!mEncrypt) {
                    mEncrypt = newEntry.getMethod() == ZipEntryImpl.AES;
                }
            }
        }
    }

    private void readLocalHeaders() throws IOException {
        if (mRaf.length() < 22) {
            throw new IOException("too short to be Zip(" + mRaf.length() + "): " + mFileName);
        }

        // 1024 bytes must hold the fixed header plus the name and any extra field parsed by
        // ZipEntryImpl.
        byte [] buf = new byte [ 1024 ];
        int i = 0;
        ZipEntryImpl ze = null;
        int file_size = (int)mRaf.length();

        // Walk the local file headers from the start of the file
        do {
            mRaf.seek(i);
            int len = mRaf.read(buf);
            // Fewer than 28 bytes left, a signature that is not a local file header, or a parse
            // failure ends the walk, keeping the entries already found and skipping the trim
            // below.
            if (len < 28) {
                return;
            }

            long signature = ZipEntryImpl.toInt(buf, 0);
            if (signature != 0x04034b50L) {
                return;
            }

            try {
                ze = new ZipEntryImpl(buf, i);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            mEntries.put(ze.getName(), ze);

            // Next header follows the 30-byte fixed header, name, extra field and compressed data;
            // an 8-byte name with 100 bytes of data and no extra moves i forward by 138.
            i += (int)(30 + ze.mNameLen + ze.mCompressedSize);
            if (ze.mExtra != null) {
                i += ze.mExtra.length;
            }

            if (!ze.isDirectory()) {
                if (mCompressMethod == METHOD_UNKNOWN) {
                    mCompressMethod = ze.getMethod();
                }

                if (!mEncrypt) {
                    mEncrypt = ze.getMethod() == ZipEntryImpl.AES;
                }
            }

        } while (i <= file_size);

        // Reached only when the last advance took i past the file end; non-AES entries have size
        // and compressed size reduced by the overshoot, so 40 bytes past the end trims both by 40.
        if (ze.mCompressionMethod != ZipEntryImpl.AES) {
            // trim the last entry so that it ends at the end of the file
            ze.mSize -= i - file_size;
            ze.mCompressedSize -= i - file_size;
        }
    }

    private void checkNotClosed() {
        if (mRaf == null) {
            throw new IllegalStateException("Zip file closed");
        }
    }

    /**
     * Tracks uncompressed bytes delivered so available() can report what is left of the entry.
     */
    static class EntryInflaterStream extends InflaterInputStream {

        boolean closed = false;
        ZipEntry entry;
        long bytesRead = 0;

        public EntryInflaterStream(final InputStream is, Inflater inf,
                int bsize, ZipEntry entry) {
            super(is, inf, bsize);
            this.entry = entry;
        }

        @Override
        public int read(byte[] buffer, int off, int nbytes) throws IOException {
            int count = nbytes;
            while (count > 0) {
                int r = super.read(buffer, off, count);
                if (r != -1) {
                    off += r;
                    count -= r;
                    bytesRead += r;
                } else {
                    break;
                }
            }
            if (nbytes > count)
                return(nbytes - count);
            else
                return -1;
        }

        @Override
        public int available() throws IOException {
            if (closed) {
                return 0;
            }
            // While the inflater has not finished, reports the entry's declared size minus bytes
            // already delivered.
            return super.available() != 0 ? (int)(entry.getSize() - bytesRead) : 0;
        }

        @Override
        public void close() throws IOException {
            if (!closed) {
                closed = true;
                super.close();
                // The closed flag makes repeat closes harmless, so the inflater is ended once.
                inf.end();
            }
        }
    }

    /**
     * Exposes a window of the shared file from position up to length; several instances may share
     * one RandomAccessFile.
     */
    static class RandomAccessInputStream extends InputStream {

        RandomAccessFile file;
        long position;
        long length;

        public RandomAccessInputStream(RandomAccessFile raf, long initialPosition)
                                throws IOException {
            file = raf;
            position = initialPosition;
            // Length starts at the file end and is narrowed by callers to bound the window.
            length = raf.length();
        }

        @Override
        public int available() throws IOException {
            return (position < length) ? (int)(length - position) : 0;
        }

        @Override
        public int read() throws IOException {
            byte[] buffer = new byte[1];
            if (read (buffer, 0, 1) == 1)
                return(buffer[0] & 0xff);
            else
                return -1;
        }

        @Override
        public int read(byte[] buffer, int byteOffset, int byteCount)
                                                        throws IOException {
            // Seek and read run together under the file lock because other streams move the same
            // file pointer.
            synchronized(file) {
                file.seek(position);
                // Clamps the request to the bytes left in the window, so a zero-byte remainder
                // returns -1.
                int maxSize = (byteCount > (length - position))
                        ? (int)(length - position) : byteCount;
                int bytesRead = file.read(buffer, byteOffset, maxSize);
                if (bytesRead > 0) {
                    position += bytesRead;
                    return bytesRead;
                } else {
                    return -1;
                }
            }
        }

        @Override
        public long skip(long byteCount) throws IOException {
            // Only moves the position, clamped to the window end, without touching the file.
            long maxSkip = (length - position);
            if (byteCount > maxSkip)
                byteCount = maxSkip;
            position += byteCount;
            return byteCount;
        }
    }

    /**
     * Writes value little-endian into four bytes at offset, so 0x12345678 becomes 78 56 34 12.
     */
    static byte[] toByteArray(int value, byte[] result, int offset) {
        result[offset+0] = (byte)(value >> 0);
        result[offset+1] = (byte)(value >> 8);
        result[offset+2] = (byte)(value >> 16);
        result[offset+3] = (byte)(value >> 24);
        return result;
    }

    /**
     * Always writes four bytes, so bytesCount must be at least 4.
     */
    static byte[] toByteArray(int value, int bytesCount) {
        byte[] zeroArray = new byte[bytesCount];
        return toByteArray(value, zeroArray, 0);
    }
}
