/*
 * Declares only static fields: string names and fixed values grouped by purpose, int codes for
 * menu positions and login kinds, and two mutable flags. There are no methods, so the only code
 * that runs is field initialization when the class loads. The strings fall into a few forms: key_
 * prefixed names, lower-case or camelCase field names, capitalized action and object names such as
 * Register or User, and plain values such as the client name and date patterns. Each final String
 * or int here is a compile-time constant, so Java copies its value into every class that reads it,
 * and changing one means recompiling those readers.
 */
package com.dorrivio.android.airscaleu.http;

/**
 * No constructor is declared, so Java supplies a public no-argument one, but an instance holds
 * nothing of its own because every field is static.
 */
public class YHConstants {
	
	
	/**
	 * The six key_ prefixed values form their own group and differ from all the plain field names
	 * below, so none of them can collide with a field such as email or token.
	 */
	public static final String kIsLogin = "key_is_login";
	public static final String kCurrentUserLoginType = "key_current_user_login_type";
	public static final String kCurrentUserEmail = "key_current_user_email";
	public static final String kCurrentUserOAuthRefreshToken = "key_current_user_oauth_refresh_token";
	public static final String kCurrentUserOAuthId = "key_current_user_oauth_id";
	public static final String kCurrentUserOAuthExpiresTime = "key_current_user_oauth_token_expires_time";
	
	public static final String kGender = "gender";
	public static final String kBirthday = "birthday";
	public static final String kAge = "age";
	public static final String kHeight = "height";
	public static final String kWeight = "weight";
	/**
	 * Holds the same "bmi" as kBmi further down, so the two constants are interchangeable and a
	 * lookup by value cannot tell them apart.
	 */
	public static final String kBMI = "bmi";
	public static final String kObject = "object";
	public static final String kAction = "action";
	/**
	 * kRequest ("req") and kResponse ("rep") differ by a single letter, so a swap between them
	 * still compiles and only shows up at run time.
	 */
	public static final String kRequest = "req";
	public static final String kResponse = "rep";
	public static final String kApp = "app";
	public static final String kHaski = "Haski";
	public static final String kUserObject = "User";
	public static final String kSystemObject = "System";
	public static final String kAvatarUrl = "url";
		
	public static final String kData = "data";
	public static final String kBmi = "bmi";
	public static final String kBone = "bone";
	public static final String kMuscle = "muscle";
	public static final String kFat = "fat";
	public static final String kDiet = "diet";
	public static final String kBmr = "bmr";
	public static final String kSport = "sport";
	public static final String kWater = "water";
	
	public static final String kClient = "client";
	/**
	 * vClient is the value meant to go with the key kClient, and it equals kAndroidSystem, so both
	 * constants yield "Android".
	 */
	public static final String vClient = "Android";
	public static final String kComment = "comment";
	public static final String kUid = "uid";
	public static final String kPassword = "password";
	public static final String kToken = "token";
	public static final String kCode = "code";
	public static final String kSuccess = "success";
	
	public static final String kType = "type";
	public static final String kVersion = "version";
	/**
	 * Unlike most constants here this is a value, not a name; it is the string that pairs with
	 * kVersion.
	 */
	public static final String kVersionOne = "1.0";
	public static final String kScene = "scene";
	
	public static final String kName = "name";
	public static final String kEmail = "email";
	public static final String kLanguage = "language";
	public static final String kIpAddress = "ip";
	public static final String kSignature = "signature";
	public static final String kProduct = "product";
	public static final String kConnectType = "connectType";
	public static final String kContent = "content";
	public static final String kText = "text";
	public static final String kPercent = "percent";
	public static final String kRank = "rank";
	public static final String kIsRemoved = "isRemoved";
	public static final String kLastSyncTime = "lastSyncTime";
	public static final String kGoalWeight = "goalWeight";
	
	public static final String kUserActionRegister = "Register";
	public static final String kGetActivity = "GetActivity";
	public static final String kGetActivateCode = "GetActivationCode";
	public static final String kResetPassword = "ResetPassword";
	public static final String kGetVersion = "GetVersion";
	public static final String kSetFriendRequest = "SetFriendRequest";
	//auth
	public static final String kUserActionLogin = "Login";
	
