/*
 * Classifies touch events by the tool type of the first pointer: a stylus goes to pen handling,
 * and anything else, including unknown tools, goes to finger handling.
 */
package com.lornevan.enote.notepad.utils;

import android.view.MotionEvent;

public class MotionEventUtils {

    /**
     * 判断是否处理笔事件
     */
    public static boolean isHandlePenEvent(MotionEvent event){
        return event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS;
    }

    /**
     * 判断是否处理手指事件
     */
    public static boolean isHandleFingerEvent(MotionEvent event) {
        return event.getToolType(0) != MotionEvent.TOOL_TYPE_STYLUS;
    }
}
