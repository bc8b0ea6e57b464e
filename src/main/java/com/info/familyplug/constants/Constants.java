/*
 * Holds the string keys, server addresses and numeric codes used across the app, plus a few
 * mutable static fields that act as process-wide state. Most entries are parameter, action or
 * storage key names, and their value is the literal text that gets sent or stored. Changing a
 * value therefore changes what reaches the server, or which saved data is read back. Several names
 * share the same text, such as TOKENS and loginUserTokens, so they are interchangeable at runtime.
 */
package com.info.familyplug.constants;

import java.util.ArrayList;
import java.util.HashMap;

public class Constants {
	
	/**
	 * The key text is input, not the field name, and that value is what gets sent or read.
	 */
	public final static String nickname = "input";
	public static final String countryID = "countryID";
	public static final String TOKENS = "tokens";
	public static final String region = "region";
	
	public static final String userName = "userName";

	public static final String mobileNumber = "mobileNumber";
	public final static String remove_friend = "remove_friend"; 
	public static final String userEmail = "userEmail";
	public static final String facebookID = "facebookID";
	public static final String googlePlusID = "googlePlusID";
	public static final String twitterID = "twitterID";
	public static final String is_userName_registered = "is_userName_registered";
	public static final String update_user = "update_user";
	public final static int CUSTOM_REQUEST_CODE = 111;
	/**
	 * Reads the system property familyplug.server, falling back to the built-in default, then
	 * appends webservices/Index.php/. The base must end in a slash for the path to join, as the
	 * default does. As a static final, it is read once at class load, so setting the property
	 * later has no effect.
	 */
	public final static String rootURL = System.getProperty("familyplug.server", "https://203.0.113.10/") + "webservices/Index.php/";
	/**
	 * Uses the same base as rootURL without the web-service path. Each field reads the property on
	 * its own at class load.
	 */
	public final static String serverURL = System.getProperty("familyplug.server", "https://203.0.113.10/");
	
	public static final String email = "email";

	public final static String search = "search";
	public final static String findFriend = "findFriend";
	public static final String subject = "subject";
	public static final String Message = "message";
	public static final String mediaType = "mediaType";
	public static final String receiverID = "receiverID";
	public static final String device = "device";
	public final static String login = "login";
	public final static String ProfilePhoto = "profile_photo";
	public static final String mobile_number = "mobile_number";
	public static final String time_zone = "time_zone";
	public final static String first_name = "first_name";
	public final static String last_name = "last_name";
	public final static String gender = "gender";
	public final static String birth_date = "birth_date";
	public final static String time = "time";
	public final static String forgetPassword = "forget_password";
	public final static String forgetPasswordAccountList = "forgetPasswordAccountList";

	public final static String deleteFriend = "deleteFriend";
	
	public final static String delete_account = "delete_account";
	
	
	public final static String token_id = "token_id";

	public final static String usersActivity = "sendUsersActivity";
	public final static String getActivityRecord = "getActivityRecord";
	public final static String deleteActivityRecord = "deleteActivityRecord";
	public final static String activityFile = "activityFile";
	public final static String password = "password";
	/**
	 * Same text as mobileNumber, so either constant addresses the same key. mobile_number and
	 * loginUserMno are different keys.
	 */
	public final static String mobileNum="mobileNumber";
	public final static String registration="registration";
	public final static String status="status";
	
	public final static String cancelActivity = "cancelActivity";
	
	
	
	public final static String request="request";
	public final static String addFriend = "addFriend";
	public final static String friend_id = "friend_id";
	public final static String user_id = "user_id";
	
	public final static String sendVerification = "sendVerification";
	
	
	
	public static final String serverMessageId = "serverMessageId";
	public static final String localMessageId = "localMessageId";
	
	public static final String senderID = "senderID";
	public static final String receiverName="receiverName";
	
	
	
	public static final String FLURRY_API_KEY="YOUR_FLURRY_API_KEY";
	
	public static final String IS_DOWNLOADING = "isDownloading";
	public static final String ACTION_DOWNLOADING_PROGRESS="actionDownloadingProgress";
	public static final String NO_OF_MESSAGES="noOfMessages";
	
	
	public static final String loginUserType = "loginUserType";
	public final static String attachmentFile="attachmentFile";
	public static final String preferredLanguageID = "preferredLanguageID";

