/*
 * Stores and reads the app's subjects, blessing texts, contacts, message texts and send logs in
 * the SQLite database that DBHelper defines. Each public method opens the shared connection
 * through openWriteDB and closes it with close before it returns, so nested calls reopen the
 * connection as they need it. Subjects, blessings, contacts and message texts are inserted only
 * after a lookup finds no matching row. A send log row stores a phone number and the id of a
 * message_content row, and the log queries turn these back into a contact name and the message
 * text.
 */
package cx.mmshelper.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cx.mmshelper.model.Bless;
import cx.mmshelper.model.MessageLog;
import cx.mmshelper.model.Subject;

import java.util.ArrayList;
import java.util.List;

public class DBAdapter {
	private DBHelper helper;
	private SQLiteDatabase db;
	private Context context;
	
	/**
	 * The single instance handed out by getInstance. init must be called with a Context before any
	 * database method, because openReadDB and openWriteDB use the helper that init creates.
	 */
	private static final DBAdapter adapter =new DBAdapter();
	public DBAdapter getInstance()
	{
		return adapter;
	}
	/**
	 * Creates the helper only on the first call; later calls only replace the stored Context.
	 */
	public void init(Context context)
	{
		this.context = context;
		if(this.helper == null)
		{
			this.helper = new DBHelper(context);
		}
		
	}
	
	/**
	 * Reuses any connection that is already open, so if a writable one is open, that one is kept.
	 */
	public void openReadDB() {
		if(db == null)
		{
			this.db = helper.getReadableDatabase();
		}
	}
	
	public void openWriteDB() {
		if(db == null)
		{
			this.db =helper.getWritableDatabase();
		}
	}
	
	/**
	 * Clearing db in finally, even when close throws, lets the next openReadDB or openWriteDB
	 * fetch a fresh connection.
	 */
	public void close(){
		if(this.db != null)
		{
			try
			{
				db.close();
			}catch(Exception e)
			{
				e.printStackTrace();
			}finally
			{
				db=null;
			}
		}
	}
	
	/***************** subject 主题表service ***********************/
	public void insertSubjects(List<Subject> subjects)
	{
		// Opens once for the whole batch, because insertSubject uses db without opening or closing
		// it.
		openWriteDB();
		
		for (Subject s : subjects) {
			ContentValues cv = new ContentValues();
			cv.put(DBHelper.TOTAL_COUNT, s.total_count);
			cv.put(DBHelper.ID, s.id);
			cv.put(DBHelper.ICON_URI, s.icon_uri);
			cv.put(DBHelper.NAME, s.name);
			cv.put(DBHelper.FLAG, s.flag);
			cv.put(DBHelper.UPDATE_FLAG, s.updateFlag);
			cv.put(DBHelper.IS_SHOW, s.isShow);
			cv.put(DBHelper.ORDER_NO, s.orderNo);
			cv.put(DBHelper.LAST_UPDATE_TIME, s.lastUpdateTime);
			cv.put(DBHelper.CONTENT_LAST_UPDATE_TIME, s.contentLastUpdateTime);
			insertSubject(cv);
		}
		
		close();
	}
	/**
	 * Looks up a row with the same id column. If one exists, it returns that row's column 0 (its
	 * _id) without writing; otherwise it inserts and returns the new row id, or -1 if the insert
	 * fails. A null id is looked up as the text "null".
	 */
	private long insertSubject(ContentValues key_value){
		Cursor cursor = db.query(DBHelper.SUBJECT_TABLE_NAME, null,
				DBHelper.ID + " = ?",
				new String[]{String.valueOf(key_value.getAsString(DBHelper.ID))},
				null, null, null, null);
		long count = 0;
		if(cursor.moveToFirst()){
			count = cursor.getLong(0);
			cursor.close();
		}else{
			cursor.close();
			count = db.insert(DBHelper.SUBJECT_TABLE_NAME, null,
					key_value);
		}
		
		return count;
	}
	
