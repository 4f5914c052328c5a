/*
 * Stand-in for the phone's contacts provider (authority com.android.contacts), which the host
 * can't give: an SQLite store answering the app's queries of the contacts
 * (content://com.android.contacts/contacts) and of their numbers (Phone.CONTENT_URI). sort_key is
 * made as a Chinese phone makes it: each Han character as its upper-case pinyin, a space and the
 * character; other text as it is. add() puts a contact in, as the phone's owner would.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

public class ContactsProvider extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("create table contacts (_id integer primary key autoincrement, display_name text,"
				+ " sort_key text, has_phone_number integer)");
		db.execSQL("create table data (_id integer primary key autoincrement, contact_id integer,"
				+ " data1 text, data2 integer)");
		return true;
	}

	/** Adds a contact with its numbers, the first one mobile, the others home. */
	public void add(String name, String... numbers) {
		ContentValues contact = new ContentValues();
		contact.put("display_name", name);
		contact.put("sort_key", sortKey(name));
		contact.put("has_phone_number", numbers.length > 0 ? 1 : 0);
		long id = db.insert("contacts", null, contact);
		for (int i = 0; i < numbers.length; i++) {
			ContentValues number = new ContentValues();
			number.put("contact_id", id);
			number.put("data1", numbers[i]);
			number.put("data2", i == 0 ? 2 : 1);
			db.insert("data", null, number);
		}
	}

	static String sortKey(String name) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		StringBuilder key = new StringBuilder();
		for (char c : name.toCharArray()) {
			String[] pinyin;
			try {
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			if (pinyin != null && pinyin.length > 0) {
				key.append(key.length() == 0 || key.charAt(key.length() - 1) == ' ' ? "" : " ")
						.append(pinyin[0]).append(' ').append(c).append(' ');
			} else {
				key.append(c);
			}
		}
		return key.toString().trim();
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String table = "contacts".equals(uri.getPathSegments().get(0)) ? "contacts"
				: "(select data._id as _id, contact_id, data1, data2, display_name, sort_key"
						+ " from data join contacts on contacts._id = contact_id)";
		return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("the stand-in is filled through add()");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("the stand-in is filled through add()");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("the stand-in is filled through add()");
	}
}
