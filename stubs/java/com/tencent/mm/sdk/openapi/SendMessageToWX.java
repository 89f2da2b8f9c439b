/*
 * Stand-in for com.tencent.mm.sdk.openapi.SendMessageToWX (the old WeChat SDK, libammsdk). WeChat is never installed here:
 * the share request is built but never sent.
 */
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

    public static class Req extends BaseReq {
        public static final int WXSceneSession = 0;

        public WXMediaMessage message;
        public int scene;
    }
}
