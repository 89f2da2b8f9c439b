/*
 * Sends analytics events for the draft editor through AnalyticsAgent, and every send is wrapped so
 * that an exception from the agent is swallowed. The public string constants are event keys, which
 * callers pass to the onEvent overloads or to helpers that first turn a raw number into a range
 * label. Word counts are bucketed by two nested helpers that use different range tables before
 * being sent. Display-mode time builds up across switchMode calls in one shared static tracker.
 * sendModeTimeRatio closes the current interval, reports stroke-to-text and stroke-to-contrast
 * ratios under a key chosen by total duration, then discards the tracker.
 */
package com.elnovex.enote.draft.util;

import android.content.Context;
import android.util.Log;

import com.elnovex.analytics.AnalyticsAgent;

public class UMengAgent {
    /**
     * Log tag used when sendModeTimeRatio is called before any mode switch has created the
     * tracker.
     */
    private static final String TAG = "UMengAgent";

    public static final String UM_SAVE_ERROR = "draft_save_error";
    public static final String UM_LOAD_ERROR = "draft_load_error";

    /**
     * Paired keys for the mode-time report: sendModeTimeRatio picks one TEXT/CONTRAST pair by the
     * total tracked seconds (up to 15, up to 60, up to 300, or above).
     */
    public static final String UM_TIME_RATIO_0S_15S_STROKE_TEXT = "draft_time_ratio_0s_15s_stroke_text";
    public static final String UM_TIME_RATIO_0S_15S_STROKE_CONTRAST = "draft_time_ratio_0s_15s_stroke_contrast";
    public static final String UM_TIME_RATIO_15S_1M_STROKE_TEXT = "draft_time_ratio_15s_1m_stroke_text";
    public static final String UM_TIME_RATIO_15S_1M_STROKE_CONTRAST = "draft_time_ratio_15s_1m_stroke_contrast";
    public static final String UM_TIME_RATIO_1M_5M_STROKE_TEXT = "draft_time_ratio_1m_5m_stroke_text";
    public static final String UM_TIME_RATIO_1M_5M_STROKE_CONTRAST = "draft_time_ratio_1m_5m_stroke_contrast";
    public static final String UM_TIME_RATIO_5M_UP_STROKE_TEXT = "draft_time_ratio_5m_up_stroke_text";
    public static final String UM_TIME_RATIO_5M_UP_STROKE_CONTRAST = "draft_time_ratio_5m_up_stroke_contrast";

    public static final String UM_SWITCH_INPUT_MODE_TO_KEYBOARD = "draft_switch_to_keyboard_mode";
    public static final String UM_SWITCH_INPUT_MODE_TO_FREE = "draft_switch_to_free_mode";

    public static final String UM_DO_SAVE_ACTION = "draft_do_save_action";

    public static final String UM_LONG_CLICK_ACTION = "draft_long_click_select";
    public static final String UM_SIDE_KEY_DRAG = "draft_side_key_drag";
    public static final String UM_SIDE_KEY_CLICK_ACTION = "draft_side_key_click";

    public static final String UM_CLICK_SAVE = "draft_click_save";
    public static final String UM_CLICK_SEARCH = "draft_click_search";
    public static final String UM_CLICK_SHARE = "draft_click_share";
    public static final String UM_CLICK_PASTE = "draft_click_menu_paste";
    public static final String UM_EXPORT_TXT = "draft_export_text_format";
    public static final String UM_EXPORT_WORD = "draft_export_word_format";

    /**
     * The WORD_COUNT keys here are sent by sendImportTxtWordCount and sendImportWordWordCount,
     * with a UMImportWordCountUtil range label as the value.
     */
    public static final String UM_IMPORT_TXT_WORD_COUNT = "draft_import_txt_word_count";
    public static final String UM_IMPORT_TXT_TOO_LARGE = "draft_import_txt_too_large";
    public static final String UM_IMPORT_WORD_WORD_COUNT = "draft_import_word_word_count";
    public static final String UM_IMPORT_WORD_TOO_LARGE = "draft_import_word_too_large";

