package com.tencent.mm.sdk.openapi;

/** Stand-in for the old WeChat SDK's response (com.tencent.mm.sdk.openapi.BaseResp). */
public abstract class BaseResp {
}
