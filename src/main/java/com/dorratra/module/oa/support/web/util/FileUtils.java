/*
 * Helpers for app files on external storage: formatting byte counts, building per-user and shared
 * folders, copying streams into files, renaming files with a time stamp, picking icons and MIME
 * types, launching OpenFileManager or a system viewer, and listing a directory as FileInfo
 * entries. Static methods build paths from Environment.getExternalStorageDirectory() each time,
 * while the instance methods resolve a relative dir against SDCardRoot, which the constructor
 * fills. The listFileInfos overloads narrow down to listFileInfos(File, Comparator), which builds
 * one FileInfo per child and orders the list newest first through bubbleSort. The timestamp rename
 * methods come in pairs that insert and strip a 17-character stamp just before the extension.
 */
package com.dorratra.module.oa.support.web.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.support.web.OpenFileManager;
import com.dorratra.module.oa.support.web.model.FileInfo;
import com.dorratra.module.oa.support.web.model.MessageInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Instances are needed only for the methods that resolve paths against SDCardRoot; every other
 * member is static.
 */
public class FileUtils {

    /**
     * Each constant is 1024 times the one before and is the upper bound of the unit in its name,
     * so it is also one unit of the next size: SIZE_BT is one KB, SIZE_KB one MB, SIZE_MB one GB
     * and SIZE_GB one TB.
     */
    public static final long SIZE_BT = 1024;
    public static final long SIZE_KB = 1048576;
    public static final long SIZE_MB = 1073741824;
    public static final long SIZE_GB = 1099511627776L;
    public static final long SIZE_TB = 1125899906842624L;
    /**
     * 文件夹结构
     */
    protected static final String TEMP_DIR = "dlkj" + File.separator + "mboa" + File.separator;
    /**
     * Number of decimal places fileSizetoString keeps.
     */
    public static final int SACLE = 2;
    /**
     * Absolute external storage path ending in a separator, set once by the constructor; instance
     * methods append a relative dir and a file name to it.
     */
    private String SDCardRoot;

    /**
     * Picks the largest unit whose threshold the size reaches and divides by it to two decimals;
     * KB and MB round half-even, GB and TB round half-up. Example: 1536 is at least 1024 and below
     * 2^20, so 1536 / 1024 = 1.5 gives "1.50KB", while 500 stays "500B". A negative size matches
     * none of the first four ranges and ends in the TB branch.
     */
    public static String fileSizetoString(long size) throws RuntimeException {
        String result;
        if (size >= 0 && size < SIZE_BT) {
            result = size + "B";
        } else if (size >= SIZE_BT && size < SIZE_KB) {
            // The quotient goes through its printed decimal string, so BigDecimal holds that short
            // value rather than the exact binary double, and setScale only pads or rounds it.
            BigDecimal bigDecimal = new BigDecimal(Double.valueOf(size) / (double) SIZE_BT + "");
            result = bigDecimal.setScale(SACLE, BigDecimal.ROUND_HALF_EVEN) + "KB";
        } else if (size >= SIZE_KB && size < SIZE_MB) {
            BigDecimal bigDecimal = new BigDecimal(Double.valueOf(size) / (double) SIZE_KB + "");
            result = bigDecimal.setScale(SACLE, BigDecimal.ROUND_HALF_EVEN) + "MB";

        } else if (size >= SIZE_MB && size < SIZE_GB) {
            // Example: 3221225472 (3 × 2^30) divided by 1073741824 gives "3.00GB".
            BigDecimal b1 = new BigDecimal(Double.valueOf("" + size).toString());
            BigDecimal b2 = new BigDecimal(Double.valueOf("" + SIZE_MB).toString());
            result = b1.divide(b2, SACLE, BigDecimal.ROUND_HALF_UP).toString() + "GB";
        } else {
            BigDecimal b1 = new BigDecimal(Double.valueOf("" + size).toString());
            BigDecimal b2 = new BigDecimal(Double.valueOf("" + SIZE_GB).toString());
            result = b1.divide(b2, SACLE, BigDecimal.ROUND_HALF_UP).toString() + "TB";
        }
        return result;
    }

