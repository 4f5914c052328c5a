package cx.mmshelper.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Environment;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PinYinProvider extends ContentProvider{

	private static final String TAG = "PinYinProvider";
	// this must match the value in the manifest for the corresponding authority.
	public static final String PACKAGE_NAME = "cx.mmshelper";
	public static final String AUTHORITY = PACKAGE_NAME+".provider.pinyin";
	public static final String DB_NAME = "pinyin.db";
	private static Context context;
	
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "pinyin.db";
	// this defines the table name.
	private static final String DATABASE_TABLE = "pinyin";
	private static DatabaseHelper dbHelper;
	private static SQLiteDatabase pinyin_DB;
	
	public static final String DB_PATH = "/data" + Environment.getDataDirectory().getAbsolutePath()  + "/"+PACKAGE_NAME+"/databases";

	// these are the codes used in the uri matcher
    private static final int PINYINS = 1;
    private static final int PINYIN_ID = 2;
    
    private final int BUFFER_SIZE = 400000;
    
    
    private static boolean isFirst = false;
    private static final UriMatcher uriMatcher;
    
    static{
            uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
            uriMatcher.addURI(AUTHORITY, "pinyins", PINYINS);
            uriMatcher.addURI(AUTHORITY, "pinyins/#", PINYIN_ID);                                                                
    }
	@Override
	public boolean onCreate() {

        context = getContext();      
        dbHelper = new DatabaseHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
        pinyin_DB = dbHelper.getWritableDatabase();

        return true;
	}
	 /**
     * copies the bundled database from the assets when it is missing or its size differs
     *
     * @param dbfile
     */
    private void openDatabase(String dbfile) { 
        try {        	
        		boolean isExist = false;
	    		if(new File(dbfile).exists()){
	    			InputStream asset = context.getAssets().open(DB_NAME);
	    			if(new File(dbfile).length()==asset.available()){
	    				isExist = true;
	    			}
	    			asset.close();
	    		}
	    		if(!isExist){
	    			InputStream is = context.getAssets().open(DB_NAME);
			        /**** input stream needs to created for the orgin db */
	
			        FileOutputStream fos = new FileOutputStream(dbfile);
	
			        /*** the destination file  which was we copying the file *****/
	
			        byte[] buffer = new byte[BUFFER_SIZE];
			        int size = 0;
			        while ((size = is.read(buffer)) > 0) {
			            fos.write(buffer, 0, size);
			        }
			        fos.close();
			        is.close();
	    		}
	    } catch (FileNotFoundException e) {
	    	Log.e("cx", "File not found");
	        e.printStackTrace();
	    } catch (IOException e) {
	    	Log.e("cx", "IO exception");
	        e.printStackTrace();
	    }
    } 

    /**
     * This is a standard Content provider method. Use it to return the content type
     * we implement in our content provider. This can be used by any client to determine
     * the type of data we are returning.
     * <br>
     * We have two different types we can return. Either a collection (dir), 
     * or a single item (item).
     *
     * @param uri
     * @return
     */
    
    public String getType(Uri uri) {
            // return a string that identifies the MIME type
            // for a content provider
            String contentType;
            switch (uriMatcher.match(uri)) {
            case PINYINS:
                    contentType = "vnd.android.cursor.dir/vnd.learn2develop.PINYINS ";
                    break;
            case PINYIN_ID:
                    contentType = "vnd.android.cursor.item/vnd.learn2develop.PINYINS ";
                    break;
            default:
            	throw new IllegalArgumentException("Unsupported URI: " + uri);
            }

            return contentType;
    }


/**
 * This is a standard Content provider method. Use it to fetch data items
 * from the content provider.
 *
 * @param uri
 * @param projection
 * @param selection
 * @param selectionArgs
 * @param sortOrder
 * @return
 */
	public synchronized Cursor query(Uri uri, String[] projection, String selection,
	                String[] selectionArgs, String sortOrder) {
		
		Log.d("cx", "query in provider ");
			if (!isFirst){
					close();
					dbHelper = new DatabaseHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
					pinyin_DB = dbHelper.getWritableDatabase();
					pinyin_DB.acquireReference();
			}
			
	        SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
	
	        sqlBuilder.setTables(DATABASE_TABLE);
	        if (uriMatcher.match(uri) == PINYIN_ID) 
	        sqlBuilder.appendWhere(PinYinColumns._ID + " = " + uri.getPathSegments().get(1));
		
	        if (sortOrder==null || "".equals(sortOrder))
	        	sortOrder = PinYinColumns._ID;
	
	        Cursor c = sqlBuilder.query(
	                    dbHelper.getWritableDatabase(), 
	                    projection, 
	                    selection, 
	                    selectionArgs, 
	                    null, 
	                    null, 
	                    sortOrder);
	
        /**
         * register to watch a content URI for changes
         */
        c.setNotificationUri(getContext().getContentResolver(), uri);
        
        isFirst = true;
        
        return c;
    }
	

/**
 * This is a standard Content provider method. Use this to insert
 * a set of values into the database.
 * 
 * @param uri
 * @param contentValues
 * @return
 */
    public Uri insert(Uri uri, ContentValues contentValues) 
    {
        long rowID = dbHelper.getWritableDatabase().insert(
        		DATABASE_TABLE,
                "",
                contentValues);

        if (rowID > 0) 
        {
                Uri _uri = ContentUris.withAppendedId(PinYinColumns.CONTENT_URI, rowID);
                getContext().getContentResolver().notifyChange(_uri, null);

                close();
                return _uri;
        } 

        throw new SQLException("Failed to insert row into " + uri);
    }

/**
 * This is a standard Content provider method. Use this to delete one
 * or more items at the given content uri.
 *
 * @param uri
 * @param selection
 * @param selectionArgs
 * @return
 */
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        int count = 0;

        switch (uriMatcher.match(uri))
        {
                        case PINYINS:
                                count = dbHelper.getWritableDatabase().delete(
                                		DATABASE_TABLE,
                                        selection,
                                        selectionArgs);
                                close();
                                break;

                        case PINYIN_ID:
                                String id = uri.getPathSegments().get(1);
                                count = dbHelper.getWritableDatabase().delete(
                                		DATABASE_TABLE,
                                        PinYinColumns._ID + " = " + id +
                                        (!TextUtils.isEmpty(selection)
                                                ? " AND (" + selection + ')'
                                                : ""),
                                        selectionArgs);
                                close();
                                break;

                        default:
                        		throw new IllegalArgumentException("Unknown URI " + uri);
        }

        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

/**
 * This is a standard Content provider method. Use this to update
 * one or more records with an updated set of values in a content values object.
 *
 * @param uri
 * @param contentValues
 * @param selection
 * @param selectionArgs
 * @return
 */
    public int update(Uri uri, ContentValues contentValues, String selection,
                    String[] selectionArgs) 
    {
    	 int count;
         switch (uriMatcher.match(uri)){
                         case PINYINS:
                                 count = dbHelper.getWritableDatabase().update(
                                		 DATABASE_TABLE,
                                 		contentValues,
                                         selection,
                                         selectionArgs);
                                 close();
                                 break;

                         case PINYIN_ID:
                                 count = dbHelper.getWritableDatabase().update(
                                		 DATABASE_TABLE,
                                		 contentValues,
                                         PinYinColumns._ID + " = " + uri.getPathSegments().get(1) +
                                         (!TextUtils.isEmpty(selection)
                                                         ? " AND (" + selection + ')' : ""),
                                         	selectionArgs);
                                 close();
                                 break;

                         default:
                         		throw new IllegalArgumentException("Unknown URI " + uri);
         }

         getContext().getContentResolver().notifyChange(uri, null);
         return count;
    }
    

	
	public class DatabaseHelper extends SQLiteOpenHelper{

		public DatabaseHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, null, version);
			openDatabase(context.getDatabasePath(DB_NAME).getPath());
		}

		/**
	     * this is called when a database is created for the first time.
	     */
	    
		@Override
		public void onCreate(SQLiteDatabase db) {
			 Log.i(TAG, "helper create~");
		}

		/**
	     * this is called when the database needs to be upgraded.
	     */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			 Log.i(TAG, "helper Upgrade~");
		}
	}
	/**
     * column names and content uri of the pinyin table.
     */
    public static final class PinYinColumns implements BaseColumns 
    {
        private PinYinColumns() {}

        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/pinyins");
        
        public static final String S_PINYIN  = "s_pinyin";
        public static final String S_UNICODE  = "s_unicode";
        
    }

	public static void close() {
		if(pinyin_DB!=null){
			dbHelper.close();
			pinyin_DB.close();
			pinyin_DB.releaseReferenceFromContainer();
		}
	}




}
