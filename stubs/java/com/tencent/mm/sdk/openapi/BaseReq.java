package com.tencent.mm.sdk.openapi;

/** Stand-in for the old WeChat SDK's request (com.tencent.mm.sdk.openapi.BaseReq). */
public abstract class BaseReq {

	/** Tells one request apart. */
	public String transaction;
}
