/*
 * Copies a page's audio entry, enote/record.amr, out of its archive into a file, and can be
 * cancelled partway. One shared instance holds an isCancel flag: cancel sets it, and loadRecord
 * checks it before opening the archive, before copying and during the copy. When loadRecord sees
 * the flag it clears it and returns null. Without a password the entry is streamed in BUFFER-sized
 * chunks; with one, the whole entry is read into memory by name and written in one call. Any
 * exception, or a missing or empty entry, also gives null.
 */
package com.lornevan.enote.notepad.logic.data;

import com.lornevan.enote.notepad.app.GDef;
import com.lornevan.enote.notepad.app.PathDef;
import com.lornevan.enote.notepad.utils.StringUtils;
import com.elnovex.util.eoxml.EoxmlFactory;
import com.elnovex.util.eoxml.EoxmlReader;
import com.elnovex.util.zip.ZipEntry;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class SafeRecordLoader {
    public static final int BUFFER = 4096;
    public static final String PAGE_RECORD = "enote/record.amr";
    public static final String RECORD_NAME = "record.amr";
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static SafeRecordLoader safeRecordLoader;
    private boolean isCancel;

    private SafeRecordLoader() {

    }

    public static SafeRecordLoader getInstance() {
        if (safeRecordLoader == null) {
            safeRecordLoader = new SafeRecordLoader();
        }
        return safeRecordLoader;
    }

    public void cancel(boolean bool) {
        // Passing true stops a running or later loadRecord at its next check. The flag is reset
        // only when a load sees it, so a cancel sent while no load is running still aborts the
        // next load.
        isCancel = bool;
    }

    public File loadRecord(final String pageFileName, String saveRecordPath) {

        File recordFile = null;
        // A null target goes to record.amr under PathDef.TEMP_PATH, so each such load overwrites
        // the same file.
        if (null == saveRecordPath) {
            recordFile = new File(PathDef.TEMP_PATH, RECORD_NAME);
        } else {
            recordFile = new File(saveRecordPath);
        }
        InputStream in = null;
        BufferedInputStream bufIn = null;
        BufferedOutputStream bufOut = null;
        FileOutputStream fos = null;
        EoxmlReader reader = null;
        try {
            if (isCancel) {
                isCancel = false;
                return null;
            }
            reader = EoxmlFactory.getReader(pageFileName);
            reader.setPassword(GDef.getPassword());
            ZipEntry entry = reader.getEntry(PAGE_RECORD);
            // Returning here leaves any earlier file at recordFile as it was, since no output
            // stream has been opened yet.
            if (null == entry || entry.getSize() == 0) {
                return null;
            }
            if (!recordFile.getParentFile().exists()) {
                recordFile.getParentFile().mkdirs();
            }
            if (isCancel) {
                isCancel = false;
                return null;
            }
            in = reader.getInputStream(entry);
            bufIn = new BufferedInputStream(in);
            fos = new FileOutputStream(recordFile);
            bufOut = new BufferedOutputStream(fos);
            // An encrypted entry is read whole through reader.read rather than through the entry
            // stream opened above; that stream is still closed in finally.
            if(StringUtils.isEmpty(GDef.getPassword())) {
                byte[] fileBytes = new byte[BUFFER];
                int c;
                while ((c = bufIn.read(fileBytes)) != -1) {
                    // A cancel during the copy returns null and leaves whatever bytes were already
                    // written in recordFile.
                    if (isCancel) {
                        isCancel = false;
                        return null;
                    }
                    bufOut.write(fileBytes, 0, c);
                }
            } else {
                byte[] fileBytes = reader.read(PAGE_RECORD);
                if (isCancel) {
                    isCancel = false;
                    return null;
                }
                bufOut.write(fileBytes);
            }
            bufOut.flush();
        } catch (final Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (null != reader) {
                    reader.close();
                }
                if (null != bufOut) {
                    bufOut.close();
                }
                if (null != fos) {
                    fos.close();
                }
                if (null != bufIn) {
                    bufIn.close();
                }
                if (null != in) {
                    in.close();
                }
            } catch (Exception e) {
            }
        }
        return recordFile;
    }
}
