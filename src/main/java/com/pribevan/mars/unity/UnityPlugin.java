/*
 * Sets up the Unity bridge: each constructor registers a UnityOperation with MarsMain, passing the
 * optional listener, then pins the app's font scale to 1 in the activity's resources. Any
 * exception during this setup is printed and swallowed, so the constructor itself does not fail
 * from it.
 */
package com.pribevan.mars.unity;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.plugin.PluginBase;

public class UnityPlugin extends PluginBase {
    public static int MESSAGE_OPEN_MAIN_FRAME = 0;
    public static int MESSAGE_OPEN_WEB_FRAME = 1;
    public static int MESSAGE_OPEN_FIRSTLOGIN_PANEL = 2;
    /**
     * Has the same value, 0, as MESSAGE_OPEN_MAIN_FRAME.
     */
    public static int MESSAGE_SEND_SESSION_TO_UNITY = 0;

    public UnityPlugin(@NonNull Activity context, IUnityMessageListener listener) {
        super(context);
        Init(listener);
    }

    public UnityPlugin(@NonNull Activity context) {
        super(context);
        Init(null);
    }

    private void Init(IUnityMessageListener listener) {
        try {
            // Runs first, so if it throws, the font change below is skipped as well.
            MarsMain.Instance().SetOperation(new UnityOperation(listener));

            // Force the font scale to 1 so text size ignores the system font setting
            Configuration config = GetContext().getResources().getConfiguration();
            config.fontScale = 1;
            // Above API 24 the resources' current display metrics are passed back unchanged.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                GetContext().getResources().updateConfiguration(config, GetContext().getResources().getDisplayMetrics());
            } else //noinspection deprecation
            {
                DisplayMetrics metrics = new DisplayMetrics();
                //noinspection deprecation
                GetActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                // With fontScale 1, scaledDensity equals density, e.g. density 2.5 gives
                // scaledDensity 2.5, so sp units size like dp.
                metrics.scaledDensity = config.fontScale * metrics.density;
                //noinspection deprecation
                GetContext().getResources().updateConfiguration(config, metrics);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
