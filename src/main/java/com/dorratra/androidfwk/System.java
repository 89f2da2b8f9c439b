/*
 * Shadows java.lang.System within this package: time reads pass through, while print and println
 * calls discard their arguments.
 */
package com.dorratra.androidfwk;

public class System {
    public static long currentTimeMillis() {
        // The qualified name avoids calling this class itself, which would recurse forever.
        return java.lang.System.currentTimeMillis();
    }

    public static class out {
        public static void print(int i) {
        }

        public static void print(String s) {
        }

        public static void println(int i) {
        }

        public static void println(Object o) {
        }

        public static void println(String s) {
        }
    }

    public static class err {
        public static void println(String s) {
        }
    }
}
