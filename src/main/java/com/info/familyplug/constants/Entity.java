/*
 * Wraps the SQLite database built by DbHelper, with inserts, queries and updates for the history,
 * friend and download-queue tables. A caller builds it with a Context and must call open first,
 * because open creates the helper and write handle that every other method uses. The insert
 * methods reopen the handle if it was closed, while query and update methods ask the helper for
 * its database on each call. Query methods return live Cursors for the caller to close, except
 * getFriendCount and isTableExists, which close their own. History rows are found by
 * local_server_id rather than by the autoincrement key.
 */
package com.info.familyplug.constants;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

public class Entity  {

	public Context context;
	/**
	 * Folder under the external storage root named after APP_NAME_FOR_LOCAL_STORAGE, ending with a
	 * slash, computed once at class load.
	 */
	public static final String DATABASEPATH= Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+Constants.APP_NAME_FOR_LOCAL_STORAGE+"/";
	public static final String DATABASE_NAME = Constants.APP_NAME_FOR_LOCAL_STORAGE;
	/**
	 * Raising this makes DbHelper.onUpgrade run on devices holding a database at the older
	 * version.
	 */
	public static final int DATABASE_VERSION = 1;
	public static final String HISTORY = "history";
	/**
	 * Set by open. The insert methods reopen it after close, while every other method goes through
	 * dbhelper instead.
	 */
	SQLiteDatabase myDataBase;
	
	public static final String LOCAL_MSG_ID = "local_msg_id";
  	public static final String LOCAL_MSG_ID_TO = "local_msg_id_to";
	public static final String SERVER_MSG_ID = "server_msg_id";
	public static final String SERVER_MSG_ID_TO = "server_msg_id_to";
	public static final String SENDERID = "sender_id";
	public static final String RECIEVER_ID = "reciever_id";
	public static final String RECEIVER_ID_TO = "receiver_id_to";
	public static final String NAME = "name";
	public static final String SENDER_NAME_TO = "sender_name_to";
	public static final String COUNTRY = "country";
	public static final String SENDER_COUNTRY_TO  = "sender_country_to";
	public static final String TIME = "time";
	public static final String PROFILE_PHOTO = "profile_photo";
	public static final String PROFILE_PHOTO_TO = "profile_photo_TO";
	public static final String MEDIA_PATH = "media_path";
	
	public static final String MEDIA_PATH_TO = "media_path_to";
	public static final String MEDIA_TYPE = "media_type";
	public static final String MEDIA_TYPE_TO = "media_type_to";
	public static final String COMMENT_TO = "comment_to";
	public static final String COMMENT = "comment";
	public static final String STATUS = "status";
	public static final String REGION = "region";
	
	public static final String UPLOADID = "upload_id";
	public static final String LOCAL_SERVER_ID = "local_server_id";
	public static final String IS_DELETED = "is_deleted";
	
	/**
	 * The friend table's key column is named plain id, and deleteFriendByLocalId matches on it.
	 */
	public static final String FRIEND_LOCAL_ID = "id";
	public static final String USERID = "user_id";
	public static final String USER_NAME = "user_name";
	public static final String F_NAME = "first_name";
	public static final String L_NAME = "last_name";
	public static final String GENDER = "gender";
	public static final String AGE = "age";
	public static final String SENT_REQ_DATE = "sent_request_date";
	public static final String DOB = "dob";
	public static final String ACCEPT_REQ_DATE = "accept_request_date";
	public static final String FRIEND_TABLE = "friend_table";
	public static final String FRIEND_STATUS = "friend_status";
	public static final String FRIENDID = "friend_id";
	
	public static final String MSG_DURATION = "msg_duration";
	
	public static final String DOWNLOAD_SEQUENCE = "download_sequence";
	
		
	DbHelper dbhelper;

	public Entity(Context context) {
		this.context = context;
	}

