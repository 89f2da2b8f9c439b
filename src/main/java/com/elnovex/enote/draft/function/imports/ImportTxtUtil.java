/*
 * Reads a plain text file line by line for import and reports progress in bytes. open guesses the
 * charset with UniversalDetector, falling back to GB2312, and opens a buffered reader; getNextText
 * returns one line per call and null at end of file; close releases the reader. open must run
 * first, because getNextText uses the reader it creates. Progress is the byte length of the lines
 * returned so far, measured against an estimated total.
 */
package com.elnovex.enote.draft.function.imports;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

import org.mozilla.universalchardet.UniversalDetector;

public class ImportTxtUtil implements IImportUtil {
    private File mImportFile;
    private BufferedReader mBufferReader;
    private int totalBytesCount;
    private int readedBytesCount;

    /**
     * @param mImportFile the file to be import to electronic notepad
     * */
    public ImportTxtUtil(File mImportFile) {
        this.mImportFile = mImportFile;
    }

    @Override
    public boolean open() {
        String encodeType;
        try {
            // A null result from the detector, including the case where detection hit an
            // exception, falls back to GB2312.
            if ((encodeType = getEncodeType(mImportFile)) == null) {
                encodeType = "GB2312";
            }

            InputStream is = new FileInputStream(mImportFile);
            Reader iReader = new InputStreamReader(is, encodeType);
            mBufferReader = new BufferedReader(iReader);

            // On a freshly opened FileInputStream, available() gives the file size in bytes. For
            // non-UTF-8 charsets it is scaled by 3/2, so 1000 bytes becomes 1500.
            totalBytesCount = is.available();
            if (!encodeType.equals("UTF-8") && !encodeType.equals("UTF8")) {// 以字节最坏的情况计算，
                totalBytesCount = totalBytesCount * 3 / 2;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }catch (IOException e) {
            e.printStackTrace();
        }

        return true;
    }

    @Override
    public synchronized String getNextText() {
        // Synchronized so that concurrent callers cannot interleave readLine with the byte count
        // update.
        String line = null;  
        try {
            line = mBufferReader.readLine();
        } catch (IOException e) {
            e.printStackTrace();
            throw new IllegalStateException(e);
        }
        
        if (line == null) {
            return null;
        }
        // getBytes() uses the default charset and leaves out the stripped line terminator, so the
        // count is an estimate rather than a file offset.
        readedBytesCount += line.getBytes().length;
        return line;
    }

    @Override
    public void close() {
        if (mBufferReader != null) {
            try {
                mBufferReader.close();
                mBufferReader = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getMaxProgress() {
        // An empty file, or a call before open, yields 0, which is replaced by 100 so callers
        // never receive a zero maximum.
        if (totalBytesCount <= 0) {
            totalBytesCount = 100;
        }

        return totalBytesCount;
    }

    @Override
    public int getProgress() {
        return readedBytesCount;
    }
    
    private String getEncodeType(File importFile) {
        byte[] buf = new byte[4096];

        int nread;
        String encodingType = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(importFile);
            UniversalDetector detector = new UniversalDetector(null);
            // Feeds 4 KB chunks until end of file or until the detector has decided, so large
            // files need not be scanned fully.
            while ((nread = fis.read(buf)) > 0 && !detector.isDone()) {
                detector.handleData(buf, 0, nread);
            }

            detector.dataEnd();

            encodingType = detector.getDetectedCharset();

            detector.reset();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        
        return encodingType;
     }
}
