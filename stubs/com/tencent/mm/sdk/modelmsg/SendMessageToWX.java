package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the WeChat SDK's send-message request. No network.
 */
public class SendMessageToWX {

	/** A share request; scene 0 (the default) is a chat, WXSceneTimeline the timeline. */
	public static class Req {
		public static final int WXSceneTimeline = 1;

		public String transaction;
		public WXMediaMessage message;
		public int scene;
	}
}
