/*
 * Each kind of change has its own callback, and all of them take the affected Strokes and an int
 * array of ids.
 */
package com.elnovex.pennable.content.ink;

/**
 * Told when strokes are added to, changed in or deleted from an ink; ids are the strokes' ids.
 */
public interface StrokesEventListener {
	void onStrokesAdded(Strokes strokes, int[] ids);

	void onStrokesModified(Strokes strokes, int[] ids);

	void onStrokesDeleted(Strokes strokes, int[] ids);
}
