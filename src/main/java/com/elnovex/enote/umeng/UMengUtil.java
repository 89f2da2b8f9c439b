/*
 * Builds analytics event keys from int codes and sends them through UMengAgent. Most keys start
 * with "entry_" and add segments chosen by a switch on the codes. Count, size and length methods
 * then append the upper bound of the range the value falls in. A code that no switch case matches
 * adds no segment.
 */
package com.elnovex.enote.umeng;

import android.content.Context;

public class UMengUtil {
    public static final int BACKUP_FINISHED = 1;
    /**
     * Each recover constant shares its value with the matching backup constant, so the two sets
     * can be used interchangeably.
     */
    public static final int RECOVER_FINISHED = BACKUP_FINISHED;
    public static final int BACKUP_CANCELED = 2;
    public static final int RECOVER_CANCELED = BACKUP_CANCELED;
    public static final int BACKUP_FAILED = 3;
    public static final int RECOVER_FAILED = BACKUP_FAILED;

    public static final int BROWSER_ITEM_CATEGORY_NOTE = 1;
    public static final int BROWSER_ITEM_CATEGORY_DRFT = 2;
    public static final int BROWSER_ITEM_CATEGORY_DRAW = 3;
    public static final int BROWSER_ITEM_CATEGORY_CLIP = 4;

    public static final int ENCRYPT = 1;
    public static final int DECRYPT = 2;
    public static final int CHANGE_PWD = 3;

    public static final int SYN_WARNING_DIALOG_CANCEL = 1;
    public static final int SYN_WARNING_DIALOG_OK = 2;

    public static void sendSynWarningDialog(final Context context,
            final int code) {
        StringBuilder key = new StringBuilder();
        key.append("entry_syn_warning_dialog_");
        switch (code) {
        case SYN_WARNING_DIALOG_CANCEL:
            key.append("cancel");
            break;
        case SYN_WARNING_DIALOG_OK:
            key.append("ok");
            break;
        }
        // An unknown code leaves the key as "entry_syn_warning_dialog_" with nothing after it.
        UMengAgent.onEvent(context, key.toString());
    }

    /**
     * Sends the password length, bucketed by range in the event key and
     * passed exactly as the event value.
     * 
     * @param context
     * @param tag
     * @param value
     */
    public static void sendPasswordLength(final Context context, int tag,
            int value) {
        StringBuilder builder = new StringBuilder();
        builder.append("entry_");
        // Only ENCRYPT and CHANGE_PWD add a segment; DECRYPT or any other tag gives a key starting
        // "entry_pwd_length_in_".
        switch (tag) {
        case ENCRYPT:
            builder.append("encrypt_");
            break;
        case CHANGE_PWD:
            builder.append("changePwd_");
            break;
        }
        builder.append("pwd_length_in_");
        // Each bucket names its exclusive upper bound: 12 gives "_in_15" and 25 or more gives
        // "_in_25+". The exact value still travels as the event value.
        if (value < 10) {
            builder.append("10");
        } else if (value < 15) {
            builder.append("15");
        } else if (value < 20) {
            builder.append("20");
        } else if (value < 25) {
            builder.append("25");
        } else {
            builder.append("25+");
        }
        UMengAgent.onEvent(context, builder.toString(), value);
    }

    public static void sendItemsCount(final Context context, final int tag,
            int count) {
        // Caps the count before both events, so 1500 is reported with the label "990" and the
        // bucket "100+".
        if (count > 990) {
            count = 990;
        }
        StringBuilder builder = new StringBuilder();
        builder.append("entry_");
        // Each known category also sends a separate event carrying the count as a string label.
        // CLIP or any other tag sends only the bucket event, keyed "entry_all_count_in_...".
        switch (tag) {
        case BROWSER_ITEM_CATEGORY_DRAW:
            builder.append("design_");
            UMengAgent.onEvent(context, "entry_design_num",
                    String.valueOf(count));
            break;
        case BROWSER_ITEM_CATEGORY_DRFT:
            builder.append("draft_");
            UMengAgent.onEvent(context, "entry_draft_num",
                    String.valueOf(count));
            break;
        case BROWSER_ITEM_CATEGORY_NOTE:
            builder.append("notepad_");
            UMengAgent.onEvent(context, "entry_note_num", String.valueOf(count));
            break;
        }
        builder.append("all_count_in_");
        if (count < 20) {
            builder.append("20");
        } else if (count < 50) {
            builder.append("50");
        } else if (count < 100) {
            builder.append("100");
        } else {
            builder.append("100+");
        }
        UMengAgent.onEvent(context, builder.toString());
    }

