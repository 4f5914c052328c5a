/*
 * Drives the whole compose-and-send flow: opening a bless in SendMessage, picking recipients in
 * SelectContactsActivity, inserting the name placeholder, previewing the per-recipient texts and
 * sending them. As the assertions show, composed() gives the message "生日快乐，" plus one name
 * placeholder, addressed to 李四's two numbers and Tom's one. sendFromPreview feeds one result code
 * per number, in order, and returns the sent texts keyed by number. A number picked from contacts
 * gets its contact's name in place of the placeholder, while a typed number gets the text with
 * nothing in its place.
 */
package cx.mmshelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.telephony.SmsManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cx.mmshelper.activity.SelectContactsActivity;
import cx.mmshelper.activity.SendMessage;
import cx.mmshelper.start.Phone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Compose, pick recipients, insert the name, preview and send. */
public class SendTest extends AppTest {

	@Test
	public void sendShowsTheBlessInSendMessage() throws Exception {
		// openSendMessage(0, 0) opens the first bless, and its text fills the message field.
		SendMessage send = openSendMessage(0, 0);
		assertEquals("新年到，祝你身体健康，万事如意！", text(send, R.id.txtFriMessage));
		// Back returns to the bless list, and the third row's own send button opens SendMessage
		// with that bless.
		send.findViewById(R.id.header_back).performClick();
		ListView blesses = shownList();
		blesses.getChildAt(2).findViewById(R.id.send_to_message).performClick();
		assertEquals("恭喜发财，大吉大利，新春快乐！", text((Activity) current(), R.id.txtFriMessage));
	}

	@Test
	public void thePickerListsSortsSearchesAndReturnsTheTicks() throws Exception {
		// 张五 is added with no number. The picker's count of four shows that a contact without
		// numbers is left out.
		Phone.contacts.add("张五");
		SendMessage send = openSendMessage(0, 0);
		SelectContactsActivity picker = openPicker(send);
		ListView list = (ListView) picker.findViewById(R.id.display_contact_listview);
		assertEquals(4, list.getAdapter().getCount());
		// Rows follow the sort key's pinyin: L, T, Z, Z. A letter header shows only on the first
		// row of its letter, so 赵六 has none.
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
		// Ticking 李四 counts both of the contact's numbers, so the button reads 完成(2). Ticking Tom
		// then raises it to 3.
		assertEquals("完成(2)", text(picker, R.id.select_submit));
		tick(picker, 1);
		assertEquals("完成(3)", text(picker, R.id.select_submit));
		((EditText) picker.findViewById(R.id.queryText)).setText("张");
		// The search leaves only 张三 shown, but submit still returns the ticks made before the
		// search.
		assertEquals(1, list.getAdapter().getCount());
		submit(send, picker);
		String numbers = text(send, R.id.txtFriPhoneNum);
		for (String number : new String[] { "13800000002", "01088886666", "13900000003" }) {
			// Each returned number is appended to the field followed by ";\n".
			assertTrue(numbers, numbers.contains(number + ";\n"));
		}
	}

