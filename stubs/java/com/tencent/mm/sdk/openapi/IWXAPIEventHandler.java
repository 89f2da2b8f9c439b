/*
 * Stand-in for com.tencent.mm.sdk.openapi.IWXAPIEventHandler (the old WeChat SDK, libammsdk). WeChat is never installed here:
 * its callbacks are never called.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {

    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
