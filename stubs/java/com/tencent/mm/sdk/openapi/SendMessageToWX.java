package com.tencent.mm.sdk.openapi;

/** Stand-in for the old WeChat SDK's share request (com.tencent.mm.sdk.openapi.SendMessageToWX). */
public class SendMessageToWX {

	public static class Req extends BaseReq {
		/** To a chat. */
		public static final int WXSceneSession = 0;

		public WXMediaMessage message;
		public int scene;
	}
}
