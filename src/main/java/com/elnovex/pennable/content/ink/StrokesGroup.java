package com.elnovex.pennable.content.ink;

/**
 * The structure of an ink's strokes (lines, words, groups), as an ink reports it.
 */
public interface StrokesGroup {
}
