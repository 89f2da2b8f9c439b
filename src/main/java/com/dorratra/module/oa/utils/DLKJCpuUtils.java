/*
 * Decides whether the device runs a 64-bit or 32-bit Android build and returns the string "64" or
 * "32". getArchType tries four checks in order and stops at the first that reports 64-bit: a
 * non-empty 64-bit ABI list property, the first line of /proc/cpuinfo, chip model names anywhere
 * in /proc/cpuinfo, and the ELF class byte of the system libc.so files. If none reports 64-bit the
 * answer is "32". Each check catches its own errors and treats failure as "not 64-bit". Logging is
 * controlled by one static flag, which is false here.
 */
package com.dorratra.module.oa.utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

/**
 * CPU检测工具类,主要功能目前只有根据CPU 32bit/64bit 选择不同的so-libs包
 */
public class DLKJCpuUtils {

    /**
     * The concatenation only splits the literal; the key read is ro.product.cpu.abilist64.
     */
    private static final String CPU_ARCHITECTURE_KEY_64 = "ro.product.cpu" +
            ".abilist64";

    //是否打印日志信息
    private static boolean LOGENABLE = false;

    /**
     * getArchType returns exactly one of these two strings, and is64BitCpu compares with equals,
     * so callers should compare by value.
     */
    public static final String CPU_ARCHITECTURE_TYPE_32 = "32";
    public static final String CPU_ARCHITECTURE_TYPE_64 = "64";

    private static final String SYSTEM_LIB_C_PATH = "/system/lib/libc.so";
    private static final String SYSTEM_LIB_C_PATH_64 = "/system/lib64/libc.so";
    private static final String PROC_CPU_INFO_PATH = "/proc/cpuinfo";

    /**
     * Offset of the class byte in the 16-byte ELF identification array; by the ELF standard 1
     * means a 32-bit object and 2 a 64-bit one.
     */
    private static final int EI_CLASS = 4;
    private static final int ELFCLASS32 = 1;
    private static final int ELFCLASS64 = 2;

    //64bit cpu model list
    private static final String[] CPU64_SET = {"MSM89"
            , "SDM"
    };

    //32bit cpu model list
    private static final String[] CPU32_SET = {"MSM8974"
            , "APQ8084"
            , "APQ8064"
            , "MSM8926"
            , "MSM8930"
    };

    /**
     * @deccription 是否是基于x86的cpu
     */
    public static boolean checkIfCPUx86() {
        // The match is by substring, so an ABI such as x86_64 also counts. getSystemProperty
        // passes an empty fallback to the system call, so a missing property gives an empty string
        // here and false; the arm default applies only if the reflective call throws.
        String ref = getSystemProperty("ro.product.cpu.abi", "arm");
        return ref.contains("x86");
    }

    /**
     * @deccription 获取Android系统的cpu位数(arch)
     * <p>
     * 首先根据ro.product.cpu.abilist64判断
     * 然后根据/proc/cpuinfo判断
     * 再根据机型判断
     * 最后根据libc.so的ELF文件头判断
     */
    public static String getArchType(Context context) {
        // A non-empty 64-bit ABI list is taken as proof of a 64-bit build; an empty one falls
        // through to the file checks rather than deciding 32-bit.
        String cpuAbi64 = getSystemProperty(CPU_ARCHITECTURE_KEY_64, "");
        if (cpuAbi64.length() > 0) {
            if (LOGENABLE) {
                Log.d("###############getSystemProperty", "CPU arch is 64bit");
            }
            return CPU_ARCHITECTURE_TYPE_64;
        }

        // The checks short-circuit on the first 64-bit answer; the first two each open
        // /proc/cpuinfo separately.
        if (isCPUInfo64()) {
            return CPU_ARCHITECTURE_TYPE_64;
        } else if (isCPUInfo64(CPU64_SET, CPU32_SET)) {
            return CPU_ARCHITECTURE_TYPE_64;
        } else if (isLibc64()) {
            return CPU_ARCHITECTURE_TYPE_64;
        } else {
            if (LOGENABLE) {
                Log.d("###############getArchType()", "return cpu DEFAULT 32bit!");
            }
            // Reached when all checks answer no or fail, so unreadable files also produce 32.
            return CPU_ARCHITECTURE_TYPE_32;
        }
    }

    /**
     * @deccription 是否是64bit Android系统, 是返回true
     */
    public static boolean is64BitCpu(Context context) {
        // Runs the full detection chain on every call; nothing is cached, so each call rereads the
        // files.
        String cupArch = getArchType(context);
        if (cupArch.equals(CPU_ARCHITECTURE_TYPE_64)) {
            return true;
        }
        return false;
    }

    /**
     * @desc 获取手机系统设置信息
     */
    private static String getSystemProperty(String key, String def) {
        String value = def;
        try {
            // SystemProperties is a hidden platform class, so it is reached by reflection; the
            // Class object is given as the receiver, which a static method ignores.
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Object obj = cls.getMethod("get", String.class, String.class).invoke(cls, key, "");
            // Any exception, such as a missing class or method, leaves value at def; otherwise the
            // system's result, possibly empty, replaces it.
            value = (String) obj;
        } catch (Exception e) {
            if (LOGENABLE) {
                Log.d("getSystemProperty", "key = " + key + ", error = " + e.getMessage());
            }
        }

        if (LOGENABLE) {
            Log.d("getSystemProperty", key + " = " + value);
        }

        return value;
    }

