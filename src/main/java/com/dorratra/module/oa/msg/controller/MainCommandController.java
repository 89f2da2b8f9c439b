package com.dorratra.module.oa.msg.controller;

import android.content.Context;
import android.os.Handler;

import com.dorratra.module.oa.base.DLCommandController;

/**
 * Adds nothing to DLCommandController; it only forwards the context and handler.
 */
public class MainCommandController extends DLCommandController {

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param handler Handler
     */
    public MainCommandController(Context context, Handler handler) {
        super(context, handler);
    }
}
