package cx.mmshelper.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import cx.mmshelper.R;

import java.util.LinkedList;

/**
 * Hosts the app's screens inside view activity_container, with the home and log buttons below.
 * showActivity opens a screen by index; curstomBack returns to the screen shown before it, and
 * closes the app at the first one.
 */
public class ActivityContainer extends ActivityGroup implements View.OnClickListener {
	private static final Class<?>[] SCREENS = { HomeActivity.class, BlessListActivity.class,
			SendMessage.class, LogMainActivity.class, LogDetailsActivity.class };
	private static ActivityContainer instance;
	/** the screens shown, the current one first */
	private final LinkedList<Intent> history = new LinkedList<Intent>();
	private ViewGroup container;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_container);
		container = (ViewGroup) findViewById(R.id.activity_container);
		findViewById(R.id.bottom_home).setOnClickListener(this);
		findViewById(R.id.bottom_log).setOnClickListener(this);
		instance = this;
		showActivity(0, null);
	}

	public void onClick(View v) {
		showActivity(v.getId() == R.id.bottom_log ? 3 : 0, null);
	}

	/**
	 * Shows screen index, built anew from intent (or a plain intent for it when null).
	 */
	public static void showActivity(int index, Intent intent) {
		if (intent == null) {
			intent = new Intent(instance, SCREENS[index]);
		}
		intent.putExtra("screen_index", index);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		instance.history.addFirst(intent);
		instance.show(intent);
	}

	public static void curstomBack() {
		instance.history.removeFirst();
		if (instance.history.isEmpty()) {
			instance.finish();
			return;
		}
		Intent previous = instance.history.getFirst();
		previous.setFlags(previous.getFlags() & ~Intent.FLAG_ACTIVITY_CLEAR_TOP);
		instance.show(previous);
	}

	private void show(Intent intent) {
		View view = getLocalActivityManager()
				.startActivity(String.valueOf(intent.getIntExtra("screen_index", 0)), intent).getDecorView();
		container.removeAllViews();
		container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void onBackPressed() {
		curstomBack();
	}
}
