/*
 * Launches the app through its launcher entry under Robolectric and checks three things: how long
 * the splash stays, what back does during the splash, and the toast shown when there is no
 * network. Each test builds Welcome from the same launcher intent, idles with Phone.idle, and then
 * reads which activity the splash started, if any.
 */
package cx.mmshelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.ViewGroup;

import cx.mmshelper.activity.ActivityContainer;
import cx.mmshelper.activity.HomeActivity;
import cx.mmshelper.activity.Welcome;
import cx.mmshelper.start.Phone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The launcher opens the splash, then the container. */
public class LaunchTest extends AppTest {

	private Welcome launch() {
		return launcher().setup().get();
	}

	/**
	 * Builds the intent a home screen sends, ACTION_MAIN with CATEGORY_LAUNCHER aimed at Welcome,
	 * so the splash starts as it would from the launcher. setup() in launch() then runs create,
	 * start and resume.
	 */
	private ActivityController<Welcome> launcher() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("cx.mmshelper", Welcome.class.getName());
		return Robolectric.buildActivity(Welcome.class, launcher);
	}

	@Test
	public void splashShowsForThreeSecondsThenTheContainerOpens() throws Exception {
		Welcome welcome = launch();
		ViewGroup content = (ViewGroup) welcome.findViewById(android.R.id.content);
		// The first child of the content frame must have the welcome drawable as its background.
		assertEquals(R.drawable.welcome, shadowOf(content.getChildAt(0).getBackground()).getCreatedFromResId());
		// The 2900 ms idle plus the later 100 ms test both sides of the 3000 ms mark: nothing has
		// started just before it, and the container is up at it.
		Phone.idle(2900);
		assertNull(shadowOf(welcome).peekNextStartedActivity());
		Phone.idle(100);
		ActivityContainer container = Phone.follow(welcome);
		// The container hosts its pages through a LocalActivityManager, and HomeActivity must be
		// its current page right after the splash.
		assertEquals(HomeActivity.class, container.getLocalActivityManager().getCurrentActivity().getClass());
		// The network is present by default, so no toast is expected.
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backDuringTheSplashOpensNothing() {
		ActivityController<Welcome> splash = launcher().setup();
		// Back is pressed and the splash is destroyed before 3000 ms pass. Whatever was due at
		// that mark must then start no activity.
		splash.get().onBackPressed();
		splash.pause().stop().destroy();
		Phone.idle(3000);
		assertNull(shadowOf(splash.get()).peekNextStartedActivity());
	}

	@Test
	public void withoutANetworkAToastSaysSo() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network stands for no connection here, and the launch must then show the
		// toast within 100 ms.
		shadowOf(cm).setActiveNetworkInfo(null);
		launch();
		Phone.idle(100);
		assertEquals("没有检测到网络连接.", ShadowToast.getTextOfLatestToast());
	}
}
