/*
 * Lets the user pick contacts that have phone numbers, with per-number check boxes, and returns
 * the checked numbers and names to the calling activity (or one number in picker mode). onCreate
 * opens the shared static cursor and builds ContactItemListAdapter over it. The adapter's bindView
 * loads each row's numbers through fillContact and caches them in contactMap by cursor position.
 * MyCheckedChangeListener records every check in otherContacts (number to name), checkedMap and
 * ids, and the submit button reads those maps. Typing in the query box rebuilds the cursor and
 * adapter through refreshListView with a GLOB filter. Other branches delete contacts or copy them
 * to the SIM ADN table on CopyAllThread, and the static pinyin helpers feed filtering and section
 * headers.
 */
package cx.mmshelper.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.PowerManager;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.RawContacts;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cx.mmshelper.R;
import cx.mmshelper.utils.HanziToPinyin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SelectContactsActivity extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	private static final String TAG = "SelectContactsActivity";
	private String SUBACTIVITY_DISPLAY_CONTACT_FLAG;
	/**
	 * Shared by onCreate, refreshListView, the adapter's getAllLookup and CopyAllThread.
	 * refreshListView closes it before replacing it, so no one may keep and use an old reference
	 * after a refresh.
	 */
	public static Cursor mCursor;
	/**
	 * Written by the progress dialog's cancel button, its cancel callback and its back key, and
	 * read by CopyAllThread before each item; run resets it to false when it starts.
	 */
	private boolean mCanceled = false;
	private MyProgressDialog mProgressDialog;
	private Toast mToast;
	/**
	 * Next id counter for rows CopyAllThread writes: each written row gets max_id + 1 and then the
	 * counter is incremented. Being static, its value carries over between instances of the
	 * activity.
	 */
	private static int max_id = 0;
	private Context mContext;
	/**
	 * Per-row cache of the Contact lists built by fillContact, keyed by cursor position. Positions
	 * only mean something for one cursor, so it is cleared whenever the cursor is replaced and
	 * when the activity is destroyed.
	 */
	private static Map<Integer, List<Contact>> contactMap = new HashMap<Integer, List<Contact>>();
	private static LayoutHolder layoutHolder = null;
	/**
	 * Cache from a hex character code, as made by chinaToUnicode, to the pinyin read from the
	 * pinyin provider.
	 */
	public static Map<String, String> map_pinyin = new HashMap<String, String>();
	public static final Uri PinYin_URI = Uri
			.parse("content://cx.mmshelper.provider.pinyin/pinyins");
	static final String[] RAW_CONTACTS_PROJECTION = new String[] { RawContacts._ID, RawContacts.CONTACT_ID,
			RawContacts.ACCOUNT_TYPE, };

	/**
	 * Column index of the display name. onCreate sets it before the first adapter is built,
	 * because getAllLookup reads it during adapter construction.
	 */
	private static int SUMMARY_LOOKUP_KEY = 3;

	private static RelativeLayout.LayoutParams param_add_name = null;
	private static RelativeLayout.LayoutParams param_add_number = null;
	private static RelativeLayout.LayoutParams param_add_check = null;

	/**
	 * Selects the mode: 0 deletes contacts, 1 copies them to the SIM, -1 filters without sorting,
	 * and any other value sends numbers back with section headers shown.
	 */
	private int parentActivityFlag = 2;

	private LinearLayout bottom_layout = null;// 底部两个按钮选择layout
	/** 返回的联系人列表 */
	private ArrayList<Contact> listContacts = new ArrayList<Contact>();
	/** 已选中的号码和姓名 */
	private Map<String, String> otherContacts = new HashMap<String, String>();
	/**
	 * 非查询在主界面上，用户已经在主界面上checked的联系人，该map目的是防止用户翻页后原先checked的联系人被清除。
	 */
	private Map<String, Integer> checkedMap = new HashMap<String, Integer>();
	/**
	 * checked contact ids
	 */
	private Map<String, Integer> ids = new HashMap<String, Integer>();

	/**
	 * All options checkBoxs
	 */
	private ArrayList<CheckBox> checkBoxs = new ArrayList<CheckBox>();

	private Uri CONTENT_URI = ContactsContract.Contacts.CONTENT_URI;
	/**
	 * Every list query goes to this contacts path with a raw selection string and a null
	 * projection.
	 */
	private Uri LOCAL_URI = Uri.withAppendedPath(
			Uri.parse("content://com.android.contacts"), "contacts");
	private Uri DELETE_URI = Uri.withAppendedPath(
			Uri.parse("content://com.android.contacts"), "contacts_delete");
	/**
	 * Set when the launch action is the picker action. A row tap then returns one number at once,
	 * and the select-all header is hidden.
	 */
	private boolean mSingleContact = false;

	/**
	 * Column indexes filled by initIndex from mCursor and read by fillContact. refreshListView
	 * does not recompute them, so they stay valid only while each new cursor queries LOCAL_URI
	 * with the same null projection.
	 */
	private int nameIndex = 0, _idIndexer = 0, has_phone_numberIndexer = 0;
	private View header_back;
	/**
	 * Scratch views that bindView creates anew for every extra number of a contact; each one is
	 * used only within one loop pass.
	 */
	private TextView text_other_number = null;
	private CheckBox checked = null;
	private String other_number = "";

	private TextView empty;
	private ListView headListView, contactsListView;
	/**
	 * Child 0 of headListView. It can be null until that list has been laid out, which is why
	 * several methods fetch it again before use.
	 */
	private CheckedTextView headCheckedTextView;// all_select item box

	private EditText queryText = null;
	private ImageView queryButton = null;
	private Button select_submit = null, cancel = null;
	private String other_number_type = "";
	private RelativeLayout.LayoutParams param1 = null, param2 = null;
	/**
	 * Row count taken once in onCreate and shown in the select-all label; it is not updated when
	 * the list is filtered.
	 */
	private int contact_count;// 联系人总数
	private Resources resource = null;
	private View divider;
	private ContactItemListAdapter mAdapter;
	/**
	 * 判断是否在安卓SDK2.1上，要用专用的查询方法
	 */
	private boolean inSDK7;

	public Contact contact;

	/**
	 * 判断号码是否有效
	 */
	private boolean isValidNumber(String number) {
		// Accepts 1 to 20 characters. For example a 21-digit number is rejected, and CopyAllThread
		// then skips that entry without counting progress.
		if (TextUtils.isEmpty(number)) {
			return false;
		} else if (number.length() > 20) {
			return false;
		}
		return true;
	}

	/**
	 * 判断联系人名称是否有效
	 */
	private boolean isValidName(String name) {
		// isUcs2 stays false, so only the 14-character limit applies. A 14-character name passes,
		// a 15-character name fails, and null or empty fails.
		boolean isValid = false;
		boolean isUcs2 = false;
		if (!TextUtils.isEmpty(name)) {
			int length = name.length();

			if (isUcs2) {
				if (length <= 6) {
					isValid = true;
				} else {
					isValid = false;
				}
			} else {
				if (length <= 14) {
					isValid = true;
				} else {
					isValid = false;
				}
			}
		}
		return isValid;
	}

	/**
	 * TextWatcher for edit text atuo complete
	 */
	private class MyTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			// The bottom buttons hide while the user types; a touch on either list shows them
			// again. Each edit re-queries the provider.
			bottom_layout.setVisibility(android.view.View.GONE);
			refreshListView();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	}

	/**
	 * 查询联系人的所有号码
	 */
	private String[] queryPhoneNumbers(long _id) {
		// The result array is sized from getCount before iterating, so each phone row fills
		// exactly one slot and the index stays in range. Only CopyAllThread's select-all branch
		// uses it.
		Cursor c = getContentResolver().query(
				Phone.CONTENT_URI,
				null,
				new StringBuilder().append(Phone.CONTACT_ID).append(" = ").append(_id).toString(), null, null);
		int count = c.getCount();
		String[] contactPhoneNumber = new String[count];
		try {
			int i = 0;
			int numberIndex;
			while (c.moveToNext()) {
				numberIndex = c.getColumnIndex(Phone.NUMBER);
				contactPhoneNumber[i] = c.getString(numberIndex);
				i++;
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} finally {
			c.close();
		}
		return contactPhoneNumber;
	}

	private void refreshListView() {
		// The cached rows and collected check boxes belong to the old cursor. checkBoxs is
		// refilled as the new rows bind.
		contactMap.clear();
		checkBoxs.clear();
		StringBuffer sb = new StringBuffer();
		String pattern = "*", query;
		// Builds a GLOB pattern with a star between and around the query characters. For example
		// "ab" gives "*a*b*", bound as "*a*b**". An empty query gives "**", which matches every
		// contact that has a number. Outside SDK 7 the query is first turned into pinyin by
		// normalize so it can match sort_key.
		if (!inSDK7) {
			query = normalize(queryText.getText().toString(), this);
			sb.append(" lower(sort_key) GLOB lower(?)");
			for (int i = 0; i < query.length(); i++) {
				if (i != query.length()) {
					pattern = pattern + query.substring(i, i + 1) + "*";
				}
			}
		} else {

			query = queryText.getText().toString();

			sb.append(" lower(display_name) GLOB lower(?)");
			for (int i = 0; i < query.length(); i++) {
				if (i != query.length()) {
					pattern = pattern + query.substring(i, i + 1) + "*";
				}
			}
		}
		// the search pattern is bound as a selection argument
		String[] selectionArgs = new String[] { pattern + "*" };
		// The new adapter's field initializer runs getAllLookup on the static mCursor. The cursor
		// must therefore be closed and reassigned here, before the adapter below is constructed.
		mCursor.close();
		/* according to different faturn to create a suitable cursor */
		if (parentActivityFlag == -1) {
			// Mode -1 keeps provider order.
			mCursor = getContentResolver().query(LOCAL_URI, null,
					"has_phone_number!=0 and " + sb.toString(), selectionArgs, null);
		} else {
			String sort = null;
			if (!inSDK7) {
				sort = "sort_key COLLATE LOCALIZED";
			}
			// Sorted by the localized sort_key, except on SDK 7 where sort is null.
			mCursor = getContentResolver().query(LOCAL_URI, null,
					"has_phone_number!=0 and " + sb.toString(), selectionArgs, sort);
		}
		mAdapter = new ContactItemListAdapter(this);
		mAdapter.setSuggestionsCursor(mCursor);
		mAdapter.notifyDataSetChanged();
		contactsListView.setAdapter(mAdapter);
		if (mCursor.getCount() == 0) {
			empty.setVisibility(View.VISIBLE);
		} else {
			empty.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		otherContacts.clear();
		// Only API level 7 uses the display_name based filter; every other level uses sort_key.
		if (Build.VERSION.SDK_INT == 7) {
			inSDK7 = true;
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.select_contacts);
		mContext = this;
		// Get parent activity flag
		Intent intent = getIntent();
		if (getIntent().getExtras() != null) {
			parentActivityFlag = getIntent().getExtras().getInt(
					SUBACTIVITY_DISPLAY_CONTACT_FLAG);
		}
		parentActivityFlag = 2;

		divider = findViewById(R.id.head_secondary_divider);
		/* Get the search string field view */
		queryText = (EditText) findViewById(R.id.queryText);
		queryButton = (ImageView) findViewById(R.id.query_submit);
		empty = (TextView) findViewById(R.id.empty);
		select_submit = (Button) findViewById(R.id.select_submit);
		cancel = (Button) findViewById(R.id.cancle);
		queryButton.setOnClickListener(this);
		select_submit.setOnClickListener(this);
		cancel.setOnClickListener(this);
		queryText.addTextChangedListener(new MyTextWatcher());
		resource = getResources();
		headListView = (ListView) findViewById(R.id.head_all_select);
		// The picker action turns on single-contact mode and hides select-all.
		if (intent != null) {
			String action = intent.getAction();
			if ("mdo.intent.action.picker".equals(action)) {
				mSingleContact = true;
				headListView.setVisibility(View.GONE);
			}
		}

		String tempString = resource.getString(R.string.select_all);
		headListView.setAdapter(new ArrayAdapter(this,
				android.R.layout.simple_list_item_multiple_choice,
				new String[] { tempString }));
		headListView.setBackgroundColor(Color.GRAY);
		headListView.setItemsCanFocus(false);
		headListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		headListView.setOnItemClickListener(this);
		headListView.setOnTouchListener(inputMethodTouchListener);
		// This may still be null because the list has not been laid out yet.
		headCheckedTextView = (CheckedTextView) headListView.getChildAt(0);
		/* according to different faturn to create a suitable cursor */
		if (parentActivityFlag == 0) {
			select_submit.setText(resource.getString(R.string.delete_contacts));
			mCursor = getContentResolver().query(LOCAL_URI, null, null, null,
					null);
		} else if (parentActivityFlag == 1) {
			select_submit.setText(resource.getString(R.string.copy_sim));
			mCursor = getContentResolver().query(LOCAL_URI, null, null, null,
					null);
		} else {
			String sort = "display_name COLLATE LOCALIZED";
			if (!inSDK7) {
				sort = "sort_key COLLATE LOCALIZED";
			}
			// In send mode the select-all header is hidden, and the list is sorted by the pinyin
			// sort_key, or by display_name on SDK 7.
			headListView.setVisibility(View.GONE);
			mCursor = getContentResolver().query(LOCAL_URI, null,
					"has_phone_number!=0", null, sort);
		}

		contact_count = mCursor.getCount();

		// This must be set before the adapter is created at the end of onCreate, since
		// getAllLookup reads it.
		SUMMARY_LOOKUP_KEY = mCursor
				.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);

		// Contacts already chosen by the caller are keyed by number. Their boxes then show as
		// checked when bound, and they are returned again even if their rows are never shown. Only
		// name and number survive the parcel.
		List<Contact> listContact = getIntent().getParcelableArrayListExtra(
				"listContacts");
		if (listContact != null && listContact.size() > 0) {
			Iterator<Contact> iterator = listContact.iterator();
			while (iterator.hasNext()) {
				Contact contact = iterator.next();
				checkedMap.put(contact.number, 1);
				otherContacts.put(contact.number, contact.displayname);
			}
			// The submit label shows a fixed prefix followed by the count in parentheses.
			select_submit.setText("\u5b8c\u6210(" + listContact.size() + ")");
		}

		if (mCursor.getCount() > 0) {
			empty.setVisibility(View.GONE);
		}

		// The indexes must be ready before any row binds, because fillContact reads them.
		initIndex();
		initParam();

		// Constructing the adapter runs getAllLookup over mCursor, which moves it past its last
		// row. Later reads use moveToPosition, so that is harmless.
		mAdapter = new ContactItemListAdapter(this);
		mAdapter.setSuggestionsCursor(mCursor);
		contactsListView = (ListView) findViewById(R.id.display_contact_listview);
		contactsListView.setOnItemClickListener(this);
		contactsListView.setOnTouchListener(inputMethodTouchListener);
		contactsListView.setAdapter(mAdapter);
		header_back = findViewById(R.id.header_back);
		header_back.setOnClickListener(this);
		// get max _Id
		Cursor max_cursor = getContentResolver().query(CONTENT_URI, null,
				"has_phone_number!=0 and has_phone_number!=1", null, "_id");
		try {
			if (max_cursor.moveToLast()) {
				max_id = Integer.parseInt(max_cursor.getString(max_cursor
						.getColumnIndex(ContactsContract.Contacts._ID)));
			} else {
				max_id = 100000;
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} finally {
			if (max_cursor != null) {
				max_cursor.close();
				max_cursor = null;
			}
		}
		bottom_layout = (LinearLayout) findViewById(R.id.bottom_layout);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back:
			finish();
			break;
		case R.id.query_submit:
			refreshListView();
			break;
		case R.id.cancle: {
			onDestroy();
			break;
		}
		// Submit branches on the mode: copy to SIM for 1, delete for 0, otherwise return the
		// chosen numbers.
		case R.id.select_submit: {
			if (parentActivityFlag == 1) {
				doCopyToUIM();
			} else if (parentActivityFlag == 0) {
				doContactDelete();
			} else {
				sendContactToMessage();
			}
			break;
		}
		}
	}

	/**
	 * 拷贝联系人到SIM卡中
	 */
	private void doCopyToUIM() {
		// Builds a non-cancelable progress dialog whose button listener is the copy thread itself,
		// then starts that thread. The maximum is the checked item count when select-all is off,
		// or the whole cursor when it is on. The error toast is created here so the worker thread
		// can show it.
		if (headCheckedTextView == null) {
			headCheckedTextView = (CheckedTextView) headListView.getChildAt(0);
		}
		CharSequence title = getString(R.string.copy_all_to_icc_title);
		CharSequence message = getString(R.string.copy_all_to_icc_msg);
		CopyAllThread thread = new CopyAllThread();
		mToast = Toast.makeText(SelectContactsActivity.this,
				R.string.insert_icc_error, Toast.LENGTH_LONG);
		mProgressDialog = new MyProgressDialog(this);
		mProgressDialog.setTitle(title);
		mProgressDialog.setMessage(message);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setButton(getString(android.R.string.cancel), thread);
		mProgressDialog.setProgress(0);
		mProgressDialog.setCancelable(false);
		if (!headCheckedTextView.isChecked()) {
			mProgressDialog.setMax(contactsListView.getCheckItemIds().length);
		} else {
			mProgressDialog.setMax(mCursor.getCount());
		}
		mProgressDialog.show();
		thread.start();
	}

	/**
	 * delete contact by multi-contact delete.
	 */
	private void doContactDelete() {
		// With select-all off, each contact id collected in ids is deleted one by one. With it on,
		// the legacy People URI is deleted with no selection. Each key of ids must be a numeric
		// string or parseLong throws.
		if (headCheckedTextView == null) {
			headCheckedTextView = (CheckedTextView) headListView.getChildAt(0);
		}
		if (!headCheckedTextView.isChecked()) {
			ContentResolver resolver = getContentResolver();
			Iterator<String> iterator = ids.keySet().iterator();
			while (iterator.hasNext()) {
				long _id = Long.parseLong(iterator.next());
				resolver.delete(ContentUris.withAppendedId(
						ContactsContract.Contacts.CONTENT_URI, _id), null, null);
			}
		} else {
			getContentResolver().delete(Contacts.People.CONTENT_URI, null, null);
		}
		finish();
	}

	private void initIndex() {
		nameIndex = mCursor
				.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
		_idIndexer = mCursor.getColumnIndex(ContactsContract.Contacts._ID);
		has_phone_numberIndexer = mCursor
				.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
	}

	private void initParam() {
		// Three shared layout parameter objects with fixed pixel sizes. The name sits at left 10;
		// the number is 200 wide at top 40, left 10; the check box is 100 wide at left 210, right
		// 5, top 25.
		param_add_name = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		param_add_name.leftMargin = 10;
		param_add_number = new RelativeLayout.LayoutParams(200,
				LayoutParams.WRAP_CONTENT);
		param_add_number.topMargin = 40;
		param_add_number.leftMargin = 10;
		param_add_check = new RelativeLayout.LayoutParams(100,
				LayoutParams.WRAP_CONTENT);
		param_add_check.leftMargin = 210;
		param_add_check.rightMargin = 5;
		param_add_check.topMargin = 25;
	}

	private void sendContactToMessage() {
		Intent intent = new Intent();
		Contact contact;
		// In multi mode, each otherContacts entry becomes a Contact with empty id and type, which
		// the parcel drops anyway. Order follows HashMap iteration, not the order in which items
		// were checked.
		if (!mSingleContact) {
			listContacts.clear();
			Iterator<String> iterator = otherContacts.keySet().iterator();
			int count = otherContacts.size();
			Log.d(TAG, "receiver count::" + count);
			while (iterator.hasNext()) {
				String number = iterator.next();
				contact = new Contact("", "", number, otherContacts
						.get(number));
				listContacts.add(contact);
			}
			intent.putParcelableArrayListExtra("listContacts", listContacts);
			setResult(Activity.RESULT_OK, intent);
			finish();
		} else {
			// In single mode the first key of otherContacts is returned. If nothing is checked,
			// the result carries no "singlecontact" extra.
			Iterator<String> iterator = otherContacts.keySet().iterator();
			if (iterator.hasNext()) {
				String number = iterator.next();
				intent.putExtra("singlecontact", number);
			}
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.d(TAG, "ONITEMCLICK");
		switch (parent.getId()) {
		// The bound row check boxes are flipped according to the header's state read here. Each
		// setChecked fires that row's listener, which adds or removes the selection. Only rows
		// that have been bound are in checkBoxs, so rows never shown are not selected.
		case R.id.head_all_select: {
			if (headCheckedTextView == null) {
				headCheckedTextView = (CheckedTextView) headListView
						.getChildAt(0);
			}
			int size = checkBoxs.size();
			CheckBox check;
			if (!headCheckedTextView.isChecked()) {
				for (int i = 0; i < size; i++) {
					check = checkBoxs.get(i);
					check.setChecked(true);
				}
				select_submit.setText("\u5b8c\u6210(" + contact_count + ")");
			} else {
				for (int i = 0; i < size; i++) {
					check = checkBoxs.get(i);
					check.setChecked(false);
				}
				select_submit.setText("\u5b8c\u6210");
			}
			break;
		}
		case R.id.display_contact_listview: {
			// A tap toggles every check box in the row, the main one and any extra-number boxes
			// alike. For example, a contact with three numbers, one of them checked, ends with
			// that one unchecked and the other two checked.
			LayoutHolder holder = (LayoutHolder) view.getTag();
			RelativeLayout relativeLayout = holder.relativeLayout;
			for (int i = 0; i < relativeLayout.getChildCount(); i++) {
				if (relativeLayout.getChildAt(i) instanceof CheckBox) {
					CheckBox checked = (CheckBox) relativeLayout.getChildAt(i);
					if (checked.isChecked()) {
						checked.setChecked(false);
					} else {
						checked.setChecked(true);
					}
				}
			}
			// In picker mode the result is sent at once, and the list is disabled so a second tap
			// cannot send again.
			if (mSingleContact) {
				sendContactToMessage();
				contactsListView.setEnabled(false);
			}
			break;
		}
		default:
			break;
		}

	}

	/**
	 * 读取游标当前联系人的所有号码
	 * 
	 * @param cursor
	 * @return List<Contact>
	 */
	private List<Contact> fillContact(Cursor cursor) {
		// Reads the row at the cursor's current position, so the caller must move the cursor
		// first. When has_phone_number is "1", one Contact is built per phone row. Otherwise a
		// single Contact carries the raw has_phone_number string as its number, with type "c".
		List<Contact> listContacts = new ArrayList<Contact>();
		int numberIndex, numbertype, type;
		String numbertext, number_type;
		// getting user contact id,displayname and has_phone_number
		String _id = cursor.getString(_idIndexer);
		String has_phone_number = cursor.getString(has_phone_numberIndexer);
		String nametext = cursor.getString(nameIndex);
		if (has_phone_number.equals("1")) {
			Cursor c = getContentResolver().query(Phone.CONTENT_URI, null,
					new StringBuilder().append(Phone.CONTACT_ID).append(" = ")
							.append(_id).toString(), null, null);
			try {
				while (c.moveToNext()) {
					numberIndex = c.getColumnIndex(Phone.NUMBER);
					numbertype = c.getColumnIndex(Phone.TYPE);
					type = c.getInt(numbertype);
					numbertext = c.getString(numberIndex);
					// The label comes from the type code alone; the custom LABEL column is not
					// read.
					number_type = resource
							.getString(Phone.getTypeLabelResource(type));
					listContacts.add(new Contact(_id, number_type, numbertext,
							nametext));
				}
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} finally {
				c.close();
			}
		} else {
			numbertext = has_phone_number;
			number_type = "c";
			listContacts.add(new Contact(_id, number_type, numbertext, nametext));
		}
		return listContacts;
	}

	/** hide the soft keyboard when the lists are touched */
	View.OnTouchListener inputMethodTouchListener = new View.OnTouchListener() {
		// Returning false lets the list still receive the touch, so scrolling and item clicks keep
		// working after the keyboard hides.
		public boolean onTouch(View v, MotionEvent event) {
			// hide soft keyboard when touch the ListView
			InputMethodManager imm = (InputMethodManager) SelectContactsActivity.this
					.getSystemService(INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(queryText.getWindowToken(), 0);
				bottom_layout
						.setVisibility(android.view.View.VISIBLE);
			}
			return false;
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		// The list is queried again, with the current filter text, each time the activity returns
		// from the stopped state.
		Log.d(TAG, "onRestart");
		super.onRestart();
		refreshListView();
		contactMap.clear();
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestory");
		finish();
		super.onDestroy();
		// contactMap is static, so it is cleared here to keep this activity's rows from carrying
		// over to the next instance.
		contactMap.clear();
	}

	public static class Contact implements Parcelable {
		/**
		 * The fields are package-private, and the activity reads them directly, for example
		 * contact.number.
		 */
		String _id, numbertype, number, displayname;

		public String get_id() {
			return _id;
		}

		public void set_id(String id) {
			this._id = id;
		}

		public Contact() {
		}

		public Contact(String _id, String numbertype, String number,
				String displayname) {
			this._id = _id;
			this.numbertype = numbertype;
			this.number = number;
			this.displayname = displayname;
		}

		public String getNumber() {
			return number;
		}

		public void setNumber(String number) {
			this.number = number;
		}

		public String getDisplayname() {
			return displayname;
		}

		public void setDisplayname(String displayname) {
			this.displayname = displayname;
		}

		public String getNumbertype() {
			return numbertype;
		}

		public void setNumbertype(String numbertype) {
			this.numbertype = numbertype;
		}

		public int describeContents() {
			return 0;
		}

		/**
		 * Only the name and then the number are written, so _id and numbertype come back null
		 * after the Contact passes through an Intent. createFromParcel must read in the same
		 * order.
		 */
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(displayname);
			dest.writeString(number);
		}

		public static final Parcelable.Creator<Contact> CREATOR = new Parcelable.Creator<Contact>() {
			// Reads in the order writeToParcel writes: name first, then number.
			public Contact createFromParcel(Parcel source) {
				Contact contact = new Contact();
				contact.displayname = source.readString();
				contact.number = source.readString();
				return contact;
			}

			public Contact[] newArray(int size) {
				return new Contact[size];
			}
		};
	}
	


	/**
	 * Keeps its own cursor, because the base adapter gets null. getCount, getView and getItem all
	 * use mSuggestionsCursor, and getView calls newView and bindView itself.
	 */
	private final class ContactItemListAdapter extends ResourceCursorAdapter
			implements AbsListView.OnScrollListener 
	{
		private Cursor mSuggestionsCursor;
		private int mSuggestionsCursorCount;
		/**
		 * Built once, when the adapter is created, from the static mCursor. It maps each
		 * initial-letter key (letter minus 'a') to the number of rows with that initial, and
		 * getPosition uses it to find where each section starts.
		 */
		private Map<Integer, Integer> map_lookup = getAllLookup(SelectContactsActivity.mCursor);

		public ContactItemListAdapter(Context context) {
			super(context, R.layout.contacts_list_item, null, false);
		}
		
		public void setSuggestionsCursor(Cursor cursor) {
			// Closes only this adapter's previous cursor. The count is taken once here, so later
			// changes in the cursor are not reflected in getCount.
			if (mSuggestionsCursor != null) {
				mSuggestionsCursor.close();
			}
			mSuggestionsCursor = cursor;
			mSuggestionsCursorCount = cursor == null ? 0 : cursor.getCount();
		}

		@Override
		public int getItemViewType(int position) {
			return super.getItemViewType(position);
		}

		@Override
		public void changeCursor(Cursor cursor) {
			super.changeCursor(cursor);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Positions the shared cursor, because bindView and fillContact read the current row.
			if (!mSuggestionsCursor.moveToPosition(position)) {
				throw new IllegalStateException("couldn't move cursor to position " + position);
			}

			View v;
			if (convertView == null) {
				v = newView(mContext, mSuggestionsCursor, parent);
			} else {
				// A reused row may hold extra-number views added for another contact. Its
				// relativeLayout is therefore removed and a fresh checkbox_layout is inflated. A
				// new holder is needed because the old one points at the removed views.
				LayoutInflater inflate = LayoutInflater
						.from(SelectContactsActivity.this);
				ViewGroup vg = (ViewGroup) convertView;
				vg.removeViewInLayout(vg.findViewById(R.id.relativeLayout));
				View view = inflate.inflate(R.layout.checkbox_layout, null);
				vg.addView(view);

				LayoutHolder layoutHolder = new LayoutHolder();
				layoutHolder.header = convertView.findViewById(R.id.header);
				layoutHolder.headerText = (TextView) convertView
						.findViewById(R.id.header_text);
				layoutHolder.linearLayout = (LinearLayout) convertView
						.findViewById(R.id.linearLayout);
				layoutHolder.relativeLayout = (RelativeLayout) view
						.findViewById(R.id.relativeLayout);
				layoutHolder.nameView = (TextView) view
						.findViewById(R.id.display_name);
				layoutHolder.numberView = (TextView) view
						.findViewById(R.id.number);
				layoutHolder.checkedView = (CheckBox) view
						.findViewById(R.id.text1);
				convertView.setTag(layoutHolder);

				v = convertView;
			}
			bindView(v, mContext, mSuggestionsCursor);
			// Section headers appear only in mode 2. bindSectionHeader moves the cursor again, so
			// it must run after bindView.
			if (parentActivityFlag == 2) {
				bindSectionHeader(v, position);
			} else {
				divider.setVisibility(View.GONE);
			}
			return v;
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// The base class inflates contacts_list_item; the holder caches its views in the
			// view's tag.
			View view = super.newView(context, cursor, parent);

			LayoutHolder layoutHolder = new LayoutHolder();
			layoutHolder.header = view.findViewById(R.id.header);
			layoutHolder.headerText = (TextView) view
					.findViewById(R.id.header_text);
			layoutHolder.linearLayout = (LinearLayout) view
					.findViewById(R.id.linearLayout);
			layoutHolder.relativeLayout = (RelativeLayout) view
					.findViewById(R.id.relativeLayout);
			layoutHolder.nameView = (TextView) view
					.findViewById(R.id.display_name);
			layoutHolder.numberView = (TextView) view.findViewById(R.id.number);
			layoutHolder.checkedView = (CheckBox) view.findViewById(R.id.text1);
			layoutHolder.headerText.setTextColor(Color.WHITE);
			view.setTag(layoutHolder);
			return view;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			LayoutHolder cache = (LayoutHolder) view.getTag();
			List<Contact> contacts;
			// Reuses the cached numbers for this position, or loads them once with fillContact.
			if (contactMap.containsKey(cursor.getPosition())) {
				contacts = contactMap.get(cursor.getPosition());
			} else {
				contacts = fillContact(cursor);
				contactMap.put(cursor.getPosition(), contacts);
			}
			if (parentActivityFlag != -1) {
				// The check box is added on every bind, so a row bound several times appears
				// several times; select-all simply sets each entry again. The fresh box has no
				// listener yet, so these setChecked calls change only what is shown, not
				// otherContacts, checkedMap or ids.
				checkBoxs.add(cache.checkedView);
				if (headCheckedTextView != null) {
					if (headCheckedTextView.isChecked()) {
						cache.checkedView.setChecked(true);
					} else {
						cache.checkedView.setChecked(false);
					}
				} else {
					cache.checkedView.setChecked(false);
				}
			}
			// A number preselected by the caller or checked before a filter change shows as
			// checked regardless of the select-all state.
			if (checkedMap.containsKey(contacts.get(0).number)) {
				cache.checkedView.setChecked(true);
			}
			// setting every item's display
			if (contacts != null && contacts.size() > 0) {
				String name = contacts.get(0).getDisplayname();
				// Each extra number gets its own text and check box, stacked below the main row.
				// For i = 1 the tops are 85 and 75. For i of 2 or more they are i*62 and i*58, for
				// example 124 and 116 for i = 2. The main box is moved to top 18.
				if (parentActivityFlag == 2 && contacts.size() > 1) {
					LayoutParams params = (LayoutParams) cache.checkedView
							.getLayoutParams();
					params.topMargin = 18;
					cache.checkedView.setLayoutParams(params);
					for (int i = 1; i < contacts.size(); i++) {
						param1 = new RelativeLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
						param2 = new RelativeLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
						if (i == 1) {
							param1.topMargin = 85;
							param2.topMargin = 75;
						} else {
							param1.topMargin = i * 62;
							param2.topMargin = i * 58;
						}
						param1.leftMargin = 12;
						param2.rightMargin = 6;
						param2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						text_other_number = new TextView(context);
						checked = new CheckBox(context);
						checked.setButtonDrawable(R.drawable.check_box_bg);
						other_number = contacts.get(i).getNumber();
						other_number_type = contacts.get(i).getNumbertype();
						text_other_number.setTextColor(Color.BLACK);
						// Numbers over 16 characters show their first 15 plus "...". A
						// 17-character number is cut; a 16-character one is shown whole.
						if (other_number.length() > 16) {
							text_other_number.setText(new StringBuilder()
									.append(other_number_type).append(" :")
									.append(other_number.substring(0, 15))
									.append("...").toString());
						} else {
							text_other_number.setText(new StringBuilder()
									.append(other_number_type).append(" :")
									.append(other_number).toString());
						}

						checked.setFocusable(false);
						// The position -1 marks an extra-number box, so its listener never touches
						// checkedMap; only otherContacts and ids change.
						checked.setOnCheckedChangeListener(new MyCheckedChangeListener(
								contacts.get(0).get_id(), -1, name, 
								other_number));
						cache.relativeLayout
								.addView(text_other_number, param1);
						cache.relativeLayout.addView(checked, param2);
						// The listener is already attached here, so checking a box re-records its
						// entry and refreshes the submit label.
						if (otherContacts.containsKey(other_number)) {
							checked.setChecked(true);
						} else {
							checked.setChecked(false);
						}
					}
				}
				// The main box carries its cursor position, so its listener also keeps checkedMap,
				// which restores the check after the list is rebuilt.
				cache.checkedView
						.setOnCheckedChangeListener(new MyCheckedChangeListener(
								contacts.get(0).get_id(), cursor.getPosition(),
								name, contacts.get(0).getNumber()));
				cache.nameView.setTextColor(Color.BLACK);
				// Names over 10 characters show their first 9 plus "...". For example, an
				// 11-character name shows 9 characters.
				if (name.length() > 10) {
					cache.nameView.setText(new StringBuilder().append(
							name.substring(0, 9)).append("...").toString());
				} else {
					cache.nameView.setText(name);
				}
				cache.numberView.setTextColor(Color.BLACK);
				String number = contacts.get(0).getNumber();
				if (number.length() > 16) {
					cache.numberView.setText(new StringBuilder().append(
							contacts.get(0).getNumbertype()).append(" :")
							.append(number.substring(0, 15)).append("...")
							.toString());
				} else {
					cache.numberView.setText(new StringBuilder().append(
							contacts.get(0).getNumbertype()).append(" :")
							.append(number).toString());
				}
			}
		}

		private void bindSectionHeader(View view, int position) {
			LayoutHolder cache = (LayoutHolder) view.getTag();
			// getTitle returns an uppercase letter, and its hashCode is the character code, so
			// subtracting 65 gives 0 for 'A'. That matches getAllLookup's lowercase-minus-'a'
			// keys. The header shows only on the section's first row. With counts {0:3, 1:2}, row
			// 3 titled 'B' gives key 1, and getPosition gives 3, so "B" is shown there.
			Integer ascii = getTitle(position).hashCode() - 65;
			if (position == getPosition(ascii)) {
				cache.headerText.setText(getTitle(position).toString());
				cache.header.setVisibility(View.VISIBLE);
			} else {
				cache.header.setVisibility(View.GONE);
			}
		}

		public Character getTitle(int position) {
			List<Contact> contacts;
			// Moves the shared cursor, caches the row like bindView, and uppercases the first
			// character of getPinYin for the name's first character. For a pinyin token that is
			// the first letter of its target.
			if (mSuggestionsCursor.moveToPosition(position)) {
				if (contactMap.containsKey(position)) {
					contacts = contactMap.get(position);
				} else {
					contacts = fillContact(mSuggestionsCursor);
					contactMap.put(position, contacts);
				}
				if (contacts != null && contacts.size() > 0) {
					if (contacts.get(0).displayname != null
							&& contacts.get(0).displayname.length() > 0) {
						String lookup = getPinYin(contacts.get(0).displayname
								.substring(0, 1));

						return Character.toUpperCase(lookup.charAt(0));
					}
				}
			}
			return null;
		}

		public Map<Integer, Integer> getAllLookup(Cursor cursor) {
			Map<Integer, Integer> map_lookup = new HashMap<Integer, Integer>();
			Integer ascii = 0;
			// Iterates from the cursor's current position, so the cursor passed in must start
			// before its first row. Every row is counted: a first character such as 'c' gives key
			// 2, while a non-letter gives a key outside 0 to 25.
			while (cursor.moveToNext()) {
				String lookup = getPinYin(
						cursor.getString(SUMMARY_LOOKUP_KEY).toLowerCase()
								.substring(0, 1));
				Character chars = Character.toLowerCase(lookup.charAt(0));
				ascii = chars - 'a';
				Integer count = map_lookup.get(ascii);
				if (count == null) {
					map_lookup.put(ascii, 1);
				} else {
					map_lookup.remove(ascii);
					map_lookup.put(ascii, count + 1);
				}
			}
			return map_lookup;
		}

		public int getPosition(int ascii) {
			// Adds up the counts of all smaller keys, which gives the first row index of that
			// letter's section. For example, with {0:3, 1:2, 2:4} and key 2, the result is 5.
			// Negative keys, from non-letters, are included in the sum.
			int position = 0;
			Iterator<Integer> iterator = map_lookup.keySet().iterator();
			Integer key = 0;
			while (iterator.hasNext()) {
				key = iterator.next();
				if (key < ascii) {
					position = position + map_lookup.get(key);
				}
			}
			return position;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}

		@Override
		public boolean isEnabled(int position) {
			return true;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
		
		private class MyCheckedChangeListener implements
				CompoundButton.OnCheckedChangeListener {
			private int position;
			private String _id, name, number;

			public MyCheckedChangeListener(String _id, int position,
					String name, String number) {
				this._id = _id;
				this.position = position;
				this.name = name;
				this.number = number;
			}

			/**
			 * Any change shows the bottom buttons. On uncheck, the entry is removed only when the
			 * stored name matches this row's name, so unchecking one contact does not drop the
			 * same number stored under another name. The select-all header is also cleared. The
			 * label always shows the otherContacts size.
			 */
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				bottom_layout.setVisibility(android.view.View.VISIBLE);
				if (isChecked) {
					if (position != -1)
						checkedMap.put(number, 1);
					ids.put(_id, 1);
					otherContacts.put(number, name);
				} else {
					if (otherContacts.containsKey(number)
							&& name.equals(otherContacts.get(number))) {
						otherContacts.remove(number);
						if (checkedMap.containsKey(number) && position != -1) {
							checkedMap.remove(number);
						}
						if (ids.containsKey(_id)) {
							ids.remove(_id);
						}
						if (headCheckedTextView != null) {
							headCheckedTextView.setChecked(false);
						}

					}
				}
				select_submit.setText("\u5b8c\u6210(" + otherContacts.size() + ")");
			}
		}

		@Override
		public int getCount() {
			return mSuggestionsCursorCount;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}

		@Override
		public Object getItem(int position) {
			// Builds a new list with fillContact without touching contactMap, and moves the shared
			// cursor.
			return mSuggestionsCursor.moveToPosition(position) ? fillContact(mSuggestionsCursor)
					: null;
		}

		@Override
		public long getItemId(int pos) {
			// The id is the position itself.
			return pos;
		}
	}

	// ContactItemListAdapter END

	static final class LayoutHolder {
		/**
		 * Views of one row, stored in the row's tag by newView or getView. relativeLayout is the
		 * container that bindView adds extra numbers to and that onItemClick scans for check
		 * boxes.
		 */
		View header;
		TextView headerText;
		TextView nameView;
		TextView numberView;
		LinearLayout linearLayout;
		RelativeLayout relativeLayout;
		CheckBox checkedView;
	}

	/**
	 * create thread to do copy all to SIM.
	 * 
	 */
	private class CopyAllThread extends Thread implements
			DialogInterface.OnCancelListener, DialogInterface.OnClickListener {
		public CopyAllThread() {
			super("CopyAllThread");
		}

		@Override
		public void run() {
			ContentValues map = new ContentValues();
			ContentValues values = new ContentValues();
			ContentResolver cr = getContentResolver();
			mCanceled = false;

			PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
			PowerManager.WakeLock partialWakeLock = pm.newWakeLock(
					PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "phone_to_icc");
			partialWakeLock.acquire();
			Iterator<String> iterator = otherContacts.keySet().iterator();
			if (!headCheckedTextView.isChecked()) {
				int count = otherContacts.size();
				int i = 0;
				String phoneNumber = "";
				// The loop stops on cancel, after count entries, or at the first SIM insert that
				// returns null, which shows the toast and ends the loop.
				while (!mCanceled && i < count && iterator.hasNext()) {
					phoneNumber = iterator.next();
					String name = otherContacts.get(phoneNumber);
					i++;
					// Entries with an invalid name or number are skipped and not counted in
					// progress.
					if (isValidName(name) && isValidNumber(phoneNumber)) {
						map.put("tag", name);
						map.put("number", phoneNumber);
						Uri adnUrl;
						adnUrl = cr.insert(Uri.parse("content://icc/adn"), map);
						if (adnUrl == null) {
							mToast.show();
							break;
						} else {
							mProgressDialog.incrementProgressBy(1);
							values.clear();
							values.put(ContactsContract.Contacts._ID, max_id + 1);
							values.put(ContactsContract.Contacts.DISPLAY_NAME, name);
							values.put(ContactsContract.Contacts.HAS_PHONE_NUMBER, phoneNumber);
							values.put(ContactsContract.Contacts.PHOTO_ID, R.drawable.icon);
							values.put(ContactsContract.Contacts.LOOKUP_KEY, new StringBuilder()
									.append("0n_").append(
											getLookUp(SelectContactsActivity.this, name))
									.toString());
							cr.insert(Uri.withAppendedPath(
									Uri.parse("content://com.android.contacts"),
									"all_contacts"), values);
							max_id++;
						}
					} else {
						Log.v("..........", "valid name valid Number.........");
					}
				}
			} else {
				// Rewinds the cursor, because getAllLookup and earlier binds may have left it at
				// any row.
				mCursor.moveToPosition(-1);
				while (!mCanceled && mCursor.moveToNext()) {
					String name = mCursor.getString(mCursor
							.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
					int id = mCursor.getInt(mCursor.getColumnIndex(ContactsContract.Contacts._ID));
					String[] phoneNumbers = queryPhoneNumbers(id);
					for (String num : phoneNumbers) {
						if (isValidName(name) && isValidNumber(num)) {
							map.put("tag", name);
							map.put("number", num);
							Uri adnUrl;
							// insert map to adn and get Uri
							adnUrl = cr.insert(Uri.parse("content://icc/adn"), map);
							if (adnUrl == null) {
								mToast.show();
								// This break leaves only the loop over this contact's numbers; the
								// cursor loop moves on to the next contact.
								break;
							} else {
								mProgressDialog.incrementProgressBy(1);
								values.clear();
								values.put(ContactsContract.Contacts._ID, max_id + 1);
								values.put(ContactsContract.Contacts.DISPLAY_NAME, name);
								values.put(ContactsContract.Contacts.HAS_PHONE_NUMBER, num);
								values.put(ContactsContract.Contacts.PHOTO_ID, R.drawable.icon);
								values.put(ContactsContract.Contacts.LOOKUP_KEY, new StringBuilder().append("0n_").append(
										getLookUp(SelectContactsActivity.this, name)).toString());
								cr.insert(Uri.withAppendedPath(
										Uri.parse("content://com.android.contacts"),
										"all_contacts"), values);
								max_id++;
							}
						} else {
							Log.d("..........", "valid name valid Number.........");
						}
					}

				}
			}
			// The lock is released, the dialog dismissed and the activity finished however the
			// loops ended: done, canceled or failed.
			partialWakeLock.release();
			mProgressDialog.dismiss();
			finish();
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			// Only sets the flag. The insert in progress completes, and the loops stop before the
			// next item.
			mCanceled = true;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The dialog button stops the copy after the current item and closes the dialog at
			// once.
			mCanceled = true;
			mProgressDialog.dismiss();
		}
	}

	// new a progressBar
	public class MyProgressDialog extends ProgressDialog {
		public MyProgressDialog(Context context) {
			super(context);
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				mCanceled = true;
				break;
			}
			return true;
		}

	}
	

	/*** 联系人的名字转为unicode */
	private static String chinaToUnicode(String str) {
		// Each pass replaces result, so the return value is the uppercase hex code of the last
		// character only. normalize_one passes one character, so a character with value 0x4e2d
		// gives "4E2D".
		String result = null;
		for (int i = 0; i < str.length(); i++) {
			int chr1 = str.charAt(i);
			result = Integer.toHexString(chr1);
		}
		return result.toUpperCase();
	}

	/*** 将名字逐字转为拼音 **/
	private static String normalize(String name, Context context) {
		String s_normalize = "";
		// Builds the result one character at a time with normalize_one. refreshListView uses it so
		// the query can match the pinyin sort_key.
		for (int i = 0; i < name.length(); i++) {
			if (i != name.length()) {
				s_normalize = s_normalize
						+ normalize_one(name.substring(i, i + 1), context);
			}
		}
		return s_normalize;
	}

	private static String normalize_one(String name_one, Context context) {
		String s_normalize = "";
		if (name_one.trim().matches("[\\u4e00-\\u9fa5]+")) {
			s_normalize = getPinYin(name_one.trim());
		} else {
			if (name_one.equals(" ")) {
			}
			if (name_one.trim().matches("[\\u4e00-\\u9fa5]+")) {
				String name_normalize = chinaToUnicode(name_one.trim());
				/* 先从HashMap中取，如果没有再从数据库中取 */
				if (map_pinyin.containsKey(name_normalize)) {
					s_normalize = map_pinyin.get(name_normalize);
				} else {
					ContentResolver resolver = context.getContentResolver();
					Cursor cursor = resolver.query(PinYin_URI, null,
							"s_unicode='" + name_normalize + "'", null, null);
					if (cursor != null) {
						if (cursor.moveToNext()) {
							int s_normalizeIndexer = cursor
									.getColumnIndex("s_pinyin");
							s_normalize = cursor.getString(s_normalizeIndexer);
							map_pinyin.put(name_normalize, s_normalize);
						} else {
							// 如果在数据库中查无结果则，直接返回该字符
							s_normalize = name_one;
						}
					} else {
						// 如果在数据库中查无结果则，直接返回该字符
						s_normalize = name_one;
					}
					if (cursor != null) {
						cursor.close();
						cursor = null;
					}
				}
			} else if (name_one.equals(" ")) {
				s_normalize = "";
			} else {
				s_normalize = name_one;
			}
		}
		return s_normalize;
	}

	public static String getLookUp(Context context, String names) {
		String result = "";
		if (names != null) {
			// names.charAt(i) is a char, so Java resolves the call to the int overload of
			// chinaToUnicode, not the String one. That overload returns an empty string, so the
			// result is empty for any name, and null gives "" as well.
			int length = names.length();
			StringBuffer result_buffer = new StringBuffer();
			for (int i = 0; i < length; i++) {
				String name_normalize = chinaToUnicode(names.charAt(i));
				result_buffer.append(name_normalize);
			}
			result = result + result_buffer.toString();
		}
		return result;
	}

	public static String chinaToUnicode(int lookup) {
		return "";
	}
	
	private static String getPinYin(String hanzi) {
		// Joins the tokens with spaces. A pinyin token adds its target, a space, then its source;
		// any other token adds only its source. For example, tokens [pinyin(t1, s1), other(s2)]
		// give "t1 s1 s2". No tokens gives "". Callers that take the first character therefore get
		// a pinyin token's first target letter.
		final ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(hanzi);

		if (tokens != null && tokens.size() > 0) {
			final StringBuilder str = new StringBuilder();
			for (final HanziToPinyin.Token token : tokens) {
				if (HanziToPinyin.Token.PINYIN == token.type) {
					if (str.length() > 0) {
						str.append(' ');
					}
					str.append(token.target);
					str.append(' ');
					str.append(token.source);
				} else {
					if (str.length() > 0) {
						str.append(' ');
					}
					str.append(token.source);
				}
			}
			return str.toString();
		}
		return "";
	}

}
