/*
 * Appends log lines to files in a Logs folder under the app's external files directory. init must
 * run first to set the folder; until then every write is dropped with a Logcat error. Each call
 * opens the file in append mode, writes one line and closes it.
 */
package com.dorratra.module.oa.base.utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 写log到文件中去，方便查看
 */
public class LogToFileUtils {
    private static final char VERBOSE = 'v';
    private static final char DEBUG = 'd';
    private static final char INFO = 'i';
    private static final char WARN = 'w';
    private static final char ERROR = 'e';
    /**
     * Used only for the uninitialised warning; the tag parameters of v, d, i, w and e shadow this
     * name.
     */
    private static String TAG = "LogToFile";

    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US);
    private static Date date = new Date();
    private static String logPath;

    public static void init(Context context) {
        // getExternalFilesDir(null) returns null when shared storage is unavailable, and then this
        // line throws NullPointerException.
        logPath = getFilePath(context) + "/Logs";
    }

    // 指定Log文件的存储路径
    private static String getFilePath(Context context) {
        return context.getExternalFilesDir(null).getPath();
    }

    public static void v(String TAG, String msg) {
        writeToFile(VERBOSE, TAG, msg);
    }

    public static void d(String TAG, String msg) {
        writeToFile(DEBUG, TAG, msg);
    }

    public static void i(String TAG, String msg) {
        writeToFile(INFO, TAG, msg);
    }

    public static void w(String TAG, String msg) {
        writeToFile(WARN, TAG, msg);
    }

    public static void e(String TAG, String msg) {
        writeToFile(ERROR, TAG, msg);
    }

    private static void writeToFile(char level, String tag, String msg) {
        if(logPath == null){
            Log.e(TAG, "logPath == null ，未初始化LogToFile");
            return ;
        }
        // The file name and the line prefix below both use the current time.
        String logFullName = logPath + "/log_" + dateFormat.format(new Date()) + ".log"; // 文件路径 + 文件名
        // Fields are time, level letter, tag and message separated by spaces; for example e("Net",
        // "fail") writes the time followed by " e Net fail" and a newline.
        String s = dateFormat.format(new Date()) + ' ' + level + ' ' + tag + ' ' + msg + '\n';

        File file = new File(logPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        FileOutputStream fos = null;
        BufferedWriter bw = null;
        try {
            // Append mode lets every call within the same second add to one file; because the name
            // format includes seconds, a new second starts a new file.
            fos = new FileOutputStream(logFullName, true); //追加
            bw = new BufferedWriter(new OutputStreamWriter(fos));
            bw.write(s);
        } catch (FileNotFoundException fnfE) {
            fnfE.printStackTrace();
        } catch (IOException ioE) {
            ioE.printStackTrace();
        } finally {
            if (bw != null) {
                try {
                    // Closing the BufferedWriter flushes the buffered line and closes the file
                    // stream beneath it; without this the text could stay unwritten.
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
