/*
 * Holds a document width and height in static fields shared by every caller: build resets both to
 * zero, set overwrites them, and the lazily created instance's getters just read those statics.
 */
package com.lornevan.enote.notepad.app;

public class InkDocInfo {
	private static InkDocInfo mInstance;
	public static float docWidth;
	public static float docHeight;

	public static void build() {
		if (mInstance == null) {
			mInstance = new InkDocInfo();
		}
		docWidth = 0.0f;
		docHeight = 0.0f;
	}

	public static InkDocInfo getInstance() {
		if (mInstance == null) {
			mInstance = new InkDocInfo();
		}
		return mInstance;
	}

	public static void set(float width, float height) {
		docWidth = width;
		docHeight = height;
	}

	public float getWidth() {
		return docWidth;
	}

	public float getHeight() {
		return docHeight;
	}
}