	/**
	 * Several login keys share text with other constants: loginUserName is name, loginUserGender
	 * is gender, loginUserPhoto is profile_photo and loginUserPassword is password. A value stored
	 * under one can be read under the other.
	 */
	public static final String loginUserID = "userID";
	public static final String loginUserName = "name";
	public static final String loginUsername = "loginUsername";
	public static final String loginUsercountry = "loginUsercountry";
	public static final String loginUseremail = "loginUseremail";
	public static final String loginUserGender = "gender";
	public static final String loginUserbirth_date = "loginUserbirth_date";
	public static final String loginUserPhoto= "profile_photo";
	public static final String loginUserSeconds = "remainingSeconds";
	public static final String userType = "userType";
	public static final String localLanguage = "localLanguage";
	public static final String loginFrom = "loginFrom";
	/**
	 * Same text as TOKENS.
	 */
	public static final String loginUserTokens = "tokens";
	public static final String timeBetweenMsg="timeBetweenMsg";
	
	public static final String loginUserFName = "fName";
	public static final String loginUserLName = "lName";
	
	public static final String loginUserPassword = "password";
	public static final String loginUserMno = "mobileNo";

	public static final String loginlocalMessageId = "loginlocalMessageId";
	public static final String yourFriend = "yourFriend";
	
	
	/**
	 * Held as a String, so callers must parse it before doing arithmetic.
	 */
	public static final String GAP_BETWEEN_MESSAGES_SECONDS="10000";
	
	
	
	/**
	 * These non-final statics are process-wide state: any class may change them and every reader
	 * sees the change. They return to these initial values only when the class is loaded again in
	 * a new process.
	 */
	public static boolean isFriendActivity = false;
	public static boolean isUpdate = false;
	public static boolean isnewmsg = true;
	/**
	 * Shared list of message maps. ArrayList has no locking, so access from more than one thread
	 * needs outside coordination.
	 */
	public static ArrayList<HashMap<String, String>> array_all_msg = new ArrayList<HashMap<String,String>>();
	public static boolean is_service = true;
	public static String msgInQueue = "";
	/**
	 * Starts as null, unlike the string fields around it, so readers must check it before use.
	 */
	public static String languageToLoad;
	public static String nextMsgTime="";
	
	
	/**
	 * A flag kept as text rather than boolean, starting as no, so comparisons must use the exact
	 * string.
	 */
	public static String comingFromSignUp = "no";
	
	public static boolean isDownloading = false;
	public static final String BYTES_DOWNLOADED="bytesDownloaded";
	public static final String BYTES_TOTAL="bytesTotal";
	/**
	 * Also serves as the SQLite database name and the external storage folder name in Entity.
	 * Changing it makes the helper open a database under the new name.
	 */
	public static final String APP_NAME_FOR_LOCAL_STORAGE="FamilyPlugMessenger";
	/**
	 * Together with CUSTOM_REQUEST_CODE these are distinct values, so a result handler comparing
	 * them can tell which request returned.
	 */
	public static final int GALLERY_KITKAT_INTENT_CALLED = 333;
	public static final int GALLERY_INTENT_CALLED = 222;
	
	
	
	
	public static String noInternet= "No Internet Connection!";
	public static String error = "Error";
	
	/**
	 * Declared double, so expressions using it are computed in floating point even with int
	 * operands.
	 */
	public static final double TOTAL_PLAY_TIME=60000;


	
	public final static String fromRecievingTime ="fromRecievingTime";
	public final static String toRecievingTime ="toRecievingTime";
	public final static String UseSeconds ="UseSeconds";
	public final static String showAppearOnSearch ="showAppearOnSearch";
	public static final String description = "description";
	public final static String showProfilePhoto ="showProfilePhoto";
	public final static String showAge = "showAge";
	public final static String userSecond = "userSecond";
	public static final String socialAuth = "socialAuth";
	public static final String messageID = "messageID";
	public final static String userRecievingMessageID = "userRecievingMessageID";
	/**
	 * A different key from userRecievingMessageID; its text ends in _id, without the field name's
	 * trailing underscore.
	 */
	public final static String userRecievingMessage_id_ = "userRecievingMessage_id";
	public static final String sendFeedbackMail = "sendFeedbackMail";
	
	public static final String logout = "logout";
	public static final String updateUserPassword = "updateUserPassword";
	public final static String getUserMessageRecievingTime ="getUserMessageRecievingTime";
	public final static String setUserMessageRecievingTime ="setUserMessageRecievingTime";
	public final static String deleteUserMessageRecievingTime ="deleteUserMessageRecievingTime";
	public final static String updateUserMessageRecievingTime ="updateUserMessageRecievingTime";

}
