/*
 * Holds shared key strings and defaults for the draft editor: keys grouped for the open document's
 * position and counts, for settings and for whether guide hints are shown. It also holds image
 * size limits, an export directory, font file paths, and default text and stroke sizes and colors.
 * The directory and font paths are computed from Environment when the class is first loaded.
 */
package com.elnovex.enote.draft.util;

import android.graphics.Color;

import com.elnovex.osenv.Environment;

public class Constants {

    public final static String SP_NAME = "enote_document_info";
    /** 写入到文档中的起始参数 */
    public final static String SP_FILE_PATH = "file_path";
    public final static String SP_FILE_NAME = "file_name";
    public final static String SP_FOCUS_OFFSET = "focus_offset";
    public final static String SP_FOCUS_PARAGRAPH = "focus_paragraph";
    public final static String SP_TOTAL_LINES = "total_lines";
    public final static String SP_TOTAL_WORDS = "total_words";
    public final static String SP_CURRENT_LINE = "current_line";

    /** 设置中需要记录的变量 */
    public final static String SP_TEXT_MODE = "text_mode";
    public final static String SP_RECOG_ENGINE = "recognize_engine";
    public final static String SP_STYLE_COLOR ="style_color";
    public final static String SP_STYLE_TEXT_COLOR = "style_text_color";
    public final static String SP_STYLE_STROKE_COLOR = "style_stroke_color";
    public final static String SP_INPUT_STROKE_COLOR = "writing_stroke_color";
    public final static String SP_INPUT_STROKE_WIDTH = "writing_storke_width";
    public final static String SP_PARAGRAPH_INDENT = "paragraph_indent";

    /** 引导提示是否显示 */
    public final static String SP_GUIDE_GUESTURE = "show_guide_guesture";
    public final static String SP_GUIDE_INPUT = "show_guide_input";
    public final static String SP_GUIDE_INPUTWINDOW = "show_guide_input_window";
    public final static String SP_GUIDE_SELECT = "show_guide_select";

    public final static String SP_SCROLL_Y = "scrollY";
    //  文档中的部分默认设置
    public static int IMG_DEF_MAX_WIDTH = 120;
    public static int IMG_DEF_MAX_HEIGHT = 250;


    // 导出目录
    public final static String EXPORT_DIR = Environment.getMydoc().getAbsolutePath() + "/Office/";
    /**
     * Relative folder passed to Environment.getExternalStoragePublicDirectory below; both default
     * typeface paths point at font files inside it.
     */
    public static final String DIRECTORY_FONTS = "Appfiles/Fonts";

    /** 字体相关 */
    public final static String DEFAULT_TEXT_TYPEFACE = Environment
            .getExternalStoragePublicDirectory(DIRECTORY_FONTS) + "/SimSun.ttf";
    public final static String DEFAULT_STROKE_TYPEFACE = Environment
            .getExternalStoragePublicDirectory(DIRECTORY_FONTS) + "/FZJLJW.TTF";

    /** 默认的字体大小 */
    public final static int DEFAULT_TEXT_SIZE = 24;
    public final static int DEFAULT_STROKE_SIZE = 44;
    /**默认字体颜色*/
    public static final int DEFAULT_STROKE_COLOR = Color.BLACK;
    public static final int DEFAULT_TEXT_COLOR = Color.BLACK;
}
