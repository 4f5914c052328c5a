/*
 * Two small Android helpers: a network check that throws instead of returning false when no
 * network is active, and an alert with one confirm button.
 */
package cx.mmshelper.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Util {

	/**
	 * Throws when the phone has no active network.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null) {
			throw new IllegalStateException("no active network");
		}
		// Reached only with network info, so false means a network exists but is not connected.
		return info.isConnected();
	}

	public static void showAlert(Activity activity, String title, String msg) {
		// The button has no listener, so a tap just closes the dialog.
		new AlertDialog.Builder(activity).setTitle(title).setMessage(msg)
				.setPositiveButton("确定", null).show();
	}
}
