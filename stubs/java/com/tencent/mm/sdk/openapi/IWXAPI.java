/*
 * Stand-in for com.tencent.mm.sdk.openapi.IWXAPI (the old WeChat SDK, libammsdk). WeChat is never installed here:
 * the API answers that the app is not installed.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

    /** 0 when WeChat is not installed. */
    int getWXAppSupportAPI();

    boolean sendReq(BaseReq req);
}
