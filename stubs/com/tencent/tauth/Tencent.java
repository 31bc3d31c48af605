package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the QQ share SDK's Tencent entry point. It does no network and opens no QQ app: each
 * share is kept in a list that a caller can read, and the listener is told it completed.
 */
public class Tencent {
	public static final List<Bundle> qqShares = new ArrayList<Bundle>();
	public static final List<Bundle> qzoneShares = new ArrayList<Bundle>();
	public static String lastAppId;

	private Tencent() {
	}

	public static Tencent createInstance(String appId, Context context) {
		lastAppId = appId;
		return new Tencent();
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		qqShares.add(params);
		// Reports success at once, where the SDK opens QQ and reports later through
		// onActivityResult.
		listener.onComplete(params);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		qzoneShares.add(params);
		listener.onComplete(params);
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
