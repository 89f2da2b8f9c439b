/*
 * XORs files with the Crypto keystream, so the same call both encrypts and decrypts when given the
 * same password. fullEncrypt streams a whole file into a new one. The PNG methods change only the
 * first 48 bytes of a file in place. isNormalPng checks the signature bytes to tell whether a PNG
 * header is currently in its plain form.
 */
package com.lornevan.enote.notepad.utils.crypto;

import com.lornevan.enote.notepad.utils.StringUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class CryptoUtils {
	
    /**
     * Reads the first four bytes and compares them with the start of the PNG signature, 0x89 'P'
     * 'N' 'G'. A file under 8 bytes, a short read or an IO error all give false.
     */
    public static boolean isNormalPng(File file) {
        if (file.length() < 8) {
            return false;
        }
        byte[] head = new byte[4];
        boolean isNormalPng = false;
        FileInputStream input = null;
        try {
            input = new FileInputStream(file);
            int read =0;
            do {
                int i = input.read(head, read, 4 - read);
                if(i == -1){
                	return false;
                }
                read += i;
            } while (read < 4);
            isNormalPng = head[0] == (byte) 0x89 && head[1] == 0x50 && head[2]
                    == 0x4E && head[3] == 0x47;
        } catch (IOException e) {
        	e.printStackTrace();
            return false;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                }
            }
        }
        return isNormalPng;
    }

    public static boolean encryptPng(File file, String pass) {
    	return cryptoPng(file,pass);
    }
    
	/**
	 * Same as encryptPng because XOR with the same keystream undoes itself, so applying either one
	 * twice restores the file.
	 */
	public static boolean decryptPng(File file, String pass) {
        return cryptoPng(file,pass);
    }
    
 
    
    /**
     * * 如果用户想要修改 key 请在调用之前对加密文件解密或者再次加密文件。
     */
    public static void fullEncrypt(File src, File des,String pass) {
        // pass must be non-empty, since the Crypto constructor takes j % bytes.length. The key
        // bytes come from the platform default charset.
        byte[] bytes = pass.getBytes();
        Crypto mCrypto = new Crypto(bytes, bytes.length);
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            bis = new BufferedInputStream(
                    new FileInputStream(src));
            bos = new BufferedOutputStream(
                    new FileOutputStream(des));
            // A one-byte buffer pairs each input byte with exactly one keystream byte, in order.
            byte[] b = new byte[1];
            while (bis.read(b) > 0) {
                b[0] ^= mCrypto.nextByte();
                bos.write(b);
            }
        } catch (FileNotFoundException e) {
        	// Errors are only logged, so des may be left with a partial result and the caller is
        	// not told.
        	e.printStackTrace();
        } catch (IOException e) {
        	e.printStackTrace();
        }finally {
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
				}
			}
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
				}
			}
		}
    }
    
    public static void fullDecrypt(File src, File des,String pass) {
    	fullEncrypt(src, des,pass);
    }
    
    private static boolean cryptoPng(File file, String pass) {
        if (StringUtils.isEmpty(pass)) {
            return false;
        }
        // Only these first bytes are transformed and the rest of the file stays as it is. A file
        // shorter than this is rejected unchanged.
        int len = 48;

        if (file.length() < len) {
            return false;
        }

        byte[] bytes = pass.getBytes();
        Crypto mCrypto = new Crypto(bytes, bytes.length);
        byte[] data = new byte[len];
        RandomAccessFile rf = null;
        try {
            rf = new RandomAccessFile(file, "rw");
            // Keeps reading until all 48 bytes are in data. Hitting end of file first returns
            // false without writing anything.
            int read =0;
            /**
             * A single read may return fewer bytes than requested, so keep reading until the buffer is full.
             */
            do {
                int i = rf.read(data, read, len - read);
                if(i == -1){
                	return false;
                }
                read += i;
            } while (read < len);
            for (int i = 0; i < len; i++) {
                data[i] ^= mCrypto.nextByte();
            }
            // Rewinds so the transformed bytes overwrite exactly the bytes just read.
            rf.seek(0);
            rf.write(data);
        } catch (IOException e) {
            return false;
        } finally {
            if (rf != null) {
                try {
                    rf.close();
                } catch (IOException e) {
                }
            }

        }

        return true;
    }
}
