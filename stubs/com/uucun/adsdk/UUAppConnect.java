/*
 * Stand-in for the ad SDK, which can't be had here: the members the app calls, doing nothing.
 */
package com.uucun.adsdk;

import android.content.Context;

public class UUAppConnect {
	private static final UUAppConnect instance = new UUAppConnect();

	public static UUAppConnect getInstance(Context context) {
		return instance;
	}

	public void initSdk() {
	}
}
