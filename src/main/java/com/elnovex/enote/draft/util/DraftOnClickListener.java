/*
 * Click listener base whose clicks reach onNormalClick only while one static flag, shared by every
 * instance, is enabled.
 */
package com.elnovex.enote.draft.util;

import android.view.View;

/**
 * 可全局禁用的点击监听器
 */
public abstract class DraftOnClickListener implements View.OnClickListener {

    private static boolean isEnable = true;
    
    public static void setEnable(boolean enable) {
        isEnable = enable;
    }
    
    @Override
    public void onClick(View view) {
        if(isEnable) {
            onNormalClick(view);
        }
    }
    
    public abstract void onNormalClick(View view);
}
