/*
 * Lets observers subscribe to recording statuses; the no-argument deleteObserver removes all of
 * them.
 */
package com.lornevan.enote.notepad.editor.audio;

/**
 * Source of recording status changes.
 */
public interface IAudioStatusObservable {

    void addObserver(IAudioStatusObserver observer);

    void deleteObserver(IAudioStatusObserver observer);

    void deleteObserver();

    void notifyObservers(AudioController.AudioStatus status);
}