	/**
	 * Returns this so it can be chained onto the constructor. Calling it again replaces both the
	 * helper and the handle without closing the old ones.
	 */
	public Entity open() throws SQLException {
		dbhelper = new DbHelper(context);
		myDataBase = dbhelper.getWritableDatabase();
		return this;
	}
	
	/**
	 * Same steps as open, used by the insert methods to recover after close; it replaces dbhelper
	 * as well.
	 */
	private void openDatabase() {
		dbhelper = new DbHelper(context);
		myDataBase = dbhelper.getWritableDatabase();
	}

	/**
	 * Closes the helper's database, and with it myDataBase, since both come from the same helper;
	 * later inserts reopen it. Throws NullPointerException if open was never called.
	 */
	public void close() {
		dbhelper.close();
	}
	
	/**
	 * Queues one download entry, with local_msg_id_to assigned by SQLite. insert returns -1 on
	 * failure instead of throwing, and that result is discarded here.
	 */
	public void storeDownloadSequence(
			String receiver_id_to, String server_msg_id_to, String sender_name_to, 
			String sender_country_to, String profile_photo_TO, String media_path_to, 
			String media_type_to, String comment_to
			) {

		ContentValues values = new ContentValues();
		values.put(Entity.SERVER_MSG_ID_TO, server_msg_id_to);
		values.put(Entity.SENDER_NAME_TO, sender_name_to);
		values.put(Entity.SENDER_COUNTRY_TO, sender_country_to);
		values.put(Entity.PROFILE_PHOTO_TO, profile_photo_TO);
		values.put(Entity.MEDIA_PATH_TO, media_path_to);
		values.put(Entity.MEDIA_TYPE_TO, media_type_to);
		values.put(Entity.COMMENT_TO, comment_to);
		values.put(Entity.RECEIVER_ID_TO, receiver_id_to);
	
		System.out.println("storeDownloadSequence  STATUS_SUCCESSFUL done in db ");
		
		// Reopens the handle if close was called earlier. If open was never called, myDataBase is
		// null and this throws.
		if(!myDataBase.isOpen())
			openDatabase();
		myDataBase.insert(DOWNLOAD_SEQUENCE, null, values);
	}

	/**
	 * Stores one message row, setting is_deleted to the text false, which is what fetchHistory
	 * filters on.
	 */
	public void storeHistory(String senderid, String server_msg_id, String reciever_id, String name,
			String region, String time, String profile_photo, String media_path, String media_type,
			String comment, String status, String thumb, String uploadId, int localServerId, int msg_duration) {

		ContentValues values = new ContentValues();
		values.put(Entity.SERVER_MSG_ID, server_msg_id);
		values.put(Entity.RECIEVER_ID, reciever_id);
		values.put(Entity.NAME, name);
		values.put(Entity.REGION, region);
		values.put(Entity.TIME, time);
		values.put(Entity.PROFILE_PHOTO, profile_photo);
		values.put(Entity.MEDIA_PATH, media_path);
		values.put(Entity.MEDIA_TYPE, media_type);
		// The column is TEXT, so the duration is stored as its decimal text, e.g. 45 becomes "45".
		values.put(Entity.MSG_DURATION, ""+msg_duration);
		values.put(Entity.COMMENT, comment);
		values.put(Entity.STATUS, status);
		values.put(Entity.SENDERID, senderid);
		values.put(Entity.LOCAL_SERVER_ID, localServerId);
		values.put(Entity.UPLOADID, uploadId);
		values.put(Entity.IS_DELETED, "false");
		
		System.out.println("cccccccc  STATUS L      " + status);

		if(!myDataBase.isOpen())
			openDatabase();
		myDataBase.insert(HISTORY, null, values);
	}
	
