/*
 * Reports whether the directory from Environment.getMydoc() exists as a readable and writable
 * entry, and how many bytes are free on its file system, using zero when that directory is null.
 */
package com.elnovex.enote.shared.utils.storage;

import android.os.StatFs;

import com.elnovex.osenv.Environment;

import java.io.File;

public class MydocInfo{

    public static boolean isMountOk() {
        File mydoc = Environment.getMydoc();
        return mydoc != null && mydoc.canRead() && mydoc.canWrite();
    }

    public static long getAvailableSpace() {
        File mydoc = Environment.getMydoc();
        if (mydoc == null) {
            return 0;
        }
        final StatFs statFs = new StatFs(mydoc.getAbsolutePath());
        // blockSize is held as a long, so the product is computed in long arithmetic; for example,
        // 100000 blocks of 4096 bytes give 409600000.
        final long blockSize = statFs.getBlockSize();
        return statFs.getAvailableBlocks() * blockSize;
    }
}
