/*
 * File-system helpers for note storage. They report external storage and mydoc availability and
 * free space, and create a per-package folder under the mydoc recovery folder. tidyFolder trims a
 * folder tree once its total size reaches a limit, deleting oldest files first, with
 * TimeComparator supplying that order and listFiles gathering the files. The class also picks an
 * unused "(n)" file name next to a file, copies a file byte by byte, and deletes a folder tree
 * recursively.
 */
package com.elnovex.enote.shared.utils.storage;

import android.content.Context;
import android.os.StatFs;
import android.util.Log;

import com.elnovex.osenv.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class Storage {
    /**
     * Computed in int arithmetic as 209715200, which fits below Integer.MAX_VALUE before widening
     * to long.
     */
    public static final long _200_MB = 200 * 1024 * 1024;

    public static final long TOP_LIMIT = _200_MB;

    /**
     * Fraction of the limit that tidyFolder deletes down to; with TOP_LIMIT this means trimming to
     * below 100 MB.
     */
    public static final float CLEAR_RATE = 0.5F;

    private static final String RECOVERY_PATH = "/~recovery/";

    private static final String TAG = "Storage";

    /**
     * Built when the class is first loaded, so Environment.getMydoc() must return a non-null file
     * by then because its path is read here.
     */
    public static final File MY_DOC_RECOVERY_FOLDER = new File(Environment.getMydoc().getAbsolutePath() + RECOVERY_PATH);

    /**
     * SD卡是否可用
     * 
     * @return 是否可用
     */
    public static boolean isSdcardAvailable() {
        String externalStorageState = android.os.Environment.getExternalStorageState();
        if (externalStorageState.equals(android.os.Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * SD卡可用空间（字节）
     */
    public static long sdcardAvailableSpace() {
        StatFs sFS = new StatFs(android.os.Environment.getExternalStorageDirectory().getPath());
        // The cast makes the multiplication long, so a large card does not overflow int; for
        // example, 2000000 blocks of 4096 bytes give 8192000000.
        return (long) sFS.getBlockSize() * sFS.getAvailableBlocks();
    }

    /**
     * Mydoc是否可用
     * 
     * @return 是否可用
     */
    public static boolean isMyDocAvailable() {
        return MydocInfo.isMountOk();
    }

    /**
     * mydoc可用空间（字节）
     */
    public static long myDocAvailableSpace() {
        return MydocInfo.getAvailableSpace();
    }

    /**
     * 建立子模块的recovery文件夹
     * 
     * @return recovery文件夹
     */
    public static File ensureModuleRecoveryFolder(Context context) {
        if (!MY_DOC_RECOVERY_FOLDER.exists()) {
            if (!MY_DOC_RECOVERY_FOLDER.mkdir()) {
                Log.e(Storage.TAG, "Can not build recovery folder !");
                return null;
            }
        }
        File f = new File(MY_DOC_RECOVERY_FOLDER, context.getPackageName());
        if (!f.exists()) {
            if (!f.mkdir()) {
                Log.e(Storage.TAG, "Can not build module recovery folder ! " + f);
                return null;
            }
        }
        return f;
    }

    /**
     * 整理当前文件夹.
     * 
     * <br/>
     * 将时间较远的文件并且一定比率的文件删除。
     * 
     * @param folder
     * @param topLimit
     * @param clearRate
     */
    public static void tidyFolder(File folder, long topLimit, float clearRate) {
        // A null folder, a non-directory or a missing path leaves everything untouched.
        if (folder == null || !folder.isDirectory() || !folder.exists()) {
            return;
        }

        // A limit or rate of zero or below disables tidying.
        if (topLimit <= 0 || clearRate <= 0F) {
            return;
        }

        List<File> files = new LinkedList<File>();
        listFiles(folder, files);
        long totalSize = 0;
        for (File f : files) {
            totalSize += f.length();
        }

        // Below the limit nothing is deleted; reaching it exactly still triggers a trim.
        if (totalSize < topLimit) {
            return;
        }

        Comparator<File> comparator = new TimeComparator();
        // Sorts by ascending lastModified, so the oldest files are deleted first.
        Collections.sort(files, comparator);
        for (File f : files) {
            long curFileSize = f.length();
            if (f.delete()) {// 若删除失败，则break，或许是文件被占用
                totalSize -= curFileSize;
                // Example: topLimit 200 MB and clearRate 0.5 with 250 MB present deletes the
                // oldest files one by one until fewer than 100 MB remain.
                if (totalSize < topLimit * clearRate) {
                    break;
                }
            } else {
                break;
            }
        }
    }

    /**
     * Example: for "note.txt" this tries "note(1).txt", then "note(2).txt", and so on until a name
     * is free. The split uses the last dot, so "a.b.c" gives "a.b(1).c" and "README" gives
     * "README(1)". A name starting with its only dot, such as ".profile", yields "(1).profile".
     */
    public static File recommendDesFile(File file) {
        // 永远放在原来的位置
        File parent = new File(file.getParent());
        File recommendFile = null;

        String filename = file.getName();

        String prefix = null;
        String posfix = null;
        int dotIndex = filename.lastIndexOf('.');
        if (dotIndex < 0) {
            prefix = filename;
            posfix = "";
        } else {
            prefix = filename.substring(0, dotIndex);
            posfix = filename.substring(dotIndex);
        }
        int index = 0;
        do {
            index++;
            recommendFile = new File(parent, prefix + "(" + index + ")" + posfix);
        } while (recommendFile.exists());
        return recommendFile;
    }

    /**
     * Collects every regular file under the tree, recursing into subdirectories. When the starting
     * path is itself a file, it is added only if the list does not already hold it.
     */
    private static void listFiles(File folder, List<File> files) {
        if (folder.isFile()) {
            if (!files.contains(folder)) {
                files.add(folder);
            }
            return;
        }
        File[] children = folder.listFiles();
        for (File child : children) {
            if (child.isDirectory()) {
                listFiles(child, files);
            } else {
                files.add(child);
            }
        }
    }

    /**
     * @param fileToCopy
     * @param copiedFile
     * @return 是否拷贝成功
     */
    public static boolean copyFile(File fileToCopy, File copiedFile) {
        // A null source, a missing source or a null target is rejected with an exception rather
        // than a false return.
        if (fileToCopy == null || !fileToCopy.exists() || copiedFile == null) {
            throw new IllegalArgumentException("fileToCopy " + fileToCopy + ", copiedFile " + copiedFile);
        }

        InputStream in = null;
        OutputStream out = null;
        try {
            // If the target already exists, FileOutputStream truncates it, so its old content is
            // replaced.
            if (!copiedFile.exists()) {
                if (!copiedFile.createNewFile()) {
                    return false;
                }
            }
            in = new BufferedInputStream(new FileInputStream(fileToCopy));
            out = new BufferedOutputStream(new FileOutputStream(copiedFile));
            int read = -1;
            // Copies one byte per call; the buffered streams keep this from becoming one system
            // call per byte.
            while ((read = in.read()) != -1) {
                out.write(read);
            }
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only when no exception occurred, so true means every byte was read and flushed.
        return true;
    }

    private static class TimeComparator implements Comparator<File> {
        @Override
        public int compare(File src, File other) {
            // The sign of the long difference is returned instead of casting it to int, which
            // could overflow for timestamps far apart.
            long value = src.lastModified() - other.lastModified();
            return value == 0 ? 0 : (value > 0 ? 1 : -1);
        }
    }

    /**
     * 删除文件夹
     * 
     * @param folder 将要删除的文件夹
     * @throws IllegalArgumentException
     */
    public static void deleteFolder(File folder) {
        // Deletes depth first. If a file in a folder cannot be deleted, the loop over that folder
        // stops, so later entries stay and the final folder.delete() leaves the folder in place
        // when it is not empty.
        if (folder == null) {
            throw new IllegalArgumentException();
        }
        if (!folder.exists()) {
            return;
        }
        if (folder.isFile()) {
            folder.delete();
            return;
        }
        File[] files = folder.listFiles();
        for (File file : files) {
            if (file.isFile()) {
                if (!file.delete()) {
                    break;
                }
            } else {
                deleteFolder(file);
            }
        }
        folder.delete();
    }
}