	/**
	 * Removes one queue entry by its autoincrement key. Matching no row is not an error.
	 */
	public void deleteDownloadSequence(String local_msg_id_to) {
	
		SQLiteDatabase db = dbhelper.getWritableDatabase ();
		String strSQL1 = "DELETE from "+ DOWNLOAD_SEQUENCE+" WHERE "+Entity.LOCAL_MSG_ID_TO+" = ?";
		db.execSQL(strSQL1, new Object[]{String.valueOf(local_msg_id_to)});
	}
	
	public Cursor fetchDownloadSequence(String receiver_id_to) {
		
		SQLiteDatabase db = dbhelper.getReadableDatabase();
		
		// Returns every queue row for one receiver in SQLite's default order, with the cursor
		// positioned before the first row.
		Cursor c = db.rawQuery("select * from "+Entity.DOWNLOAD_SEQUENCE+" where "+Entity.RECEIVER_ID_TO+" = ? ", new String[]{String.valueOf(receiver_id_to)});
		return c;
	}	
	
	public Cursor fetchHistory(String senderid) {
		
		SQLiteDatabase db = dbhelper.getReadableDatabase();
		
		// Orders by server_msg_id, which is TEXT, so the comparison is by string: in descending
		// order "9" comes before "10". Rows marked deleted are skipped.
		Cursor c = db.rawQuery("select * from "+Entity.HISTORY+" where "+Entity.SENDERID+" = ? AND "+Entity.IS_DELETED+" = 'false'  ORDER BY "+Entity.SERVER_MSG_ID+" DESC", new String[]{String.valueOf(senderid)});
		// The cursor is already on its first row, so callers must read the current row before
		// calling moveToNext.
		if(c!=null)
		c.moveToFirst();
		return c;
	}	
	
	// marks the message as deleted instead of removing the row
	public void deletemsg_by_msgid (String local_msg_id) {
		// get the database instance and start the update
		SQLiteDatabase db = dbhelper.getWritableDatabase ();


		// Matches local_server_id rather than the autoincrement key, so every row sharing that
		// value is hidden from fetchHistory while its data stays on disk.
		String strSQL1 = "UPDATE "+ Entity.HISTORY+" SET "+Entity.IS_DELETED+" = 'true'  WHERE "+Entity.LOCAL_SERVER_ID+" = ?;";
		db.execSQL(strSQL1, new Object[]{String.valueOf(local_msg_id)});
	}
	
	/**
	 * Sets status and time on every history row whose local_server_id equals local_msg_id, using
	 * the parameterised update call.
	 */
	public void updateHistory(String local_msg_id, String timeAgo, String status) {
		
		// get the database instance and start the update
		SQLiteDatabase db = dbhelper.getWritableDatabase ();


		String strSQL1 = "UPDATE "+ Entity.HISTORY+" SET "+STATUS+" = '"+status+"' AND "+Entity.TIME+" = '"+timeAgo+"'  WHERE "+Entity.LOCAL_SERVER_ID+" = '"+local_msg_id+"';";
		
		ContentValues contentValues = new ContentValues();

		// Set the new row data.
		contentValues.put(STATUS, status);
		// Stores timeAgo without its first character, e.g. "x12" becomes "12". An empty string
		// throws StringIndexOutOfBoundsException and null throws NullPointerException.
		contentValues.put(Entity.TIME, timeAgo.substring(1));

		db.update(Entity.HISTORY, contentValues, Entity.LOCAL_SERVER_ID+" = ?", new String[]{String.valueOf(local_msg_id)});
	}
	
	/**
	 * Status-only variant; rows are matched the same way as in the three-argument overload.
	 */
	public void updateHistory(String local_msg_id, String status) {
		// get the database instance and start the update
		SQLiteDatabase db = dbhelper.getWritableDatabase ();


		String strSQL1 = "UPDATE "+ Entity.HISTORY+" SET "+STATUS+" = '"+status+"' WHERE "+Entity.LOCAL_SERVER_ID+" = '"+local_msg_id+"';";
		
		System.out.println("strSQ L      " + strSQL1);
		
		ContentValues contentValues = new ContentValues();

		// Set the new row data.
		contentValues.put(STATUS, status);

		db.update(Entity.HISTORY, contentValues, Entity.LOCAL_SERVER_ID +" = ?", new String[]{String.valueOf(local_msg_id)});
	}
	
