/*
 * Builds a zip entry for a file that is about to be added to an archive, filling in method, CRC
 * and sizes before any data is written. An empty file becomes a stored entry with zero CRC and
 * sizes. An unencrypted file gets a CRC computed by reading the whole source file, and its
 * compressed size equals its plain size. An encrypted file keeps CRC 0 and gets a compressed size
 * LOCEXT bytes larger than its plain size, so a size of 1000 gives 1028.
 */
package com.lornevan.enote.notepad.logic.data;

import com.elnovex.util.zip.ZipEntry;
import com.elnovex.util.zip.ZipFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

public class EoxmlHelper {
    private static final int STORED = 0;
    private static final int AES = 99;
    private static final int LOCEXT = 28;

    public static ZipEntry getZipEntry(boolean encrypted, String entryName, long size, String source) throws IOException {
        ZipEntry zipEntry = ZipFactory.getZipEntry(entryName);
        if (encrypted) {
            zipEntry.setMethod(AES);
        }
        // This check runs after the method is set to AES, so an empty encrypted file still ends up
        // STORED with zero sizes.
        if (size == 0) {
            zipEntry.setCrc(0);
            zipEntry.setSize(0);
            zipEntry.setMethod(STORED);
            zipEntry.setCompressedSize(0);
        } else if (zipEntry.getMethod() != AES) {
            CRC32 crc = new CRC32();
            InputStream in = new FileInputStream(source);
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                crc.update(buf, 0, len);
            }
            in.close();
            zipEntry.setCrc(crc.getValue());
            zipEntry.setSize(size);
            zipEntry.setCompressedSize(size);
        } else {
            zipEntry.setCrc(0);
            zipEntry.setSize(size);
            zipEntry.setCompressedSize(size + LOCEXT);
        }

        return zipEntry;
    }
}
