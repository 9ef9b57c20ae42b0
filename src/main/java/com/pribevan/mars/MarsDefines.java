/*
 * Defines integer id sets for payment sources, operating systems, fan-page slots, user-menu
 * entries and login platforms, and keeps shared platform lists built from preferences.
 * applyClientSettings reads Prefs' general settings, platform order, fan-page URLs, and enabled
 * and hidden platforms. It writes the values into MarsDefine fields and the shared collections,
 * and calls PlatformMenu's refresh last. Platform strings become ids through
 * UjTools.UISwitchStringToInt, and ordering splits them by UjTools.IsHighPriorityPlatform.
 */
package com.pribevan.mars;

import prefs.Prefs;

import com.pribevan.mars.core.common.utils.UjTools;

import ui.PlatformMenu;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;

public class MarsDefines 
{
    /**
     * The annotation serves only as a holder of payment-source ids; its fields are implicitly
     * public static final, so each is a constant from 0 to 14.
     */
    public @interface PaySource
    {
    	public int UNKNOWN = 0;
        public int ANDROID = 1;
        public int IOS = 2;
        public int WINDOWS = 3;
        public int MAC = 4;
        public int STEAM = 5;
        public int ONESTORE = 6;
        public int BOT = 7;
        public int DMM_PC = 8;
        public int UBITUS_SWITCH = 9;
        public int UJ_PLATFORM = 10;
        public int DMM_GAME_STORE = 11;
        public int DMM_PC_R18 = 12;
        public int DMM_GAME_STORE_R18 = 13;
        public int EROLABS = 14;
    }



	public static class OS
	{
		public static final int OS_ANDROID = 1;
		public static final int OS_IOS = 2;
	}
	
	/**
	 * Slot ids 0 to 2 for fan pages, used as keys of the fan-page URL map; MAX_FANPAGE_NUM is the
	 * slot count.
	 */
	public static class FANS_PAGE_PLATFORM
	{
		public static final int MAX_FANPAGE_NUM = 3;
		public static final int NAVERCAFE = 0;
		public static final int TWITTER = 1;
		public static final int FACEBOOK = 2;
	}

	/**
	 * The ids are declared out of order but cover 0 to 13 once each, so MAX_USER_MENU_NUM equals
	 * the number of entries.
	 */
	public static class UserMenu {
		public static final int ACCOUNT_BINDING = 0;
		public static final int CUSTOM_SERVICE = 4;
		public static final int UJ_PLATFORM_NEWS = 2;
		public static final int ACCOUNT_MANAGEMENT = 1;
		public static final int FAN_PAGE = 3;
		public static final int CHANGE_PASSWORD = 8;
		public static final int CHANGE_ACCOUNT = 9;
		public static final int MOBILE_PHONE_VERTIFY = 10;
		public static final int EMAIL_VERIFY = 11;
		public static final int MOJOY_EMAIL_VERIFY = 12;
		public static final int DELETE_ACCOUNT = 13;
		public static final int FAQ_SERVICE = 5;
		public static final int Privacy_Policy = 6;
		public static final int TermsOfServices = 7;
		public static final int MAX_USER_MENU_NUM = 14;
	}

