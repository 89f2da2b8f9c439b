/*
 * Classifies a motion event by the tool type of its first pointer, so any tool that is not a
 * finger counts as a pen, including stylus, eraser or mouse.
 */
package com.elnovex.freeinputeditor.utils;

import android.view.MotionEvent;

import com.elnovex.penpanel.PenManager;

public class PenUtil {

	public static boolean isFinger(MotionEvent ev) {
		return ev.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER;
	}

	public static boolean isPen(MotionEvent ev) {
		return !isFinger(ev);
	}
	
	public static boolean isEraser(MotionEvent ev) {
		return ev.getToolType(0) == MotionEvent.TOOL_TYPE_ERASER;
	}
	
	public static boolean isShiftDown(MotionEvent ev) {
		// This is an exact equality test, so any extra pressed button makes it false.
		return ev.getButtonState() == PenManager.SELECTION_STATUS;
	}
	
	
}
