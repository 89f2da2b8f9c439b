/*
 * Updates the analysis-result entry inside a page file through Eoxml: one method removes it and
 * the other writes rawData from the page's analysis string. Both open the page with the shared
 * temp path, enable password mode when GDef holds a non-empty password, also write the page's
 * config data via SafePageWriter, and always close the Eoxml in finally. Both report success as a
 * boolean instead of throwing.
 */
package com.lornevan.enote.notepad.logic.data;

import android.content.Context;

import com.lornevan.enote.notepad.app.GDef;
import com.lornevan.enote.notepad.app.PathDef;
import com.lornevan.enote.notepad.logic.model.been.PageInfo;
import com.lornevan.enote.notepad.utils.StringUtils;
import com.elnovex.util.Eoxml;

import java.io.File;

/**
 * 保存/删除页面的分析结果
 */
public class AnalysisResultWriter {

    /** the entry name of the analysis result data in the page file */
    public static final String PAGE_ANALYSIS = "enote/analysis.data";
    public static final int BUFFER = 8 * 1024;
    /**
     * Both methods use this one path, so two calls running at the same time would share it.
     */
    private static final String TEMP_FILE = PathDef.TEMP_PATH + "/analysis.zip";

    /**
     * Returns whatever deleteEntry reports, or false if any step throws; the config data is
     * written before the entry is deleted.
     */
    public static boolean deleteAnalysisResult(PageInfo pageInfo) {
        Eoxml eoxml = null;
        boolean result = false;
        File f = new File(TEMP_FILE);
        try {
            if (!f.getParentFile().exists()) {
                f.getParentFile().mkdirs();
            }

            // The parent folder of the temp file is created first because this call receives its
            // path.
            eoxml = new Eoxml(pageInfo.getPagePath(), "enote", f.getPath(), 2);
            if(!StringUtils.isEmpty(GDef.getPassword())) {
                eoxml.setMethod(99);
                eoxml.setPassword(GDef.getPassword());
            }

            SafePageWriter.saveConfigData(eoxml, pageInfo);

            result = eoxml.deleteEntry(PAGE_ANALYSIS);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (eoxml != null) {
                try {
                    eoxml.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Returns true unless a step throws; a failure in close is only printed and does not change
     * the result.
     */
    public static boolean saveAnalysisResult(Context context, PageInfo pageInfo) {
        String entryName;
        Eoxml eoxml = null;
        boolean result = true;
        File f = new File(TEMP_FILE);
        try {
            if (!f.getParentFile().exists()) {
                f.getParentFile().mkdirs();
            }

            eoxml = new Eoxml(pageInfo.getPagePath(), "enote", f.getPath(), 2);
            boolean encode = !StringUtils.isEmpty(GDef.getPassword());
            if (encode) {
                eoxml.setMethod(99);
                eoxml.setPassword(GDef.getPassword());
            }

            entryName = PAGE_ANALYSIS;
            // getBytes uses the platform default charset, and its length is handed to the entry
            // builder as the entry size.
            byte[] rawData = pageInfo.getAnalysisResult().getBytes();
            // encode is passed along so the entry is built for the same password mode set just
            // above.
            eoxml.putNextEntry(EoxmlHelper.getZipEntry(encode, entryName, rawData.length, pageInfo.getPagePath()));
            eoxml.write(rawData);
            eoxml.closeEntry();

            SafePageWriter.saveConfigData(eoxml, pageInfo);
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            if (eoxml != null) {
                try {
                    eoxml.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
}
