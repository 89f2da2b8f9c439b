/*
 * Password handling for book page files built on EoxmlHelper and EoxmlFactory. The checks ask
 * EoxmlHelper.isEncrypt about a file path. Page-based checks first turn a page number into a file
 * with BookFilesManager.findFile and read the session password from GDef.getPassword. The encrypt,
 * decrypt and changePassword conversions open a reader on one file and a writer on the
 * destination, set passwords on them, and let EoxmlHelper.translate copy the content across.
 */
package com.lornevan.enote.notepad.utils;

import com.lornevan.enote.notepad.app.GDef;
import com.lornevan.enote.notepad.logic.data.BookFilesManager;
import com.elnovex.util.EoxmlHelper;
import com.elnovex.util.eoxml.EoxmlFactory;
import com.elnovex.util.eoxml.EoxmlReader;
import com.elnovex.util.eoxml.EoxmlWriter;

import java.io.File;
import java.io.IOException;

public class EncryptHelper {
    /**
     * Returns true when the file must stay locked for this password. With an empty password, it is
     * true exactly when the file is encrypted. With a non-empty password, it is true when validate
     * rejects it, so for an unencrypted file the answer depends on EoxmlHelper.validate. For
     * example, an empty password on a plain file gives false.
     */
    public static boolean isEncrypted(String password, File file) {
        // 为空的时候,如果文件已经加密过了
        if (StringUtils.isEmpty(password) && isEncrypted(file)) {
            // 未验证过
            return true;
        }
        // 有密码的时候,拿密码验证
        if (!StringUtils.isEmpty(password) && !validate(file, password)) {
            // 验证没过
            return true;
        }
        return false;
    }
    /**
     * 判断整个书本的加密情况
     */
    public static boolean isEncrypted() {
        // Scans every file in the book folder that passes BookFilesManager.fileFilter and stops at
        // the first encrypted one, so one locked page marks the whole book as encrypted.
        File bookPathDir = GDef.getBookPath();
        File[] files = bookPathDir.listFiles(BookFilesManager.fileFilter);

        for (File f : files) {
            if (EoxmlHelper.isEncrypt(f.getPath())) {
                return true;
            }
        }

        return false;
    }
    /**
     * 判断是否要加密
     *
     * @param pageIndex
     *            页码
     * @return
     */
    public static boolean isEncrypted(int pageIndex) {
        // Page numbers start at 1, so zero and negative indexes count as unencrypted without any
        // file lookup.
        if (pageIndex < 1) {
            return false;
        }
        File f = BookFilesManager.findFile(pageIndex);
        // A page that has no file counts as unencrypted.
        if (f == null) {
            return false;
        }

        return isEncrypted(f);
    }


    /**
     * 判断是否要加密
     *
     * @param f 检查文件
     * @return
     */
    public static boolean isEncrypted(File f) {
        // A null file counts as unencrypted, which lets isRequestRepairPassword pass an unresolved
        // page straight in.
        if (f == null) {
            return false;
        }
        return EoxmlHelper.isEncrypt(f.getPath());
    }

    /**
     * 判断是否要加密
     *
     * @param path 检查文件
     * @return
     */
    public static boolean isEncrypted(String path) {
        return EoxmlHelper.isEncrypt(path);
    }


    /**
     * 验证文件的密码是否一致
     *
     * @param f
     * @param password
     * @return
     */
    public static boolean validate(File f, String password) {
        // An empty password fails at once, before EoxmlHelper is asked.
        if (StringUtils.isEmpty(password)) {
            return false;
        }
        return EoxmlHelper.validate(f, password);
    }




    /**
     * 加上加密密码
     *
     * @param source 源文件
     * @param dest 目标文件
     * @param password 密码
     * @return
     */
    public static boolean encrypt(File source, File dest, String password) {
        if (source == null || dest == null) {
            return false;
        }
        EoxmlReader reader = null;
        EoxmlWriter writer = null;
        try {
            reader = EoxmlFactory.getReader(source);
            writer = EoxmlFactory.getWriter(dest, "enote");
            // The writer gets method 99 and the password before translate runs, because translate
            // writes everything through this writer.
            writer.setMethod(99);
            writer.setPassword(password);
            EoxmlHelper.translate(reader, writer);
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
            }
        }

        return true;
    }

    /**
     * 解开加密密码
     *
     * @param source 源文件
     * @param dest 目标文件
     * @param password 密码
     * @return
     */
    public static boolean decrypt(File source, File dest, String password) {
        if (source == null || dest == null) {
            return false;
        }
        EoxmlReader reader = null;
        EoxmlWriter writer = null;
        try {
            reader = EoxmlFactory.getReader(source);
            writer = EoxmlFactory.getWriter(dest, "enote");
            // Only the reader gets the password here. The writer gets no method or password, so
            // dest is written with the writer's default settings.
            reader.setPassword(password);
            EoxmlHelper.translate(reader, writer);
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
            }
        }
        return true;
    }





    /**
     * 密码变更
     *
     * @param oldFile 旧文件
     * @param oldPassword 旧密码
     * @param newFile 新的文件
     * @param newPassword 新密码
     * @return
     */
    public static boolean changePassword(File oldFile, String oldPassword, File newFile, String newPassword) {
        if (oldFile == null || newFile == null) {
            return false;
        }
        EoxmlReader reader = null;
        EoxmlWriter writer = null;
        try {
            reader = EoxmlFactory.getReader(oldFile);
            writer = EoxmlFactory.getWriter(newFile, "enote");
            // The reader is unlocked with the old password and the writer is set up as in encrypt
            // with the new one, so a single translate pass re-encrypts oldFile into newFile.
            reader.setPassword(oldPassword);
            writer.setMethod(99);
            writer.setPassword(newPassword);
            EoxmlHelper.translate(reader, writer);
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
            }
        }
        return true;
    }






    /**
     * 是否需要要求输入重复密码
     *
     * @param chooseIndex 所选中的对应的页码（）
     * @return true 需要 false 不需要
     */
    public static boolean isRequestRepairPassword(int chooseIndex) {
        // If no file exists for chooseIndex, isEncrypted(File) returns false and no password
        // prompt is requested.
        File chooseFile = BookFilesManager.findFile(chooseIndex);
        String password = GDef.getPassword();
        // 如果选中的页码是加密过的
        if(isEncrypted(chooseFile)) {
            // 当密码为空，或者密码验证不通过的情况
            if (StringUtils.isEmpty(password) || !EncryptHelper.validate(chooseFile, password)) {
                // 验证的密码错误，需要重新输入
                // 点切到加密的页面上时
                return true;
            }
        }
        return false;
    }


    /**
     * 解开加密密码
     *
     * @param destFile 目标文件
     * @param password 密码
     * @return
     */
    public static boolean decrypt(File destFile, String password) {
        return false;
    }

    /**
     * 加上加密密码
     *
     * @param destFile 目标文件
     * @param password 密码
     * @return
     */
    public static boolean encrypt(File destFile, String password) {
        return false;
    }
}