	/**
	 * Same string as kUserActionLogin; the literals are interned, so the two are equal both by
	 * equals and by reference, and only the constant's name shows which is meant.
	 */
	public static final String kOAuthActionLogin = "Login";
	public static final String kOAuthObject = "OAuth";
	public static final String kOAuthType = "oauthType";
	public static final String kOAuthUid = "oauthUid";
	
	public static final String kGetFlashImage = "GetFlash";
	
	//Drawer
	public static final int leftMenuIndex_home_page=0;
	/**
	 * With leftMenuIndex_home_page at 0, the drawer indices run 0 through 6 with no gaps, seven in
	 * all; inserting one in the middle means shifting every later value up by one to keep them
	 * distinct.
	 */
	public static final int leftMenuIndex_main_scale=1;
	public static final int leftMenuIndex_chart=2;
	public static final int leftMenuIndex_health_analysis=3;
	public static final int leftMenuIndex_ranking=4;
	public static final int leftMenuIndex_spread=5;
	public static final int leftMenuIndex_setting=6;
	
	public static final String kGetFriendRequest = "GetFriendRequest";
	public static final String kGetAddFriendById = "GetAddFriendById";
	public static final String kGetUserIndexWeight = "GetUserIndexWeight";
	public static final String kGetUserIndexTag = "GetUserIndexTag";
	public static final String kGetUserIndexBoneTag = "GetUserIndexBoneTag";
	public static final String kGetPointRules = "GetPointRules";
	
	//Device system type
	public static final int DeviceSystemType = 1;//Android
	public static final String kAndroidSystem = "Android";
	public static final String kAirScaleU = "AirScaleU";
	public static final String kAirScale = "AirScale";
	
	/**
	 * LoginType_Normal is 0, the default of an unassigned int field, so such a field reads as a
	 * normal login rather than any of the three OAuth kinds numbered 1 to 3.
	 */
	public static final int LoginType_Normal = 0;
	public static final int LoginType_OAuth_Sina = 1;
	public static final int LoginType_OAuth_WeChat = 2;
	public static final int LoginType_OAuth_QQ = 3;
	
	//QQ config
	
	public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
	public static  final String QQ_SCOPE_GET_SIMPLE_USERINFO = "get_simple_userinfo";
	public static final String QQ_NICK_NAME = "nickname";
	public static final String QQ_AVATAR_100 = "figureurl_qq_2";
	public static final String QQ_AVATAR_40 = "figureurl_qq_1";
	/**
	 * Equal to kGender, so both constants produce the same "gender" string.
	 */
	public static final String QQ_GENDER = "gender";
	/**
	 * These two literals are non-ASCII, so the source must be compiled with an encoding that
	 * matches the file, or the compiled strings will not match the intended characters.
	 */
	public static final String QQ_GENDER_BOY = "男";
	public static final String QQ_GENDER_GRIL = "女";
	
	//WeChat config
	public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
	
