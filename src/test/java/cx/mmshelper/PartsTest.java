/*
 * Exercises parts used outside the app's screens: MyAdapter over phone rows, the pinyin content
 * provider, and HttpHelper passing a result to a BaseActivity through GetAdWorkListListener.
 * Receiver records what showResult got and on which thread it ran. The tests poll it with
 * Phone.waitFor because the answer arrives asynchronously.
 */
package cx.mmshelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.LinearLayout;

import cx.mmshelper.activity.BaseActivity;
import cx.mmshelper.adapter.MyAdapter;
import cx.mmshelper.listener.GetAdWorkListListener;
import cx.mmshelper.net.HttpHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The parts that a caller outside the app's screens uses. */
public class PartsTest extends AppTest {

	@Test
	public void myAdapterShowsPhoneRowsAndTogglesABox() {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// Rows are sorted by data1, the number, as text. "01088886666" therefore comes before
		// "13800000001", and 张三 lands at position 1.
		Cursor phones = resolver.query(Phone.CONTENT_URI, null, null, null, "data1");
		MyAdapter adapter = new MyAdapter(RuntimeEnvironment.getApplication(), phones);
		// There is one row per stored number, so 李四, who has two numbers, counts twice.
		assertEquals(5, adapter.getCount());
		View row = adapter.getView(1, null, new LinearLayout(RuntimeEnvironment.getApplication()));
		assertEquals("张三", text(row.findViewById(R.id.name)));
		assertEquals("13800000001", text(row.findViewById(R.id.phone)));
		assertEquals(R.drawable.img_contacts, shadowOf(row.findViewById(R.id.img).getBackground()).getCreatedFromResId());
		View box = row.findViewById(R.id.check);
		// Each click toggles the position in checkedPosition and swaps the box background between
		// the checked and normal drawables.
		box.performClick();
		assertTrue(adapter.checkedPosition.contains(1));
		assertEquals(R.drawable.check_box_checked, shadowOf(box.getBackground()).getCreatedFromResId());
		box.performClick();
		assertFalse(adapter.checkedPosition.contains(1));
		assertEquals(R.drawable.check_box_normal, shadowOf(box.getBackground()).getCreatedFromResId());
	}

	private static final Uri PINYINS = Uri.parse("content://cx.mmshelper.provider.pinyin/pinyins");

	/**
	 * The unicode value is pasted into the selection between single quotes, so it must not contain
	 * a quote.
	 */
	private static Cursor pinyin(String unicode) {
		return RuntimeEnvironment.getApplication().getContentResolver().query(
				PINYINS, null, "s_unicode='" + unicode + "'", null, null);
	}

	@Test
	public void thePinyinProviderAnswersFromItsDatabase() {
		Cursor zhang = pinyin("5F20");
		assertTrue(zhang.moveToFirst());
		assertEquals("zhang", zhang.getString(zhang.getColumnIndex("s_pinyin")));
		// A key with no row gives an empty cursor.
		assertEquals(0, pinyin("41").getCount());
	}

	@Test
	public void thePinyinProviderStaysUsableAfterAWrite() {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues values = new ContentValues();
		values.put("s_unicode", "41");
		values.put("s_pinyin", "a");
		// After an insert and an update of the same key, the update must report one changed row
		// and a lookup must find exactly one row.
		resolver.insert(PINYINS, values);
		assertEquals(1, resolver.update(PINYINS, values, "s_unicode='41'", null));
		assertEquals(1, pinyin("41").getCount());
	}

	public static class Receiver extends BaseActivity {
		/**
		 * Written in showResult and read from the test thread while polling.
		 */
		Object result;
		boolean onUiThread;

		@Override
		public void showResult(Object datas) {
			result = datas;
			// True only when showResult runs on the main looper.
			onUiThread = Looper.myLooper() == Looper.getMainLooper();
		}
	}

	@Test
	public void theRawBodyReachesShowResultOnTheUiThread() throws Exception {
		final Receiver receiver = Robolectric.buildActivity(Receiver.class).setup().get();
		HttpHelper.request(App.SERVER + "subjects", new GetAdWorkListListener(receiver, false));
		cx.mmshelper.start.Phone.waitFor(() -> receiver.result != null);
		// showResult receives the raw XML body as a String, not parsed subjects.
		assertTrue(((String) receiver.result).contains("<name>中秋祝福</name>"));
		assertTrue(receiver.onUiThread);
	}

	@Test
	public void aFailedRequestEndsTheProgressWithAnAlert() throws Exception {
		Receiver receiver = Robolectric.buildActivity(Receiver.class).setup().get();
		GetAdWorkListListener listener = new GetAdWorkListListener(receiver, true);
		// The latest dialog is taken right after the listener is built with true and before any
		// request. The test then waits for that dialog to stop showing.
		Dialog progress = ShadowDialog.getLatestDialog();
		// The stopped server's port refuses the connection. The progress dialog must close and an
		// alert must then show this message.
		HttpHelper.request(stoppedServer() + "subjects", listener);
		cx.mmshelper.start.Phone.waitFor(() -> !progress.isShowing());
		assertEquals("网络故障，将无法获取新的短信内容！", text(ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)));
	}
}
