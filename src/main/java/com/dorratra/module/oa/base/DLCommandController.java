/*
 * Pairs a context with a handler for replies and serves the command interface, taking requests as
 * OABaseEntity subclasses and responses as raw bytes.
 */
package com.dorratra.module.oa.base;

import android.content.Context;
import android.os.Handler;

import com.dorratra.module.oa.http.beens.OABaseEntity;

/**
 * 命令控制器
 */
public class DLCommandController implements ICommandControllerImpl {

    Context context;
    Handler responseHandler;

    /**
     * Shift binds tighter than the bitwise OR, so this is (1 << 20) | 1 = 1048576 + 1 = 1048577.
     */
    public static final int REQUSET_LOGIN_COMMAND = 1 << 20 | 1;

    public DLCommandController(Context context, Handler handler) {
        this.context = context;
        this.responseHandler = handler;
    }

    /**
     * 命令请求
     *
     * @param command
     * @param request OABaseEntity子类
     */
    @Override
    public void request(int command, OABaseEntity request) {
    }

    /**
     * 命令响应
     *
     * @param command
     * @param data
     */
    @Override
    public void response(int command, byte[] data) {
    }

}
