package cx.mmshelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cx.mmshelper.activity.SelectContactsActivity;
import cx.mmshelper.activity.SendMessage;
import cx.mmshelper.start.Phone;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J5 to J9: compose, pick recipients, insert the name, preview and send. */
public class SendTest extends AppTest {

	@Before
	public void addContacts() {
		Phone.contacts.add("张三", "13800000001");
		Phone.contacts.add("李四", "13800000002", "01088886666");
		Phone.contacts.add("Tom", "13900000003");
		Phone.contacts.add("赵六", "13800000004");
	}

	private SendMessage openSendMessage(int subject, int bless) throws Exception {
		openContainer();
		ListView subjects = shownList();
		subjects.performItemClick(subjects.getChildAt(subject), subject, subject);
		ListView blesses = shownList();
		blesses.getChildAt(bless).findViewById(R.id.send_to_message).performClick();
		return current();
	}

	private SelectContactsActivity openPicker(SendMessage send) {
		send.findViewById(R.id.btnAdd).performClick();
		Intent intent = shadowOf(send).peekNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(SelectContactsActivity.class, intent).setup().get();
	}

	private static void tick(SelectContactsActivity picker, int row) {
		ListView list = (ListView) picker.findViewById(R.id.display_contact_listview);
		list.performItemClick(list.getChildAt(row), row, row);
	}

	private void submit(SendMessage send, SelectContactsActivity picker) {
		picker.findViewById(R.id.select_submit).performClick();
		ShadowActivity shadow = shadowOf(picker);
		shadowOf(send).receiveResult(shadowOf(send).getNextStartedActivityForResult().intent,
				shadow.getResultCode(), shadow.getResultIntent());
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void sendShowsTheBlessInSendMessage() throws Exception {
		SendMessage send = openSendMessage(0, 0);
		assertEquals("新年到，祝你身体健康，万事如意！", text(send, R.id.txtFriMessage));
		send.findViewById(R.id.header_back).performClick();
		ListView blesses = shownList();
		blesses.getChildAt(2).findViewById(R.id.send_to_message).performClick();
		assertEquals("恭喜发财，大吉大利，新春快乐！", text((Activity) current(), R.id.txtFriMessage));
	}

	@Test
	public void thePickerListsSortsSearchesAndReturnsTheTicks() throws Exception {
		SendMessage send = openSendMessage(0, 0);
		SelectContactsActivity picker = openPicker(send);
		ListView list = (ListView) picker.findViewById(R.id.display_contact_listview);
		assertEquals(4, list.getAdapter().getCount());
		String[] names = { "李四", "Tom", "张三", "赵六" };
		String[] headers = { "L", "T", "Z", null };
		for (int i = 0; i < 4; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(names[i], ((TextView) row.findViewById(R.id.display_name)).getText().toString());
			boolean header = row.findViewById(R.id.header).getVisibility() == View.VISIBLE;
			assertEquals(headers[i], header ? ((TextView) row.findViewById(R.id.header_text)).getText().toString() : null);
		}
		// 李四's second number has a box of its own
		assertEquals(5, ((ViewGroup) list.getChildAt(0).findViewById(R.id.relativeLayout)).getChildCount());
		tick(picker, 0);
		assertEquals("完成(2)", text(picker, R.id.select_submit));
		tick(picker, 1);
		assertEquals("完成(3)", text(picker, R.id.select_submit));
		((EditText) picker.findViewById(R.id.queryText)).setText("张");
		assertEquals(1, list.getAdapter().getCount());
		submit(send, picker);
		String numbers = text(send, R.id.txtFriPhoneNum);
		for (String number : new String[] { "13800000002", "01088886666", "13900000003" }) {
			assertTrue(numbers, numbers.contains(number + ";\n"));
		}
	}
}
