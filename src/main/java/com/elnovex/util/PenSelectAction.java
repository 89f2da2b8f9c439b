/*
 * Tracks whether pen selection is switched on and combines that with the system setting for the
 * pen's side button into one of four states. init loads the saved choice from the package's
 * private shared preferences and registers a content observer on the side-button setting. dispose
 * writes the choice back with a synchronous commit and unregisters the observer, so the two calls
 * go in pairs. The side-button setting is read again on each getPenSelectState call.
 */
package com.elnovex.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

public class PenSelectAction {
	
	public static final String SP_PEN_SELECT_ENABLED = "pen_select";
	private static final String VALUENAME_SIDEBUTTON_DISABLED = "sidebutton_disabled";
	
	/**
	 * The DISENABLED variants are reported when the side button is disabled; ON and OFF follow the
	 * pen selection flag.
	 */
	public enum PenSelectState {
		PEN_SELECT_DISENABLED_ON, 
		PEN_SELECT_DISENABLED_OFF, 
		PEN_SELECT_ON, 
		PEN_SELECT_OFF;
	}
	
	ContentResolver mContentResolver;

	private Context mContext;

	private ContentObserver mSideButtonObserver;
	
	/**
	 * Cached result of the last isSideKeyEnable call; no other code updates it.
	 */
	private boolean mSideKeyEnabled = true;
	private boolean mPenSelectEnabled = false;
	
	public PenSelectAction(Context context) {
		mContext = context;

		mContentResolver = mContext.getContentResolver();
	}

	/**
	 * 返回True表示侧键可用
	 */
	private boolean isSideKeyEnable() {
		// A setting value above 0 means the button is disabled; a missing setting defaults to 0
		// and so counts as enabled.
		mSideKeyEnabled = Settings.System.getInt(mContentResolver,
				VALUENAME_SIDEBUTTON_DISABLED, 0) > 0 ? false : true;
		return mSideKeyEnabled;
	}
	
	public void setPenSelectEnable(boolean enable) {
		this.mPenSelectEnabled = enable;
	}
	
	public boolean isPenSelectEnable() {
		return this.mPenSelectEnabled;
	}
	
	/**
	 * Example: side-button setting 1 with pen selection on gives PEN_SELECT_DISENABLED_ON.
	 */
	public PenSelectState getPenSelectState() {
		if (isSideKeyEnable()) {
			if (mPenSelectEnabled) {
				return PenSelectState.PEN_SELECT_ON;
			} else {
				return PenSelectState.PEN_SELECT_OFF;
			}
		} else {
			if (mPenSelectEnabled) {
				return PenSelectState.PEN_SELECT_DISENABLED_ON;
			} else {
				return PenSelectState.PEN_SELECT_DISENABLED_OFF;
			}
		}
	}
	
	/**
	 * Loads the saved choice; the observer registered here has no onChange override and is
	 * unregistered in dispose.
	 */
	public void init() {
		SharedPreferences settings = mContext.getSharedPreferences(
				mContext.getPackageName(), Context.MODE_PRIVATE);
		mPenSelectEnabled = settings.getBoolean(SP_PEN_SELECT_ENABLED, false);

		// The null check keeps repeated init calls from registering a second observer before
		// dispose clears the field.
		if (mSideButtonObserver == null) {
			mSideButtonObserver = new ContentObserver(new Handler()) {};
			mContentResolver
					.registerContentObserver(
							Settings.System
									.getUriFor(VALUENAME_SIDEBUTTON_DISABLED),
							false,
							mSideButtonObserver);
		}
	}

	public void dispose() {
		SharedPreferences settings = mContext.getSharedPreferences(
				mContext.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putBoolean(SP_PEN_SELECT_ENABLED, mPenSelectEnabled);

		// commit writes synchronously before returning, unlike apply.
		editor.commit();

		if (mSideButtonObserver != null) {
			mContentResolver.unregisterContentObserver(mSideButtonObserver);
			mSideButtonObserver = null;
		}
	}
}
