/*
 * Creates the app's SQLite schema through SQLiteOpenHelper. The helper calls onCreate the first
 * time the database named by Entity.DATABASE_NAME is opened, and onUpgrade when
 * Entity.DATABASE_VERSION exceeds the stored version. Three tables are built: message history,
 * friends and a download queue, with column names drawn mostly from Entity.
 */
package com.info.familyplug.constants;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper{

	/**
	 * These column names repeat Entity's values, and the history table mixes both sets. Entity
	 * queries those columns by its own constants, so the two must stay equal.
	 */
	public static final String LOCAL_MSG_ID = "local_msg_id";
	public static final String SERVER_MSG_ID = "server_msg_id";
	public static final String RECIEVER_ID = "reciever_id";
	public static final String NAME = "name";
	public static final String TIME = "time";
	public static final String PROFILE_PHOTO = "profile_photo";
	public static final String MEDIA_PATH = "media_path";
	public static final String MEDIA_TYPE = "media_type";
	public static final String COMMENT = "comment";
	public static final String STATUS = "status";
	public static final String IS_DELETED = "is_deleted";
	
	public static final String REGION = "region";
	

	public DbHelper(Context context) {
		super(context, Entity.DATABASE_NAME, null, Entity.DATABASE_VERSION);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// local_msg_id is the autoincrement key, but Entity's updates find rows by
		// local_server_id. That is an ordinary integer column with no uniqueness constraint, so
		// several rows can share one value.
		db.execSQL("CREATE TABLE " + Entity.HISTORY + " (" + LOCAL_MSG_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, " 
				+ Entity.LOCAL_SERVER_ID + " INTEGER, " 
				+ SERVER_MSG_ID + " TEXT, " 
				+ RECIEVER_ID + " TEXT, " 
				
				+ Entity.SENDERID + " TEXT, "
				+ Entity.UPLOADID + " TEXT, "
				
				+ NAME + " TEXT, " 
				+ REGION + " TEXT, " 
				
				+ Entity.MSG_DURATION + " TEXT, "
				
				+ TIME + " TEXT, " 
				+ PROFILE_PHOTO + " TEXT, " 
				+ MEDIA_PATH + " TEXT, "
				+ MEDIA_TYPE + " TEXT, " 
				+ IS_DELETED + " TEXT, " 
				+ COMMENT + " TEXT, "
				
				
				+ STATUS + " TEXT) ");
		
		// friend_status is a TEXT column, so Entity compares it against quoted values such as '1',
		// '2' and '3'.
		db.execSQL("CREATE TABLE " + Entity.FRIEND_TABLE + " (" 
				+ Entity.FRIEND_LOCAL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " 
				+ Entity.USERID + " TEXT, " 
				+ Entity.FRIENDID + " TEXT, " 
				+ Entity.USER_NAME +" TEXT, " 
				+ Entity.F_NAME +" TEXT, " 
				+ Entity.L_NAME +" TEXT, " 
				+ Entity.COUNTRY +" TEXT, "
				+ Entity.GENDER +" TEXT, " 
				+ Entity.AGE +" TEXT, "
				
				+ Entity.SENT_REQ_DATE +" TEXT, "
				+ Entity.PROFILE_PHOTO +" TEXT, "
				+ Entity.FRIEND_STATUS +" TEXT, " 
				+ Entity.ACCEPT_REQ_DATE +" TEXT, "
				+ Entity.DOB +" TEXT) ");
		
		// Each queue row gets an autoincrement local_msg_id_to, which deleteDownloadSequence uses
		// to remove it.
		db.execSQL("CREATE TABLE " + Entity.DOWNLOAD_SEQUENCE + " (" 
				+ Entity.LOCAL_MSG_ID_TO + " INTEGER PRIMARY KEY AUTOINCREMENT, " 
				+ Entity.SERVER_MSG_ID_TO + " TEXT, " 
				+ Entity.SENDER_NAME_TO +" TEXT, " 
				
				+ Entity.SENDER_COUNTRY_TO +" TEXT, "
				
								
				+ Entity.PROFILE_PHOTO_TO +" TEXT, "
				+ Entity.MEDIA_PATH_TO +" TEXT, "
				+ Entity.MEDIA_TYPE_TO +" TEXT, "
				+ Entity.RECEIVER_ID_TO +" TEXT, "
				+ Entity.COMMENT_TO +" TEXT) ");
		
		
	}

	/**
	 * Runs only when DATABASE_VERSION rises above the version stored on the device. It drops only
	 * the history table, then runs onCreate again.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + Entity.HISTORY);
		onCreate(db);
	}
}
