/*
 * Sends batches through the preview and checks the rows the database stores and the screens that
 * list them. Two further tests call DBAdapter queries on their own. Results are fed as Activity
 * result codes: RESULT_OK is -1 and RESULT_ERROR_GENERIC_FAILURE is 1, so the stored status codes
 * read "-1" and "1". db() opens a fresh adapter to read what the app wrote.
 */
package cx.mmshelper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.telephony.SmsManager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cx.mmshelper.activity.LogDetailsActivity;
import cx.mmshelper.activity.SendMessage;
import cx.mmshelper.database.DBAdapter;
import cx.mmshelper.model.MessageLog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** Each sent result is logged, and the log lists the batches and their recipients. */
public class LogTest extends AppTest {
	private static final int OK = Activity.RESULT_OK;
	private static final int FAILED = SmsManager.RESULT_ERROR_GENERIC_FAILURE;

	/**
	 * Each call makes a new DBAdapter and inits it on the application context. The first test
	 * shows that it sees the rows the app's own sending wrote.
	 */
	private static DBAdapter db() {
		DBAdapter db = new DBAdapter();
		db.init(RuntimeEnvironment.getApplication());
		return db;
	}

	@Test
	public void eachResultIsLoggedOnceUnderItsBatch() throws Exception {
		openSendMessage(0, 0);
		// Three results go to three numbers. 李四 has two numbers and Tom one, so two of the rows
		// carry 李四.
		sendFromPreview(composed(), OK, FAILED, OK);
		ArrayList<MessageLog> logs = db().queryAllLogs();
		assertEquals(3, logs.size());
		String codes = "";
		for (MessageLog log : logs) {
			// The first batch gets log id 0. Its stored content keeps the name placeholder text,
			// not the filled-in name.
			assertEquals(0, log.log_id);
			assertEquals("生日快乐，}~|联系人名字{|~", log.message_content);
			assertTrue(log.name.equals("李四") || log.name.equals("Tom"));
			codes += log.status_code + " ";
		}
		// Codes appear in send order, so OK, FAILED, OK give "-1 1 -1 ".
		assertEquals("-1 1 -1 ", codes);
	}

	@Test
	public void theLogListsBatchesNewestFirstAndTheirRecipients() throws Exception {
		SendMessage send = composed();
		sendFromPreview(send, OK, OK, FAILED);
		((EditText) send.findViewById(R.id.txtFriMessage)).setText("再见");
		// This second batch succeeds for all three numbers and is newer, so it must be list row 0.
		// The first batch, with one failure, becomes row 1.
		sendFromPreview(send, OK, OK, OK);
		container.findViewById(R.id.bottom_log).performClick();
		ListView batches = shownList();
		assertEquals(2, batches.getAdapter().getCount());
		assertEquals("总共发送给 3 个好友，成功 3个.失败0个.", text(batches.getChildAt(0).findViewById(R.id.txt_count)));
		assertEquals("总共发送给 3 个好友，成功 2个.失败1个.", text(batches.getChildAt(1).findViewById(R.id.txt_count)));
		Spanned message = (Spanned) ((TextView) batches.getChildAt(1).findViewById(R.id.txt_message)).getText();
		// In the list the placeholder shows as one ImageSpan over the object replacement character
		// U+FFFC.
		assertEquals("生日快乐，\uFFFC", message.toString());
		assertEquals(1, message.getSpans(0, message.length(), ImageSpan.class).length);
		// The date must read as four-digit year, month and day joined by hyphens, then six spaces,
		// then hours and minutes.
		assertTrue(text(batches.getChildAt(1).findViewById(R.id.txt_date)).matches("\\d{4}-\\d\\d-\\d\\d {6}\\d\\d:\\d\\d"));
		// Clicking row 1 opens the details of the first batch, the one with a failure.
		batches.performItemClick(batches.getChildAt(1), 1, batches.getAdapter().getItemId(1));
		assertTrue(current() instanceof LogDetailsActivity);
		ListView recipients = shownList();
		assertEquals(3, recipients.getAdapter().getCount());
		String shown = "";
		for (int i = 0; i < 3; i++) {
			shown += text(recipients.getChildAt(i).findViewById(R.id.msg_title)) + " "
					+ text(recipients.getChildAt(i).findViewById(R.id.msg_content)) + " "
					+ text(recipients.getChildAt(i).findViewById(R.id.msg_status)) + "\n";
		}
		// In the details each recipient's own name is filled in, and the title shows the name with
		// the number in brackets.
		assertTrue(shown, shown.contains("发送到 Tom(13900000003) 生日快乐，Tom "));
		assertTrue(shown, shown.contains("发送到 李四(01088886666) 生日快乐，李四 "));
		// split().length - 1 counts the matches. The count is exact because every row ends in
		// "\n", so no match sits at the end where split would drop the trailing empty piece.
		assertEquals(2, shown.split("发送成功").length - 1);
		assertEquals(1, shown.split("发送失败").length - 1);
	}

	@Test
	public void theLargestLogIdSkipsARowWithoutANumber() {
		DBAdapter db = db();
		// With an empty log table the result is -1.
		assertEquals(-1, db.getLargestLogId());
		db.insertMessageLog("13800000001", "张三", "0", "a", "-1", 4);
		// The query passes over the row that insertLogIdFirst(5) adds, so 4 stays the answer
		// rather than 5.
		db.insertLogIdFirst(5);
		assertEquals(4, db.getLargestLogId());
	}

	@Test
	public void onlyCodeMinusOneCountsAsASuccess() {
		DBAdapter db = db();
		db.insertMessageLog("13800000001", "张三", "0", "a", "-1", 1);
		db.insertMessageLog("13800000002", "李四", "0", "a", "0", 1);
		// Three rows go under log id 1 with codes -1, 0 and 2, and only one of them has -1. The
		// insert must return the same pair as the later count query: {1, 3}.
		assertArrayEquals(new int[] { 1, 3 }, db.insertMessageLog("13800000003", "Tom", "0", "a", "2", 1));
		assertArrayEquals(new int[] { 1, 3 }, db.getTotalAndSucCountByLogId(1));
	}
}
