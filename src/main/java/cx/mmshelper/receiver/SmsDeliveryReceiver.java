package cx.mmshelper.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cx.mmshelper.database.DBAdapter;

/**
 * Logs each sent result ("cx.mmshelper.MMS_DELIVERIED") as one row of the send log. The first
 * recipient's broadcast carries the batch's log_id; the others are logged under the same batch.
 * Creating one registers it, in place of the one created before.
 */
public class SmsDeliveryReceiver extends BroadcastReceiver {
	private static SmsDeliveryReceiver registered;
	private final Context context;
	private final DBAdapter dbAdapter = new DBAdapter();
	private int logId;

	public SmsDeliveryReceiver(Context context) {
		this.context = context.getApplicationContext();
		dbAdapter.init(this.context);
		if (registered != null && registered.context == this.context) {
			registered.context.unregisterReceiver(registered);
		}
		registered = this;
		this.context.registerReceiver(this, new IntentFilter("cx.mmshelper.MMS_DELIVERIED"));
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.hasExtra("log_id")) {
			logId = intent.getIntExtra("log_id", 0);
		}
		dbAdapter.insertMessageLog(intent.getStringExtra("phoneNumber"), intent.getStringExtra("name"),
				String.valueOf(System.currentTimeMillis()), intent.getStringExtra("message_content"),
				String.valueOf(getResultCode()), logId);
	}
}
