package com.pribevan.mars.core.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.widget.Toast;

import com.pribevan.mars.MarsDefines;
import com.pribevan.mars.core.MarsMain;

import config.Settings;
import future.DictionaryPrefs;
import generic.ToastHelper;

import java.lang.reflect.Field;
import java.util.Locale;

/// <summary>
/// 共用工具: 資源查詢、語系、Toast 與平台名稱轉換
/// </summary>
public class UjTools
{
    private static final String SDK_LANGUAGE_KEY = "SDKLanguage";

    /**
     * Looks the resource up by name in the package of MarsMain's context; 0 when there is none.
     */
    public static int GetResourceId(String type, String name)
    {
        Context context = MarsMain.Instance().GetContext();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static String GetStringResource(String name)
    {
        int id = GetResourceId("string", name);
        return id == 0 ? "" : MarsMain.Instance().GetContext().getString(id);
    }

    public static int GetIntResource(String name)
    {
        int id = GetResourceId("integer", name);
        return id == 0 ? 0 : MarsMain.Instance().GetContext().getResources().getInteger(id);
    }

    public static String GetApplicationName(Context context)
    {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * Shown on the UI thread, and only while Settings.ToastSwitch is on.
     */
    public static void SafeToast(final String text)
    {
        if (!Settings.ToastSwitch)
            return;
        final Activity activity = MarsMain.Instance().GetActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastHelper.show(activity, text, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * The language kept by SetSDKLanguage, or the device's when none is kept.
     */
    public static String GetSDKLanguage()
    {
        String lang = DictionaryPrefs.getInstance().getString(SDK_LANGUAGE_KEY, "");
        return lang.equals("") ? Locale.getDefault().toLanguageTag() : lang;
    }

    public static void SetSDKLanguage(String lang, boolean save)
    {
        Resources resources = MarsMain.Instance().GetContext().getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(Locale.forLanguageTag(lang));
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        if (save)
            DictionaryPrefs.getInstance().putString(SDK_LANGUAGE_KEY, lang);
    }

    /**
     * The MarsDefines.Platform constant whose name matches, whatever its case ("Google" gives 3);
     * an unknown name gives Platform.SPECIALCASE.
     */
    public static int UISwitchStringToInt(String name)
    {
        for (Field field : MarsDefines.Platform.class.getFields()) {
            if (field.getName().equalsIgnoreCase(name)) {
                try {
                    return field.getInt(null);
                } catch (IllegalAccessException e) {
                    UjLog.LogErr("UISwitchStringToInt " + name, e);
                }
            }
        }
        return MarsDefines.Platform.SPECIALCASE;
    }

    /**
     * applyClientSettings puts these platforms ahead of the rest.
     */
    public static boolean IsHighPriorityPlatform(int platformId)
    {
        return platformId == MarsDefines.Platform.GOOGLE
                || platformId == MarsDefines.Platform.FACEBOOK
                || platformId == MarsDefines.Platform.APPLE;
    }
}
