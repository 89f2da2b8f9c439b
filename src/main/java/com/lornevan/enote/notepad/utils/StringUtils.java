/*
 * Small string helpers: date formatting and parsing with SimpleDateFormat, a blank check that
 * trims, and array concatenation.
 */
package com.lornevan.enote.notepad.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StringUtils {
    /**
     * 根据pattern对日期型的输出字符串的格式化.
     */
    public static String dateToString(String pattern, Date date) {
        // A blank pattern falls back to month-day plus the short weekday name, and a null date
        // falls back to now.
        if (isEmpty(pattern))
            pattern = "MM-dd E";
        if (date == null)
            date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(date);
    }

    /**
     * 根据pattern将输入的日期字符串解析成Date类型的返回.
     */
    public static Date stringToDate(String pattern, String dateStr) {
        // Blank input or a parse failure gives null instead of an exception. A new formatter is
        // built on every call, so no SimpleDateFormat is shared between threads.
        if (isEmpty(dateStr))
            return null;
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        Date date = null;
        try {
            date = sdf.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
        return date;
    }

    /**
     * 判断字符串是否为空，即null或去除首尾空白后为""
     */
    public static boolean isEmpty(String str) {
        // Whitespace-only strings count as empty, so "  " gives true.
        if (str == null || str.trim().length() == 0)
            return true;
        else
            return false;
    }

    /**
     * 将字符串数据拼接为String
     */
    public static String stringArrayToString(String[] strArr) {
        // A null or empty array gives null, not "". Null elements are appended as "null", so {"a",
        // null} gives "anull".
        if (strArr == null || strArr.length < 1)
            return null;
        StringBuffer stringBuffer = new StringBuffer();
        for (String s : strArr) {
            stringBuffer.append(s);
        }
        return stringBuffer.toString();
    }
}
