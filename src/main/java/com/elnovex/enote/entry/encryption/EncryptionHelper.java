/*
 * Copies a note file through the eoxml reader and writer to produce an encrypted, decrypted or
 * re-keyed copy, and checks whether a file is encrypted or a password fits it. Each of encrypt,
 * decrypt and changePassword does the same steps: it takes the output type from the source
 * extension via getEnoteType, opens a reader on src and a writer on dst, applies the password
 * settings, and lets EoxmlHelper.translate copy the content across.
 */
package com.elnovex.enote.entry.encryption;

import android.text.TextUtils;

import com.elnovex.util.EoxmlHelper;
import com.elnovex.util.eoxml.EoxmlFactory;
import com.elnovex.util.eoxml.EoxmlReader;
import com.elnovex.util.eoxml.EoxmlWriter;

import java.io.File;
import java.io.IOException;

public class EncryptionHelper {
	
	/**
	 * Unlike the String overload, this does not check that the file exists before asking
	 * EoxmlHelper.
	 */
	public static boolean isEncrypted(File f) {
		if (f == null) {
			return false;
		} else {
			return EoxmlHelper.isEncrypt(f.getPath());
		}
	}
	
	public static boolean isEncrypted(String path) {
		if (path == null) {
			return false;
		}
		
		// A null path, or a path with no file on disk, counts as not encrypted and the file is
		// never opened.
		File f = new File(path);
		if (!f.exists()) {
			return false;
		}
		
		return EoxmlHelper.isEncrypt(path);
	}
	
	/**
	 * Returns true once translate finishes and both streams close. Any failure is printed and
	 * gives false, and a close failure in the finally block turns an earlier true into false.
	 */
	public static boolean encrypt(File src, File dst, String password) {
		if (src == null || dst == null) {
			return false;
		}
		
		String type = getEnoteType(src.getPath());
		
		EoxmlReader reader = null;
		EoxmlWriter writer = null;
		
		try {
			reader = EoxmlFactory.getReader(src);
			writer = EoxmlFactory.getWriter(dst, type);
			// The writer settings are applied before translate runs, so the copy is written with
			// them; the reader gets no password here.
			writer.setMethod(99);
			writer.setPassword(password);
			EoxmlHelper.translate(reader, writer);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
				if (writer != null) {
					writer.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
	}
	
	/**
	 * Only the reader gets the password and the writer keeps its defaults. Only IOException is
	 * caught, so any other exception leaves the method after the finally block closes the streams.
	 */
	public static boolean decrypt(File src, File dst, String password) {
		if (src == null || dst == null) {
			return false;
		}
		
		String type = getEnoteType(src.getPath());
		
		EoxmlReader reader = null;
		EoxmlWriter writer = null;
		
		try {
			reader = EoxmlFactory.getReader(src);
			writer = EoxmlFactory.getWriter(dst, type);
			reader.setPassword(password);
			EoxmlHelper.translate(reader, writer);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
				if (writer != null) {
					writer.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}

	}
	
	/**
	 * Reads with the old password and writes with the new one in a single translate pass, so dst
	 * ends up keyed with currentPassword.
	 */
	public static boolean changePassword(File src, String previousPassword, File dst, String currentPassword) {
		if (src == null || dst == null) {
			return false;
		}
		
		String type = getEnoteType(src.getPath());
		
		EoxmlReader reader = null;
		EoxmlWriter writer = null;
		
		try {
			reader = EoxmlFactory.getReader(src);
			writer = EoxmlFactory.getWriter(dst, type);
			reader.setPassword(previousPassword);
			writer.setMethod(99);
			writer.setPassword(currentPassword);
			EoxmlHelper.translate(reader, writer);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
				if (writer != null) {
					writer.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
	}
	
	/**
	 * Maps the extension to the type name passed to getWriter. For example "a/b.drft" gives
	 * "edraft", while a null path or an unknown extension such as ".txt" falls back to "enote".
	 */
	public static String getEnoteType(String path) {
		String ret = "enote";
		
		if (path == null) {
			return ret;
		}
		
		if (path.endsWith(".note")) {
			ret = "enote";
		} else if (path.endsWith(".drft")) {
			ret = "edraft";
		} else if (path.endsWith(".draw")) {
			ret = "edraw";
		} else if (path.endsWith(".clip")) {
			ret = "eclip";
		}
		
		return ret;
	}

    public static boolean validate(File src, String password) {
        // A null or missing file, or an empty password, returns false without calling
        // EoxmlHelper.validate.
        if (src == null || !src.exists() || TextUtils.isEmpty(password)) {
            return false;
        }

        return EoxmlHelper.validate(src, password);
    }
}
