/*
 * Three-state page-turn direction where Unknown means none; reverse swaps Forward and Back and
 * keeps Unknown as Unknown.
 */
package com.lornevan.enote.notepad.editor.turnpage.components;

public enum TurnPageDir {
    Unknown, Forward, Back;

    public boolean isForward() {
        return this == Forward;
    }

    public boolean isBack() {
        return this == Back;
    }

    public boolean isPresent() {
        return this != Unknown;
    }

    public TurnPageDir reverse() {
        return this == Back ? Forward : this == Forward ? Back : Unknown;
    }
}
