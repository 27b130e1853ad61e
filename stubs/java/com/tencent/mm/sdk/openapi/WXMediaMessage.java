package com.tencent.mm.sdk.openapi;

/** Stand-in for the old WeChat SDK's message (com.tencent.mm.sdk.openapi.WXMediaMessage). */
public class WXMediaMessage {

	public interface IMediaObject {
	}

	public IMediaObject mediaObject;
	public String description;
}
