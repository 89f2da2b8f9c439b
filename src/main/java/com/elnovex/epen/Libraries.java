/*
 * Registers the installed native library files as system properties, then loads each library once
 * behind class-wide locks. Both hand libraries load the strokes library first.
 */
package com.elnovex.epen;

import android.content.Context;

import com.elnovex.utils.latest.Library;

import java.io.File;

/**
 * Loads the native libraries of the ink engine through Library: the strokes library (strokes,
 * outlines and paths) and the two handwriting binary XML libraries, which link to it.
 */
public final class Libraries {
	public static final String STROKES = "Strokes";
	public static final String HAND5 = "Hand5";
	public static final String HAND8 = "Hand8";

	private static final String[] ALL = { STROKES, HAND5, HAND8, "AesHmac" };

	private static boolean strokesLoaded;
	private static boolean hand5Loaded;
	private static boolean hand8Loaded;

	private Libraries() {
	}

	/**
	 * Points Library at the copies of the libraries that the package installer unpacked for this
	 * application, so that each is loaded by its full path; a library set up otherwise is kept.
	 */
	public static void install(Context context) {
		// Without a native library folder, no property is set.
		String dir = context.getApplicationInfo().nativeLibraryDir;
		if (dir == null) {
			return;
		}
		for (String name : ALL) {
			String key = "com.elnovex.library." + name;
			File file = new File(dir, "lib" + name + ".so");
			// A property that is already set is kept, and a file that is missing is not
			// registered.
			if (System.getProperty(key) == null && file.isFile()) {
				System.setProperty(key, file.getAbsolutePath());
			}
		}
	}

	/**
	 * The flag is set after load returns, so a load that throws leaves it false and the next call
	 * tries again.
	 */
	public static synchronized void loadStrokes() {
		if (!strokesLoaded) {
			Library.load(STROKES);
			strokesLoaded = true;
		}
	}

	public static synchronized void loadHand5() {
		if (!hand5Loaded) {
			// The strokes library is loaded first because the hand libraries link to it; the
			// nested call reuses the class lock it already holds.
			loadStrokes();
			Library.load(HAND5);
			hand5Loaded = true;
		}
	}

	public static synchronized void loadHand8() {
		if (!hand8Loaded) {
			loadStrokes();
			Library.load(HAND8);
			hand8Loaded = true;
		}
	}
}