	//SINA Weibo Config
	public static final String SINA_LOGIN_APP_KEY = "YOUR_SINA_APP_KEY";
	public static final String SINA_LOGIN_REDIRECT_URL = "http://www.sina.com";
	public static final String SINA_LOGIN_SCOPE = "email";
	
	
	/**
	 * Pattern letters are case-sensitive: MM is month and mm is minute, so changing case silently
	 * changes what is printed or parsed.
	 */
	public static final String DATE_FORMAT_STRING = "yyyy-MM-dd";
	/**
	 * HH is the 0 to 23 hour, so an afternoon time prints as 15:30:00 with no AM/PM marker needed.
	 */
	public static final String DATE_TIME_FORMAT_STRING = "yyyy-MM-dd HH:mm:ss";
	public static final String kLatitude = "lat";
	public static final String kLongitude = "lng";
	public static final String kSetRecord = "SetRecord";
	public static final String kSetLoginLog = "SetLoginLog";
	public static final String kSetVisitLog = "SetVisitLog";
	public static final String kSetShareLog = "SetShareLog";
	public static final String kSetDeviceInfo = "SetDeviceInfo";
	public static final String kSetGoalWeight = "SetGoalWeight";
	public static final String kMessage = "message";
	public static final String kRecord = "record";
	public static final String kTimestamp ="timestamp";
	public static final String kRecordObject = "Record";
	public static final String kGetBadge = "GetBadge";
	public static final String kGetUserInfo = "GetInfo";
	public static final String kGetAgreement = "GetAgreement";
	public static final String kGetAllFriends = "GetAllFriends";
	public static final String kGetGoalWeight = "GetGoalWeight";
	public static final String kSetUserInfo = "SetInfo";
	public static final String kTime = "time";
	/**
	 * Holds "type" just as kType does, so a device type and a generic type share one string.
	 */
	public static final String kDeviceType = "type";
	public static final String kDeviceModel = "model";
	public static final String kDeviceSystemType = "systemType";
	public static final String kDeviceSystemVersion = "systemVersion";
	public static final String kDeviceIMei = "imei";
	public static final String kDeviceIMsi = "imsi";
	public static final String kDeviceMacAddress = "macAddress";
	public static final String kDeviceIsRooted = "isRooted";
	public static final String kDeviceDate = "date";
	public static final String kCurrentUnit = "currentUnit";
	
	
	public static final String kCheckToken = "CheckToken";
	public static final String kChangePassword = "ChangePassword";
	/**
	 * These two use all lower-case ("oldpassword", "newpassword") rather than the camelCase of
	 * names like goalWeight, so the exact spelling has to be kept when changing them.
	 */
	public static final String kOldPassword = "oldpassword";
	public static final String kNewPassword = "newpassword";
	
	
	public static final String kGetRecordSince="GetRecordSince";
	public static final String kTitle = "title";
	
	
	public static final String kGetUserAnalyzeInfo = "GetUserAnalyzeInfo";
	public static final String kPoint ="point";
	public static final String kIsInput = "isInputed";
	public static final String kRules = "rules";
	
	public static final String kDesc = "desc";
	
	//setAvatar
	public static final String kSetAvatar = "SetAvatar";
	public static final String kGetAvatar = "GetAvatar";
	public static final String kGetBadgeRules = "GetBadgeRules";
	
	//SetUserComment
	public static final String kSetUserComment = "SetUserComment";
	
	//kGetAllTags
	public static final String	kGetAllTags = "GetAllTags";
	public static final String kSetRecords = "SetRecords";
	
	// get records 
	public static final String kGetRecords = "GetRecords";
	public static final String kRecords = "records";
	/**
	 * "end_date" uses an underscore, unlike the camelCase names around it such as lastSyncTime.
	 */
	public static final String kEndDate = "end_date";
	public static final String kSince = "since";

	public static final String kFriendRequest = "request";
	public static final String kGetFilterFriends = "GetFilterFriends";
	public static final String kGetWorldFriends = "GetWorldFriends";
	
	/**
	 * splashScreenImagePath and splashScreenImageEndTime each hold their own constant's name as
	 * the value, while the file-name constant holds a different capitalized string.
	 */
	public static final String splashScreenImagePath = "splashScreenImagePath";
	public static final String splashScreenImageFileName = "SplashScreenImage";
	public static final String splashScreenImageEndTime = "splashScreenImageEndTime";
	
	/**
	 * These two are neither final nor constants, so any class can set them, and every reader sees
	 * the current value; each starts as false whenever the class is initialized, for example in a
	 * new process.
	 */
	public static boolean hasSetDeviceInfo = false;
	public static boolean hasCheckAppVersion = false;
	
	public static final String LOGIN_URL_HPPTS = "https://scale-service.example";
	
	
	//shared preferences
	public static final String kFileNameOfSharedPreference  ="shared_data";
	
	public static final String kCurrentLanguage = "current_language";
	/**
	 * Unlike the key_ prefixed names at the top, this value has no prefix and is camelCase, so it
	 * follows a different naming form from the other stored-state keys.
	 */
	public static final String kCurrentAppVersion = "appVersion";
	
}
