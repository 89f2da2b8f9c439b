package com.dorratra.module.oa.base;

import com.dorratra.module.oa.http.beens.OABaseEntity;

/**
 * 命令控制器
 */
public interface ICommandControllerImpl {

    /**
     * 请求
     *
     * @param command
     * @param request
     * */
    void request(int command, OABaseEntity request);

    /**
     * 响应
     *
     * @param command
     * @param data    字节数组
     * */
    void response(int command, byte[] data);
}
