/*
 * Defines the schema of the mmsHelper.db SQLite file: the table and column names shared with
 * DBAdapter, and the create and drop statements. On a fresh install, onCreate builds all five
 * tables. On an upgrade, onUpgrade only adds the log_message_content, contacts and log tables if
 * they are missing, and leaves subject and bless as they were. Every column except the _id keys
 * and log_id is text, so counts and flags are stored as strings.
 */
package cx.mmshelper.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	public static final String DATABASE_NAME = "mmsHelper.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade the next time an existing database
	 * is opened.
	 */
	public static final int VERSION = 2;
	
	public static final String SUBJECT_TABLE_NAME = "subject";
	public static final String BLESS_TABLE_NAME = "bless";
	public static final String LOG_MESSAGE_TABLE = "log_message_content";
	public static final String CONTACTS_TABLE = "contacts";
	public static final String LOG_TABLE = "log";

	/**
	 * First column of every table. DBAdapter reads rows by position, so column 0 is this key and
	 * the remaining columns follow the order in each create statement.
	 */
	public static final String _ID = "_id";
	public static final String TOTAL_COUNT = "total_count";
	/**
	 * Separate from _ID: this holds the record id supplied with each subject or blessing, which
	 * DBAdapter uses to skip duplicates.
	 */
	public static final String ID = "id";
	public static final String ICON_URI = "icon_uri";
	public static final String NAME = "name";
	public static final String FLAG = "flag";
	public static final String UPDATE_FLAG = "updateFlag";
	public static final String IS_SHOW = "isShow";
	public static final String ORDER_NO = "orderNo";
	public static final String LAST_UPDATE_TIME = "lastUpdateTime";
	public static final String CONTENT_LAST_UPDATE_TIME = "contentLastUpdateTime";
	
	public static final String PARENT_ID = "parent_id";
	public static final String PARENT_NAME = "parent_name";
	public static final String CONTENT = "content";
	
	public static final String MESSAGE_CONTENT = "message_content";
	
	public static final String PHONE_NUMBER = "phone_number";
	
	public static final String DATE = "date";
	public static final String MESSAGE_ID = "message_id";
	public static final String STATUS_CODE = "status_code";
	public static final String LOG_ID = "log_id";
	
	/**
	 * total_count is the only not-null column here, so inserting a subject without it fails and
	 * db.insert returns -1.
	 */
	public static final String COMMAND_CREATE_SUBJECT_TABLE =
			"create table if not exists "
			+ SUBJECT_TABLE_NAME
			+ "("
			+ _ID
			+ " integer primary key autoincrement, "
			+ TOTAL_COUNT
			+ " text not null, "
			+ ID
			+ " text , "
			+ ICON_URI
			+ " text , "
			
			+ NAME
			+ " text , "
			+ FLAG
			+ " text , "
			+ UPDATE_FLAG
			+ " text , "
			+ IS_SHOW
			+ " text , "
			
			+ ORDER_NO
			+ " text , "
			+ LAST_UPDATE_TIME
			+ " text , "
			+ CONTENT_LAST_UPDATE_TIME
			+ " text); ";
	
	/**
	 * parent_id is required; DBAdapter.queryByParentID selects blessings by this column.
	 */
	public static final String COMMAND_CREATE_BLESS_TABLE =
			"create table if not exists "
			+ BLESS_TABLE_NAME
			+ "("
			+ _ID
			+ " integer primary key autoincrement, "
			+ PARENT_ID
			+ " text not null, "
			+ ID
			+ " text , "
			+ PARENT_NAME
			+ " text , "
			
			+ CONTENT
			+ " text , "
			+ ICON_URI
			+ " text); ";
	
	public static final String COMMAND_CREATE_LOG_MESSAGE_TABLE =
			"create table if not exists "
			+ LOG_MESSAGE_TABLE
			+ "("
			+ _ID
			+ " integer primary key autoincrement, "
			+ MESSAGE_CONTENT
			+ " text not null); ";
	
	public static final String COMMAND_CREATE_CONTACTS_TABLE =
			"create table if not exists "
			+ CONTACTS_TABLE
			+ "("
			+ _ID
			+ " integer primary key autoincrement, "
			+ NAME
			+ " text , "
			+ PHONE_NUMBER
			+ " text not null); ";
	/**
	 * log_id is the only integer column besides the _id keys. Several DBAdapter queries compare it
	 * with a quoted value, which SQLite converts to a number through the column's integer
	 * affinity.
	 */
	public static final String COMMAND_CREATE_LOG_TABLE =
			"create table if not exists "
			+ LOG_TABLE
			+ "("
			+ _ID
			+ " integer primary key autoincrement, "
			+ PHONE_NUMBER
			+ " text , "
			+ DATE
			+ " text , "
			+ MESSAGE_ID
			+ " text , "
			
			+ STATUS_CODE
			+ " text , "
			+ LOG_ID
			+ " integer );";
	
	
	public static final String COMMAND_DROP_SUBJECT_TABLE = "DROP TABLE IF EXISTS " + SUBJECT_TABLE_NAME;
	public static final String COMMAND_DROP_BLESS_TABLE = "DROP TABLE IF EXISTS " + BLESS_TABLE_NAME;
	public static final String COMMAND_DROP_LOG_MESSAGE_TABLE = "DROP TABLE IF EXISTS " + LOG_MESSAGE_TABLE;
	public static final String COMMAND_DROP_CONTACTS_TABLE = "DROP TABLE IF EXISTS " + CONTACTS_TABLE;
	public static final String COMMAND_DROP_LOG_TABLE= "DROP TABLE IF EXISTS " + LOG_TABLE;

	/**
	 * Opens mmsHelper.db at VERSION with the default cursor factory (null).
	 */
	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(COMMAND_CREATE_SUBJECT_TABLE);
		db.execSQL(COMMAND_CREATE_BLESS_TABLE);
		db.execSQL(COMMAND_CREATE_LOG_MESSAGE_TABLE);
		db.execSQL(COMMAND_CREATE_CONTACTS_TABLE);
		db.execSQL(COMMAND_CREATE_LOG_TABLE);
	}

	/**
	 * The statements use "if not exists", so tables that already exist are left unchanged;
	 * oldVersion and newVersion are not read.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(COMMAND_CREATE_LOG_MESSAGE_TABLE);
		db.execSQL(COMMAND_CREATE_CONTACTS_TABLE);
		db.execSQL(COMMAND_CREATE_LOG_TABLE);
	}

}
