/*
 * Graphics node carrying an audio name through a plain getter and setter, plus a public Value
 * field.
 */
package com.elnovex.eink.data.impl;

import com.elnovex.dom.Value;
import com.elnovex.eink.data.AudioNode;

public class AudioNodeImpl extends GraphicsNodeImpl implements AudioNode {
	private String audioName;
	public Value mValue;
	@Override
	public String getAudioName() {
		return audioName;
	}
	@Override
	public void setAudioName(String audioName) {
		this.audioName = audioName;
	}
}
