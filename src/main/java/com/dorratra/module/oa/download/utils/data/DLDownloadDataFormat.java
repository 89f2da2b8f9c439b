/*
 * Turns a byte count into short text with a binary unit, where each unit step is a factor of 1024.
 * The two variants differ in how they pick the unit, how they round and how they treat values
 * below one.
 */
package com.dorratra.module.oa.download.utils.data;

import java.text.DecimalFormat;

/**
 * 文件读取数据格式化工具类
 *
 */
public class DLDownloadDataFormat {

    private static final long K = 1024;
    private static final long M = K * K;
    private static final long G = M * K;
    private static final long T = G * K;

    /**
     * 文件数据格式转换
     *
     * @param fileSize 待转换的文件大小
     * @return 转换后的文件数据格式字符串
     */
    public static String readableFileSize(long fileSize) {

        // Dividers run from largest to smallest, so the first one not above the size picks the
        // unit. 1536 fails T, G and M, matches K and gives "1.5 KB"; 500 falls through to divider
        // 1 and gives "500.0 B".
        final long[] dividers = new long[]{T, G, M, K, 1};
        final String[] units = new String[]{"TB", "GB", "MB", "KB", "B"};
        // Zero and negative sizes throw, so for every accepted size the loop matches at the latest
        // at divider 1 and never returns null.
        if (fileSize < 1)
            throw new IllegalArgumentException("Invalid file size: " + fileSize);
        String result = null;
        for (int i = 0; i < dividers.length; i++) {
            final long divider = dividers[i];
            if (fileSize >= divider) {
                result = format(fileSize, divider, units[i]);
                break;
            }
        }
        return result;
    }

    /**
     * 格式化文件大小
     *
     * @param value    原始文件大小
     * @param divider  除数
     * @param unit     格式单位
     */
    private static String format(long value, long divider, String unit) {

        final double result = divider > 1 ? (double) value / (double) divider : (double) value;
        return String.format("%.1f %s", result, unit);
    }

    /**
     * 将Byte转换成可读的大小格式
     *
     * @param fileSize 总大小
     */
    public static String readableFileSizeForBig(long fileSize) {

        // Zero and negative sizes return "0" with no unit instead of throwing.
        if (fileSize <= 0) return "0";
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        // 计算单位的，原理是利用lg,公式是 lg(1024^n) = nlg(1024)
        int digitGroups = (int) (Math.log10((double) fileSize) / Math
                .log10(1024));
        // digitGroups comes from logarithms: for 1536, log10(1536)/log10(1024) is about 1.06, cast
        // down to 1, so 1536/1024 = 1.5 and the result is "1.5 KB". The pattern groups thousands
        // and drops a trailing .0.
        DecimalFormat decimalFormat = new DecimalFormat("#,##0.#");
        return decimalFormat.format(fileSize / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }
}
