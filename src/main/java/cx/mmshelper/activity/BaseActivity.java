package cx.mmshelper.activity;

import android.app.Activity;

/**
 * Base of the app's screens. The request listeners hand what the server sent to showResult on the
 * UI thread; the screens that request data override it.
 */
public class BaseActivity extends Activity {

	public void showResult(Object datas) {
	}
}
