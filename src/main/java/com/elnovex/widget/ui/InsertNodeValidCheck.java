/*
 * Hands a listener an int code when pasting would exceed a limit.
 */
package com.elnovex.widget.ui;

/**
 * Told when nodes to be inserted (pasted) would go over a limit; the code says which limit
 * (1: the image count).
 */
public interface InsertNodeValidCheck {
	void checkNodeInsertValid(int count);
}
