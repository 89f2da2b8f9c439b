/*
 * Hands the native strokes code numeric handles that stand for Path objects, and maps those
 * handles back without keeping the paths alive. It converts between native path data and Path
 * through the 32- or 64-bit binding that Library.is64bits selects. The two maps and the counter
 * are shared state, guarded by the class lock.
 */
package com.elnovex.epen;

import android.graphics.Path;

import com.elnovex.utils.latest.Library;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Moves paths between android.graphics.Path and the native path data of the strokes library,
 * through the 32- or 64-bit binding that Library picks.
 * <p>
 * The native code reaches a Path by the handle nativePtr gives it: it looks the Path up again
 * with fromNativePtr and reads or writes it through the Path's own methods.
 */
public final class PathHelper {
	static {
		// Runs on first use of the class, so the library is loaded before any native call below.
		Libraries.loadStrokes();
	}

	/**
	 * Native path data: points and verbs, with the pressure and time of each point.
	 */
	public interface PathData {
		Path get(Path path);

		long[] getEventTimes();

		int getPointCount();

		float[] getPoints();

		float[] getPressures();

		int getVerbCount();

		byte[] getVerbs();

		long nativePtr();

		void set(Path path);

		void toElnovex();

		void toSystem();
	}

	/**
	 * Weak keys let a Path be collected while it still has a handle.
	 */
	private static final Map<Path, Long> handles = new WeakHashMap<Path, Long>();
	/**
	 * Reverse map for fromNativePtr; weak values so these entries do not keep paths alive either.
	 */
	private static final Map<Long, WeakReference<Path>> paths = new HashMap<Long, WeakReference<Path>>();
	/**
	 * Handles start at 1 and only grow, so a handle is never given to a second path.
	 */
	private static long nextHandle = 1;

	private PathHelper() {
	}

	/**
	 * The handle under which the native code reaches this path.
	 */
	static synchronized long nativePtr(Path path) {
		Long handle = handles.get(path);
		if (handle == null) {
			// Cleared entries are swept only when a new handle is issued and the map holds more
			// than 64 entries.
			if (paths.size() > 64) {
				paths.values().removeIf(ref -> ref.get() == null);
			}
			// The first path seen gets 1, the next 2; asking again for the same path returns its
			// stored handle.
			handle = nextHandle++;
			handles.put(path, handle);
			paths.put(handle, new WeakReference<Path>(path));
		}
		return handle;
	}

	/**
	 * Called from the native code: the path behind a handle from nativePtr, or null.
	 */
	static synchronized Path fromNativePtr(long handle) {
		WeakReference<Path> ref = paths.get(handle);
		// Null for a handle never issued, or for one whose path has been collected.
		return ref == null ? null : ref.get();
	}

	/**
	 * Sets the platform's simple-path flag where the Path has one.
	 */
	static void setSimplePath(Path path, boolean simple) {
		try {
			// The flag is looked up by reflection on every call.
			Field field = Path.class.getDeclaredField("isSimplePath");
			field.setAccessible(true);
			field.setBoolean(path, simple);
		} catch (Exception e) {
			// this platform's Path keeps no such flag
		}
	}

	/**
	 * A new Path holding the native path data of the given handle.
	 */
	public static Path newPath(long pathData) {
		Path path = new Path();
		if (Library.is64bits()) {
			PathHelper64.newPath(pathData, path);
		} else {
			PathHelper32.newPath(pathData, path);
		}
		return path;
	}

	public static PathData newPathData() {
		return Library.is64bits() ? PathHelper64.newPathData() : PathHelper32.newPathData();
	}
}