	public void updateMediaPath(String local_msg_id, String new_path) {
		SQLiteDatabase db = dbhelper.getWritableDatabase ();

		String strSQL1 = "UPDATE "+ Entity.HISTORY+" SET "+Entity.MEDIA_PATH+" = ?  WHERE "+Entity.LOCAL_SERVER_ID+" = ?;";
		// String.valueOf turns a null path into the text null rather than SQL NULL.
		db.execSQL(strSQL1, new Object[]{String.valueOf(new_path), String.valueOf(local_msg_id)});
	}
	
	public void updateHistoryUploadId(String local_msg_id, String upload_id) {
		
		// get the database instance and start the update
		SQLiteDatabase db = dbhelper.getWritableDatabase ();


		// As in updateMediaPath, a null upload id is stored as the text null, and all rows sharing
		// local_server_id are updated.
		String strSQL1 = "UPDATE "+ Entity.HISTORY+" SET "+Entity.UPLOADID+" = ?  WHERE "+Entity.LOCAL_SERVER_ID+" = ?;";
		db.execSQL(strSQL1, new Object[]{String.valueOf(upload_id), String.valueOf(local_msg_id)});
	}
	
	public void updateHistoryServerId(String local_msg_id, String serverId) {
		
		// get the database instance and start the update
		SQLiteDatabase db = dbhelper.getWritableDatabase ();


		String strSQL = "UPDATE "+ Entity.HISTORY+" SET "+Entity.SERVER_MSG_ID+" = ?  WHERE "+Entity.LOCAL_SERVER_ID+" = ?;";
		Utils.write("v vvvvvvvvvvvvvvv updateHistoryUploadId  strSQL    "+ strSQL);
		// Writes the server id into server_msg_id, which fetchHistory sorts by.
		db.execSQL(strSQL, new Object[]{String.valueOf(serverId), String.valueOf(local_msg_id)});
	}
	
	public void deleteAllHistory() {
		
		SQLiteDatabase db = dbhelper.getWritableDatabase();
		// Empties history without dropping the table. SQLite keeps the autoincrement counter, so
		// new local_msg_id values continue past the old maximum.
		db.execSQL("delete from "+ HISTORY);
	}
	
	public void deleteFriend(String userId, String friendStatus) {
		SQLiteDatabase db = dbhelper.getWritableDatabase();
		
		// Removes every friend row with this owner and status, e.g. all status 1 rows for one
		// user.
		db.execSQL("delete from "+FRIEND_TABLE+" where "+Entity.USERID+" = ? AND "+FRIEND_STATUS+" = ? ", new Object[]{String.valueOf(userId), String.valueOf(friendStatus)});
	}
	
	// deletes the row with the given local id
	public void deleteFriendByLocalId(String userId) {
		SQLiteDatabase db = dbhelper.getWritableDatabase();
		System.out.println("delete from "+FRIEND_TABLE+" where "+FRIEND_LOCAL_ID+" = "+userId+";");
		// The parameter is compared with the id key column, not user_id, so callers must pass a
		// friend row's local id.
		db.execSQL("delete from "+FRIEND_TABLE+" where "+FRIEND_LOCAL_ID+" = ? ", new Object[]{String.valueOf(userId)});
	}
	
