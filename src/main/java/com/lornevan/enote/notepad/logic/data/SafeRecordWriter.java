/*
 * Adds or removes a page's audio entry, enote/record.amr, inside the page archive, then rewrites
 * the page config. Both methods open an Eoxml over the page path with TEMP_FILE as a working file.
 * When a global password is set they switch it to method 99 with that password. Each then changes
 * the record entry and calls SafePageWriter.saveConfigData on the same Eoxml before closing it.
 * saveRecord gets the entry's metadata from EoxmlHelper.getZipEntry.
 */
package com.lornevan.enote.notepad.logic.data;

import android.content.Context;

import com.lornevan.enote.notepad.app.GDef;
import com.lornevan.enote.notepad.app.PathDef;
import com.lornevan.enote.notepad.logic.model.been.PageInfo;
import com.lornevan.enote.notepad.utils.StringUtils;
import com.elnovex.util.Eoxml;
import com.elnovex.util.zip.ZipEntry;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

@SuppressWarnings("unused")
public class SafeRecordWriter {
    public static final String PAGE_RECORD = "enote/record.amr"; //音频文件的路径

    /**
     * This is the working file passed to Eoxml; both methods create its parent directory if it
     * does not exist.
     */
    private static final String TEMP_FILE = PathDef.TEMP_PATH + "/record_temp.zip";

    public static final int BUFFER = 8192;


    public static boolean deleteRecord(PageInfo pageInfo) {
        File filePath = new File(TEMP_FILE);
        Eoxml eoxml = null;
        boolean isOk = false;
        try {
            if(!filePath.getParentFile().exists()) {
                filePath.getParentFile().mkdirs();
            }
            eoxml = new Eoxml(pageInfo.getPagePath(), "enote",
                    filePath.getPath(), 2);
            // 加密
            if (!StringUtils.isEmpty(GDef.getPassword())) {
                eoxml.setMethod(99);
                eoxml.setPassword(GDef.getPassword());
            }
            // The config is rewritten before the record entry is deleted, and the returned value
            // reflects only deleteEntry.
            SafePageWriter.saveConfigData(eoxml, pageInfo);
            isOk = eoxml.deleteEntry(PAGE_RECORD);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (eoxml != null) {
                    eoxml.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isOk;
    }


    public static boolean saveRecord(Context context, PageInfo pageInfo,
                                     String recordPath) {
        File filePath = new File(TEMP_FILE);
        Eoxml eoxml = null;
        FileInputStream fis = null;
        BufferedInputStream bis = null;
        try {
            if (!filePath.getParentFile().exists()) {
                filePath.getParentFile().mkdirs();
            }

            eoxml = new Eoxml(pageInfo.getPagePath(), "enote",
                    filePath.getPath(), 2);

            // 加密
            boolean isEncrypted = false;
            // isEncrypted decides both how getZipEntry sets method, CRC and sizes, and how the
            // audio bytes are fed in below.
            if (!StringUtils.isEmpty(GDef.getPassword())) {
                eoxml.setMethod(99);
                eoxml.setPassword(GDef.getPassword());
                isEncrypted = true;
            }
            File f = new File(recordPath);
            fis = new FileInputStream(f);
            bis = new BufferedInputStream(fis, BUFFER);

            // 添加录音
            ZipEntry ze = EoxmlHelper.getZipEntry(isEncrypted, PAGE_RECORD,
                    f.length(), recordPath);

            // For an empty recording, getZipEntry switches the entry to STORED with zero sizes
            // even when a password is set.
            eoxml.putNextEntry(ze);

            // 保存录音
            byte[] data;
            // Unencrypted audio is streamed in BUFFER-sized chunks. Encrypted audio is read into
            // one array as long as the file and written in a single call, so the whole recording
            // is held in memory.
            if (!isEncrypted) {
                data = new byte[BUFFER];
                int count;
                while ((count = bis.read(data, 0, BUFFER)) != -1) {
                    eoxml.write(data, 0, count);
                }
            } else {
                data = new byte[(int) f.length()];
                bis.read(data);
                eoxml.write(data);
            }
            // The record entry is closed before saveConfigData writes enote/config.xml through the
            // same Eoxml.
            eoxml.closeEntry();

            // 保存配置数据
            SafePageWriter.saveConfigData(eoxml, pageInfo);
            // true is returned before finally closes eoxml, and an exception during those closes
            // is only printed, so it does not change the result.
            return true;
        } catch (final Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (eoxml != null) {
                    eoxml.close();
                }
                if (bis != null) {
                    bis.close();
                }
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