	/***************** subject 主题表sevice end ***********************/
	/***************** Bless 祝福语表sevice start ***********************/
	public void insertBlesses(List<Bless> blesses)
	{
		// Same batching as insertSubjects, because insertBless also needs db already open.
		openWriteDB();
		
		for (Bless b : blesses) {
			ContentValues cv = new ContentValues();
			cv.put(DBHelper.PARENT_ID, b.parent_id);
			cv.put(DBHelper.ID, b.id);
			cv.put(DBHelper.PARENT_NAME, b.parent_name);
			cv.put(DBHelper.CONTENT, b.content);
			cv.put(DBHelper.ICON_URI, b.icon_uri);
			insertBless(cv);
		}
		
		close();
	}
	/**
	 * Same lookup-then-insert as insertSubject, keyed on the blessing's id within the bless table.
	 */
	private long insertBless(ContentValues key_value){
		Cursor cursor = db.query(DBHelper.BLESS_TABLE_NAME, null,
				DBHelper.ID + " = ?",
				new String[]{String.valueOf(key_value.getAsString(DBHelper.ID))},
				null, null, null, null);
		long count = 0;
		if(cursor.moveToFirst()){
			count = cursor.getLong(0);
			cursor.close();
		}else{
			cursor.close();
			count = db.insert(DBHelper.BLESS_TABLE_NAME, null,
					key_value);
		}
		
		return count;
	}
	
	/***************** Bless 祝福语表sevice end ***********************/
	/***************** queryAll 主题表sevice start ***********************/
	public List<Subject> queryAllSubject() {
		// Returns null rather than an empty list when the table has no rows.
		openWriteDB();
		List<Subject> subjects = null;
		//查询
		Cursor cursor = db.query(DBHelper.SUBJECT_TABLE_NAME, null, null, null, null, null, null);
		if(cursor.moveToFirst()){
			subjects = new ArrayList<Subject>();
			do{
				// Columns 1 to 10 follow the create order in DBHelper, from total_count to
				// contentLastUpdateTime; column 0, the autoincrement _id, is skipped.
				subjects.add(new Subject(cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6),cursor.getString(7),cursor.getString(8),cursor.getString(9),cursor.getString(10)));
			}while(cursor.moveToNext());
		}
		
