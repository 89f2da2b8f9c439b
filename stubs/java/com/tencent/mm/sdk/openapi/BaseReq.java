/*
 * Stand-in for com.tencent.mm.sdk.openapi.BaseReq (the old WeChat SDK, libammsdk). WeChat is never installed here:
 * a request object only.
 */
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
    public String transaction;
}