	@Test
	public void insertNamePutsThePlaceholderImageAtTheCursor() throws Exception {
		SendMessage send = composed();
		EditText message = (EditText) send.findViewById(R.id.txtFriMessage);
		assertEquals("生日快乐，\uFFFC", message.getText().toString());
		assertEquals(1, message.getText().getSpans(0, message.length(), ImageSpan.class).length);
		// Selection 2 falls between the second and third characters, and the click inserts a
		// second placeholder there.
		message.setSelection(2);
		send.findViewById(R.id.insert_name).performClick();
		assertEquals("生日\uFFFC快乐，\uFFFC", message.getText().toString());
		assertEquals(2, message.getText().getSpans(0, message.length(), ImageSpan.class).length);
		// Once focus moves off the message field, insert_name inserts nothing and shows a toast
		// instead.
		message.clearFocus();
		send.findViewById(R.id.header_back).requestFocus();
		send.findViewById(R.id.insert_name).performClick();
		assertEquals("当前位置不能插入联系人名字！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void previewThenSendOneTextPerNumberWithItsResult() throws Exception {
		SendMessage send = composed();
		send.findViewById(R.id.send_to_message).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView rows = (ListView) dialog.findViewById(R.id.list);
		// The preview rows are filled after the dialog opens, hence the short idle before counting
		// them.
		Phone.idle(10);
		assertEquals(3, rows.getAdapter().getCount());
		Spanned first = (Spanned) ((TextView) rows.getChildAt(0).findViewById(R.id.msg_content)).getText();
		assertTrue(first.toString().matches("生日快乐，(李四|Tom)"));
		// Each preview row fills in the recipient's name and carries exactly one
		// ForegroundColorSpan.
		assertEquals(1, first.getSpans(0, first.length(), ForegroundColorSpan.class).length);
		dialog.dismiss();
		// Results are fed in number order, and RESULT_ERROR_RADIO_OFF makes the third one a
		// failure.
		Map<String, String> sent = sendFromPreview(send, Activity.RESULT_OK, Activity.RESULT_OK,
				SmsManager.RESULT_ERROR_RADIO_OFF);
		dialog = ShadowDialog.getLatestDialog();
		rows = (ListView) dialog.findViewById(R.id.list);
		assertEquals("生日快乐，李四", sent.get("13800000002"));
		assertEquals("生日快乐，李四", sent.get("01088886666"));
		assertEquals("生日快乐，Tom", sent.get("13900000003"));
		String statuses = "";
		for (int i = 0; i < 3; i++) {
			statuses += ((TextView) rows.getChildAt(i).findViewById(R.id.msg_status)).getText() + " ";
		}
		// The statuses follow the same order, two successes then the failure, and the send button
		// then reads 发送完成.
		assertEquals("发送成功 发送成功 发送失败 ", statuses);
		assertEquals("发送完成", text(dialog.findViewById(R.id.message_list_send)));
	}

	@Test
	public void sendWithoutNumbersToasts() throws Exception {
		SendMessage send = openSendMessage(0, 0);
		send.findViewById(R.id.send_to_message).performClick();
		assertEquals("短息内容或者号码为空！", ShadowToast.getTextOfLatestToast());
		// The latest dialog lacks the preview's send button, which shows that no preview was
		// opened.
		assertEquals(null, ShadowDialog.getLatestDialog().findViewById(R.id.message_list_send));
	}

	@Test
	public void theHideSettingIsKeptForTheNextPreview() throws Exception {
		SendMessage send = composed();
		send.findViewById(R.id.send_to_message).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.hide_message_content).performClick();
		assertEquals("显示短信", text(dialog.findViewById(R.id.hide_message_content)));
		// The default false in this read makes the check fail if the key was never written.
		assertTrue(send.getSharedPreferences("config", 0).getBoolean("log_hide_message", false));
		dialog.findViewById(R.id.message_list_cancle).performClick();
		send.findViewById(R.id.send_to_message).performClick();
		dialog = ShadowDialog.getLatestDialog();
		Phone.idle(10);
		// Reopening the preview reads the stored setting, so both the label and the hidden content
		// carry over.
		assertEquals("显示短信", text(dialog.findViewById(R.id.hide_message_content)));
		ListView rows = (ListView) dialog.findViewById(R.id.list);
		assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.msg_content).getVisibility());
		dialog.findViewById(R.id.hide_message_content).performClick();
		assertEquals("隐藏短信", text(dialog.findViewById(R.id.hide_message_content)));
		// This time the default is true, so only a stored false passes.
		assertEquals(false, send.getSharedPreferences("config", 0).getBoolean("log_hide_message", true));
	}

	@Test
	public void theMenuSendsSkippingBlankNumbersAndCloses() throws Exception {
		SendMessage send = composed();
		((EditText) send.findViewById(R.id.txtFriPhoneNum)).setText("13800000002;\n ;\n13900000003;\n13700000009;\n");
		shadowOf(send).clickMenuItem(Menu.FIRST);
		Phone.idle(0);
		// Idle steps of 500 ms walk through the entries: 13800000002 at 0, nothing for the blank
		// entry at 500, 13900000003 at 1000, and 13700000009 at 1500.
		assertEquals("13800000002", Phone.radio(Activity.RESULT_OK));
		Phone.idle(500);
		assertEquals(null, Phone.radio(Activity.RESULT_OK));
		Phone.idle(500);
		ShadowSmsManager.TextMultipartParams text = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
		assertEquals("13900000003", text.getDestinationAddress());
		// The parts of a multipart text are joined so the whole message can be compared.
		assertEquals("生日快乐，Tom", String.join("", text.getParts()));
		Phone.idle(500);
		text = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
		// typed, not picked: no name goes in
		assertEquals("13700000009", text.getDestinationAddress());
		assertEquals("生日快乐，", String.join("", text.getParts()));
		// Menu.FIRST + 1 must finish the screen.
		shadowOf(send).clickMenuItem(Menu.FIRST + 1);
		assertTrue(send.isFinishing());
	}

	@Test
	public void thePickerKeepsItsTicksThroughAPauseAndAStop() throws Exception {
		SendMessage send = openSendMessage(0, 0);
		ActivityController<SelectContactsActivity> picker = pickerController(send);
		tick(picker.get(), 1);
		// A full pause, stop, restart cycle must keep the screen open, keep its four rows and keep
		// the tick on Tom.
		picker.pause().stop().restart().start().resume();
		assertFalse(picker.get().isFinishing());
		assertEquals(4, ((ListView) picker.get().findViewById(R.id.display_contact_listview)).getAdapter().getCount());
		submit(send, picker.get());
		// Only Tom's number comes back, followed by ";\n".
		assertEquals("13900000003;\n", text(send, R.id.txtFriPhoneNum));
	}

	@Test
	public void aSingleContactPickReturnsItsNumber() {
		// With this action a single tick ends the picker with RESULT_OK and puts the number in the
		// "singlecontact" extra.
		Intent intent = new Intent("mdo.intent.action.picker");
		SelectContactsActivity picker = Robolectric.buildActivity(SelectContactsActivity.class, intent).setup().get();
		tick(picker, 2);
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		// Position 2 holds 张三, whose number is 13800000001.
		assertEquals("13800000001", shadowOf(picker).getResultIntent().getStringExtra("singlecontact"));
	}
}
