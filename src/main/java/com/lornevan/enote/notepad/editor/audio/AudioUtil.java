/*
 * Builds paths for new recordings, measures an AMR-NB recording by walking its frames, joins two
 * recordings into one, and counts or deletes the recordings kept under a folder. The stream
 * helpers at the end read exact byte counts, so a truncated file is noticed rather than misread.
 * Every method is static and the class keeps no state.
 */
package com.lornevan.enote.notepad.editor.audio;

import android.os.Environment;

import com.lornevan.enote.notepad.app.GDef;
import com.lornevan.enote.notepad.app.PathDef;
import com.lornevan.enote.notepad.logic.model.PageModel;
import com.lornevan.enote.notepad.logic.model.been.PageInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files of the audio notes: AMR-NB recordings kept per page under the book's ".recorder" folder.
 */
public final class AudioUtil {

    /** "#!AMR\n", the header of a single-channel AMR-NB file. */
    private static final byte[] AMR_NB_HEADER = new byte[]{'#', '!', 'A', 'M', 'R', '\n'};

    /** Bytes of a frame after its one-byte header, by frame type (0..15); 8 is comfort noise. */
    private static final int[] AMR_NB_FRAME_BYTES = new int[]{12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0};

    /** Each AMR frame holds 20 ms of sound. */
    private static final int AMR_FRAME_MS = 20;

    public static final String RECORDER_FOLDER = ".recorder";

    private static final String AMR_EXTENSION = ".amr";

    private AudioUtil() {
    }

    public static boolean isSDcardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Length in milliseconds of an AMR-NB file, counted from its frames; 0 for a missing or
     * unreadable file.
     */
    public static long getFileDuration(String path) {
        if (path == null) {
            return 0;
        }
        File file = new File(path);
        if (!file.isFile()) {
            return 0;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] header = new byte[AMR_NB_HEADER.length];
            // A short or foreign header means the file is not single-channel AMR-NB, and its
            // length is reported as 0.
            if (readFully(in, header) != header.length || !isAmrNbHeader(header)) {
                return 0;
            }
            long frames = 0;
            int frameHeader;
            while ((frameHeader = in.read()) != -1) {
                // The frame type sits in bits 3 to 6 of the frame header: 0x3C gives (60 >> 3) &
                // 15 = 7, so 31 bytes follow.
                int size = AMR_NB_FRAME_BYTES[(frameHeader >> 3) & 0x0F];
                // A last frame that is cut short is not counted.
                if (skipFully(in, size) != size) {
                    break;
                }
                frames++;
            }
            // Each whole frame adds 20 ms: 250 frames give 5000 ms.
            return frames * AMR_FRAME_MS;
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Appends the frames of {@code second} to {@code first} and deletes {@code second}.
     *
     * @return the path of the merged file, or of {@code first} unchanged if the merge failed
     */
    public static String mergeFilesInAmrNB(File first, File second) {
        // first must not be null; a missing second leaves first as it is.
        if (second == null || !second.isFile()) {
            return first.getPath();
        }
        // With no usable first file, second is renamed to first and becomes the whole recording.
        if (!first.isFile() || first.length() < AMR_NB_HEADER.length) {
            second.renameTo(first);
            return first.getPath();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(second);
            byte[] header = new byte[AMR_NB_HEADER.length];
            // The header of second is read and dropped, so only its frames are appended after
            // first's.
            if (readFully(in, header) != header.length || !isAmrNbHeader(header)) {
                return first.getPath();
            }
            out = new FileOutputStream(first, true);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return first.getPath();
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
        // second is deleted only after a full copy; every early return keeps it.
        second.delete();
        return first.getPath();
    }

    /**
     * A new recording file for the current page, in the page's folder under the book's
     * ".recorder" folder.
     */
    public static String createRecordPath() {
        File dir;
        PageInfo page = PageModel.curentPageInfo();
        File bookPath = GDef.getBookPath();
        // Example: book folder /b and page file /b/5 123.enote give /b/.recorder/5 123/<current
        // millis>.amr; without a page or a book folder, PathDef.RECORDING_PATH is used.
        if (page != null && page.getPagePath() != null && bookPath != null) {
            dir = new File(new File(bookPath, RECORDER_FOLDER), getPathWithOnlyName(page.getPagePath()));
        } else {
            dir = new File(PathDef.RECORDING_PATH);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, System.currentTimeMillis() + AMR_EXTENSION).getPath();
    }

    /**
     * The file name of a path without folder and extension: "/a/b/5 123.enote" gives "5 123".
     */
    public static String getPathWithOnlyName(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps whole a name whose only dot comes first: ".recorder" stays ".recorder".
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * Deletes the audio file, or everything inside the audio folder (the folder stays).
     */
    public static void clearAuduiFile(String path) {
        File file = new File(path);
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // A child folder is emptied first, since File.delete does not remove a folder
                    // that still holds files.
                    clearAuduiFile(child.getPath());
                    child.delete();
                }
            }
        } else {
            file.delete();
        }
    }

    /**
     * Number of audio files in the folder and its sub-folders.
     */
    public static int scanFilesNum(String dirPath) {
        if (dirPath == null) {
            return 0;
        }
        File[] children = new File(dirPath).listFiles();
        // listFiles gives null for a missing path or a plain file, which counts as 0.
        if (children == null) {
            return 0;
        }
        int count = 0;
        for (File child : children) {
            if (child.isDirectory()) {
                count += scanFilesNum(child.getPath());
            } else if (child.getName().endsWith(AMR_EXTENSION)) {
                count++;
            }
        }
        return count;
    }

    private static boolean isAmrNbHeader(byte[] header) {
        for (int i = 0; i < AMR_NB_HEADER.length; i++) {
            if (header[i] != AMR_NB_HEADER[i]) {
                return false;
            }
        }
        return true;
    }

    private static int readFully(InputStream in, byte[] buffer) throws IOException {
        // Loops because one read may return fewer bytes than asked for; the total is less than the
        // buffer only at the end of the stream.
        int total = 0;
        while (total < buffer.length) {
            int count = in.read(buffer, total, buffer.length - total);
            if (count == -1) {
                break;
            }
            total += count;
        }
        return total;
    }

    private static long skipFully(InputStream in, long bytes) throws IOException {
        long total = 0;
        // Reads byte by byte, so the count returned is the number of bytes that really exist in
        // the file.
        while (total < bytes) {
            if (in.read() == -1) {
                break;
            }
            total++;
        }
        return total;
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        // A failed close is only logged, so it cannot replace the result the caller has already
        // chosen.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
