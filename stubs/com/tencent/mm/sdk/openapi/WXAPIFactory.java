package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the WeChat SDK's factory. It does no network and opens no WeChat app: it reports
 * WeChat as installed and keeps every sent request in a list that a caller can read.
 */
public class WXAPIFactory {
	public static final List<SendMessageToWX.Req> sentReqs = new ArrayList<SendMessageToWX.Req>();
	public static String lastAppId;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				lastAppId = id;
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				// Always true here, unlike the SDK, which checks the device for WeChat.
				return true;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				sentReqs.add(req);
				return true;
			}
		};
	}
}