    /**
     * Sent by sendWordCount, with a UMWordCountUtil range label as its value.
     */
    public static final String UM_WORD_COUNT = "draft_word_count";

    public static final String UM_GUESTURE_ENTER = "draft_guesture_enter";
    public static final String UM_GUESTURE_BACK = "draft_guesture_back";

    public static final String UM_SOFT_KEYBOARD_INPUT = "draft_soft_keybard_input";

    public static final String UM_SEARCH_IME = "draft_search_show_ime";
    public static final String UM_SEARCH_FINISH = "draft_search_completed";
    public static final String UM_SEARCH_BACK = "draft_search_click_backspace";
    public static final String UM_SEARCH_PREV = "draft_search_click_prev";
    public static final String UM_SEARCH_NEXT = "draft_search_click_next";

    public static final String UM_SYMBOL_QUESTION = "draft_click_symbol_question_mark";
    public static final String UM_SYMBOL_COMMA = "draft_click_symbol_comma";
    public static final String UM_SYMBOL_PERIOD = "draft_click_symbol_period";
    public static final String UM_SYMBOL_MORE_BTN = "draft_click_symbol_button";
    public static final String UM_SYMBOL_PASTE = "draft_click_symbol_paste";
    public static final String UM_SYMBOL_SPACE = "draft_click_symbol_space";
    public static final String UM_SYMBOL_BACK = "draft_click_symbol_backspace";
    public static final String UM_SYMBOL_ENTER = "draft_click_symbol_enter";

    public static final String UM_FREE_SYMBOL = "draft_free_symbol_clicked";
    public static final String UM_FREE_SPACE = "draft_free_space_clicked";
    public static final String UM_FREE_BACK = "draft_free_back_clicked";
    public static final String UM_FREE_QUESTION = "draft_free_question_clicked";
    public static final String UM_FREE_COMMA = "draft_free_comma_clicked";
    public static final String UM_FREE_PERIOD = "draft_free_period_clicked";
    public static final String UM_FREE_ENTER = "draft_free_enter_clicked";

    public static final String UM_FREE_SWITCH_TO_WIN = "draft_free_mode_switch";

    public static final String UM_SELECT_CUT = "draft_click_pop_cut";
    public static final String UM_SELECT_COPY = "draft_click_pop_copy";
    public static final String UM_SELECT_PASTE = "draft_click_pop_paste";
    public static final String UM_SELECT_CLEAR = "draft_click_pop_clear";

    /**
     * Maps an imported document's word count onto one of eight labels whose upper bounds are
     * inclusive; it is public, so callers can get the label without sending it.
     */
    public static class UMImportWordCountUtil {
        private static final String[] WORD_COUNT_ARR = new String[] {
            "0~50",
            "51~200",
            "201~500",
            "501~1000",
            "1001~3000",
            "3001~10000",
            "10001~50000",
            "50001~∞"
        };
        /**
         * Nested comparisons halve the range at each step: 750 passes <=1000, fails <=200 and
         * <=500, and so returns "501~1000". Negative counts pass every <= test and land in "0~50",
         * while anything above 50000 gets the open-ended last label.
         */
        public static String getSendData(int wordCount) {
            if (wordCount <= 1000) {
                if (wordCount <= 200) {
                    if (wordCount <= 50) {
                        return WORD_COUNT_ARR[0];
                    }
                    return WORD_COUNT_ARR[1];
                } else if (wordCount <= 500) {
                    return WORD_COUNT_ARR[2];
                }
                return WORD_COUNT_ARR[3];
            } else if (wordCount <= 10000) {
                if (wordCount <= 3000) {
                    return WORD_COUNT_ARR[4];
                }
                return WORD_COUNT_ARR[5];
            } else if (wordCount <= 50000) {
                return WORD_COUNT_ARR[6];
            }
            return WORD_COUNT_ARR[7];
        }
    }

