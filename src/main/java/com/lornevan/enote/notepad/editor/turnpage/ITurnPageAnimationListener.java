/*
 * Callbacks for a page-turn animation's start, its progress rate and its end.
 */
package com.lornevan.enote.notepad.editor.turnpage;

public interface ITurnPageAnimationListener {
    void onTurnPageAnimation(float turnRate);
    void onTurnPageAnimationStart();
    void onTurnPageAnimationEnd();
}
