/*
 * Holds the shared numeric plugin-type codes and the string agent IDs, and declares the three
 * abstract send operations that a concrete plugin bridge must implement. The agent IDs are
 * compared as string keys. ExtendedPlatform and ExtensionMsgDeliverer use them to look up the
 * handler methods they register by reflection. PluginBase reads the plugin-type codes to name the
 * active plugin in its startup log.
 */
package com.pribevan.mars.core.plugin;

public abstract class OperationBase
{
	//---------------------------------------------------------------------------------

	public static final int PLUGIN_NULL = 0;
	/**
	 * PluginBase turns these codes into a name only for its startup log. Any other value,
	 * including PLUGIN_NULL, is logged as UnknownPlugin.
	 */
	public static final int PLUGIN_NATIVE = 1;
	public static final int PLUGIN_UNITY = 2;
	public static final int PLUGIN_UNREAL = 3;
	
	public static final String GIFT_CODE_AGENT = "20";
	public static final String PlayerCharactor_AGENT = "21";
	public static final String LOG_REPORT_AGENT = "22";
	
	/**
	 * Each ID must stay unique across all these constants. The values are not contiguous: 5 and 10
	 * are absent from the 0–22 block, so a new ID must be checked against every existing one.
	 */
	public static final String NETWORK_STATE_AGENT = "18";
	public static final String PERMISSIONMANARGER_AGENT = "0";
	public static final String NOTIFICATION_AGENT = "17";
	public static final String PLATFORM_MARS_AGENT = "1";
	public static final String PLATFORM_GOOGLE_AGENT = "2";
	public static final String PLATFORM_PRIBEVAN_AGENT = "3";
	public static final String PLATFORM_FACEBOOK_AGENT = "4";
	public static final String PLATFORM_TWITTER_AGENT = "6";
    public static final String PLATFORM_TELEPHONE_VERIFY_AGENT = "7";
    public static final String PLATFORM_INSTAGRAM_AGENT = "8";
    public static final String PLATFORM_MOBILEMAIL_AGENT = "9";
    public static final String PLATFORM_TELEPHONE_LOGIN_AGENT = "11";
    public static final String PLATFORM_EXTENDED_AGENT = "12";
    public static final String PLATFORM_APPLE_AGENT = "13";
    public static final String PLATFORM_MAIL_VERIFY_AGENT = "14";
    public static final String PLATFORM_SELECT_PHOTO_AGENT = "15";
    public static final String PLATFORM_MOJOY_AGENT = "16";
    public static final String PLATFORM_SOCIAL_MEDIA_AGENT = "19";

    /**
     * IDs in the 100 range are the keys ExtendedPlatform.DoMessageProcess looks up. DMM_APP_STORE
     * (103) has no handler registered there, so the lookup returns null and the resulting
     * exception is caught and printed.
     */
    public static final String EXTENDED_PLATFORM_ONE_STORE_AGENT = "101";
	public static final String EXTENDED_PLATFORM_DMM_AGENT = "102";
	public static final String EXTENDED_PLATFORM_DMM_APP_STORE_AGENT = "103";
	public static final String EXTENDED_PLATFORM_PGS_AGENT = "104";
	public static final String EXTENDED_PLATFORM_EROLABS_AGENT = "105";

	/**
	 * The 200 range holds extension plugins. ExtensionMsgDeliverer registers its AdMob forwarding
	 * method under this key.
	 */
	public static final String EXTENSION_PLUGIN_ADMOB_AGENT = "201";
	
	/**
	 * 分隔字串的參數取代符號
	 */
	protected static String ArgSeparator = "@@@";
	
	/**
	 * null字串的取代字串
	 */
	protected static String NullSeparator = "###";
	
	//---------------------------------------------------------------------------------

	//@{_ NOTE : 核心呼叫外掛使用的接口，需套件實做。
	public abstract void SendMessageWithPlatformId(int platformId, String msg, String[] args);
	/**
	 * These two variants route by a string agent ID, not by an integer platform ID.
	 * OperationListener declares callbacks with the same parameter lists for all three.
	 */
	public abstract void SendMessage(String pluginID, String msg, String[] args);
	public abstract void SendMessageToExtensionPlugin(String pluginID, String msg, String[] args);
	//@}
}