    /**
     * Works the same way as the import table but with finer low ranges; it is used only for the
     * editor's own word count.
     */
    private static class UMWordCountUtil {
        private static final String[] WORD_COUNT_ARR = new String[] {
            "0~20",
            "21~50",
            "51~200",
            "201~500",
            "501~1000",
            "1001~5000",
            "5001~10000",
            "10001~∞"
        };
        /**
         * Example: 300 is <=500, not <=50 and not <=200, so the result is "201~500". 20 is the
         * largest count labelled "0~20", and values above 10000 get "10001~∞".
         */
        public static String getSendData(int wordCount) {
            if (wordCount <= 500) {
                if (wordCount <= 50) {
                    if (wordCount <= 20) {
                        return WORD_COUNT_ARR[0];
                    }
                    return WORD_COUNT_ARR[1];
                } else if (wordCount <= 200) {
                    return WORD_COUNT_ARR[2];
                }
                return WORD_COUNT_ARR[3];
            } else if (wordCount <= 5000) {
                if (wordCount <= 1000) {
                    return WORD_COUNT_ARR[4];
                }
                return WORD_COUNT_ARR[5];
            } else if (wordCount <= 10000) {
                return WORD_COUNT_ARR[6];
            }
            return WORD_COUNT_ARR[7];
        }
    }

    /**
     * Adds up the milliseconds spent in each display mode in a single lazily created static
     * instance. All access goes through the static methods, so every caller shares this state
     * until clearData drops it.
     */
    private static class UMShowModeTimeUtil {

        /**
         * Value sent when neither mode in a pair has any time.
         */
        private static final String UM_VALUE_0_0 = "0";

        /**
         * Labels for pairs where the first (stroke) time is at least the second; index 0 marks a
         * zero second time, and indexes 1 to 11 follow getValueIndex.
         */
        private static final String[] UM_VALUE_BIG_SMALL = new String[] {
            "M", "1~2", "2~3", "3~5", "5~10", "10~20", "20~30", "30~60", "60~120", "120~180", "180~300", "300~∞"
        };

        /**
         * Mirror labels, prefixed with a minus, for pairs where the second time is larger or the
         * first time is zero.
         */
        private static final String[] UM_VALUE_SMALL_BIG = new String[] {
            "-M", "-1~2", "-2~3", "-3~4", "-5~10", "-10~20", "-20~30", "-30~60", "-60~120", "-120~180", "-180~300", "-300~∞"
        };

        /**
         * -1 means no mode is being timed, so the next switch adds nothing.
         */
        private int lastMode = -1;
        /**
         * Set at construction, so the first switchMode after a new instance measures close to zero
         * elapsed time.
         */
        private long lastSwitchTime = System.currentTimeMillis();

        /**
         * Totals in milliseconds per mode; they only grow until clearData discards the instance.
         */
        private int textModeTime;
        private int strokeModeTime;
        private int contrastModeTime;

        private static UMShowModeTimeUtil instance;

        public UMShowModeTimeUtil() {}

        /**
         * Charges the time since the previous switch to the mode that was active, then starts
         * timing the given mode. Example: switching from mode 1 to 2 after 4000 ms adds 4000 to
         * strokeModeTime. Any value other than 0, 1 or 2, including -1, stops timing, so the next
         * call charges nothing. The compound += narrows the long delta to int.
         */
        public static void switchMode(int mode) {
            if (instance == null) {
                instance = new UMShowModeTimeUtil();
            }
            long preTime = instance.lastSwitchTime;
            long currentTime = System.currentTimeMillis();
            long deltaTime = currentTime - preTime;
            // 0: text mode, 1: stroke mode, 2: contrast mode
            switch (instance.lastMode) {
                case 0:
                    instance.textModeTime += deltaTime;
                    break;

                case 1:
                    instance.strokeModeTime += deltaTime;
                    break;

                case 2:
                    instance.contrastModeTime += deltaTime;
                    break;

                default:
                    break;
            }
            instance.lastMode = mode;
            instance.lastSwitchTime = currentTime;
        }

