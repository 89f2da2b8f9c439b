/*
 * Runs an external command through ProcessBuilder and returns as one string everything it writes,
 * with standard error merged into standard output. readCommandOutput gets the stream from
 * getRedirectStream and reads it in BUFFER_SIZE chunks until read returns a count that is not
 * positive. It returns an empty string if starting the process or reading from it throws.
 */
package com.elnovex.enote.shared.utils.storage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 执行shell并获取执行输出。
 */
public class ShellExecute {
    public static final int BUFFER_SIZE = 4096;

    /**
     * 执行shell并获取该shell执行的的输出。
     * 
     * @param shell shell 命令
     * @param workingDir 工作目录（如果此shell不需要工作目录，可设置为null）
     * @return shell执行的输出
     */
    public static String readCommandOutput(String[] shell, String workingDir) {
        byte[] buffer = new byte[BUFFER_SIZE];
        InputStream is = null;
        StringBuilder output = new StringBuilder();
        try {
            is = getRedirectStream(shell, workingDir);
            for (int c = is.read(buffer); c > 0; c = is.read(buffer)) {
                // Each chunk is turned into text with the platform default charset.
                output.append(new String(buffer, 0, c));
            }
            return output.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private static InputStream getRedirectStream(String[] command, String workingDir) throws IOException {
        ProcessBuilder processBuilder = new ProcessBuilder(command);
        if (workingDir != null) {
            processBuilder.directory(new File(workingDir));
        }
        // Merging stderr into stdout lets one stream carry all output, so the caller reads a
        // single pipe and gets both streams in the order they arrive.
        processBuilder.redirectErrorStream(true);
        Process reader = processBuilder.start();
        return reader.getInputStream();
    }
}
