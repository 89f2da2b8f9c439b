/*
 * Connects android.graphics.Path objects to native path-data buffers in 32-bit processes, where
 * each native handle is carried as an int. The static helpers take the pointer from
 * PathHelper.nativePtr, cast it to int, and read verbs and points from a Path or rebuild one from
 * arrays or from a data handle. The nested PathData owns one handle, created when it is
 * constructed, and forwards each interface call to the matching static native along with that
 * handle. The conversion calls also pass Build.VERSION.SDK_INT to native code.
 */
package com.elnovex.epen;

import android.graphics.Path;
import android.os.Build;

final class PathHelper32 {

    /**
     * Implements the PathHelper.PathData interface over a single native handle narrowed to int,
     * with every method delegating to a static native of the outer class.
     */
    final static class PathData implements PathHelper.PathData {
        /**
         * Handle returned by pathData_newPathData in the constructor. It is fixed for the object's
         * life and is the argument to every accessor below.
         */
        final int pathData;

        public PathData() {
            this.pathData = PathHelper32.pathData_newPathData();
        }

        @Override
        public Path get(Path path) {
            // Passing null yields a fresh Path, so a caller can either get a new Path or have an
            // existing one refilled and returned.
            if (path == null) {
                path = new Path();
            }

            // The Path's native pointer is cast to int to match the int parameters of the natives
            // declared in this class.
            PathHelper32.path_new_from_pathData(pathData, (int) PathHelper
                    .nativePtr(path));
            return path;
        }

        @Override
        public long[] getEventTimes() {
            return pathData_getEventTimes(pathData);
        }

        @Override
        public int getPointCount() {
            return pathData_getPointCount(pathData);
        }

        @Override
        public float[] getPoints() {
            return pathData_getPoints(pathData);
        }

        @Override
        public float[] getPressures() {
            return pathData_getPressures(pathData);
        }

        @Override
        public int getVerbCount() {
            return pathData_getVerbCount(pathData);
        }

        @Override
        public byte[] getVerbs() {
            return pathData_getVerbs(pathData);
        }

        @Override
        public long nativePtr() {
            // The int handle widens to the long that the interface declares. The static helpers
            // that take a long, such as newPath and oldToElnovex, narrow it back to int.
            return pathData;
        }

        @Override
        public void set(Path path) {
            // Runs the opposite way to get: the Path is the source and this handle is the target,
            // so the argument order is path, then data.
            path_toPathData((int) PathHelper.nativePtr(path), pathData);
        }

        @Override
        public void toElnovex() {
            // Sends the running SDK level along with the handle; toSystem below follows the same
            // pattern.
            pathData_toElnovex(Build.VERSION.SDK_INT, pathData);
        }

        @Override
        public void toSystem() {
            pathData_toSystem(Build.VERSION.SDK_INT, pathData);
        }
    }

    /**
     * The natives from here on take raw handles as int. The Java wrappers in this class do the
     * narrowing from the long pointers.
     */
    static native float[] path_getPoints(int path);

    static native byte[] path_getVerbs(int path);

    static native void path_new_from_arrays(int path, float[] points,
                                            byte[] verbs);

    static native void path_new_from_pathData(final int pathData,
            final int path);

    static native void path_toPathData(final int path, final int pathData);

    static native void oldPathData_toElnovex(final int sdk_ver,
            final int pathData);

    static native void oldPathData_toSystem(final int sdk_ver,
            final int pathData);

    static native void pathData_delPathData(final int pathData);

    static native long[] pathData_getEventTimes(final int pathData);

    static native int pathData_getPointCount(final int pathData);

    static native float[] pathData_getPoints(final int pathData);

    static native float[] pathData_getPressures(final int pathData);

    static native int pathData_getVerbCount(final int pathData);

    static native byte[] pathData_getVerbs(final int pathData);

    static native int pathData_newPathData();

    static native void pathData_toElnovex(final int sdk_ver,
            final int pathData);

    static native void pathData_toSystem(final int sdk_ver,
            final int pathData);

    public PathHelper32() {
    }

    public static byte[] getVerbs(Path path) {
        return PathHelper32.path_getVerbs((int) PathHelper.nativePtr(path));
    }

    public static float[] getPoints(Path path) {
        return PathHelper32.path_getPoints((int) PathHelper.nativePtr(path));
    }

    /**
     * Takes a bare long handle, such as one from PathData.nativePtr, and narrows both it and the
     * Path pointer to int.
     */
    public static void newPath(long pathData, Path path) {
        PathHelper32.path_new_from_pathData((int) pathData,
                (int) PathHelper.nativePtr(path));
    }

    /**
     * Creates a Path, calls PathHelper.setSimplePath(path, false) on it, then fills it from the
     * point and verb arrays. setPath below performs only the fill step on an existing Path.
     */
    public static Path newPath(float[] points, byte[] verbs) {
        Path path = new Path();
        PathHelper.setSimplePath(path, false);
        PathHelper32.path_new_from_arrays((int) PathHelper.nativePtr(path),
                                          points, verbs);
        return path;
    }

    public static PathHelper.PathData newPathData() {
        return new PathData();
    }

    /**
     * Works on a raw handle instead of a PathData object, pairing it with the current SDK level.
     */
    public static void oldToElnovex(long pathData) {
        PathHelper32.oldPathData_toElnovex(Build.VERSION.SDK_INT,
                                          (int) pathData);
    }

    public static void oldToSystem(long pathData) {
        PathHelper32.oldPathData_toSystem(Build.VERSION.SDK_INT,
                                          (int) pathData);
    }

    public static void setPath(Path path, float[] points, byte[] verbs) {
        PathHelper32.path_new_from_arrays((int) PathHelper.nativePtr(path),
                                          points, verbs);
    }
}
