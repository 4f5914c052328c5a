/*
 * What the phone does for the app when Robolectric hosts it, for the start and the tests alike:
 * lets ActivityGroup launch its screens, gives SMS a subscription, holds the contacts provider
 * stand-in, starts the content-server stand-in and points the app at it, launches the activities
 * that the app starts, and plays the radio for the texts that the app sends.
 */
package cx.mmshelper.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import cx.mmshelper.App;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.ContactsProvider;
import standin.ContentServer;

public final class Phone {
	public static ContentServer server;
	public static ContactsProvider contacts;

	private Phone() {
	}

	public static void setUp() throws Exception {
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
		ReflectionHelpers.setField(SmsManager.getDefault(), "mSubId", 1);
		contacts = Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
		if (server == null) {
			server = ContentServer.start();
		}
		App.SERVER = server.base;
	}

	/** Launches the activity that from started last, as the phone would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity from) throws ClassNotFoundException {
		Intent intent = shadowOf(from).getNextStartedActivity();
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Lets time pass on the main thread. */
	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the main thread until condition holds, while requests go on in the background. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Answers the text sent last with resultCode on each of its sent-intents; returns its number,
	 * or null when nothing was sent since.
	 */
	public static String radio(int resultCode) throws PendingIntent.CanceledException {
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		ShadowSmsManager.TextMultipartParams sent = sms.getLastSentMultipartTextMessageParams();
		if (sent == null) {
			return null;
		}
		sms.clearLastSentMultipartTextMessageParams();
		for (PendingIntent intent : sent.getSentIntents()) {
			intent.send(RuntimeEnvironment.getApplication(), resultCode, null);
		}
		idle(0);
		return sent.getDestinationAddress();
	}

	/** The texts that view shows, one a line. */
	public static String screen(View view) {
		StringBuilder text = new StringBuilder();
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				text.append(screen(((ViewGroup) view).getChildAt(i)));
			}
		}
		return text.toString();
	}
}
