/*
 * Saves a page's ink data and its config properties into the page archive, through the shared
 * safe-writer framework. savePage wraps a new SafePageWriter in an EnoteSafeDataWriter and writes
 * to the page's own path, and onWrite runs save. save lets InkframeworkUtils write the ink content
 * and return its still-open zip stream. It then writes the config entry and reports page
 * statistics on that same stream before closing it. SafeRecordWriter also calls saveConfigData to
 * rewrite the config entry.
 */
package com.lornevan.enote.notepad.logic.data;

import android.content.Context;
import android.graphics.RectF;

import com.lornevan.enote.notepad.app.GDef;
import com.lornevan.enote.notepad.baidu.BaiduAgent;
import com.lornevan.enote.notepad.logic.model.been.PageInfo;
import com.lornevan.enote.notepad.umeng.UmengAgent;
import com.lornevan.enote.notepad.utils.InkframeworkUtils;
import com.lornevan.enote.notepad.utils.StringUtils;
import com.elnovex.eink.BasicInkEditor;
import com.elnovex.eink.InkEditor;
import com.elnovex.eink.builder.impl.ZipInkOutputStream;
import com.elnovex.eink.data.RootGraphicsNode;
import com.elnovex.enote.shared.data_writer.AbstractDataWriter;
import com.elnovex.enote.shared.data_writer.safe.EnoteSafeDataWriter;
import com.elnovex.util.eoxml.EoxmlWriter;
import com.elnovex.utils.latest.IOUtils;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unused")
public class SafePageWriter extends AbstractDataWriter<SafePageWriter.Data> {
    /**
     * These are the keys of the properties written into the archive entry PAGE_CONFIG.
     */
    public final static String PICK_DATE = "pick_date";
    public final static String AUDIO_DURATION = "audio_duration";
    public final static String CONFIG_PROPERTIES = "ConfigProperties";
    public final static String PAGE_CONFIG = "enote/config.xml";
    public static final String SPECIAL_MARK = "special_mark";
    public static final String ANALYSIS_DATE = "analysis_date";

    public static class Data {
        public Context context;
        public PageInfo pageInfo;
        public boolean isCreated;
        public String password;

        public Data(Context context, PageInfo pageInfo, boolean isCreated, String password) {
            this.context = context;
            this.pageInfo = pageInfo;
            this.isCreated = isCreated;
            this.password = password;
        }
    }

    @Override
    protected boolean onWrite(File file, Data resource) {
        return save(file, resource);
    }

    public static boolean savePage(Context context, PageInfo pageInfo,
                                   boolean isCreated) {
        EnoteSafeDataWriter<Data> saver = new EnoteSafeDataWriter<SafePageWriter.Data>(
                context, new SafePageWriter());
        Data resource = new Data(context, pageInfo, isCreated, GDef.getPassword());
        return saver.write(new File(pageInfo.getPagePath()), resource);
    }

    private static boolean save(File file, Data data) {
        boolean ret = false;
        // On success the returned map holds a Boolean under result and the open ZipInkOutputStream
        // under output. A null map or a missing result key leaves ret false.
        Map<String, Object> dataMap = InkframeworkUtils.save(file, data);
        if (dataMap != null && dataMap.containsKey("result")) {
            ret = (Boolean) dataMap.get("result");
            if (ret) {
                // The config and statistics are written only after a successful save, and the
                // stream is closed here whether or not they succeed, so a failure in them does not
                // change the returned result.
                ZipInkOutputStream zipOutputStream = (ZipInkOutputStream) dataMap.get("output");
                if (zipOutputStream != null) {
                    try {
                        saveConfigData(zipOutputStream.getWriter(), data.pageInfo);
                        //统计页面数据
                        countPageContent(data, file, data.pageInfo.getPageTitle());
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        IOUtils.closeQuietly(zipOutputStream);
                    }
                }
            }
        }
        return ret;
    }

    /**
     * 密码非空时启用 AES 加密
     */
    public static void setPassword(EoxmlWriter writer, String password) {
        // Method 99 is the same value EoxmlHelper uses for AES. With an empty or null password the
        // writer's method and password are left as they were.
        if (!StringUtils.isEmpty(password)) {
            writer.setMethod(99);
            writer.setPassword(password);
        }
    }

    public static void saveConfigData(EoxmlWriter writer, PageInfo pageInfo) {
        try {
            Date pickDate = pageInfo.getPickDate();
            // A missing date is stored as an empty string rather than left out, so all four keys
            // are always written. The pick date keeps only the day; the analysis date keeps hours,
            // minutes and seconds.
            String pickString = pickDate == null ? "" : StringUtils.dateToString("yyyy-MM-dd", pickDate);

            Date analysisDate = pageInfo.getAnalysisDate();
            String ancalysisDateString = analysisDate == null ? "" : StringUtils.dateToString("yyyy-MM-dd HH:mm:ss", analysisDate);

            Map<String, String> properties = new HashMap<String, String>();
            properties.put(PICK_DATE, pickString);
            properties.put(ANALYSIS_DATE, ancalysisDateString);
            properties.put(SPECIAL_MARK, String.valueOf(pageInfo.getSpecialMark()));
            properties.put(AUDIO_DURATION, String.valueOf(pageInfo.getAudioDuration()));
            // This write goes through the EoxmlHelper in com.elnovex.util, not the class of the
            // same name in this package.
            com.elnovex.util.EoxmlHelper.write(writer, PAGE_CONFIG, properties);
        } catch (Exception e) {
            // Errors are only printed, so callers such as save and SafeRecordWriter cannot tell
            // that the config entry was not written.
            e.printStackTrace();
        }
    }

    /**
     * Reports the file size, recognized text, title and measured bounds of the ink content through
     * UmengAgent and BaiduAgent. The image count is always reported as 0, and the result of
     * countNodes is not used.
     */
    private static void countPageContent(Data data, File file, String pageTitle) {
        UmengAgent.countPageFileSize(data.context, file);
        UmengAgent.countRecognizeText(data.context, InkframeworkUtils.exportText());
        BaiduAgent.countPageFileSize(data.context, file);
        //图片内容暂时统计为0
        InkframeworkUtils.countNodes(data.pageInfo.getRootNode());
        UmengAgent.countPageImageCount(data.context, 0);
        UmengAgent.countPageTitle(data.context, pageTitle);
        BaiduAgent.countPageTitle(data.context, pageTitle);
        RootGraphicsNode root = data.pageInfo.getRootNode();
        // A new editor is built only to measure the rectangle that the root node's content covers.
        InkEditor editor = new BasicInkEditor();
        editor.setInkData(root);
        RectF rect = editor.getInkRenderer().measure(root, true);
        UmengAgent.countContentPercentage(data.context, rect);
    }
}
