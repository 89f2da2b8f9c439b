/*
 * Static wrappers around StatService that report usage statistics, each catching any Throwable so
 * a failure in the statistics library is only printed and never reaches the caller. The string
 * constants are event keys. The helper methods turn raw values such as counts, file sizes,
 * recording lengths and flags into bucketed label strings, prefixed notepad_ or meeting_ according
 * to the type argument. countRecordDuration reads the audio length on a background thread and
 * reports it on the main thread. ScanFilesNumTask and ScanTextStrokeTask feed onEventCount and
 * onEventContent the same way.
 */
package com.lornevan.enote.notepad.baidu;

import android.content.Context;
import android.os.AsyncTask;

import com.baidu.mobstat.StatService;
import com.lornevan.enote.notepad.app.PathDef;
import com.lornevan.enote.notepad.editor.audio.AudioUtil;
import com.lornevan.enote.notepad.utils.StringUtils;

import java.io.File;

/**
 * Not instantiable; every member is static and can be called from any component that has a
 * Context.
 */
public final class BaiduAgent {

    public static final String MEETING_LABEL = "meeting";
    public static final String NOTEPAD_LABEL = "notepad";
    public static final String TIMES_LABEL = "times";
    public static final String DURATION_LABEL = "duration";
    /**
     * Label sent by countPageTitle when a page has a non-empty title.
     */
    public static final String TITLE_LABEL = "hasTitle";

    /**
     * Type codes for onEventTimes and onEventCount; NOTEPAD_TYPE and MEETING_TYPE select the
     * notepad_ or meeting_ label prefix.
     */
    public static final int NOTEPAD_TYPE = 1;
    public static final int MEETING_TYPE = 2;
    /**
     * NONE_TYPE, like any value other than 1 or 2, falls through to the generic times labels.
     */
    public static final int NONE_TYPE = 0;
    // 手写页面数量统计
    public static final String ALL_COUNT = "entry_notepad_all_count";
    // 手写加密与未加密的页面数量统计
    public static final String NOTIPAD_ENCRYPT = "entry_notepad_encrypt";
    // 平板浏览页面数量统计
    public static final String BROWSER_ALL_PAGE = "notepad_browser_all_page";
    // 页面标题统计
    public static final String PAGE_TITLE_TEXT = "page_title_text";
    // 页面打开次数统计
    public static final String OPEN_COUNT = "notepad_open_count";
    // 页面属性统计
    public static final String CONTENT = "notepad_content";
    // 页面复制粘贴次数统计
    public static final String PASTE_COUNT = "notepad_paste_count";
    // 页面播放录音次数统计
    public static final String PLAY_RECORD = "notepad_play_record";
    // 页面添加星标统计
    public static final String ADD_STAR = "notepad_add_star";
    // 页面分享方式统计
    public static final String SHARE_PAGE = "notepad_share_page";
    // 录音另存为统计
    public static final String RECORD_SAVEAS = "notepad_record_saveas";
    // 页面文件大小统计
    public static final String PAGE_FILE_SIZE = "page_file_size";
    // 录音时长统计
    public static final String RECORD_TIME = "notepad_record_time";
    // 录音量统计
    public static final String RECORD_COUNT = "notepad_record_count";
    // notepad页面打印次数
    public static final String PRINT = "notepad_print";
    // 页面数量统计
    public static final String PAGE_COUNT = "page_count";

    /**
     * Private so the class is used only through its static methods.
     */
    private BaiduAgent() {
    }

