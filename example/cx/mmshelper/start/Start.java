/*
 * Starts the app in its host, as the launcher does: the phone's part (Phone), a few contacts, then
 * Welcome with the launcher intent. Prints the splash, then the screen shown after it.
 * Run: mvn -q test -Dtest=Start
 */
package cx.mmshelper.start;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.widget.ListView;

import cx.mmshelper.R;
import cx.mmshelper.activity.Welcome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Phone.setUp();
		Phone.contacts.add("张三", "13800000001");
		Phone.contacts.add("李四", "13800000002", "01088886666");
		Phone.contacts.add("Tom", "13900000003");
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("cx.mmshelper", Welcome.class.getName());
		Welcome welcome = Robolectric.buildActivity(Welcome.class, launcher).setup().get();
		System.out.println("== " + welcome.getClass().getSimpleName() + ": the splash (drawable welcome)");
		Phone.idle(3000);
		ActivityGroup container = Phone.follow(welcome);
		final Activity home = container.getLocalActivityManager().getCurrentActivity();
		Phone.waitFor(() -> ((ListView) home.findViewById(R.id.list)).getChildCount() > 0);
		Phone.idle(100);
		System.out.println("== " + container.getClass().getSimpleName() + " shows:");
		System.out.println(Phone.screen(container.getWindow().getDecorView()));
	}
}
