/*
 * Receives each recording status that an observable passes on.
 */
package com.lornevan.enote.notepad.editor.audio;

/**
 * Told when recording starts, pauses, restarts or stops.
 */
public interface IAudioStatusObserver {

    void audioStatusChanged(AudioController.AudioStatus status);
}
