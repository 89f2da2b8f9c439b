/*
 * Appends debug text and exception stack traces to named files in a log folder under the app
 * directory, and does nothing unless the static isDebug flag is true. Each call opens the file in
 * append mode, writes and closes it, so entries accumulate across calls and runs. The folder is
 * created on demand; if the file still cannot be opened, the FileNotFoundException is printed and
 * the entry is lost.
 */
package com.dorratra.module.oa.utils;

import com.dorratra.module.oa.base.utils.CommUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DLKJLogFileUtils {
    public static final String LOG_DIR = "/log";
    /**
     * False by default, so nothing is written until a caller sets it.
     */
    public static boolean isDebug;

    public static void println(String log, String fileName) {
        if (!isDebug) return;
        File dir = new File(CommUtil.getAppDir() + LOG_DIR);
        File file = new File(dir, fileName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file, true);
            PrintStream printStream = new PrintStream(fileOutputStream);
            // The CRLF is written before the entry, so each entry starts on a new line and the
            // file does not end with a line break.
            printStream.print("\r\n");
            printStream.print(getTime() + log);
            printStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }
    public static void printlnWithoutTime(String log, String fileName) {
        if (!isDebug) return;
        File dir = new File(CommUtil.getAppDir() + LOG_DIR);
        File file = new File(dir, fileName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file, true);
            PrintStream printStream = new PrintStream(fileOutputStream);
            printStream.print("\r\n");
            printStream.print(log);
            printStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void println(Exception e, String fileName) {
        if (!isDebug) return;
        File dir = new File(CommUtil.getAppDir() + LOG_DIR);
        File file = new File(dir, fileName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file, true);
            PrintStream printStream = new PrintStream(fileOutputStream);
            // No leading line break here: the timestamp is followed directly by the stack trace on
            // the same line.
            printStream.print(getTime());
            e.printStackTrace(printStream);
            printStream.close();
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }
    }

    static String getTime() {
        // hh is the 12-hour clock and there is no AM/PM marker, so morning and afternoon times
        // look alike. A new formatter is made per call because a SimpleDateFormat instance is not
        // thread-safe to share.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        return "[" + format.format(new Date()) + "] ";
    }

}
