package com.elnovex.enote.template.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Static helpers for reading a text file whole.
 */
public class FileUtils {
    /**
     * "\n"
     */
    public static final String LINE_SPLIT = "\n";

    /**
     * get a String from a file
     * 
     * @param file
     * @return {@link String}, or null if the file could not be read
     */
    public static String asString(File file) {
        BufferedReader bis = null;
        try {
            // Bytes are decoded with the platform default charset.
            bis = new BufferedReader(new InputStreamReader(new FileInputStream(
                    file)));
            // readLines adds a trailing line break after every line, so the result ends with "\n"
            // unless the file is empty, and "\r\n" endings come back as "\n".
            return readLines(bis).toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                }
            }
        }
        // Reached only when opening or reading threw; the caller gets null, not an empty string.
        return null;
    }

    /**
     * read text lines, each followed by a line break
     * 
     * @param reader
     * @return {@link StringBuffer}
     * @throws IOException
     */
    public static StringBuffer readLines(BufferedReader reader)
            throws IOException {
        String line = null;
        StringBuffer result = new StringBuffer();
        while ((line = reader.readLine()) != null) {
            result.append(line).append(LINE_SPLIT);
        }
        return result;
    }
}