    public static void sendBackupEvent(final Context context, final int tag) {
        String key = null;
        // For any other tag the key stays null and is passed to UMengAgent.onEvent as is.
        switch (tag) {
        case BACKUP_FINISHED:
            key = "entry_backup_finished";
            break;
        case BACKUP_FAILED:
            key = "entry_backup_failed";
            break;
        case BACKUP_CANCELED:
            key = "entry_backup_canceled";
            break;
        }
        UMengAgent.onEvent(context, key);
    }

    public static void sendRecoverEvent(final Context context, final int tag) {
        String key = null;
        switch (tag) {
        case RECOVER_FINISHED:
            key = "entry_recover_finished";
            break;
        case RECOVER_FAILED:
            key = "entry_recover_failed";
            break;
        case RECOVER_CANCELED:
            key = "entry_recover_canceled";
            break;
        }
        UMengAgent.onEvent(context, key);
    }

    /**
     * The bucket is chosen from the number as given and labelled with "_MB"; for example, 75 gives
     * "entry_backup_size_in_100_MB".
     */
    public static void sendBackupsSize(final Context context, final int size) {
        StringBuilder key = new StringBuilder();
        key.append("entry_backup_size_in_");
        if (size < 20) {
            key.append("20");
        } else if (size < 50) {
            key.append("50");
        } else if (size < 100) {
            key.append("100");
        } else {
            key.append("100+");
        }
        key.append("_MB");
        UMengAgent.onEvent(context, key.toString());
    }

    public static void sendEncryptEvent(final Context context, final int tag,
            final int code) {
        // The key joins a category segment and an action segment, so NOTE with DECRYPT gives
        // "entry_notepad_decrypt". CLIP adds no category segment.
        StringBuilder key = new StringBuilder();
        key.append("entry_");
        switch (tag) {
        case BROWSER_ITEM_CATEGORY_DRAW:
            key.append("design_");
            break;
        case BROWSER_ITEM_CATEGORY_DRFT:
            key.append("draft_");
            break;
        case BROWSER_ITEM_CATEGORY_NOTE:
            key.append("notepad_");
            break;
        }
        switch (code) {
        case ENCRYPT:
            key.append("encrypt");
            break;
        case DECRYPT:
            key.append("decrypt");
            break;
        case CHANGE_PWD:
            key.append("change_pwd");
            break;
        }
        UMengAgent.onEvent(context, key.toString());
    }

    public static void sendEncryptCount(final Context context, final int tag,
            final int count) {
        StringBuilder key = new StringBuilder();
        key.append("entry_");
        switch (tag) {
        case BROWSER_ITEM_CATEGORY_DRAW:
            key.append("design_");
            break;
        case BROWSER_ITEM_CATEGORY_DRFT:
            key.append("draft_");
            break;
        case BROWSER_ITEM_CATEGORY_NOTE:
            key.append("notepad_");
            break;
        }
        // Uses the same buckets as sendItemsCount but with no cap on the count; 20 gives "_in_50".
        key.append("encrypt_count_in_");
        if (count < 20) {
            key.append("20");
        } else if (count < 50) {
            key.append("50");
        } else if (count < 100) {
            key.append("100");
        } else {
            key.append("100+");
        }
        UMengAgent.onEvent(context, key.toString());
    }
}
