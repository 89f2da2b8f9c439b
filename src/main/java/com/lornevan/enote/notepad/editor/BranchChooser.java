/*
 * A callback that receives the yes or no answer of a two-way choice.
 */
package com.lornevan.enote.notepad.editor;

/**
 * Answer of a yes/no choice, e.g. whether to leave when the storage is not usable.
 */
public interface BranchChooser {

    void onChoose(boolean isYes);
}