		//关闭游标
		cursor.close();
		close();
		return subjects;
	}
	
	/***************** subject 主题表sevice end ***********************/
	/***************** queryByParentID 祝福语表sevice start ***********************/
	public List<Bless> queryByParentID(String parent_id) {
		// Returns null when no blessing has this parent_id.
		openWriteDB();
		List<Bless> blesses = null;
		//查询
		Cursor cursor = db.query(DBHelper.BLESS_TABLE_NAME, null, DBHelper.PARENT_ID + " = ?", new String[]{String.valueOf(parent_id)}, null, null, null);
		if(cursor.moveToFirst()){
			blesses = new ArrayList<Bless>();
			do{
				// Columns 1 to 5 are parent_id, id, parent_name, content and icon_uri, in that
				// order; _id is skipped.
				blesses.add(new Bless(cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5)));
			}while(cursor.moveToNext());
		}
		
		//关闭游标
		cursor.close();
		close();
		return blesses;
	}
	/***************** queryByParentID 祝福语表sevice end ***********************/
	 
	
	/***************** queryAllBless 祝福语表sevice start ***********************/
	public List<Bless> queryAllBless() {
		// Returns null when the bless table is empty.
		openWriteDB();
		List<Bless> blesses = null;
		//查询
		Cursor cursor = db.query(DBHelper.BLESS_TABLE_NAME, null, null, null, null, null, null);
		if(cursor.moveToFirst()){
			blesses = new ArrayList<Bless>();
			do{
				blesses.add(new Bless(cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5)));
			}while(cursor.moveToNext());
		}
		
		//关闭游标
		cursor.close();
		close();
		return blesses;
	}
	
	/***************** queryAllBless 祝福语表sevice end ***********************/
	
	/***************** queryNameByNumber 联系人表service start ***********************/
	public String queryNameByNumber(String number) {
		// Column 1 of contacts is name. The method returns null both when no row has the number
		// and when the matching row's name is null; if several rows share the number, the first
		// row returned wins.
		openWriteDB();
		//查询
		Cursor cursor = db.query(DBHelper.CONTACTS_TABLE, null, DBHelper.PHONE_NUMBER + " = ?", new String[]{String.valueOf(number)}, null, null, null);
		if(cursor.moveToFirst()){
			String name = cursor.getString(1);
			cursor.close();
			close();
			return name;
		}
		cursor.close();
		close();
		return null;
	}
	/**
	 * Returns true after inserting and false when a name is already stored for the number. Because
	 * queryNameByNumber also yields null for a stored null name, a number stored with a null name
	 * gets another row.
	 */
	public boolean insertContact(String number, String name){
		boolean bl = true;
		if(queryNameByNumber(number) == null){
			openWriteDB();
			ContentValues cv = new ContentValues();
			cv.put(DBHelper.PHONE_NUMBER, number);
			cv.put(DBHelper.NAME, name);
			db.insert(DBHelper.CONTACTS_TABLE, null, cv);
			close();
		}else{
			bl = false;
		}
		return bl;
	}
	/***************** insertContact 联系人表sevice end ***********************/
	
	/***************** queryMessageContentByID 信息内容表service start ***********************/
	public String queryMessageContentByID(String message_id) {
		// Matches on the _id column; column 1 is the stored text.
		openWriteDB();
		//查询
		Cursor cursor = db.query(DBHelper.LOG_MESSAGE_TABLE, null, "_id = ?", new String[]{String.valueOf(message_id)}, null, null, null);
		if(cursor.moveToFirst()){
			String message_content = cursor.getString(1);
			cursor.close();
			close();
			return message_content;
		}
		cursor.close();
		close();
		return null;
	}
	/**
	 * Reuses the row whose text matches exactly and returns its _id as a string. Otherwise it
	 * inserts and returns the new id, for example "7", or "-1" if the insert fails.
	 */
	public String insertMessageContent(String message_content){
		openWriteDB();
		//查询
		Cursor cursor = db.query(DBHelper.LOG_MESSAGE_TABLE, null, DBHelper.MESSAGE_CONTENT + " = ?", new String[]{String.valueOf(message_content)}, null, null, null);
		if(cursor.moveToFirst()){
			String message_id = cursor.getString(0);
			cursor.close();
			close();
			return message_id;
		}else{
			cursor.close();
			ContentValues cv = new ContentValues();
			cv.put(DBHelper.MESSAGE_CONTENT, message_content);
			long id = db.insert(DBHelper.LOG_MESSAGE_TABLE, null, cv);
			close();
			return id + "";
		}
	}
	/***************** insertMessageContent 信息内容表sevice end ***********************/
	
	/***************** queryAllLogs 日志表service start ***********************/
	public ArrayList<MessageLog> queryAllLogs() {
		// Orders by log_id, newest first. Unlike the subject and blessing queries, this returns an
		// empty list when there are no rows.
		openWriteDB();
		ArrayList<MessageLog> logs = new ArrayList<MessageLog>();
		//查询
		Cursor cursor = db.query(DBHelper.LOG_TABLE, null, null,null, null, null, DBHelper.LOG_ID + " DESC");
		if(cursor.moveToFirst()){
			do{
				MessageLog log = new MessageLog(cursor.getInt(0),cursor.getString(1),cursor.getString(2),cursor.getString(3),cursor.getString(4),cursor.getInt(5));
				// Column 1 is the phone number and column 3 the message_content row id; each
				// lookup runs its own open and close of the connection.
				log.name = queryNameByNumber(cursor.getString(1));
				log.message_content = queryMessageContentByID(cursor.getString(3));
				logs.add(log);
			}while(cursor.moveToNext());
		}
		cursor.close();
		close();
		return logs;
	}
	/**
	 * Same row mapping as queryAllLogs, limited to the rows of one log_id, in table order.
	 */
	public ArrayList<MessageLog> queryLogsByLogId(int log_id) {
		openWriteDB();
		ArrayList<MessageLog> logs = new ArrayList<MessageLog>();
		//查询
		Cursor cursor = db.query(DBHelper.LOG_TABLE, null, DBHelper.LOG_ID + " = '" + log_id + "'", null, null, null, null);
		if(cursor.moveToFirst()){
			do{
				MessageLog log = new MessageLog(cursor.getInt(0),cursor.getString(1),cursor.getString(2),cursor.getString(3),cursor.getString(4),cursor.getInt(5));
				log.name = queryNameByNumber(cursor.getString(1));
				log.message_content = queryMessageContentByID(cursor.getString(3));
				logs.add(log);
			}while(cursor.moveToNext());
		}
		cursor.close();
		close();
		return logs;
	}
	/**
	 * Records one send. It makes sure the contact and the message text exist, writes a log row
	 * that points at the text's id, then returns {rows of this log_id whose status_code is '-1',
	 * all rows of this log_id}. For example, with two earlier rows for log 3, one of them with
	 * status '-1', adding a row with status '0' returns {1, 3}.
	 */
	public int[] insertMessageLog(String phone_number, String name, String date, String message_content, String status_code, int log_id){
		insertContact(phone_number, name);
		String message_id = insertMessageContent(message_content);
		ContentValues cv = new ContentValues();
		cv.put(DBHelper.PHONE_NUMBER, phone_number);
		cv.put(DBHelper.DATE, date);
		cv.put(DBHelper.MESSAGE_ID, message_id);
		cv.put(DBHelper.STATUS_CODE, status_code);
		cv.put(DBHelper.LOG_ID, log_id);
		// Opened only at this point, because insertContact and insertMessageContent each close the
		// connection before returning.
		openWriteDB();
		db.insert(DBHelper.LOG_TABLE, null, cv);
		Cursor cursor = db.query(DBHelper.LOG_TABLE, null, DBHelper.STATUS_CODE + " = '-1' AND " + DBHelper.LOG_ID + " = '" + log_id + "'", null, null,null, null);
		int suc_count = cursor.getCount();
		cursor.close();
		cursor = db.query(DBHelper.LOG_TABLE, null, DBHelper.LOG_ID + " = '" + log_id + "'", null, null,null, null);
		int count = cursor.getCount();
		cursor.close();
		close();
		return new int[]{suc_count, count};
	}
	/**
	 * Returns the same two counts as the end of insertMessageLog, without writing anything.
	 */
	public int[] getTotalAndSucCountByLogId(int log_id) {
		openWriteDB();
		Cursor cursor = db.query(DBHelper.LOG_TABLE, null, DBHelper.STATUS_CODE + " = '-1' AND " + DBHelper.LOG_ID + " = '" + log_id + "'", null, null,null, null);
		int suc_count = cursor.getCount();
		cursor.close();
		cursor = db.query(DBHelper.LOG_TABLE, null, DBHelper.LOG_ID + " = '" + log_id + "'", null, null,null, null);
		int count = cursor.getCount();
		cursor.close();
		close();
		return new int[]{suc_count, count};
	}
	/**
	 * Returns -1 when the log table is empty.
	 */
	public int getLargestLogId(){
		openWriteDB();
		int log_id = -1;
		Cursor cursor = db.query(DBHelper.LOG_TABLE, null, null, null, null,null, DBHelper.LOG_ID + " DESC");
		if(cursor.moveToFirst()){
			// Column 5 is log_id, so with the descending order this reads the highest log_id.
			log_id = cursor.getInt(5);
			if(cursor.getString(1) == null || "".equals(cursor.getString(1))){
				//手机号为空时不记一次log,继续取下一条
				if(cursor.moveToNext()){
					log_id = cursor.getInt(5);
				}else{
					log_id = -1;
				}
			}
		}
		cursor.close();
		close();
		return log_id;
	}
	
	/**
	 * Writes a row that holds only log_id, with phone_number and the other columns null.
	 * getLargestLogId checks whether the top row has an empty phone number and, if so, takes the
	 * next row's log_id.
	 */
	public void insertLogIdFirst(int log_id) {
		openWriteDB();
		ContentValues cv = new ContentValues();
		cv.put(DBHelper.LOG_ID, log_id);
		
		db.insert(DBHelper.LOG_TABLE, null, cv);
		close();
	}
	/***************** queryAllLogs 日志表sevice end ***********************/
}
