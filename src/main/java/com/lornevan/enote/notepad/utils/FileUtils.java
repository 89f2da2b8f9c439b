/*
 * Byte-level file helpers on java.io: whole-file read and write, a stream copy, and three delete
 * helpers of different depth. readFile and copyFile both read in chunks of the shared BUFFER_SIZE.
 * Errors are printed rather than thrown, and writeFile and copyFile report success through their
 * boolean result.
 */
package com.lornevan.enote.notepad.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
    /**
     * This is public and not final, so changing it anywhere changes the chunk size used by every
     * later readFile and copyFile call.
     */
    public static int BUFFER_SIZE = 4096;
    /**
     * 删除分享的文件
     */
    public static void deleteShareFile(String shareFilePath) {
        // Acts only on a non-empty path that exists. For a directory, it removes just the regular
        // files directly inside it, and leaves subfolders and the directory itself in place.
        if (!StringUtils.isEmpty(shareFilePath) && new File(shareFilePath).exists()) {
            File shareDir = new File(shareFilePath);
            if (shareDir.isFile()) {//如果是文件形式的
                shareDir.delete();
            } else {// 如果是夹子形式的
                File[] files = shareDir.listFiles();
                for (File f : files) {
                    if (f.isFile()) {
                        f.delete();
                    }
                }
            }

        }
    }
    /**
     * Deletes depth-first, removing children before their directory, because File.delete fails on
     * a directory that still has entries.
     */
    public static void deleteDir(String path) {
        File dir = new File(path);
        if (dir.isFile()) {//如果是文件形式的
            dir.delete();
        } else {// 如果是夹子形式的
            File[] files = dir.listFiles();
            // listFiles returns null when the path is not a listable directory, for example when
            // it does not exist, so the method makes one delete attempt and stops.
            if (null == files) {
                dir.delete();
                return;
            }
            int len = files.length;
            for (int i=0; i<len; i++) {
                deleteDir(files[i].getAbsolutePath());
            }
            dir.delete();
        }
    }

    public static boolean writeFile(File file, byte[] content) {
        FileOutputStream fos = null;
        try {
            // Opening the stream truncates an existing file, so content replaces it entirely. True
            // is returned only after both write and flush succeed.
            fos = new FileOutputStream(file);
            fos.write(content);
            fos.flush();

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
        return false;
    }

    public static byte[] readFile(File file) {
        // A missing file gives null, while an existing empty file gives an empty array, so callers
        // can tell the two apart.
        if (!file.exists()) {
            return null;
        }
        byte[] buff = new byte[BUFFER_SIZE];
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        FileInputStream fis = null;
        int c = -1;
        try {
            fis = new FileInputStream(file);
            // Reads in BUFFER_SIZE chunks and appends only the c bytes actually read. For example,
            // a 10000-byte file with 4096-byte chunks arrives as 4096, 4096 and 1808 bytes.
            while ((c = fis.read(buff)) != -1) {
                baos.write(buff, 0, c);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }
        return baos.toByteArray();
    }

    public static boolean removeFolder(File folder) {
        //先去遍历文件夹里所有的文件
        File[] files = folder.listFiles();
        if (files != null) {//判断该文件夹下是否有内容
            for(File f : files) {
                String name = f.getName();
                // Entries named . or .. are skipped, so the recursion never climbs to the parent
                // or revisits the folder itself.
                if(name.equals(".") || name.equals("..")) {
                    continue;
                }
                if (f.isDirectory()) {
                    removeFolder(f);
                } else if (f.isFile()) {
                    f.delete();
                }
            }
        }

        // The folder is deleted after its contents, and true is returned whether or not any delete
        // succeeded.
        folder.delete();
        return true;
    }

    
    public static boolean copyFile(File eSource, File eTarget) {
        byte[] buff = new byte[BUFFER_SIZE];
        FileInputStream eInput = null;
        FileOutputStream eOutput = null;

        int c;
        // result becomes true only once the copy loop reaches the end of the input, so an
        // exception on open or mid-copy gives false. An existing target file is overwritten.
        boolean result = false;
        try {
            eInput = new FileInputStream(eSource);
            eOutput = new FileOutputStream(eTarget);
            while ((c = eInput.read(buff)) != -1) {
                eOutput.write(buff, 0, c);
            }
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (eOutput != null) {
                try {
                    eOutput.close();
                } catch (IOException e) {
                }
            }

            if (eInput != null) {
                try {
                    eInput.close();
                } catch (IOException e) {
                }
            }
        }

        return result;
    }
}