	/**
	 * With SOURCE retention the annotation itself is dropped at compile time while its constants
	 * stay usable. Ids run from 0 to 29, MAX_PLATFORM_NUM is one past the last, and TEST_ONE and
	 * SPECIALCASE are negative, outside that range.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface Platform
	{
		public static final int TESTER = 0;
		public static final int FACEBOOK = 1;
		public static final int YAHOO = 2;
		public static final int GOOGLE = 3;
		public static final int GAMEBASE = 4;
		public static final int BAHAMUT = 5;
		public static final int TWITTER = 6;
		public static final int PLURK = 7;
		public static final int MSN = 8;
		public static final int ONECLICK = 9;
		public static final int PRIBEVAN = 10;
		public static final int UJACCOUNT = 11;
		public static final int XIAOMI = 12;
		public static final int MARS = 13;
		public static final int LINE = 14;
		public static final int BELUGA = 15;
		public static final int USERJOYBYFACEBOOK = 16;
		public static final int USERJOYBYGOOGLE = 17;
		public static final int TELEPHONEVERIFY = 18;
		public static final int MOBLIEMAIL = 19;
		public static final int UBITUSNS = 20;
		public static final int GAMECENTER = 21;
		public static final int DMM = 22;
		public static final int APPLE = 23;
		public static final int ONE_STORE = 24;
		public static final int DmmGamePlayer = 25;
		public static final int DmmAppStoreMobile = 26;
		public static final int Steam = 27;
		public static final int PGS = 28;
		public static final int Erolabs = 29;

		public static final int MAX_PLATFORM_NUM = 30;
		public static final int TEST_ONE = -126;
		public static final int SPECIALCASE = -1;
	}

    /**
     * applyClientSettings clears and refills these shared collections in place. The getters return
     * these same objects, so holders see each rebuild, and any edits they make persist until the
     * next one.
     */
    private static ArrayList<Integer> hiddenPlatformIds = new ArrayList<Integer>();
    private static HashMap<Integer, String> fanPageUrls = new HashMap<Integer, String>();
    public static HashMap<Integer, String> getFanPageUrls(){ return MarsDefines.fanPageUrls; }
	public static ArrayList<Integer> getHiddenPlatformIds() { return MarsDefines.hiddenPlatformIds; }

	public static ArrayList<Integer> getOrderedPlatformIds() { return MarsDefines.orderedPlatformIds; }
	private static ArrayList<Integer> orderedPlatformIds = new ArrayList<Integer>();

	public static ArrayList<Integer> getEnabledPlatformIds() { return MarsDefines.enabledPlatformIds; }
	private static ArrayList<Integer> enabledPlatformIds = new ArrayList<Integer>();

	public static int defaultMode = 2;

