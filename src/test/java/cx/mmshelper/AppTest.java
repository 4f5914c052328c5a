/*
 * Base for the app's Robolectric tests. Before each test it prepares the phone with Phone.setUp
 * and adds four contacts; its helpers then drive the real screens: openContainer builds
 * ActivityContainer, shownList waits for the current screen's list to fill from the background
 * requests, and the picker and send helpers click through SendMessage and SelectContactsActivity,
 * passing the picker's result back by hand. container is set by openContainer and read by current,
 * so openContainer must run before current or shownList.
 */
package cx.mmshelper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cx.mmshelper.activity.ActivityContainer;
import cx.mmshelper.activity.SelectContactsActivity;
import cx.mmshelper.activity.SendMessage;
import cx.mmshelper.start.Phone;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.HashMap;
import java.util.Map;

import standin.ContentServer;

/** Runs each test on a phone set up as the start sets it up. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Set by openContainer; a second call replaces it with a new container, whose onCreate also
	 * repoints ActivityContainer's static instance.
	 */
	protected ActivityGroup container;

	@Before
	public void setUpPhone() throws Exception {
		Phone.setUp();
		addContacts();
	}

	/**
	 * Start's three contacts plus one more; the second is the only contact with two numbers.
	 */
	protected static void addContacts() {
		Phone.contacts.add("张三", "13800000001");
		Phone.contacts.add("李四", "13800000002", "01088886666");
		Phone.contacts.add("Tom", "13900000003");
		Phone.contacts.add("赵六", "13800000004");
	}

	protected SendMessage openSendMessage(int subject, int bless) throws Exception {
		openContainer();
		ListView subjects = shownList();
		// Goes to HomeActivity's onItemClick, which shows BlessListActivity through the container;
		// shownList then finds that new screen.
		subjects.performItemClick(subjects.getChildAt(subject), subject, subject);
		ListView blesses = shownList();
		// Clicking send_to_message in a bless row is expected to show SendMessage, which current
		// then returns.
		blesses.getChildAt(bless).findViewById(R.id.send_to_message).performClick();
		return current();
	}

	protected SelectContactsActivity openPicker(SendMessage send) {
		return pickerController(send).get();
	}

	protected ActivityController<SelectContactsActivity> pickerController(SendMessage send) {
		send.findViewById(R.id.btnAdd).performClick();
		// Robolectric records started activities rather than running them, so the picker is built
		// here from the intent btnAdd started; peek leaves it queued for submit to take.
		Intent intent = shadowOf(send).peekNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(SelectContactsActivity.class, intent).setup();
	}

	/** The address of a content server that has stopped. */
	protected static String stoppedServer() throws Exception {
		ContentServer stopped = ContentServer.start();
		// Started then stopped, its address has no server behind it, so requests to it fail.
		stopped.stop();
		return stopped.base;
	}

	protected static void tick(SelectContactsActivity picker, int row) {
		ListView list = (ListView) picker.findViewById(R.id.display_contact_listview);
		// Position doubles as row id, as in openSendMessage.
		list.performItemClick(list.getChildAt(row), row, row);
	}

	protected void submit(SendMessage send, SelectContactsActivity picker) {
		picker.findViewById(R.id.select_submit).performClick();
		ShadowActivity shadow = shadowOf(picker);
		// Hands the picker's result to SendMessage as the phone would on finish, taking the intent
		// that pickerController only peeked at.
		shadowOf(send).receiveResult(shadowOf(send).getNextStartedActivityForResult().intent,
				shadow.getResultCode(), shadow.getResultIntent());
	}

	protected static String text(Activity activity, int id) {
		return text(activity.findViewById(id));
	}

	protected static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/** SendMessage with 李四's two numbers and Tom picked and text with the name placeholder at its end. */
	protected SendMessage composed() throws Exception {
		SendMessage send = openSendMessage(1, 0);
		SelectContactsActivity picker = openPicker(send);
		tick(picker, 0);
		tick(picker, 1);
		submit(send, picker);
		EditText message = (EditText) send.findViewById(R.id.txtFriMessage);
		message.setText("生日快乐，");
		message.requestFocus();
		// Caret at the end, so insert_name puts the placeholder after the text.
		message.setSelection(message.length());
		send.findViewById(R.id.insert_name).performClick();
		return send;
	}

	/** Sends from the preview, the radio answering each text with the next code; returns number to text. */
	protected static Map<String, String> sendFromPreview(SendMessage send, int... codes) throws Exception {
		send.findViewById(R.id.send_to_message).performClick();
		// The send button opens a preview dialog; its message_list_send button starts sending, and
		// idle(0) lets the first text go out.
		ShadowDialog.getLatestDialog().findViewById(R.id.message_list_send).performClick();
		Phone.idle(0);
		Map<String, String> sent = new HashMap<String, String>();
		for (int code : codes) {
			// Each round expects a waiting text: it is read before Phone.radio clears it, answered
			// with the next code, and idle(500) gives the app time before the next round reads
			// again.
			ShadowSmsManager.TextMultipartParams text = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
			// Keyed by number, so two texts to one number keep only the later one.
			sent.put(text.getDestinationAddress(), String.join("", text.getParts()));
			Phone.radio(code);
			Phone.idle(500);
		}
		return sent;
	}

	protected void openContainer() {
		container = Robolectric.buildActivity(ActivityContainer.class).setup().get();
	}

	@SuppressWarnings("unchecked")
	protected <T extends Activity> T current() {
		return (T) container.getLocalActivityManager().getCurrentActivity();
	}

	/** Waits until the current screen's list shows rows, and returns it. */
	protected ListView shownList() throws InterruptedException {
		// Checks the adapter, not the child views, so it returns once data has arrived; idle(10)
		// then lets the main thread run so the rows exist for getChildAt.
		Phone.waitFor(() -> list().getAdapter() != null && list().getAdapter().getCount() > 0);
		Phone.idle(10);
		return list();
	}

	private ListView list() {
		// Looked up each time, since the current screen changes as screens are shown.
		return (ListView) current().findViewById(R.id.list);
	}
}
