/*
 * Stand-in for com.tencent.mm.sdk.openapi.WXAPIFactory (the old WeChat SDK, libammsdk). WeChat is never installed here:
 * the API it makes answers that the app is not installed.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        // The context and appId are ignored, and every method answers false or 0 whatever it is
        // given.
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return false;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                return false;
            }

            @Override
            public int getWXAppSupportAPI() {
                return 0;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                return false;
            }
        };
    }
}
