/*
 * Acts as the single Unreal-side bridge: its private constructor registers with MarsMain an
 * UnrealOperation that uses this object as its listener. Messages sent through MarsMain therefore
 * reach the three OnOperation methods and from there the native methods. It also pins the font
 * scale to 1 in the activity's resources, as the Unity plugin does, and createPlugin or initPlugin
 * builds the one instance on the first call.
 */
package com.pribevan.mars.unreal;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.plugin.OperationListener;
import com.pribevan.mars.core.plugin.PluginBase;

public class UjMarsUnrealPlugin extends PluginBase implements OperationListener {
    /**
     * Set once, so later calls keep the first activity's instance and ignore their own context
     * argument.
     */
    private static UjMarsUnrealPlugin instance = null;

    private UjMarsUnrealPlugin(@NonNull Activity context) {
        super(context);
        MarsMain.Instance().SetOperation(new UnrealOperation(this));

        // Force the font scale to 1 so text size ignores the system font setting
        Configuration config = GetContext().getResources().getConfiguration();
        config.fontScale = 1;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            GetContext().getResources().updateConfiguration(config, GetContext().getResources().getDisplayMetrics());
        } else //noinspection deprecation
        {
            DisplayMetrics metrics = new DisplayMetrics();
            //noinspection deprecation
            GetActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // With fontScale 1, scaledDensity equals density, e.g. density 3.0 gives scaledDensity
            // 3.0.
            metrics.scaledDensity = config.fontScale * metrics.density;
            //noinspection deprecation
            GetContext().getResources().updateConfiguration(config, metrics);
        }
    }

    public static UjMarsUnrealPlugin createPlugin(@NonNull Activity context) {
        if(instance == null) {
            initPlugin(context);
        }
        return instance;
    }

    /**
     * Does nothing if an instance already exists, and unlike createPlugin it returns nothing.
     */
    public static void initPlugin(@NonNull Activity context) {
        if(instance == null) {
            instance = new UjMarsUnrealPlugin(context);
        }
    }

    @Override
    public void OnOperationSendMessage(String packagename, String commandname, String[] datas) {
        // Arguments go to native code unchanged; the SendMessages check is made earlier, in
        // UnrealOperation.
        nativeSendMessage(packagename, commandname, datas);
    }

    @Override
    public void OnOperationSendMessageToPlugin(String packagename, String commandname, String[] datas) {
        nativeSendMessageToPlugin(packagename, commandname, datas);
    }

    @Override
    public void OnOperationSendMessageWithPlatformId(int cb_id, String commandname, String[] datas) {
        nativeSendMessageWithPlatformId(cb_id, commandname, datas);
    }

    /**
     * Implemented in native code, so calling it before the library that provides it is loaded
     * throws UnsatisfiedLinkError.
     */
    native public void nativeSendMessage(String packagename, String commandname, String[] datas);

    native public void nativeSendMessageToPlugin(String packagename, String commandname, String[] datas);

    native public void nativeSendMessageWithPlatformId(int cb_id, String commandname, String[] datas);
}
