/*
 * Stand-in for com.tencent.mm.sdk.openapi.WXFileObject (the old WeChat SDK, libammsdk). WeChat is never installed here:
 * a file holder only.
 */
package com.tencent.mm.sdk.openapi;

public class WXFileObject {
    public String filePath;

    public WXFileObject(String filePath) {
        this.filePath = filePath;
    }
}
