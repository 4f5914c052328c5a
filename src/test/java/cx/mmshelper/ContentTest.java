package cx.mmshelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cx.mmshelper.activity.BlessListActivity;
import cx.mmshelper.activity.HomeActivity;
import cx.mmshelper.model.Bless;
import cx.mmshelper.start.Phone;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Subjects and blesses from the server, copy, back. */
public class ContentTest extends AppTest {

	/**
	 * Only rows that are laid out have a child view, so position must be a visible row.
	 */
	private static String text(ListView list, int position, int id) {
		return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
	}

	private ListView openSubject(int position) throws InterruptedException {
		ListView subjects = shownList();
		subjects.performItemClick(subjects.getChildAt(position), position, position);
		// Waits on the bless list, since shownList reads whichever screen is current after the
		// tap.
		return shownList();
	}

	/**
	 * Down then up make one back press, which reaches curstomBack through onBackPressed.
	 */
	private void pressBack() {
		container.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		container.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void homeListsTheServersSubjects() throws Exception {
		openContainer();
		ListView subjects = shownList();
		// Three subjects, counted after the server's answer was stored and read back from the
		// database.
		assertEquals(3, subjects.getAdapter().getCount());
		assertEquals("新年祝福", text(subjects, 0, R.id.name));
		assertEquals("中秋祝福", text(subjects, 2, R.id.name));
	}

	@Test
	public void aSubjectListsItsOwnBlessesWithTheirPictures() throws Exception {
		openContainer();
		ListView blesses = openSubject(1);
		assertTrue(current() instanceof BlessListActivity);
		assertEquals(2, blesses.getAdapter().getCount());
		assertEquals("祝你生日快乐，天天开心！", text(blesses, 0, R.id.msg_content));
		// Subject 1's rows all carry parent_id "2", so only that subject's blesses are listed.
		assertEquals("2", ((Bless) blesses.getAdapter().getItem(1)).parent_id);
		final ImageView photo = (ImageView) blesses.getChildAt(0).findViewById(R.id.photo);
		// The picture arrives in the background, so the test waits for it before reusing the row.
		Phone.waitFor(() -> photo.getDrawable() != null);
		// the row reused for a bless without a picture shows none
		blesses.getAdapter().getView(1, blesses.getChildAt(0), blesses);
		// photo still refers to the reused row's view, so this checks what binding position 1 left
		// in it.
		assertNull(photo.getDrawable());
	}

	@Test
	public void copyPutsTheTextOnTheClipboard() throws Exception {
		openContainer();
		ListView blesses = openSubject(0);
		blesses.getChildAt(1).findViewById(R.id.copy).performClick();
		ClipboardManager clip = (ClipboardManager) current().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("新的一年，愿你心想事成，阖家欢乐。", clip.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("短信内容已经复制到剪切板！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backReturnsToTheSubjectsThenClosesTheApp() throws Exception {
		openContainer();
		openSubject(2);
		// The header button and the back key each take one screen off the container's history.
		current().findViewById(R.id.header_back).performClick();
		assertTrue(current() instanceof HomeActivity);
		openSubject(2);
		pressBack();
		assertTrue(current() instanceof HomeActivity);
		pressBack();
		// With only the home screen left, one more back finishes the container.
		assertTrue(container.isFinishing());
	}

	@Test
	public void withTheServerDownTheAlertShowsAndStoredContentStays() throws Exception {
		openContainer();
		// This first open stores subject 0's content from the running server, so the later opens
		// have something stored to show.
		openSubject(0);
		// Every request from here on goes to the stopped server and fails.
		App.SERVER = stoppedServer();
		openContainer();
		Phone.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("网络故障，将无法获取新的短信内容！", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
		// Still three subjects, read from the database that the first open filled.
		assertEquals(3, shownList().getAdapter().getCount());
		ListView blesses = openSubject(0);
		// Subject 0's three blesses were stored when it was opened above.
		assertEquals(3, blesses.getAdapter().getCount());
		// Waits until no progress dialog is showing, then expects a second alert, from the failed
		// bless request, to be up.
		Phone.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() != alert && ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}
}
