/*
 * Keeps backup copies of draft files stored under the drafts folder of the documents directory.
 * backup checks the path and starts a low-priority thread whose BackupRunnable copies the draft to
 * a "~name.temp" file beside it and then renames that file to "~name.bak". Periodically, counted
 * by a static counter, the runnable also walks the drafts folder and deletes "~...bak" files whose
 * draft no longer exists. Each backup runs on its own thread, so several can be in progress at
 * once.
 */
package com.elnovex.enote.draft.util;

import com.elnovex.osenv.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class DraftBackupUtil {

    /**
     * Lazily created single instance handed out by getInstance; the private constructor keeps
     * other code from making more.
     */
    private static DraftBackupUtil mInstance;

    private static final String TAG = "DraftBackupUtil";

    private static final String DRAFT_PATH = Environment.getMydoc().getAbsolutePath() + "/文稿/";

    private static final String TEMP_FILE_PREFIX = "~";
    /**
     * The temp and bak prefixes are equal. Cleanup treats only "~" files ending in ".bak" as
     * backups.
     */
    private static final String BAK_FILE_PREFIX = "~";
    private static final String TEMP_FILE_SUFFIX = ".temp";
    private static final String BAK_FILE_SUFFIX = ".bak";
    
    // 备份计数，按 20 取模
    private static int recoverTime = 0;

    public static DraftBackupUtil getInstance() {
        if (mInstance == null) {
            synchronized (DraftBackupUtil.class) {
                if (mInstance == null)
                    mInstance = new DraftBackupUtil();
            }
        }
        return mInstance;
    }

    private DraftBackupUtil() {
        
    }

    /**
     * 备份文稿
     * @param draftPath 待备份文稿路径，如果备份失败则返回，备份文稿只在存储在手机内存的文稿
     */
    public void backup(String draftPath) {
        if (draftPath == null) {
            Log.e(TAG, "[backup] fail draftPath is null");
            return;
        }
        // Only drafts whose path begins with the drafts folder are backed up; drafts stored
        // anywhere else are logged and skipped.
        if (!draftPath.startsWith(DRAFT_PATH)) {
            Log.i(TAG, "[backup] draft " + draftPath + " is not saved in mydoc");
            return;
        }
        // The copy is made off the caller's thread at minimum priority, so backup returns before
        // the copy exists and reports no result.
        Thread backupThread = new Thread(new BackupRunnable(draftPath));
        backupThread.setPriority(Thread.MIN_PRIORITY);
        backupThread.start();
    }

    /**
     * 拷贝文稿
     */
    private void copyFile(File srcFile, File destFile) throws IOException {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        try {
            in = new BufferedInputStream(new FileInputStream(srcFile));
            out = new BufferedOutputStream(new FileOutputStream(destFile));
            // Copies in 5 KB chunks; read returns -1 at end of file, which ends the loop.
            byte[] buffer = new byte[5 * 1024];
            int len = 0;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
        } catch (Throwable e) {
            // Errors go on to the caller after the finally block closes both streams; a failure
            // while closing one stream is only printed and does not stop the other from closing.
            throw e;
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
    }

    private class BackupRunnable implements Runnable {

        private String mDraftPath;

        public BackupRunnable(String draftPath) {
            mDraftPath = draftPath;
        }

        @Override
        public void run() {
            File draftFile = new File(mDraftPath);
            if (!draftFile.exists()) {
                Log.e(TAG, "[backup] fail draftFile " + mDraftPath + " is not exist");
                return;
            }
            try {
                // Both names sit in the draft's own folder: for "a.txt" they are "~a.txt.temp" and
                // "~a.txt.bak".
                String tempFilePath = draftFile.getParent() + File.separator
                        + TEMP_FILE_PREFIX + draftFile.getName() + TEMP_FILE_SUFFIX;
                String bakFilePath = draftFile.getParent() + File.separator 
                        + BAK_FILE_PREFIX + draftFile.getName() + BAK_FILE_SUFFIX;
                File tempFile = new File(tempFilePath);
                if (!tempFile.exists()) {
                    tempFile.createNewFile();
                }
                // The ".bak" name is applied only after copyFile returns; if copyFile throws, the
                // exception is printed and neither the rename nor the cleanup check runs.
                copyFile(draftFile, tempFile);
                tempFile.renameTo(new File(bakFilePath));
                
                // 每 20 次备份中清理一次无用的 bak 文件
                if (recoverTime == 5) {
                    // Cleanup runs when the counter reads 5 before it is incremented, which is the
                    // sixth backup after class load and then every twentieth one after that (26th,
                    // 46th, ...).
                    removeUselessBakFile();
                }
                // Increment and modulo keep the counter within 0 to 19; the counter is static, so
                // all backup threads share it.
                recoverTime = ++recoverTime % 20;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            
        }

    }

    /**
     * 清理无用的 bak 文件，无用 bak 文件准则：无对应原始文稿的 bak 文件
     */
    private void removeUselessBakFile() {
        Log.i(TAG, "[removeUselessBakFile]");
        File draftDirFile = new File(DRAFT_PATH);
        if (!draftDirFile.exists()) {
            Log.e(TAG, "[removeUselessBakFile] draftDirFile " + draftDirFile.getAbsolutePath() + " is not exist!");
            return;
        }
        removeUselessBakFile(draftDirFile);
    }

    /**
     * Recurses into every subfolder, so backups anywhere below the drafts folder are checked. Only
     * names starting with "~" and ending in ".bak" are considered, so leftover "~...temp" files
     * are left alone.
     */
    private void removeUselessBakFile(File file) {
        if (file.isDirectory()) {
            File[] fileList = file.listFiles();
            for (File mFile : fileList) {
                removeUselessBakFile(mFile);
            }
            return;
        }

        String fileName = file.getName();
        //bak文件才会处理
        if (fileName.startsWith(BAK_FILE_PREFIX) && fileName.endsWith(BAK_FILE_SUFFIX)) {
            File oriFile = getOriginFilePath(file);
            //存在对应的原始文稿
            if (oriFile.exists()) {
                //do nothing
            } else {
                //清理无用 bak 文件
                file.delete();
            }
        }

    }

    /**
     * Strips the first "~" and the ".bak" suffix and keeps the same folder, so "~a.txt.bak" maps
     * to "a.txt"; replaceFirst takes a regular expression, in which "~" has no special meaning.
     */
    private File getOriginFilePath(File file) {
        String name = file.getName().replaceFirst(BAK_FILE_PREFIX, "");
        if (name.endsWith(BAK_FILE_SUFFIX)) {
            name = name.substring(0, name.length() - BAK_FILE_SUFFIX.length());
        }
        String path = file.getParent() + File.separator + name;
        return new File(path);
    }
}
