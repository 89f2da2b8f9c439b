/*
 * Holds the three notification switches, for lights, sound and shake, that DLSaveValue reads from
 * and writes to the dl_preference_set preference file.
 */
package com.dorratra.androidfwk.utils.xmpp.model;

public class DLPreferenceConfig {

	private boolean isLights;
	private boolean isSoundNoti;
	private boolean isShakeNoti;

	public boolean isLights() {
		return isLights;
	}

	public void setLights(boolean isLights) {
		this.isLights = isLights;
	}

	public boolean isSoundNoti() {
		return isSoundNoti;
	}

	public void setSoundNoti(boolean isSoundNoti) {
		this.isSoundNoti = isSoundNoti;
	}

	public boolean isShakeNoti() {
		return isShakeNoti;
	}

	public void setShakeNoti(boolean isShakeNoti) {
		this.isShakeNoti = isShakeNoti;
	}

}
