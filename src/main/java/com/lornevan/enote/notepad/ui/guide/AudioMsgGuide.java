/*
 * A guide dialog that keeps how many more times it may be shown under one key in shared
 * preferences. The wizard asks it whether to show, and its never-again button sets that count to
 * zero.
 */
package com.lornevan.enote.notepad.ui.guide;

import android.content.Context;
import android.content.SharedPreferences;

import com.lornevan.enote.notepad.R;
import com.elnovex.utils.latest.Log;

public class AudioMsgGuide extends Guide {
	private final boolean debug = false;
	private static final String AUDIO_VERSION_MSG = "audio_version_msg";

	protected AudioMsgGuide(Context context, SharedPreferences preferences) {
		super(context, preferences, R.layout.audio_msg);
		setPosition(
				(int) context.getResources().getDimension(
						R.dimen.low_version_xoffset), 
				(int) context.getResources().getDimension(
						R.dimen.low_version_yoffset));
	}

	@Override
	public boolean updateNecessary() {
		// A missing key counts as DEFAULT_TIMES, and each true answer spends one showing, so 3
		// gives true three times (3 to 2, 2 to 1, 1 to 0) and false after that.
		int times = preferences.getInt(AUDIO_VERSION_MSG, DEFAULT_TIMES);
		Log.v("TAGOOD", "updateNecessary.........times = " + times);
		if (times > 0) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt(AUDIO_VERSION_MSG, times - 1);
			editor.commit();
			return true;
		}
		return false;
	}

	@Override
	protected void never() {
		// With the count at zero, every later updateNecessary call returns false.
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(AUDIO_VERSION_MSG, 0);
		editor.commit();
	}
}
