/*
 * Declares a node that refers to a recording by name instead of drawing ink.
 */
package com.elnovex.eink.data;

/**
 * A node that stands for an audio recording, by name.
 */
public interface AudioNode extends GraphicsNode {

    String getAudioName();

    void setAudioName(String audioName);
}
