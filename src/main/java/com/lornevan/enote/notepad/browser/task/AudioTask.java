/*
 * Gathers a note's recorded audio in the background: each subdirectory of the note's ".recorder"
 * directory is scanned for ".amr" files, which are copied into one flat "audio" directory under
 * the note, and the hosting activity is finished afterwards. doInBackground picks the
 * subdirectories with directoryFilter and hands each to copyAudioFile. copyAudioFile selects files
 * with amrFilter and streams each one through fileCopy. A 1-based progress count is published
 * after each subdirectory is copied.
 */
package com.lornevan.enote.notepad.browser.task;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.lornevan.enote.notepad.browser.msg_notify.TaskProgressDialog;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class AudioTask extends AsyncTask<Integer, Integer, Boolean> {
    private Integer total;
    private TaskProgressDialog progressDialog;
    private Context context;
    private boolean isSuccess;
    private String notePath; //笔记路径
    private String noteName; //笔记名
    private String exportFullName;
    private File exportFile; // .recorder文件
    /**
     * Stays null when the note has no ".recorder" directory; reading its length then throws, and
     * the outer catch in doInBackground turns that into a false result.
     */
    private File[] audioFiles = null;
    private final static String TAG = "ExportAudioTask";
    /**
     * Set on the main thread by onCancelled; doInBackground reads it only to decide whether to
     * mark the run as successful.
     */
    private boolean isCancelled = false;
    public AudioTask(Context context, String notePath, String noteName, String exportFullName) {
        this.context = context;
        this.total = total;
        this.notePath = notePath;
        this.noteName = noteName;
        this.exportFullName = exportFullName;
        isCancelled = false;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Integer... params) {

        exportFile = new File(notePath + File.separator + ".recorder");
        if (exportFile.exists()) {
            audioFiles = exportFile.listFiles(directoryFilter);
        }
        try {
            // A failure in one subdirectory is printed and skipped, so the remaining ones are
            // still copied. Progress is published only after a copy returns normally; for example,
            // three clean subdirectories publish 1, 2 and 3.
            for (int i = 0; i < audioFiles.length; i++) {
                try {

                    Log.d(TAG, "doInBackground: audioFile == " + audioFiles[i] + " notePath ==" + notePath);
                    copyAudioFile(audioFiles[i], notePath + "/audio");
                        publishProgress(i + 1);

                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!isCancelled) {
                  isSuccess = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            isSuccess = false;
            return false;
        }
        return true;
    }
    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        Log.d(TAG, "onProgressUpdate: " + values[0] +"time: " + new Date());
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        // Whatever the result, the activity that started the task is closed; this relies on the
        // constructor's context being an Activity.
        super.onPostExecute(aBoolean);

        ((Activity)context).finish();
    }

    @Override
    protected void onCancelled(Boolean aBoolean) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            delectTempPicFile(notePath + File.separator + exportFullName + ".pdf");
        }
    }

    @Override
    protected void onCancelled() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            delectTempPicFile(notePath + File.separator + exportFullName + ".pdf");
        }
        isSuccess = false;
        isCancelled = true;
        super.onCancelled();
    }

    /**
     * Deletes the path only when it names an existing regular file, so a missing path or a
     * directory is left untouched.
     */
    private void delectTempPicFile(String picPath) {
        File temp = new File(picPath);
        if (temp.exists() && temp.isFile()) {
            temp.delete();
        }
    }

    /**
     * Selects regular files whose name ends in ".amr"; subdirectories and other formats are
     * skipped.
     */
    private final static FileFilter amrFilter = new FileFilter() {

        @Override
        public boolean accept(File pathname) {
            return pathname.isFile() && pathname.getName().endsWith(".amr");
        }
    };

    /**
     * Picks the subdirectories of ".recorder"; plain files lying directly inside ".recorder" are
     * not copied.
     */
    private final static FileFilter directoryFilter = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            return pathname.isDirectory();
        }
    };

    /**
     * All ".amr" files of sourceF land in one destination directory, which is created with its
     * parents if needed. A file from a later subdirectory with the same name therefore replaces
     * the earlier copy, because the target is opened with a truncating FileOutputStream. If
     * sourceF cannot be listed, files is null and the loop throws to the per-directory catch in
     * doInBackground.
     */
    private static void copyAudioFile(File sourceF, String destFileName) {
        File[] files = sourceF.listFiles(amrFilter);
        File  newFileDir = new File(destFileName);
        if (!newFileDir.exists()) {
            newFileDir.mkdirs();
        }
        for (File file : files) {
            if (file.isFile()){
               fileCopy(file.getPath(), destFileName + File.separator + file.getName());
            }

        }

    }


    // 复制文件
    private static boolean fileCopy(String srcFileName, String desFileName) {

        Log.d("fileCopy", "srcFile=" + srcFileName + ",targetFile=" +desFileName);
        FileInputStream  fi = null;
        FileOutputStream fo = null;
        // Copies in 4 KB chunks; read returns -1 at end of stream, and each write uses only the
        // len bytes actually read.
        byte[] buffer = new byte[4 * 1024];
        try {
            fi = new FileInputStream(srcFileName);
            fo = new FileOutputStream(desFileName);

            int len = 0;
            while ((len = fi.read(buffer)) != -1) {
                fo.write(buffer, 0, len);
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (fo != null) {
                try {
                    fo.close();
                    fo = null;
                } catch (IOException e) {
                }
            }
            if (fi != null) {
                try {
                    fi.close();
                    fi = null;
                } catch (IOException e) {
                }
            }
        }
        return true;
    }

}