    /**
     * 在SD卡上创建当前用户的目录（不存在时创建）
     */
    public static File creatMySDDir(String appendPath) {
        //	根据用户ID生成目录名
        File sdcardDir = Environment.getExternalStorageDirectory();
        // Builds <external storage>/dlkj/mboa/<user id>/<appendPath> and creates any missing
        // levels. If reading the current user's id throws, the folder name falls back to "common",
        // which is the same directory creatCommonSDDir returns for that appendPath.
        String uIDString = null;
        try {
            uIDString = CommUtil.getCurUser().getUserid();
        } catch (Exception e) {
            com.dorratra.androidfwk.System.err.println("non get CommUtil.getUserId()");
            e.printStackTrace();
            uIDString = "common";
        }
        String path;

        // TEMP_DIR is a non-blank constant, so this branch is always taken; both branches build
        // the same string because TEMP_DIR already ends with a separator.
        if (TEMP_DIR != null && !"".equals(TEMP_DIR.trim())) {
            path = sdcardDir.toString() + File.separator + "dlkj" + File.separator + "mboa" + File.separator + uIDString
                    + File.separator + appendPath;
        } else {
            path = sdcardDir.toString() + File.separator + TEMP_DIR + uIDString + File.separator + appendPath;
        }
        File file = new File(path);
        // The result of mkdirs is not checked, so a caller that needs the directory must test
        // exists() on the returned File.
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * 在SD卡上创建公共目录（不存在时创建）
     */
    public static File creatCommonSDDir(String appendPath) {
        // Same layout as creatMySDDir with the fixed folder name "common" in place of the user id,
        // so no logged-in user is needed.
        File sdcardDir = Environment.getExternalStorageDirectory();
        String path;
        if (TEMP_DIR != null && !"".equals(TEMP_DIR.trim())) {
            path = sdcardDir.toString() + File.separator + "dlkj" + File.separator + "mboa" + File.separator + "common"
                    + File.separator + appendPath;
        } else {
            path = sdcardDir.toString() + File.separator + TEMP_DIR + "common" + File.separator + appendPath;
        }
        File file = new File(path);
        if (!file.exists())
            file.mkdirs();
        return file;
    }

    /**
     * 获取SD卡根目录路径
     */
    public static String getSDPath() {
        // Returns the storage root only when its state is MEDIA_MOUNTED and null otherwise, so
        // callers must handle null before building paths from it.
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();// 获取跟目录
        }
        return sdDir == null ? null : sdDir.toString();

    }

    /**
     * 构造函数，获取文件路径
     */
    public FileUtils() {

        // Unlike getSDPath, this does not check the mount state.
        SDCardRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;

    }

    /**
     * 在SD卡上创建文件
     *
     * @param fileName 文件名称
     * @param dir      文件夹
     * @return 返回创建好的文件
     * @throws IOException
     */
    public File createFileInSDCard(String fileName, String dir) throws IOException {
        // dir is relative to SDCardRoot and must already exist, because createNewFile throws
        // IOException when the parent is missing; write2SDFromInput calls creatSDDir first for
        // this reason.
        File file = new File(SDCardRoot + dir + File.separator + fileName);
        com.dorratra.androidfwk.System.out.println("file---->" + file);
        // createNewFile returns false when the file already exists; the result is ignored, so an
        // existing file is returned as is.
        file.createNewFile();
        return file;
    }

    /**
     * 在SD卡上创建目录
     *
     * @param dir 文件夹
     * @return 返回创建好的文件夹
     */
    public File creatSDDir(String dir) {
        File dirFile = new File(SDCardRoot + dir + File.separator);
        // Prints whether mkdirs created anything; false also appears when the directory was
        // already there, and the File is returned either way.
        com.dorratra.androidfwk.System.out.println(dirFile.mkdirs());
        return dirFile;
    }

