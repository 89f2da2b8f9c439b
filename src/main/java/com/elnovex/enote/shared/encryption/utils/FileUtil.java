/*
 * File helpers that report failure through a boolean instead of throwing. copyDir recurses through
 * copyFile, and delete recurses through deleteFile. Errors are caught and printed, or turned into
 * false.
 */
package com.elnovex.enote.shared.encryption.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File copies and deletes for the encryption and safe-writing code.
 */
public class FileUtil {

    /**
     * Copies src over dest, creating dest's folder; false when anything fails.
     */
    public static boolean copyFile(File src, File dest) {
        // Folders are refused; use copyDir for them.
        if (src == null || dest == null || !src.isFile()) {
            return false;
        }
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            // An existing dest is truncated and overwritten.
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // A copy that fails partway can leave a partly written dest behind.
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    /**
     * Copies the folder src and everything under it to dest.
     */
    public static boolean copyDir(File src, File dest) {
        if (src == null || dest == null || !src.isDirectory()) {
            return false;
        }
        if (!dest.exists() && !dest.mkdirs()) {
            return false;
        }
        // A folder that cannot be listed makes the whole copy fail.
        File[] children = src.listFiles();
        if (children == null) {
            return false;
        }
        for (File child : children) {
            File target = new File(dest, child.getName());
            // The copy stops at the first failing child, leaving what was already copied in place
            // under dest.
            boolean ok = child.isDirectory() ? copyDir(child, target) : copyFile(child, target);
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    /**
     * Deletes one file; true when it is gone afterwards.
     */
    public static boolean deleteFile(File file) {
        if (file == null) {
            return false;
        }
        // Also true when the file never existed: delete returns false, but exists is false as
        // well.
        return file.delete() || !file.exists();
    }

    /**
     * Deletes a file, or a folder with everything under it.
     */
    public static boolean delete(File file) {
        if (file == null) {
            return false;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Child results are ignored; a child that remains makes the folder's own
                    // delete fail, and that failure is what gets returned.
                    delete(child);
                }
            }
        }
        return deleteFile(file);
    }

    /**
     * The name without its last extension; a name starting with its only dot is kept whole.
     */
    public static String getFirstFileName(String name) {
        // "a.b.note" gives "a.b", ".hidden" (dot at index 0) and "readme" (index -1) come back
        // unchanged, and a null name throws.
        int index = name.lastIndexOf(".");
        if (index > 0) {
            return name.substring(0, index);
        }
        return name;
    }

    /**
     * Errors from closing are swallowed, so cleanup in finally cannot hide the result.
     */
    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
            }
        }
    }
}