    public static void applyClientSettings()
    {
        Iterator<String> key_itr;
        try
        {
            // Only the seven listed keys are applied, each overwriting its MarsDefine field. Other
            // keys are ignored, and a missing key leaves its field unchanged, so defaults or
            // earlier values survive.
            for(key_itr = Prefs.instance().getGeneralSettings().keys(); key_itr.hasNext();)
            {
                String key = key_itr.next();
                switch(key)
                {
                	case "TermsOfServices":
                        // getInt throws JSONException if the value is not numeric, which ends the
                        // whole method at the catch below.
                        MarsDefine.ENABLE_ASK_USERRULE = Prefs.instance().getGeneralSettings().getInt(key);
                        break;
                    case "PrivacyPolicy":
                        MarsDefine.ENABLE_ASK_PRIVACY = Prefs.instance().getGeneralSettings().getInt(key);
                        break;
                    case "AgreementCountDown":
                        MarsDefine.AGREEMENT_COUNTDOWN = Prefs.instance().getGeneralSettings().getInt(key);
                        break;
                    case "FanPageURL":
                        MarsDefine.FAN_PAGE_URL = Prefs.instance().getGeneralSettings().getString(key);
                        break;
					case "NewsURL":
                        MarsDefine.NEWS_URL = Prefs.instance().getGeneralSettings().getString(key);
                        break;	
            		case "FaqURL":
                        MarsDefine.FAQ_URL = Prefs.instance().getGeneralSettings().getString(key);
                        break;
            		case "MailVerifyCodeReSendTime":
                        MarsDefine.MAIL_VERIFYCODE_RESEND_TIME = Prefs.instance().getGeneralSettings().getInt(key);
                        break;
            			
                }
            }

            Iterator<String> order_key_itr = Prefs.instance().getPlatformOrder().keys();
            ArrayList<Integer> high_priority_ids = new ArrayList<Integer>();
            ArrayList<Integer> low_priority_ids = new ArrayList<Integer>();
            // Within each group, ids keep the order in which the keys are iterated: if the keys
            // yield low X, high Y, low Z, the result is Y, X, Z.
            while(order_key_itr.hasNext())
            {
                String key = order_key_itr.next();
                // Duplicates are not removed here, unlike in the enabled and hidden lists below.
                int platform_id = UjTools.UISwitchStringToInt(Prefs.instance().getPlatformOrder().getString(key));
                if(UjTools.IsHighPriorityPlatform(platform_id))
                    high_priority_ids.add(platform_id);
                else
                    low_priority_ids.add(platform_id);
            }

            // high-priority platforms come first, the rest keep their order after them
            getOrderedPlatformIds().clear();
            getOrderedPlatformIds().addAll(high_priority_ids);
            getOrderedPlatformIds().addAll(low_priority_ids);

            // Keys match by substring and are tested for Facebook first, so a key naming both
            // Facebook and Twitter fills only the FACEBOOK slot. A later key with a non-empty URL
            // replaces the URL of an already filled slot.
            getFanPageUrls().clear();
            for(key_itr = Prefs.instance().getFanPageUrls().keys(); key_itr.hasNext();)
            {
                String key = key_itr.next();
                if(key.contains("Facebook"))
				{
					// Empty URLs are skipped, leaving that slot absent from the map.
					if(!Prefs.instance().getFanPageUrls().getString(key).isEmpty())
						getFanPageUrls().put(MarsDefines.FANS_PAGE_PLATFORM.FACEBOOK, Prefs.instance().getFanPageUrls().getString(key));
				}
				else if(key.contains("NaverCafe"))
				{
					if(!Prefs.instance().getFanPageUrls().getString(key).isEmpty())
						getFanPageUrls().put(MarsDefines.FANS_PAGE_PLATFORM.NAVERCAFE, Prefs.instance().getFanPageUrls().getString(key));
				}
				else if(key.contains("Twitter")) {
					if(!Prefs.instance().getFanPageUrls().getString(key).isEmpty())
						getFanPageUrls().put(MarsDefines.FANS_PAGE_PLATFORM.TWITTER, Prefs.instance().getFanPageUrls().getString(key));
				}
            }

            // When exactly one fan page is set, for example only a Twitter URL, that URL also
            // becomes MarsDefine.FAN_PAGE_URL. With zero, two or three, the field keeps the value
            // from general settings or from earlier.
            if(getFanPageUrls().size()==1) {
                for (Map.Entry<Integer, String> entry : getFanPageUrls().entrySet()) {
                    MarsDefine.FAN_PAGE_URL = entry.getValue();
                }
            }


            // Rebuilt from scratch on each call; duplicates are skipped.
            getEnabledPlatformIds().clear();
            for(key_itr = Prefs.instance().getEnabledPlatforms().keys(); key_itr.hasNext();)
            {
            	String key = key_itr.next();
            	// The value is converted twice, once to test and once to add, and contains
            	// compares the boxed ids by value.
            	if(!getEnabledPlatformIds().contains(UjTools.UISwitchStringToInt(Prefs.instance().getEnabledPlatforms().getString(key))))
            		getEnabledPlatformIds().add(UjTools.UISwitchStringToInt(Prefs.instance().getEnabledPlatforms().getString(key)));
            }

            key_itr = Prefs.instance().getHiddenPlatforms().keys();
            // Like the enabled list, hidden ids are rebuilt from scratch on each call and
            // deduplicated.
            getHiddenPlatformIds().clear();
            for(; key_itr.hasNext();)
            {
				String key = key_itr.next();
				if(!getHiddenPlatformIds().contains(UjTools.UISwitchStringToInt(Prefs.instance().getHiddenPlatforms().getString(key)))) {
                    getHiddenPlatformIds().add(UjTools.UISwitchStringToInt(Prefs.instance().getHiddenPlatforms().getString(key)));
                }
            }

            // This runs after the order and hidden lists are rebuilt, so the menu sees both.
            PlatformMenu.instance().refresh();
        }
        catch(JSONException e)
        {
            // Any JSONException stops the update at that step: later lists are not rebuilt, a list
            // cleared just before the failure may stay partly filled, and PlatformMenu is not
            // refreshed.
            e.printStackTrace();
        }
    }

}
