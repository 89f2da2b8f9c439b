/*
 * Touch listener base that forwards to onNormalTouch only while a static flag shared by all
 * instances is set; while disabled, onTouch returns false, so the event is not consumed.
 */
package com.elnovex.enote.draft.util;

import android.view.MotionEvent;
import android.view.View;

/**
 * 可全局禁用的触摸监听器
 */
public abstract class DraftOnTouchListener implements View.OnTouchListener {

    private static boolean isEnable = true;
    
    public static void setEnable(boolean enable) {
        isEnable = enable;
    }
    
    public static boolean isEnable() {
        return isEnable;
    }
    
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if(isEnable) {
            return onNormalTouch(view, event);
        }
        return false;
    }
    
    public abstract boolean onNormalTouch(View view, MotionEvent event);

}