    /**
     * 判断文件是否存在
     *
     * @param fileName
     * @param dir
     * @return 文件是否存在
     */
    public boolean isFileExist(String fileName, String dir) {
        // Only existence is checked, so a directory with that name also counts.
        File file = new File(SDCardRoot + dir + File.separator + fileName);
        return file.exists();
    }

    /**
     * 将一个InputStream流中的数据写入SD卡
     *
     * @param dir          文件夹
     * @param fileName     文件名称
     * @param inputStream
     * @return
     */
    public File write2SDFromInput(String dir, String fileName, InputStream inputStream) {

        // Steps run in order: make the directory, create the file, then copy in 4 KB chunks until
        // read returns -1. Any exception along the way yields null rather than a partly written
        // File. The input stream is not closed here, so the caller keeps ownership of it.
        File file = null;
        OutputStream output = null;
        try {
            creatSDDir(dir);
            file = createFileInSDCard(fileName, dir);
            // FileOutputStream truncates, so an existing file's old contents are replaced, not
            // appended to.
            output = new FileOutputStream(file);
            byte buffer[] = new byte[4 * 1024];
            int temp;
            while ((temp = inputStream.read(buffer)) != -1) {
                output.write(buffer, 0, temp);
            }
            output.flush();
        } catch (Exception e) {
            e.printStackTrace();
            file = null;
        } finally {
            try {
                // If creation failed before the stream was opened, output is still null; the catch
                // below absorbs that exception so the null result is still returned.
                output.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    /**
     * 将一个InputStream流中的数据写入SD卡
     *
     * @param file        返回创建好的文件
     * @param inputStream
     * @return boolean    true写入sd卡成功 false 写入sd卡失败
     */
    public static boolean write2SDFromInput(File file, InputStream inputStream) {

        // Copies into the given File, whose parent directory must already exist, and reports
        // success instead of returning the file; inputStream stays open for the caller.
        OutputStream output = null;
        boolean isComplete = false;
        try {

            output = new FileOutputStream(file);
            byte buffer[] = new byte[4 * 1024];
            int temp;
            while ((temp = inputStream.read(buffer)) != -1) {
                output.write(buffer, 0, temp);
            }
            output.flush();
            // Set only after every chunk was written and flushed; a failure in close() afterwards
            // does not undo it.
            isComplete = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                output.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isComplete;
    }

    /**
     * list出所有sd卡类型为 audio/mp3的file
     *
     * @param _sdcardpath sd卡路径
     * @return
     */
    public List<MessageInfo> getMessageFiles(String _sdcardpath) {

        // Produces one empty MessageInfo per entry whose name ends in "mp3", so only the length of
        // the list carries information. The match is case-sensitive and needs no dot; a missing or
        // unreadable directory gives an empty list, not null.
        FileUtils fsUtils;
        List<MessageInfo> lFileInfo = new ArrayList<MessageInfo>();
        File baseFile;
        // SDCardRoot already ends in a separator, so the path gets a doubled separator, which
        // java.io.File normalizes.
        File msgFile = new File(SDCardRoot + File.separator + _sdcardpath);
        baseFile = msgFile;
        File[] files = baseFile.listFiles();
        if (files == null)
            return lFileInfo;
        fsUtils = new FileUtils();
        for (int i = 0; i < files.length; i++) {
            if (files[i].getName().endsWith("mp3")) {
                MessageInfo msgInfo = new MessageInfo();

                lFileInfo.add(msgInfo);
            }
        }
        return lFileInfo;
    }

    /**
     * 根据文件名称得到得到icon匹配文件显示不同图标
     *
     * @param filename
     * @return
     */

    public static int getIconByFilename(String filename) {
        // -1 comes back only for a null name. The extension is whatever follows the last dot, so
        // "a.tar.gz" gives "gz" and a name without a dot gives "", which maps to the default icon.
        int iconId = -1;
        if (filename == null)
            return iconId;
        int index = filename.lastIndexOf(".");
        String ext = "";
        if (index != -1) {
            int tmpIndex = filename.length();
            ext = filename.substring(index + 1, tmpIndex);
        }
        // Flag 1 selects the plain icons; the variants ending in 1 are chosen only when 0 is
        // passed.
        return getIconByPref(ext, (byte) 1);
    }

    /**
     * Matching is exact and case-sensitive, so "JPG" or "docx" fall back to the unknown-type icon.
     * focuse1 is unboxed, so a null Byte throws NullPointerException.
     */
    public static int getIconByPref(String pref, Byte focuse1) {
        boolean focuse = focuse1 == 0;
        int iconId = focuse ? R.drawable.support_un1 : R.drawable.support_un;
        if (pref.equals("txt")) {
            iconId = focuse ? R.drawable.support_txt1 : R.drawable.support_txt;
        } else if (pref.equals("rar") || pref.equals("zip")) {
            iconId = focuse ? R.drawable.support_rar1 : R.drawable.support_rar;
        } else if (pref.equals("pdf")) {
            iconId = focuse ? R.drawable.support_pdf1 : R.drawable.support_pdf;

        } else if (pref.equals("xls")) {
            iconId = focuse ? R.drawable.support_excl1 : R.drawable.support_excl;

        } else if (pref.equals("doc")) {
            iconId = focuse ? R.drawable.support_word1 : R.drawable.support_word;

        } else if (pref.equals("xml") || pref.equals("html") || pref.equals("htm")) {
            iconId = focuse ? R.drawable.support_htm1 : R.drawable.support_htm;

        } else if (pref.equals("jpg")) {
            iconId = focuse ? R.drawable.support_jpg1 : R.drawable.support_jpg;

        } else if (pref.equals("apk")) {
            iconId = focuse ? R.drawable.support_apk1 : R.drawable.support_apk;

        } else if (pref.equals("mp3")) {
            iconId = focuse ? R.drawable.support_mp31 : R.drawable.support_mp3;

        } else if (pref.equals("mp4")) {
            iconId = focuse ? R.drawable.support_mp41 : R.drawable.support_mp4;
        }
        return iconId;
    }

    // 打开文件管理器的操作
    public static void fileExplore(File file, Context context) {
        // Opens the browser for viewing only, with sort type 1 and no selection returned.
        fileExplore(context, file, (byte) 1, false);
    }

    /**
     * 打开本地文件浏览器
     *
     * @param context      开启浏览器的context
     * @param file         打开文件的路径
     * @param sortType     文件浏览器首次显示时列表的排列顺序
     * @param setBackValue 是否需要选择后返回值，而非浏览
     */
    public static void fileExplore(Context context, File file, byte sortType, boolean setBackValue) {
        // Packs the start file, the first sort type, the select-and-return flag and a fixed
        // file-type filter as extras for OpenFileManager. When setBackValue is true the context
        // must be an Activity, since the result returns through startActivityForResult with
        // request code 3; any other Context fails the cast.
        Intent intent = new Intent(context, OpenFileManager.class);
        Bundle b = new Bundle();
        b.putSerializable("file", file);
        b.putByte("sortType", sortType);
        b.putBoolean("isSelectToBack", setBackValue);
        b.putString("filetype", "所有文件#*#" + "文本文件#txt");
        intent.putExtras(b);
        if (setBackValue)
            ((Activity) context).startActivityForResult(intent, 3);
        else
            context.startActivity(intent);
    }

    /**
     * 打开本地文件浏览器
     *
     * @param fragment     开启浏览器的fragment
     * @param file         打开文件的路径
     * @param sortType     文件浏览器首次显示时列表的排列顺序
     * @param setBackValue 是否需要选择后返回值，而非浏览
     */
    public static void fileExplore(Fragment fragment, File file, byte sortType, boolean setBackValue) {
        // Same extras as the Context overload; getActivity() is the Intent's context, so the
        // fragment must be attached, and with setBackValue the result arrives in this fragment's
        // onActivityResult under request code 3.
        Intent intent = new Intent(fragment.getActivity(), OpenFileManager.class);
        Bundle b = new Bundle();
        b.putSerializable("file", file);
        b.putByte("sortType", sortType);
        b.putBoolean("isSelectToBack", setBackValue);
        b.putString("filetype", "所有文件#*#" + "文本文件#txt");
        intent.putExtras(b);
        if (setBackValue)
            fragment.startActivityForResult(intent, 3);
        else
            fragment.startActivity(intent);
    }

    /**
     * 删除文件
     */
    public static boolean deleteFile(File file2delete) {
        // Deletes only existing regular files; directories, missing paths and any exception from
        // delete all give false.
        boolean result = false;
        if (file2delete.exists() && file2delete.isFile()) {
            try {
                result = file2delete.delete();
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * 文件重命名
     *
     * @param file2Rename   原来的文件名
     * @param renameFile    即将重命名为
     */
    public static boolean renameFile(File file2Rename, File renameFile) {
        // Renames only existing regular files; the result is that of File.renameTo, and an
        // exception is turned into false.
        boolean result = false;
        if (file2Rename.exists() && file2Rename.isFile()) {
            try {
                result = file2Rename.renameTo(renameFile);
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * 文件重命名，去除文件名中的时间（时间的格式是 _yyyyMMddHHmmssSS）
     *
     * @param filePath 要重命名的源文件
     * @return File 返回修改后的文件对象
     */
    public static File renameFileRemoveTimestamp(File filePath) {
        // Strips the 17 characters (13 + 4) right before the last dot, the length of the stamp
        // renameFileAddTimestamp inserts. Example: "report" + a 17-character stamp + ".txt" has
        // its dot at 23, so substring(0, 6) keeps "report" and ".txt" is put back. Fewer than 17
        // characters before the dot make substring throw StringIndexOutOfBoundsException.
        String filename = filePath.getName();
        int index = filename.lastIndexOf(".");
        String newName = "";
        if (index != -1) {
            newName = filename.substring(0, index - 13 - 4) + filename.substring(index);
        } else
            newName = filename.substring(0, filename.length() - 13 - 4);
        File newFile = new File(filePath.getParent(), newName);
        // On failure the original File comes back, so comparing the result with the argument tells
        // whether the name changed.
        boolean isRenamed = renameFile(filePath, newFile);
        if (isRenamed)
            return newFile;
        else
            return filePath;
    }

    /**
     * 文件重命名 ,添加时间（时间的格式是 yyyyMMddHHmmssSSS）
     *
     * @param filePath 要重命名的源文件
     * @return File 返回修改后的文件对象
     */
    public static File renameFileAddTimestamp(File filePath) {
        // Inserts a 17-character stamp of the current time before the last dot, so "a.b.txt"
        // becomes "a.b" + stamp + ".txt"; without a dot the stamp is appended. Two calls in the
        // same millisecond aim at the same target name.
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        String filename = filePath.getName();
        int index = filename.lastIndexOf(".");
        String newName = "";
        if (index != -1)
            newName = filename.substring(0, index) + (sdf.format(date)) + (filename.substring(index));
        else
            newName = filename + (sdf.format(date));
        File newFile = new File(filePath.getParent(), newName);
        boolean isRenamed = renameFile(filePath, newFile);
        if (isRenamed)
            return newFile;
        else
            return filePath;
    }

    /**
     * 文件重命名 ,添加时间（时间的格式是 yyyyMMddHHmmssSSS）
     *
     * @param filePath 要重命名的源文件
     * @param mark     文件名后缀
     * @return File 返回修改后的文件对象
     */
    public static File renameFileAddTimestamp(File filePath, String mark) {
        // mark follows the stamp, before the extension: "a.doc" becomes "a" + stamp + mark +
        // ".doc". renameFileRemoveTimestamp with suffixes equal to mark.length() reverses it.
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        String filename = filePath.getName();
        int index = filename.lastIndexOf(".");
        String newName = "";
        if (index != -1)
            newName = filename.substring(0, index) + (sdf.format(date)) + mark + (filename.substring(index));
        else
            newName = filename + (sdf.format(date)) + mark;
        File newFile = new File(filePath.getParent(), newName);
        boolean isRenamed = renameFile(filePath, newFile);
        if (isRenamed)
            return newFile;
        else
            return filePath;
    }

    /**
     * 文件重命名，去除文件名中的时间（时间的格式是 _yyyyMMddHHmmssSS）
     *
     * @param filePath 要重命名的源文件
     * @param suffixes 添加在文件fileName原名后缀长度
     * @return File 返回修改后的文件对象
     */
    public static File renameFileRemoveTimestamp(File filePath, int suffixes) {
        // Removes the stamp plus a mark of suffixes characters in front of the last dot. Example:
        // "a" + stamp + "_x" + ".doc" with suffixes 2 has its dot at 20, so substring(0, 20 - 17 -
        // 2 = 1) keeps "a" and the result is "a.doc". Without a dot only the last 17 characters go
        // and suffixes plays no part.
        String filename = filePath.getName();
        int index = filename.lastIndexOf(".");
        String newName = "";
        if (index != -1) {
            newName = filename.substring(0, (index - 13 - 4 - suffixes)) + filename.substring(index);
        } else
            newName = filename.substring(0, filename.length() - 13 - 4);
        File newFile = new File(filePath.getParent(), newName);
        boolean isRenamed = renameFile(filePath, newFile);
        if (isRenamed)
            return newFile;
        else
            return filePath;
    }

    /**
     * Android 调用系统程序打开文件
     *
     * @param file     要打开的文件
     * @param activity 当前context
     */
    public static void openFile(File file, Context activity) {
        Log.e("打开文件", "打开" + file.getAbsolutePath());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), getMIMEType(file.getName().substring(file.getName().lastIndexOf(".") + 1)));
        // 验证是否有类型可以跳转
        if (activity.getPackageManager().resolveActivity(intent, 0) != null) {
            activity.startActivity(intent);
        } else {
            AlertDialog.Builder tDialog = new AlertDialog.Builder(activity);
            tDialog.setTitle("打开文件失败");
            tDialog.setMessage("无法打开" + file.getName() + "，请检查是否安装了相应的应用程序。");
            tDialog.setNegativeButton("确定", null);
            tDialog.show();
        }
    }

    /**
     * 根据扩展名获取对应的MimeType
     *
     * @param string 扩展名
     * @return
     */
    private static String getMIMEType(String string) {
        // Case-sensitive lookup; audio, video and image extensions and unknown ones get only a
        // major type at first, e.g. "png" gives "image" and "docx" gives "*".
        String type = "*/*";
        /* 按扩展名的类型决定MimeType */
        if (string.equals("m4a") || string.equals("mp3") || string.equals("mid") || string.equals("xmf")
                || string.equals("ogg") || string.equals("wav")) {
            type = "audio";
        } else if (string.equals("3gp") || string.equals("mp4")) {
            type = "video";
        } else if (string.equals("jpg") || string.equals("gif") || string.equals("png") || string.equals("jpeg")
                || string.equals("bmp")) {
            type = "image";
        } else if (string.equals("apk")) {
            type = "application/vnd.android.package-archive";
        } else if (string.equals("doc")) {
            type = "application/msword";
        } else if (string.equals("xls")) {
            type = "application/vnd.ms-excel";
        } else if (string.equals("ppt")) {
            type = "application/vnd.ms-powerpoint";
        } else if (string.equals("chm")) {
            type = "application/x-chm";
        } else if (string.equals("txt")) {
            type = "text/plain";
        } else if (string.equals("pdf")) {
            type = "application/pdf";
        } else if (string.equals("cebx")) {
            type = "application/x-cebx";
        } else {
            type = "*";
        }
        /* 没有子类型时补上通配子类型 */
        if (type.indexOf("/") == -1) {
            type = type + "/*";
        }
        return type;
    }

    /**
     * Passes a null comparator, which the final overload replaces with its default.
     */
    public static List<FileInfo> listFileInfos(File baseFile) {
        return listFileInfos(baseFile, null);
    }

    public static List<FileInfo> listFileInfos(File baseFile, byte sortType) {
        // Sort type 0 (by name) goes on with reverse true, every other type with reverse false.
        boolean reverse = (sortType == 0);
        return listFileInfos(baseFile, sortType, reverse);
    }

    /**
     * Maps sort type 0, 1 and 2 to the name, last-modified and size comparators; any other value
     * forwards null.
     */
    public static List<FileInfo> listFileInfos(File baseFile, byte sortType, boolean reverse) {
        Comparator<FileInfo> comparator = null;
        switch (sortType) {
            case 0: // 按文件名排列
                comparator = new ComparatorByFileName(reverse);
                break;
            case 1: // 按上次修改时间排列
                comparator = new ComparatorBylastModifiedTime(reverse);
                break;
            case 2: // 按文件大小排列
                comparator = new ComparatorByFileSize(reverse);
                break;
            default:
                comparator = null;
                break;
        }
        return listFileInfos(baseFile, comparator);
    }

    /**
     * Unlike the File overloads, this sorts the given list in place with the stable
     * Collections.sort and returns that same object, so the list must be modifiable. An unknown
     * sortType falls back to ComparatorByFileName(true).
     */
    public static List<FileInfo> listFileInfos(List<FileInfo> lFileInfo, byte sortType, boolean reverse) {
        Comparator<FileInfo> comparator = null;
        switch (sortType) {
            case 0: // 按文件名排列
                comparator = new ComparatorByFileName(reverse);
                break;
            case 1: // 按上次修改时间排列
                comparator = new ComparatorBylastModifiedTime(reverse);
                break;
            case 2: // 按文件大小排列
                comparator = new ComparatorByFileSize(reverse);
                break;
            default:
                comparator = null;
                break;
        }
        Collections.sort(lFileInfo, comparator == null ? new ComparatorByFileName(true) : comparator);

        return lFileInfo;
    }

    /**
     * For a regular file its parent is listed and the entry with the same name is flagged, e.g.
     * /x/a.txt lists /x with a.txt focused; for a directory its own children are listed. Each
     * entry records name, type, length, modification time, parent path and icon, with the folder
     * drawable for directories.
     */
    public static List<FileInfo> listFileInfos(File baseFile, Comparator<FileInfo> ct) {
        String focuseName = baseFile.getName();
        File basefile = baseFile;
        if (baseFile.isFile()) {
            basefile = baseFile.getParentFile();
        }
        List<FileInfo> lFileInfo = new ArrayList<FileInfo>();
        // null here means basefile is not a directory or could not be read, and the result stays
        // an empty list.
        File[] files = basefile.listFiles();
        if (files != null) {
            int i, len = files.length;
            for (i = 0; i < len; i++) {
                File f = files[i];
                com.dorratra.androidfwk.System.out.println("文件数量:" + files.length);
                FileInfo fileInfo = new FileInfo(f.getName(), f.isDirectory());
                fileInfo.setFileSize(f.length());
                fileInfo.setLastModifiedTime(f.lastModified());
                fileInfo.setSavePath(f.getParent());
                if (!fileInfo.isDirectory()) {
                    fileInfo.setIcon(getIconByFilename(f.getName()));
                } else {
                    // 显示文件夹图标
                    fileInfo.setIcon(R.drawable.support_folder);
                }
                if (fileInfo.getFileName().equals(focuseName)) {
                    fileInfo.setFocuse(true);
                }
                lFileInfo.add(fileInfo);
            }

            if (ct == null) {
                ct = new ComparatorByFileName(true);
            }
            // Sets a process-wide system property that stays set after this method returns.
            System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");

            // 按上次修改时间从新到旧排列
            lFileInfo = bubbleSort(lFileInfo);

        }
        return lFileInfo;
    }

    /**
     * This sorts newest-modified first. It swaps only when the later entry is strictly newer, so
     * entries with equal times keep their listing order. The list it returns can grow and
     * shrink (the file lists remove a deleted row from it).
     */
    private static List<FileInfo> bubbleSort(List<FileInfo> lFileInfo) {
        // With 0 or 1 entries the outer loop never runs and the list is copied unchanged. Pass i
        // moves the oldest remaining entry to index length - 1 - i, so the inner bound shrinks by
        // one each pass and n entries take at most n(n-1)/2 comparisons.
        FileInfo[] infos = new FileInfo[lFileInfo.size()];
        infos = lFileInfo.toArray(infos);
        for (int i = 0; i < infos.length - 1; i++) {
            for (int j = 0; j < infos.length - 1 - i; j++) {
                if (infos[j].getLastModifiedTime() < infos[j + 1].getLastModifiedTime()) {
                    FileInfo temp = infos[j];
                    infos[j] = infos[j + 1];
                    infos[j + 1] = temp;
                }
            }
        }
        // Arrays.asList alone is fixed-size; the ArrayList copy is what lets callers add and
        // remove rows.
        return new ArrayList<FileInfo>(Arrays.asList(infos));
    }

    public static List<FileInfo> listFileInfos(String baseFilepath) {
        return listFileInfos(new File(baseFilepath));
    }

    /*
     * 获取文件夹下的文件列表
     */

    public static File[] listFiles(String path1) {
        // Returns null, not an empty array, when the path is not a directory or cannot be read.
        File file = new File(path1);

        return file.listFiles();
    }

    /**
     * 获取文件夹里目录和文件的个数：目录数左移30位后加上文件数，超出范围时返回-1
     */

    public static long getFileNum(File f) {

        // 取得文件夹下的所有文件
        File[] files = f.listFiles();
        // Counts only direct children. Example: 3 folders and 5 files give (3 << 30) + 5 =
        // 3221225477; folders come back as value >> 30 and files as value & (2^30 - 1). An empty,
        // missing or unreadable directory gives 0.
        int folderNum = 0;
        int fileNum = 0;
        long fileSize = 0;
        if (files != null && files.length != 0) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    folderNum++;
                } else {
                    fileNum++;
                }
            }
        } else {
            fileSize = 0;
            folderNum = 0;
            fileNum = 0;
        }
        // Keeping each count below SIZE_MB (2^30) keeps the file count inside the low 30 bits,
        // clear of the folder count.
        if (folderNum < SIZE_MB && fileNum < SIZE_MB) {
            // The cast comes before the shift; shifting the int would overflow from two folders
            // on.
            fileSize = (long) folderNum << 30;
            fileSize = fileSize + fileNum;
        } else {
            fileSize = -1;
        }
        return fileSize;
    }

    /**
     * Sums lengths of all regular files below f, recursing into subdirectories; a plain file, an
     * empty or unreadable directory gives 0.
     */
    private static Long getFileSize(File f) throws RuntimeException, IOException {

        // 取得文件夹下的所有文件
        File[] files = f.listFiles();
        Long fileSize = 0L;
        if (files != null && files.length != 0) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    fileSize += getFileSize(files[i]);
                }
                if (files[i].isFile()) {
                    fileSize += files[i].length();
                }
            }
        } else {
            fileSize = 0L;
        }
        return fileSize;
    }
}
