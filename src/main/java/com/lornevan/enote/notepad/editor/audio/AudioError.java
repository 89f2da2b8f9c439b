/*
 * Maps each recording warning to its string resource so the recorder panel can show it.
 */
package com.lornevan.enote.notepad.editor.audio;

import android.content.Context;

import com.lornevan.enote.notepad.R;

/**
 * Warnings given while recording, with the text shown for each.
 */
public final class AudioError {

    public enum AudioWarn {
        /** The recorder failed. */
        INTERNAL,
        /** A call took the microphone. */
        USINGMIKE,
        /** Not enough room on the storage. */
        LACKSPACE,
        /** Recording has started. */
        STARTRECORD,
        /** The longest recording is reached. */
        STOPRECORD,
        /** The recording nears its longest length; the text is made by the caller. */
        RECORDING
    }

    private AudioError() {
    }

    public static String getText(Context context, AudioWarn warn) {
        // Switching on a null warning throws NullPointerException, as a Java switch does on a null
        // enum.
        switch (warn) {
            case INTERNAL:
                return context.getString(R.string.internal_error);
            case USINGMIKE:
                return context.getString(R.string.in_call_record_error);
            case LACKSPACE:
                return context.getString(R.string.sdcard_low_space);
            case STARTRECORD:
                return context.getString(R.string.recording_audio);
            case STOPRECORD:
                return context.getString(R.string.max_record_duration_warning);
            // RECORDING has no case and gets an empty string, which AudioController.warnNotify
            // never toasts, so its text has to come from the caller.
            default:
                return "";
        }
    }
}
