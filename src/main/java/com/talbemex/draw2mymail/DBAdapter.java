/*
 * Wraps one SQLite database with two tables. Photo rows carry an upload time that stays NULL until
 * the photo is marked uploaded. File rows carry a type and an optional sender. `open()` must be
 * called before any query or write, because it is the only place `db` is assigned. Inserts stamp
 * the current epoch milliseconds as text. The nested helper creates both tables and drops and
 * recreates them whenever the stored version differs.
 */
package com.talbemex.draw2mymail;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Calendar;

public class DBAdapter { 

	/**
	 * Raising this value runs `onUpgrade`, which deletes all existing rows in both tables.
	 */
	private static final int DATABASE_VERSION =1;
	public static final String DATABASE_NAME="WhizCapture.db";
	
	private static final String TAG="WhizCapture-DB";
	
	
	//TABLE NAMES....
	public static final String TBL_PHOTO="tblPhoto";
	public static final String TBL_FILES="tblFiles";
	
	
	
	// TABLE FIELD NAMES...
	private static final String PHOTO_ID="photo_id";
	private static final String PHOTO_FILENAME="filename";
	private static final String PHOTO_STORE_LOCATION="file_location";
	private static final String PHOTO_TIME="photo_time";
	private static final String PHOTO_SIZE="photo_size";
	private static final String PHOTO_UPLOAD_TIME="photo_upload_time";
	
	//file table fields
	 
	
	private static final String FILE_ID="file_id";
	private static final String FILE_NAME="file_name";
	private static final String FILE_LOCATION="file_location";
	private static final String FILE_TIME="file_time";
	private static final String FILE_TYPE="file_type";
	private static final String FILE_SIZE="file_size";
	private static final String FILE_SEND_BY="file_send_by";
	
	
	
	private WhizCaptureDBOpenHelper dbHelper;
	private SQLiteDatabase db;
	private final Context context;
	
    //CREATE TABLE's.....
	
	private static final String CREATE_TBL_PHOTO=
			"create table if not exists "
			+TBL_PHOTO+" ("
			+PHOTO_ID+" integer primary key , "
			+PHOTO_FILENAME+" text not null, "
			+PHOTO_STORE_LOCATION+" text not null, "
			+PHOTO_TIME+" text not null, "
			+PHOTO_SIZE+" integer not null, "
			+PHOTO_UPLOAD_TIME+" text );";
	
	
	
	
	/**
	 * `file_size` may be NULL, unlike `photo_size`. Neither `insertFile` overload sets it, so
	 * `getFiles` reads it back as null.
	 */
	private static final String CREATE_TBL_FILES=
			"create table if not exists "
			+TBL_FILES+" ("
			+FILE_ID+" integer primary key, "
			+FILE_NAME+" text not null, "
			+FILE_LOCATION+" text not null, "
			+FILE_TIME+" text not null, "
			+FILE_SIZE+" integer, "
			+FILE_TYPE+" text not null,"
			+FILE_SEND_BY+" text );";
	
	
	/**
	 * Only builds the helper; no database is opened until `open()`.
	 */
	public DBAdapter(Context context) {
		
		this.context=context;
		dbHelper=new WhizCaptureDBOpenHelper(this.context, DATABASE_NAME,null, DATABASE_VERSION);
		
	}
	
	/**
	 * All exceptions are swallowed, including the one thrown when `open()` was never called and
	 * `db` is null.
	 */
	public void close(){
		
		try {
			db.close();
		} catch (Exception e) {
		 
		}
	}
	
	/**
	 * If a writable handle cannot be obtained, it falls back to a read-only one; the insert,
	 * update and delete methods then fail with an exception.
	 */
	public void open() throws SQLiteException {
		
		try{
			
			db=dbHelper.getWritableDatabase();
			
		}catch(SQLiteException e){
				
			db=dbHelper.getReadableDatabase();
		
		}
	}
	
	/**
	 * The table name is concatenated into the SQL. SQL errors are printed and not rethrown.
	 */
	public void clearTable(String TABLE_NAME){
		
		try{
			
			db.execSQL("delete from " + TABLE_NAME);
			Log.i(TAG, "rows deleted from "+TABLE_NAME+" TABLE");
			
		}catch(SQLException e){
		
			e.printStackTrace();
		
		}
		
	}
	
	
	
	 
	
	//INSERT DATA TO TABLE...
	
	synchronized public long insertPhoto( String photoFilename,String photoLocationPath,String photoSize){
		// `photo_upload_time` is left NULL, which marks the photo as not uploaded. Returns the new
		// row id, or -1 if the insert fails.
		ContentValues insertValues = new ContentValues();
		insertValues.put(PHOTO_FILENAME, photoFilename); 
		insertValues.put(PHOTO_STORE_LOCATION, photoLocationPath); 
		insertValues.put(PHOTO_TIME, String.valueOf(Calendar.getInstance().getTimeInMillis())); 
		insertValues.put(PHOTO_SIZE, photoSize); 
		
		return db.insert(TBL_PHOTO, null, insertValues);
	}
	
