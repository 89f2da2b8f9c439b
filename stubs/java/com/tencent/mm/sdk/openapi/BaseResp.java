/*
 * Stand-in for com.tencent.mm.sdk.openapi.BaseResp (the old WeChat SDK, libammsdk). WeChat is never installed here:
 * no response ever arrives.
 */
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {
}
