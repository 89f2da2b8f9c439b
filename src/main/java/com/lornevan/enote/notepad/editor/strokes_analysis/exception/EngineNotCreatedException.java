/*
 * A checked exception with a fixed message reporting that the engine was not created.
 */
package com.lornevan.enote.notepad.editor.strokes_analysis.exception;

public class EngineNotCreatedException extends Exception {
    public EngineNotCreatedException() {
        super("Engine not created");
    }
    private static final long serialVersionUID = 1L;
}