	/**
	 * `file_send_by` stays NULL here, so these rows never match `getFiles(type, sendBy)`.
	 */
	synchronized public long insertFile( String fileName,String fileLocationPath,String fileType){
		ContentValues insertValues = new ContentValues();
		insertValues.put(FILE_NAME, fileName); 
		insertValues.put(FILE_LOCATION, fileLocationPath); 
		insertValues.put(FILE_TIME, String.valueOf(Calendar.getInstance().getTimeInMillis())); 
		insertValues.put(FILE_TYPE, fileType); 
		return db.insert(TBL_FILES, null, insertValues);
	}
	
	synchronized public long insertFile( String fileName,String fileLocationPath,String fileType,String sendBy){
		ContentValues insertValues = new ContentValues();
		insertValues.put(FILE_NAME, fileName); 
		insertValues.put(FILE_LOCATION, fileLocationPath); 
		insertValues.put(FILE_TIME, String.valueOf(Calendar.getInstance().getTimeInMillis())); 
		insertValues.put(FILE_TYPE, fileType); 
		insertValues.put(FILE_SEND_BY, sendBy); 
		return db.insert(TBL_FILES, null, insertValues);
	}
	
	 
	//R E T R I V E...
	
	public Cursor getNotUploadedImagesName(){
		
		// Returns photos whose upload time is still NULL, i.e. not yet passed to
		// `updateImageUpload`. The caller must close the cursor.
		return db.query(TBL_PHOTO, new String[] { PHOTO_STORE_LOCATION,PHOTO_FILENAME,PHOTO_SIZE}, PHOTO_UPLOAD_TIME+" is NULL", null, null,null, null);
	}
	
	public Cursor getAllImagesName(){
		
		return db.query(TBL_PHOTO, new String[] { PHOTO_STORE_LOCATION,PHOTO_FILENAME,PHOTO_SIZE}, null, null, null,null, null);
	}
	
	public Cursor  getFiles(){
		
		String[] allColumns=  {FILE_LOCATION,FILE_NAME,FILE_SIZE};
		
		Cursor c=db.query(TBL_FILES, allColumns, null, null, null, null, null);
		  
		return  c;
		
	}
	
	
	public Cursor  getFiles(String fileType){
		
		String[] allColumns=  {FILE_LOCATION,FILE_NAME,FILE_SIZE};
		
		Cursor c=db.query(TBL_FILES, allColumns, FILE_TYPE+"=?", new String[]{fileType}, null, null, null);
		
		return  c;
		
	}
	
	public Cursor  getFiles(String fileType,String sendBy){
		
		String[] allColumns=  {FILE_LOCATION,FILE_NAME,FILE_SIZE};
		String where=FILE_TYPE+"=? and "+FILE_SEND_BY+"=?";
		// A null `sendBy` becomes the text "null", which never matches a NULL column.
		String[] whereArgs={String.valueOf(fileType),String.valueOf(sendBy)};
		Cursor c=db.query(TBL_FILES, allColumns, where, whereArgs, null, null, null);
		
		return  c;
		
	}
	
	//UPDATE DATA TO TABLE....
	
	public void updateFileSendBy(String fileName,String sendBy ){
		 
		// File names are not unique, so every row with this name is updated.
		String sql="update  " +TBL_FILES+" set "+FILE_SEND_BY+"=? where "+FILE_NAME+
				"= ?";
		
		db.execSQL(sql, new Object[]{sendBy, fileName});
	}
	
	
	/**
	 * Takes a fresh timestamp for each name and stamps every photo row with that filename. An
	 * empty array changes nothing.
	 */
	public void updateImageUpload(String[] uploadedImages){
		 
		for(int i=0;i<uploadedImages.length;i++)
			db.execSQL("update "+TBL_PHOTO + " set "+PHOTO_UPLOAD_TIME+"=? where "+
					PHOTO_FILENAME+"=?", new Object[]{String.valueOf(Calendar.getInstance().getTimeInMillis()), uploadedImages[i]});
	 
	}
	
	public void DeleteImage(String fileName){
		 
		// Removes every photo row with this filename; deleting a name with no rows is a no-op.
		db.execSQL("delete from " +TBL_PHOTO + " where "+PHOTO_FILENAME+"=?", new Object[]{fileName});
	 
	}
	
	
	
	public void deleteFile(String fileName){
		 
		// Removes every file row with this name, not just one.
		db.execSQL("delete from " +TBL_FILES + " where "+FILE_NAME+"=?", new Object[]{fileName});
	 
	}
	
	
	private static class WhizCaptureDBOpenHelper extends SQLiteOpenHelper{

		public WhizCaptureDBOpenHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			
			
			// Runs only when the database file does not exist yet.
			db.execSQL(CREATE_TBL_PHOTO);
			db.execSQL(CREATE_TBL_FILES);
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			
			Log.w("TaskDBAdapter", "Upgrading from version " + oldVersion + 
					" to " + newVersion + ", which will destroy all old data");

			// Drops both tables before `onCreate`, so the new schema starts empty.
			db.execSQL("DROP TABLE IF EXISTS " + TBL_PHOTO);
			db.execSQL("DROP TABLE IF EXISTS " + TBL_FILES);
			onCreate(db);
		}
	}

}