        /**
         * Reports the ratios and resets; if switchMode was never called there is nothing to
         * report, so it logs and returns.
         */
        public static void sendModeTimeRatio(Context context) {
            if (instance == null) {
                Log.e(TAG, "[UMShowTimeUtil.sendModeTimeRatio] instance is null");
                return;
            }
            // Closes the open interval so that time up to now is counted, and leaves no mode
            // active.
            switchMode(-1);
            String um_stroke_text_key = null;
            String um_stroke_contrast_key = null;
            int totalTime = instance.textModeTime + instance.strokeModeTime + instance.contrastModeTime;
            // Integer division yields whole seconds, so the < 0.8 test rejects only totals under
            // one second. That early return skips clearData, so the milliseconds are kept for the
            // next report.
            totalTime /= 1000;
            if (totalTime < 0.8) {
                return;
            }

            // Example: 90 s is over 60 and at most 300, so the 1m_5m pair is used; exactly 15 s
            // still counts as 0s_15s.
            if (totalTime <= 60) { // 1分钟以内
                if (totalTime <= 0.25 * 60) {
                    um_stroke_text_key = UM_TIME_RATIO_0S_15S_STROKE_TEXT;
                    um_stroke_contrast_key = UM_TIME_RATIO_0S_15S_STROKE_CONTRAST;
                } else {
                    um_stroke_text_key = UM_TIME_RATIO_15S_1M_STROKE_TEXT;
                    um_stroke_contrast_key = UM_TIME_RATIO_15S_1M_STROKE_CONTRAST;
                }
            } else if (totalTime <= 5 * 60) { // 1 - 5 分钟
                um_stroke_text_key = UM_TIME_RATIO_1M_5M_STROKE_TEXT;
                um_stroke_contrast_key = UM_TIME_RATIO_1M_5M_STROKE_CONTRAST;
            } else {
                um_stroke_text_key = UM_TIME_RATIO_5M_UP_STROKE_TEXT;
                um_stroke_contrast_key = UM_TIME_RATIO_5M_UP_STROKE_CONTRAST;
            }

            // The ratios use the millisecond totals rather than the truncated seconds, so the
            // comparison keeps sub-second precision.
            String strokeTextValue = instance.getUMValue(instance.strokeModeTime, instance.textModeTime);
            String strokeContrastValue = instance.getUMValue(instance.strokeModeTime, instance.contrastModeTime);

            onEvent(context, um_stroke_text_key, strokeTextValue);
            onEvent(context, um_stroke_contrast_key, strokeContrastValue);

            // Dropping the instance means the next switchMode starts a fresh tracker with zero
            // totals.
            clearData();
        }

        /**
         * Compares two mode times, with modeTime1 as the reference. Zeros are handled first so
         * that no division by zero occurs; after that, the larger time divided by the smaller
         * picks a label. Example: 30000 and 10000 give ratio 3.0, index 2, "2~3". 5000 and 40000
         * give 8.0, index 4, which selects the minus-prefixed label.
         */
        private String getUMValue(int modeTime1, int modeTime2) {
            String result = null;
            if (modeTime2 == 0) {
                if (modeTime1 == 0) {
                    result = UM_VALUE_0_0;
                } else {
                    result = UM_VALUE_BIG_SMALL[0];
                }
            } else {
                if (modeTime1 == 0) {
                    result = UM_VALUE_SMALL_BIG[0];
                } else {
                    if (modeTime1 >= modeTime2) {
                        float ratio = (float) modeTime1 / modeTime2;
                        int index = instance.getValueIndex(ratio);
                        result = UM_VALUE_BIG_SMALL[index];
                    } else {
                        float ratio = (float) modeTime2 / modeTime1;
                        int index = instance.getValueIndex(ratio);
                        result = UM_VALUE_SMALL_BIG[index];
                    }
                }
            }
            return result;
        }

