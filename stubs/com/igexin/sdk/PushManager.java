package com.igexin.sdk;

import android.content.Context;

/**
 * Stand-in for the push SDK's PushManager. It does no network: the alias bound last is kept where a
 * caller can read it. Messages reach the app as the broadcast PushDemoReceiver handles.
 */
public class PushManager {
	private static final PushManager instance = new PushManager();
	public static String lastAlias;

	public static PushManager getInstance() {
		return instance;
	}

	public boolean bindAlias(Context context, String alias) {
		// Only records the alias and returns true; the SDK binds it on its server.
		lastAlias = alias;
		return true;
	}
}
