/*
 * Stand-in for the analytics SDK, which can't be had here: the members the app calls, doing nothing.
 */
package com.mobclick.android;

import android.content.Context;

public class MobclickAgent {

	public static void update(Context context) {
	}
}