        /**
         * Ratios reaching here are at least 1, so only indexes 1 to 11 come back; index 0 of each
         * table is left for the zero cases. Upper bounds are inclusive: 2.0 gives 1, 10.0 gives 4,
         * 300.0 gives 10, and anything above 300 gives 11.
         */
        private int getValueIndex(float ratio) {
            int index = -1;
            if (ratio <= 10) {
                if (ratio <= 3) {
                    if (ratio <= 2) {
                        index = 1;
                    } else {
                        index = 2;
                    }
                } else {
                    if (ratio <= 5) {
                        index = 3;
                    } else {
                        index = 4;
                    }
                }
            } else {
                if (ratio <= 60) {
                    if (ratio <= 30) {
                        if (ratio <= 20) {
                            index = 5;
                        } else {
                            index = 6;
                        }
                    } else {
                        index = 7;
                    }
                } else {
                    if (ratio <= 180) {
                        if (ratio <= 120) {
                            index = 8;
                        } else {
                            index = 9;
                        }
                    } else {
                        if (ratio <= 300) {
                            index = 10;
                        } else {
                            index = 11;
                        }
                    }
                }
            }
            return index;
        }

        /**
         * The only place the shared tracker is discarded; switchMode recreates it lazily.
         */
        private static void clearData() {
            instance = null;
        }
    }

    /**
     * Sends the bucketed label, not the raw count, as the event value.
     */
    public static void sendWordCount(Context context, int wordCount) {
        String sendData = UMWordCountUtil.getSendData(wordCount);
        onEvent(context, UM_WORD_COUNT, sendData);
    }

    /**
     * Word and text imports share one range table and differ only in their event key.
     */
    public static void sendImportWordWordCount(Context context, int wordCount) {
        String sendData = UMImportWordCountUtil.getSendData(wordCount);
        onEvent(context, UM_IMPORT_WORD_WORD_COUNT, sendData);
    }

    public static void sendImportTxtWordCount(Context context, int wordCount) {
        String sendData = UMImportWordCountUtil.getSendData(wordCount);
        onEvent(context, UM_IMPORT_TXT_WORD_COUNT, sendData);
    }

    /**
     * Public entry points to the private tracker: call switchMode on each mode change and
     * sendModeTimeRatio once to report.
     */
    public static void switchMode(int mode) {
        UMShowModeTimeUtil.switchMode(mode);
    }

    public static void sendModeTimeRatio(Context context) {
        UMShowModeTimeUtil.sendModeTimeRatio(context);
    }

    /**
     * Exceptions from the analytics agent are swallowed here and in each send below, so a failed
     * report never reaches the caller.
     */
    public static void onResume(Context context) {
        try {
            AnalyticsAgent.onResume(context);
        } catch (Exception e) {
            // Ignore
        }
    }

    public static void onPause(Context context) {
        try {
            AnalyticsAgent.onPause(context);
        } catch (Exception e) {
            // Ignore
        }
    }

    public static void onError(Context context) {
    }

    public static void onEvent(Context context, String key) {
        try {
            AnalyticsAgent.onEvent(context, key);
        } catch (Exception e) {
            // Ignore
        }
    }

    /**
     * Every bucketed report in this class goes through this overload, with the range label as the
     * value.
     */
    public static void onEvent(Context context, String key, String value) {
        try {
            AnalyticsAgent.onEvent(context, key, value);
        } catch (Exception e) {
            // Ignore
        }
    }

    public static void onEvent(Context context, String key, int value) {
        try {
            AnalyticsAgent.onEvent(context, key, value);
        } catch (Exception e) {
            // Ignore
        }
    }
}