    public static void setAppChannel(Context context) {
        // Catching Throwable rather than Exception also keeps Errors raised inside the library
        // from propagating into UI code.
        try {
            StatService.setAppChannel(context, "testmarket", true);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * StatService pairs onResume with onPause to measure page sessions, so both should be called
     * from the same Activity's lifecycle callbacks.
     */
    public static void onResume(Context context) {
        try {
            StatService.onResume(context);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void onPause(Context context) {
        try {
            StatService.onPause(context);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a timed event; it is closed by onEventEnd with the same key and accumulation label.
     */
    public static void onEventStart(Context context, String key, String accumulation) {
        try {
            StatService.onEventStart(context, key, accumulation);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void onEventEnd(Context context, String key, String accumulation) {
        try {
            StatService.onEventEnd(context, key, accumulation);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a duration the caller has already measured, instead of using an onEventStart and
     * onEventEnd pair.
     */
    public static void onEventDuration(Context context, String key, String accumulation,
            int duration) {
        try {
            StatService.onEventDuration(context, key, accumulation, duration);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void onEvent(Context context, String key, String accumulation) {
        try {
            StatService.onEvent(context, key, accumulation);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void onEvent(Context context, String key, String accumulation, int weight) {
        try {
            StatService.onEvent(context, key, accumulation);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 统计各事件的总次数
     * 
     * @param context
     * @param key
     */
    public static void onEventTimes(Context context, String key, int type) {
        // Each call counts one occurrence under key, labelled notepad_times, meeting_times or
        // times depending on type.
        try {
            if (type == NOTEPAD_TYPE) {
                StatService.onEvent(context, key, "notepad_times", 1);
            } else if (type == MEETING_TYPE) {
                StatService.onEvent(context, key, "meeting_times", 1);
            } else {
                StatService.onEvent(context, key, TIMES_LABEL, 1);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Small counts keep their exact value and larger ones fall into ranges; for example, count 600
     * with NOTEPAD_TYPE gives notepad_501_700, and count 12 with MEETING_TYPE gives meeting_12.
     */
    public static void onEventCount(Context context, String key, int count, int type) {
        try {
            StringBuilder accumulation = new StringBuilder();
            if (count < 450) {
                accumulation.append(count);
            } else if (count <= 500) {
                accumulation.append("451_500");
            } else if (count <= 700) {
                accumulation.append("501_700");
            } else if (count <= 1000) {
                accumulation.append("701_1000");
            } else if (count <= 2000) {
                accumulation.append("1001_2000");
            } else if (count <= 5000) {
                accumulation.append("2001_5000");
            } else {
                accumulation.append("above5000");
            }
            if (type == NOTEPAD_TYPE) {
                StatService.onEvent(context, key, "notepad_" + accumulation.toString(), 1);
            } else if (type == MEETING_TYPE) {
                StatService.onEvent(context, key, "meeting_" + accumulation.toString(), 1);
            } else {
                // For any other type the bucket is not used, and the exact count is sent as
                // times_<count>, for example times_600.
                StatService.onEvent(context, key, "times_" + String.format("%d", count), 1);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void onError(Context context) {
        try {
            StatService.setOn(context, 1);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 平板顶部显示标题的PageView统计
     *
     * @param context
     * @param title
     */
    public static void countPageTitle(Context context, String title) {
        // Splits page views into titled and untitled: a non-empty title sends hasTitle, and an
        // empty title passes null as the label.
        onEvent(context, PAGE_TITLE_TEXT, StringUtils.isEmpty(title) ? null : TITLE_LABEL);
    }

    /**
     * 手写的PageView统计
     *
     * @param context
     * @param pageFile
     */
    public static void countPageFileSize(Context context, File pageFile) {
        // A missing file reports nothing.
        if (!pageFile.exists()) {
            return;
        }
        long pageFileLength = pageFile.length();
        // Files under 1024 bytes share the label 0_1kb; larger files report whole kilobytes
        // rounded down, so 5000 bytes gives 4kb.
        if (pageFileLength < 1024) {
            onEvent(context, PAGE_FILE_SIZE, "0_1kb", 1);
        } else {
            onEvent(context, PAGE_FILE_SIZE,
                    String.format("%d%s", pageFileLength / 1024, "kb"), 1);
        }
    }

    /**
     * 统计录音时长
     * 
     * @param context
     * @param strAudioPath
     */
    public static void countRecordDuration(final Context context, final String strAudioPath) {
        // AsyncTask keeps the duration lookup off the UI thread; onPostExecute then reports the
        // label on the main thread. Paths containing the meeting folder are prefixed meeting_ and
        // all others notepad_.
        new AsyncTask<String, Object, String>() {
            @Override
            protected String doInBackground(String... params) {
                String accumulation = "";
                if (strAudioPath.contains(PathDef.MEETING_FOLDER)) {
                    accumulation = "meeting_";
                } else {
                    accumulation = "notepad_";
                }
                // The result divided by 1000 is compared with thresholds in seconds, so 90000
                // becomes 90 and falls in 1m_5m, giving notepad_1m_5m for a notepad recording.
                Long durationLong = AudioUtil.getFileDuration(strAudioPath) / 1000;
                if (durationLong < 30) {
                    accumulation += "0s_30s";
                } else if (durationLong <= 60) {
                    accumulation += "30s_1m";
                } else if (durationLong <= 300) {
                    accumulation += "1m_5m";
                } else if (durationLong <= 600) {
                    accumulation += "5m_10m";
                } else if (durationLong <= 1800) {
                    accumulation += "10m_30m";
                } else if (durationLong <= 3600) {
                    accumulation += "30m_1h";
                } else if (durationLong <= 7200) {
                    accumulation += "1h_2h";
                } else if (durationLong <= 10800) {
                    accumulation += "2h_3h";
                } else if (durationLong <= 14400) {
                    accumulation += "3h_4h";
                } else {
                    // Beyond 14400 (four hours) the exact value is sent, for example
                    // notepad_15000s.
                    accumulation += String.format("%d%s", durationLong, "s");
                }
                return accumulation;
            }

            @Override
            protected void onPostExecute(String accumulation) {
                onEvent(context, RECORD_TIME, accumulation, 1);
            };
        }.execute();
    }

    /**
     * Only two labels exist: email sharing, and every other share method.
     */
    public static void onEventShare(Context context, boolean isSharedEmail) {
        try {
            if (isSharedEmail) {
                StatService.onEvent(context, SHARE_PAGE, "email_share", 1);
            } else {
                StatService.onEvent(context, SHARE_PAGE, "other_share", 1);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Text and stroke are counted independently, so a page with both sends two events and a page
     * with neither sends none.
     */
    public static void onEventContent(Context context, boolean isHasText, boolean isHasStroke) {
        try {
            if (isHasText) {
                StatService.onEvent(context, CONTENT, "text", 1);
            }
            if (isHasStroke) {
                StatService.onEvent(context, CONTENT, "stroke", 1);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like onEventContent: each pasted kind is counted separately under PASTE_COUNT.
     */
    public static void onEventPaste(Context context, boolean isPasteText, boolean isPasteStroke) {
        try {
            if (isPasteText) {
                StatService.onEvent(context, PASTE_COUNT, "text", 1);
            }
            if (isPasteStroke) {
                StatService.onEvent(context, PASTE_COUNT, "stroke", 1);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
