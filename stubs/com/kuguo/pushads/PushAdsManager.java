/*
 * Stand-in for the push-ads SDK, which can't be had here: the members the app calls, doing nothing.
 */
package com.kuguo.pushads;

import android.content.Context;

public class PushAdsManager {
	private static final PushAdsManager instance = new PushAdsManager();

	public static PushAdsManager getInstance() {
		return instance;
	}

	public void receivePushMessage(Context context) {
	}
}
