/*
 * Keeps SDK-wide settings as mutable static fields; some are read from resources or the manifest
 * when the class loads, and MarsDefines.applyClientSettings overwrites several of them from
 * preferences.
 */
package com.pribevan.mars;

import com.pribevan.mars.core.common.PermissionManager;
import com.pribevan.mars.core.common.utils.UjTools;

import config.Defines;

public class MarsDefine extends Defines
{
	public static int FLAG_SET_NICKNAME = 1;
	public static boolean USE_SYSTEM_DATA = false;
	public static boolean SendMessages = true;
	/**
	 * Adds the patch version after a dot only when it is non-empty, so "2.1" with patch "3" gives
	 * "2.1.3" and with no patch gives "2.1".
	 */
	public static String VERSION = UjTools.GetStringResource("MarsSDKVersion") + 
	   (UjTools.GetStringResource("MarsPatchVersion").equals("")?"":"."+UjTools.GetStringResource("MarsPatchVersion"));
	
	public static int ENABLE_ASK_USERRULE = UjTools.GetIntResource("EnableAskUserRule");
	public static int ENABLE_ASK_PRIVACY = 0;
	public static int AGREEMENT_COUNTDOWN = 5;
	
	public static boolean USE_PRIBEVAN_FACEBOOK = false;
	
	/**
	 * Holds one of the three status values below and starts at NONE.
	 */
	public static int CLIENT_SETTING_STATUS = 0;
	public static int CLIENT_SETTING_STATUS_NONE = 0;
	public static int CLIENT_SETTING_STATUS_REQUESTING = 1;
	public static int CLIENT_SETTING_STATUS_REPLYED = 2;
	public static boolean ENABLE_ANOTHER_PROMO_REVIEW_RULE = true;
	public static int USER_RULE_AUTO_UPDATE_TIME = 600;
	
	public static String FAN_PAGE_URL = "";
	public static String NEWS_URL = "";
	public static String FAQ_URL = "";
	
	
	public static int MAIL_VERIFYCODE_RESEND_TIME = 30;
	public static boolean ENABLE_DEPRECATED_SERIAL_HANDLER = true;
	public static boolean ENABLE_UNIQUE_DEVICEID = true;
	public static int CLIENT_UI_TYPE = 0;
	
	public static boolean ENABLE_PERMISSION_FROM_MANIFEST = 
			UjTools.GetIntResource("EnableManifestPermission")>0;
	/**
	 * True only when the manifest-permission resource is above zero and the manifest declares both
	 * read and write external-storage permissions; it is computed once, at class load.
	 */
	public static boolean ENABLE_EXTERNAL_STORAGES = ENABLE_PERMISSION_FROM_MANIFEST && 
			PermissionManager.Instance().PermissionInManifest("android.permission.READ_EXTERNAL_STORAGE") &&
			PermissionManager.Instance().PermissionInManifest("android.permission.WRITE_EXTERNAL_STORAGE");
	public static boolean DISABLE_SCREENSHOOT = true;
	public static int DEFAULT_ENVIRONMENT_DPI = 320;
}
