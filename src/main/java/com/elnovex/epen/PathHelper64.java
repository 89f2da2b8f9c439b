/*
 * The 64-bit counterpart of the int-based path helper: it moves android.graphics.Path contents to
 * and from native path-data buffers, keeping every pointer as a long with no narrowing. The static
 * methods read verbs and points from a Path, rebuild a Path from arrays or from a data handle, and
 * run the two SDK-dependent conversions on a raw handle. The nested PathData holds one handle,
 * created at construction, and sends each interface call to the static natives with that handle.
 */
package com.elnovex.epen;

import android.graphics.Path;
import android.os.Build;

final class PathHelper64 {
    /**
     * The pointer from PathHelper.nativePtr goes to native code unchanged as a long, with no cast.
     */
    public static byte[] getVerbs(Path path) {
        return path_getVerbs(PathHelper.nativePtr(path));
    }

    public static float[] getPoints(Path path) {
        return path_getPoints(PathHelper.nativePtr(path));
    }

    /**
     * The data handle comes first and the target Path's pointer second, the same order
     * PathData.get uses.
     */
    public static void newPath(long pathData, Path path) {
        path_new_from_pathData(pathData,
                               PathHelper.nativePtr(path));
    }

    /**
     * Applies PathHelper.setSimplePath(path, false) to the new Path before the native fill, which
     * setPath skips for a Path the caller already has.
     */
    public static Path newPath(float[] points, byte[] verbs) {
        Path path = new Path();
        PathHelper.setSimplePath(path, false);
        path_new_from_arrays(PathHelper.nativePtr(path),
                             points, verbs);
        return path;
    }

    /**
     * Each call makes a new native buffer through the PathData constructor.
     */
    public static PathHelper.PathData newPathData() {
        return new PathData();
    }

    /**
     * Operates on a raw long handle and passes Build.VERSION.SDK_INT first, as the native
     * signature expects.
     */
    public static void oldToElnovex(long pathData) {
        oldPathData_toElnovex(Build.VERSION.SDK_INT, pathData);
    }

    public static void oldToSystem(long pathData) {
        oldPathData_toSystem(Build.VERSION.SDK_INT, pathData);
    }

    public static void setPath(Path path, float[] points, byte[] verbs) {
        path_new_from_arrays(PathHelper.nativePtr(path),
                             points, verbs);
    }

    public PathHelper64() {
    }

    /**
     * The SDK level stays an int while handles are long. This ordering must match the native side.
     */
    static native void oldPathData_toElnovex(final int sdk_ver, final long pathData );

    static native void oldPathData_toSystem(final int sdk_ver, final long pathData );

    static native void pathData_delPathData(final long pathData);

    static native long[] pathData_getEventTimes(final long pathData);

    static native int pathData_getPointCount(final long pathData);

    static native float[] pathData_getPoints(final long pathData);

    static native float[] pathData_getPressures(final long pathData);

    static native int pathData_getVerbCount(final long pathData);

    static native byte[] pathData_getVerbs(final long pathData);

    static native long pathData_newPathData();

    static native void pathData_toElnovex(final int sdk_ver, final long pathData );
    static native void pathData_toSystem(final int sdk_ver, final long pathData );

    static native float[] path_getPoints(final long path);

    static native byte[] path_getVerbs(final long path);

    static native void path_new_from_arrays(final long path, float[] points,
                                            byte[] verbs);

    static native void path_new_from_pathData(final long pathData,
            final long path);

    static native void path_toPathData(long path, long pathData);

    /**
     * Adapts the PathHelper.PathData interface to one long native handle, forwarding each call to
     * the static natives of PathHelper64.
     */
    final static class PathData implements PathHelper.PathData {
        /**
         * Unlike the 32-bit variant, the handle is public here, and nativePtr returns it
         * unchanged.
         */
        public final long pathData;

        public PathData() {
            this.pathData = PathHelper64.pathData_newPathData();
        }

        @Override
        public Path get(Path path) {
            // A null argument is replaced with a new Path, so get(null) hands back a freshly built
            // Path.
            if (path == null) {
                path = new Path();
            }

            // Fills the given Path from this handle using the long pointer from
            // PathHelper.nativePtr, then returns that same Path.
            PathHelper64.path_new_from_pathData(pathData, PathHelper
                                                .nativePtr(path));
            return path;
        }

        @Override
        public long[] getEventTimes() {
            return PathHelper64.pathData_getEventTimes(pathData);
        }

        @Override
        public int getPointCount() {
            return PathHelper64.pathData_getPointCount(pathData);
        }

        @Override
        public float[] getPoints() {
            return PathHelper64.pathData_getPoints(pathData);
        }

        @Override
        public float[] getPressures() {
            return PathHelper64.pathData_getPressures(pathData);
        }

        @Override
        public int getVerbCount() {
            return PathHelper64.pathData_getVerbCount(pathData);
        }

        @Override
        public byte[] getVerbs() {
            return PathHelper64.pathData_getVerbs(pathData);
        }

        @Override
        public long nativePtr() {
            return pathData;
        }

        @Override
        public void set(Path path) {
            // Copies the Path's contents into this handle: path pointer first, data handle second,
            // the reverse of get.
            PathHelper64.path_toPathData(PathHelper.nativePtr(path), pathData);
        }

        @Override
        public void toElnovex() {
            // Pairs the current SDK level with the handle; toSystem uses the same two arguments.
            PathHelper64.pathData_toElnovex(Build.VERSION.SDK_INT, pathData);
        }

        @Override
        public void toSystem() {
            PathHelper64.pathData_toSystem(Build.VERSION.SDK_INT, pathData);
        }
    }
}