	/**
	 * Counts matching rows by running the query and reading the cursor size before closing it.
	 * Returns 0 when no cursor is produced.
	 */
	public int getFriendCount(String userId, String friendStatus) {
		SQLiteDatabase db = dbhelper.getReadableDatabase();
		
		Cursor c = db.rawQuery("select * from "+Entity.FRIEND_TABLE+" where "+Entity.USERID+" = ? AND "+Entity.FRIEND_STATUS+" = ? ", new String[]{String.valueOf(userId), String.valueOf(friendStatus)});
		
		if(c!=null) {
			int count = c.getCount();
			c.close();
			return count;
		} else {
			return 0;
		}
		
		
	}
	
	/**
	 * getFriend, getSentRequest and getReceivedRequest differ only in the status text they filter
	 * on: '2', '1' and '3'.
	 */
	public Cursor getFriend(String userId) {
		SQLiteDatabase db = dbhelper.getReadableDatabase();
		
		Cursor c = db.rawQuery("select * from "+Entity.FRIEND_TABLE+" where "+Entity.USERID+" = ? AND "+Entity.FRIEND_STATUS+" = '2' ", new String[]{String.valueOf(userId)});
		
		return c;
	}
	
	public Cursor getSentRequest(String userId) {
		SQLiteDatabase db = dbhelper.getReadableDatabase();
		
		Cursor c = db.rawQuery("select * from "+Entity.FRIEND_TABLE+" where "+Entity.USERID+" = ? AND "+Entity.FRIEND_STATUS+" = '1' ", new String[]{String.valueOf(userId)});
		
		return c;
	}

	public Cursor getfriendData(String userId)
	{
		SQLiteDatabase db = dbhelper.getReadableDatabase();
		// Returns every friend row for the user, whatever its status.
		String query = "select * from "+Entity.FRIEND_TABLE+" where "+Entity.USERID+" = ?";
		Cursor c = db.rawQuery(query, new String[]{String.valueOf(userId)});
		return c;
	}

	public Cursor getReceivedRequest(String userId) {
		SQLiteDatabase db = dbhelper.getReadableDatabase();
		
		Cursor c = db.rawQuery("select * from "+Entity.FRIEND_TABLE+" where "+Entity.USERID+" = ? AND "+Entity.FRIEND_STATUS+" = '3' ", new String[]{String.valueOf(userId)});
		
		return c;
	}

	public boolean isTableExists(String tableName) {
	    
		SQLiteDatabase db = dbhelper.getReadableDatabase();
		// Looks in sqlite_master for any schema entry whose tbl_name matches, closing the cursor
		// on both the true and false paths.
		Cursor cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[]{String.valueOf(tableName)});
	    if(cursor!=null) {
	        if(cursor.getCount()>0) {
	            cursor.close();
	            return true;
	        }
	        cursor.close();
	    }
	    return false;
	}
	
	/**
	 * Does not check for an existing row, so calling it twice for the same user and friend stores
	 * two rows.
	 */
	public void insertFriend(String userId, String friendId, String user_name,
			String first_name, String last_name, String country, String gender, String dob,
			String age, String sent_request_date, String accept_request_date, String profile_photo,
			String friend_status) {

		if(!myDataBase.isOpen())
			openDatabase();
		
		ContentValues values = new ContentValues();
		values.put(Entity.USERID, userId);
		values.put(Entity.FRIENDID, friendId);
		values.put(Entity.USER_NAME, user_name);
		values.put(Entity.F_NAME, first_name);
		values.put(Entity.L_NAME, last_name);
		values.put(Entity.COUNTRY, country);
		values.put(Entity.GENDER, gender);
		values.put(Entity.DOB, dob);
		values.put(Entity.AGE, age);
		values.put(Entity.SENT_REQ_DATE, sent_request_date);
		values.put(Entity.ACCEPT_REQ_DATE, accept_request_date);
		values.put(Entity.PROFILE_PHOTO, profile_photo);
		values.put(Entity.FRIEND_STATUS, friend_status);
		
		// Unlike the other inserts, insertOrThrow raises SQLException on failure instead of
		// returning -1.
		myDataBase.insertOrThrow(FRIEND_TABLE, null, values);
	}
}
