/*
 * Works out once, when the class loads, where the mydoc folder and its root are, and exposes them
 * through static fields and getters. The static block first looks up a getMydocStorage method on
 * android.os.Environment by reflection and uses its result, with /mydoc as the root. If that
 * method is absent, it uses /mydoc for both when that path exists, or else a mydoc folder under
 * external storage.
 */
package com.elnovex.osenv;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Environment extends android.os.Environment{
	
	private static final String MY_DOC_TEMP = "/mnt/sdcard/mydoc";
	private static final String REAL_MY_DOC = "/mydoc";
	public static final String DIRECTORY_FONTS = "AppFiles/Fonts";
	/**
	 * Both fields stay null if getMydocStorage exists but invoking it throws, so getMydoc and
	 * getMydocRoot can then return null.
	 */
	public static File MY_DOC;
	public static File MY_DOC_ROOT;
	
	private Environment() {
	}
	
	public static final File getMydoc() {
		return MY_DOC;
	}
	
	public static final File getMydocRoot() {
		return MY_DOC_ROOT;
	}

	/**
	 * The system's secure data directory, /data/system.
	 */
	public static File getSystemSecureDirectory() {
		return new File(getDataDirectory(), "system");
	}
	
	static {
		try {
			// Passing an empty parameter array selects the no-argument overload, and invoke(null)
			// below treats the method as static.
			Method getMydocPath = android.os.Environment.class.getMethod("getMydocStorage", new Class[] {});
			MY_DOC = (File) getMydocPath.invoke(null);
			MY_DOC_ROOT = new File(REAL_MY_DOC);
		} catch (NoSuchMethodError e) {
			// get the physical file path
			final File file = new File(REAL_MY_DOC);
			if(file.exists()) {
				MY_DOC = file;
				MY_DOC_ROOT = file;
			}else {
				// Example: if external storage is /storage/emulated/0, MY_DOC becomes
				// /storage/emulated/0/mydoc through string concatenation of the root's path.
				MY_DOC_ROOT = android.os.Environment.getExternalStorageDirectory();
				MY_DOC =  new File(MY_DOC_ROOT +"/mydoc");
			}
		} catch (NoSuchMethodException e) {
			// get the physical file path
			final File file = new File(REAL_MY_DOC);
			if(file.exists()) {
				MY_DOC = file;
				MY_DOC_ROOT = file;
			}else {
				MY_DOC_ROOT = android.os.Environment.getExternalStorageDirectory();
				MY_DOC =  new File(MY_DOC_ROOT +"/mydoc");
			}
		} catch (IllegalArgumentException e) {
			// These three handlers only print the trace and leave both fields unset.
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		
	}
}
