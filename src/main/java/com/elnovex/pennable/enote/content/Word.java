/*
 * A plain holder: both public fields start null and nothing checks what is set.
 */
package com.elnovex.pennable.enote.content;

import com.elnovex.pennable.content.ink.Strokes;

/**
 * One word of an enote paragraph: its text and the handwriting it was written with, if any.
 */
public class Word {
	public String penText;
	public Strokes penContent;
}
