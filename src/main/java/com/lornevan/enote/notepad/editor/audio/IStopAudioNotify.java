/*
 * Two separate editor callbacks: one ends the page's audio, the other folds its view.
 */
package com.lornevan.enote.notepad.editor.audio;

/**
 * Asks the editor to stop the audio of the page and fold its audio view, e.g. before the page
 * changes.
 */
public interface IStopAudioNotify {

    void stopAudio();

    void collapseAudioView();
}
