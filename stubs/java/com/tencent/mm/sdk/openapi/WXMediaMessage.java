/*
 * Stand-in for com.tencent.mm.sdk.openapi.WXMediaMessage (the old WeChat SDK, libammsdk). WeChat is never installed here:
 * a message holder only.
 */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
    public String title;
    public WXFileObject mediaObject;

    public WXMediaMessage(WXFileObject object) {
        mediaObject = object;
    }
}