    /**
     * @desc 判读cpu是否是64bit,判断方法那读/Proc/cpuinfo文件看是否包含了ARCH64关键字符串。
     */
    private static boolean isCPUInfo64() {
        // A missing /proc/cpuinfo gives false at once instead of an exception.
        File cpuFile = new File(PROC_CPU_INFO_PATH);
        if (!cpuFile.exists())
            return false;

        InputStream in = null;
        BufferedReader reader = null;
        try {
            in = new FileInputStream(cpuFile);
            reader = new BufferedReader(new InputStreamReader(in), 512);
            // Only the first line is examined; lowercasing with Locale.US makes the test
            // case-insensitive, so a line containing AArch64 matches through its arch64 substring.
            String line = reader.readLine();
            if (line != null && line.length() > 0 && line.toLowerCase(Locale.US).contains("arch64")) {
                if (LOGENABLE) {
                    Log.d("###############isCPUInfo64()", "/proc/cpuinfo contains is arch64");
                }
                return true;
            } else {
                if (LOGENABLE) {
                    Log.d("###############isCPUInfo64()", "/proc/cpuinfo is not arch64");
                }
            }
        } catch (Throwable t) {
            if (LOGENABLE) {
                Log.d("###############isCPUInfo64()", "read /proc/cpuinfo error = " + t.toString());
            }
        } finally {
            // Close failures are printed, not propagated, so the method still returns its answer;
            // closing the reader also closes the wrapped stream, and a second close on a
            // FileInputStream does nothing.
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            if (in != null) {
                try {
                    in.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        // Reached for a non-matching first line, an empty file or any read error.
        return false;
    }

    /**
     * @desc 判读cpu是否是64bit,根据机型判断
     */
    private static boolean isCPUInfo64(String[] list64, String[] list32) {
        File cpuFile = new File(PROC_CPU_INFO_PATH);
        if (!cpuFile.exists())
            return false;

        InputStream in = null;
        BufferedReader reader = null;
        try {
            in = new FileInputStream(cpuFile);
            // Unlike the first-line check, this scans every line until a match or end of file.
            reader = new BufferedReader(new InputStreamReader(in), 5 * 1024);
            while (true) {
                String inputLine = reader.readLine();
                if (inputLine == null)
                    break;

                // only the first matching 64bit model counts; a line also naming a 32bit model is skipped
                for (String plat : list64) {
                    // Example: a line containing MSM8953 matches MSM89 and names no 32-bit model,
                    // so the method returns true; a line containing MSM8974 also matches MSM89 but
                    // then hits the 32-bit entry MSM8974 and is passed over.
                    if (inputLine.contains(plat)) {
                        boolean find32 = false;
                        for (String plat32 : list32) {
                            if (inputLine.contains(plat32)) {
                                find32 = true;
                                break;
                            }
                        }

                        if (!find32) {
                            return true;
                        }

                        break;
                    }
                }
            }
        } catch (Throwable t) {
            if (LOGENABLE) {
                Log.d("###############isCPUInfo64()", "read /proc/cpuinfo error = " + t.toString());
            }
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            if (in != null) {
                try {
                    in.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        // False when no line qualifies or reading fails.
        return false;
    }

    /**
     * @desc 判断cpu是否是64bit,判断方法通过读取/system/lib/libc.so和/system/lib64/libc.so，看文件的EI_CLASS标识是否为2（表示ELFCLASS64）
     */
    private static boolean isLibc64() {
        byte[] headerByte;
        File libc32 = new File(SYSTEM_LIB_C_PATH);
        // The 32-bit path is tested as well, because the decision rests on the ELF class byte, not
        // on which directory holds the file.
        if (libc32.exists()) {
            headerByte = readELFHeadrIndentArray(libc32);
            if (headerByte != null) {
                // A null header, from a short read or an error, skips this file instead of
                // failing.
                if (headerByte[EI_CLASS] == ELFCLASS64) {
                    if (LOGENABLE) Log.d("###############isLibc64()", "/system/lib/libc.so is 64bit");
                    return true;
                }
            }
        }

        File libc64 = new File(SYSTEM_LIB_C_PATH_64);
        if (libc64.exists()) {
            headerByte = readELFHeadrIndentArray(libc64);
            if (headerByte != null) {
                if (headerByte[EI_CLASS] == ELFCLASS64) {
                    if (LOGENABLE) {
                        Log.d("###############isLibc64()", "/system/lib64/libc.so is 64bit");
                    }
                    return true;
                }
            }
        }

        // False when neither file exists, neither header could be read, or no header has class 2.
        return false;
    }

    /**
     * @desc 根据file获取文件头,Elf File Header
     */
    private static byte[] readELFHeadrIndentArray(File file) {
        byte[] result = null;
        if (file != null && file.exists()) {
            FileInputStream in = null;
            try {
                in = new FileInputStream(file);
                // The first 16 bytes of an ELF file form its identification array, which is enough
                // to read the class byte.
                byte[] e_indent = new byte[16];
                // A single read call is made; any count other than 16, including -1 for an empty
                // file, leaves the result null.
                int len = in.read(e_indent, 0, 16);
                if (len == 16) {
                    result = e_indent;
                } else {
                    if (LOGENABLE)
                        Log.e("readELFHeadrIndentArray", "Error: e_indent lenght should be 16, but actual is " + len);
                }
            } catch (Throwable t) {
                if (LOGENABLE)
                    Log.e("readELFHeadrIndentArray", "Error:" + t.toString());
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        // Null tells the caller to skip the file; a non-null array always has length 16, so index
        // EI_CLASS is in range.
        return result;
    }
}
