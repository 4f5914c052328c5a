package cx.mmshelper;

import android.app.Activity;
import android.app.ActivityGroup;
import android.widget.ListView;

import cx.mmshelper.activity.ActivityContainer;
import cx.mmshelper.start.Phone;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Runs each test on a phone set up as the start sets it up. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected ActivityGroup container;

	@Before
	public void setUpPhone() throws Exception {
		Phone.setUp();
	}

	protected ActivityGroup openContainer() {
		container = Robolectric.buildActivity(ActivityContainer.class).setup().get();
		return container;
	}

	@SuppressWarnings("unchecked")
	protected <T extends Activity> T current() {
		return (T) container.getLocalActivityManager().getCurrentActivity();
	}

	/** Waits until the current screen's list shows rows, and returns it. */
	protected ListView shownList() throws InterruptedException {
		Phone.waitFor(() -> list().getAdapter() != null && list().getAdapter().getCount() > 0);
		Phone.idle(10);
		return list();
	}

	private ListView list() {
		return (ListView) current().findViewById(R.id.list);
	}
}
