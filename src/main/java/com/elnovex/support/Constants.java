/*
 * Gathers shared constant values for the package: preference key names, working-mode codes,
 * service names, intent action strings, numeric command codes with their parameter key names,
 * access flags, message codes, display-mode codes and font sizes. Only constants are declared,
 * with no methods or state, so other code reads them statically. Every value except the whitelist
 * path is a literal. That path is built from the directory returned by an Environment call when
 * the class is initialized, with "/whitelist/" appended.
 */
package com.elnovex.support;

import com.elnovex.osenv.Environment;

public class Constants {
    public final static String GUARDS_SERVICES = "EGuardsManager";
    // preference
    public static final String VALUES_SETTING_AUTO_SWITCH_PATTERN = "auto_switch_pattern";
    public static final String KEYNAME_CURRENT_WORKINGMODE = "current_workingmode";
    public static final String VALUES_SETTING_NAME_COLUMN = "enableGlobalPrivate";
    public static final String VALUES_SETTING_PATTERN_COLUMN = "current_pattern";

    public static final String VALUES_SETTING_AUTO_SWITCH_START_TIME = "auto_switch_start_time";
    public static final String VALUES_SETTING_AUTO_SWITCH_END_TIME = "auto_switch_end_time";
    public static final String VALUES_SETTING_PRIVATE_DISPLAY_MODE = "safety_display_mode";
    public static final String VALUES_SETTING_MASTER_PASSWORD = "master_password";

    // Constants for workingmode.
    public static final int WORKINGMODE_NORMAL = 0;
    public static final int WORKINGMODE_MEETING = 1;
    public static final int WORKINGMODE_VIP = 2;

    /**
     * Distinct from the similarly named key "enableGlobalPrivate" declared above, so the two must
     * not be swapped when reading or writing a setting.
     */
    public static final String VALUES_SETTING_NAME_COLUMN_SETTING = "enableGlobalPrivateSetting";
    public static final String VALUES_SETTING_PRIVATE_NAME = "privateName";

    // service
    public final static String SERVICENAME_AGENT = "ebenservice";
    public final static String SERVICENAME_SECURE = "Tsecure";

    // intent
    public final static String ACTION_ACTIVITY_WATCH = "elnovex.intent.action.ACTIVITY_WATCH";
    /**
     * The action string keeps the same spelling as the constant name, so receivers must match
     * against this exact value.
     */
    public final static String ACTION_RFFID_PRESSED = "elnovex.intent.action.ACTION_RFFID_PRESSED";
    public final static String ACTION_ENABLE_GLOBALPRIVATE = "elnovex.intent.action.ENABLE_GLOBALPRIVATE";
    public final static String ACTION_GLOBALPRIVATE_CHANGED = "elnovex.intent.action.GLOBALPRIVATE_CHANGED";

    public final static String KEYNAME_VIPMODE_AUTOENABLED = "vipmode_auto_enabled";
    public final static String KEYNAME_VIPMODE_TIMERANGE = "vipmode_timerange";

    // commands
    public final static int COMMAND_SET_COMPONENTSETTING = 1;
    /**
     * Command codes 1 through 6 are each unique, so a new command needs an unused value to stay
     * distinguishable from these.
     */
    public final static int COMMAND_INSTALL_PACKAGE = 2;
    public final static int COMMAND_UNINSTALL_PACKAGE = 3;
    public final static int COMMAND_DISABLE_STATUSBAR = 4;
    public final static int COMMAND_TAKE_SCREENSHOT = 5 ;
    public final static int COMMAND_SET_FILEPERMISSION  = 6;

    // Constants for params
    public final static String PARAM_TARGET_PACKAGE = "target-package";
    /**
     * Keys are matched as exact strings, hyphens included, so sender and reader must both use
     * these constants rather than retyped text.
     */
    public final static String PARAM_TARGET_CLASS = "target-class";
    public final static String PARAM_PACKAGENAME = "package-name";
    public final static String PARAM_CLASSNAME = "class-name";
    public final static String PARAM_NEWSTATE = "new-state";
    public final static String PARAM_URI = "uri";
    public final static String PARAM_PATH = "path";
    public final static String PARAM_RESULT = "result";
    public final static String PARAM_FLAGS = "flags";

    public static final String EXTRAS_STATE = "state";

    public static final String TAG = "JDoe";

    // white list.
    public static final String WHITELIST_FILE = Environment
            .getSystemSecureDirectory().getPath()+"/whitelist/";

    public static final String GET_CALLBACK_TAG = "CallBackTag";
    public final static String ACTION_GUARDS_CALLBACK_SERVICE = "elnovex.action.intent.GUARDS_CALLBACK_SERVICE";

    /**
     * FLAG_READ and FLAG_WRITE occupy separate bits (1 and 2), so OR-ing them gives 3, from which
     * each flag can still be tested with a bitwise AND.
     */
    public final static int FLAG_READ = 1;
    public final static int FLAG_WRITE = 2;

    /**
     * The register and unregister codes differ (1 and -2), so a handler can tell the two requests
     * apart by value alone.
     */
    public static final int WHAT_REGISTER_NETWORK_UPDATE = 1;
    public final static int WHAT_UNREGISTER_NETWORK_UPDATE = -2;


    /*********************************************************/
    /** Global private display mode: RFID or keyboard */
    /*********************************************************/
    /** RFID display mode. */
    public static final int PRIVATE_DISPLAYMODE_RFID = 1;
    /** Keyboard display mode. */
    public static final int PRIVATE_DISPLAYMODE_KEYBOARD = 2;
    
    /*********************************************************/
    /** Font sizes. */
    /*********************************************************/
    public static final int FONT_SMALL = 14;
    /**
     * No unit is attached to these sizes; they are plain ints rising 14, 16, 18, 22.
     */
    public static final int FONT_MEDIUM = 16;
    public static final int FONT_LARGE = 18;
    public static final int FONT_HUGE = 22;
}
