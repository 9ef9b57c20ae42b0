/*
 * Builds the Android-side plugin and links it to the core: the constructor creates an
 * OperationHandler, hands it to the core singleton and stores itself as the static instance. It
 * then pins the app's font scale at 1 so the system font size setting does not resize text. On
 * Android N and below, the display metrics are also adjusted by hand.
 */
package com.pribevan.mars.AndroidJava;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;

import operation.OperationHandler;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.plugin.PluginBase;

public class AndroidPlugin extends PluginBase
{
    OperationHandler operation = null;
    private static AndroidPlugin instance = null;

    /**
     * The constructor must run before Instance() is called, or Instance() returns null; each new
     * plugin replaces the stored instance.
     */
    public AndroidPlugin(Activity activity)
    {
        super(activity);
        operation = new OperationHandler();
        MarsMain.Instance().SetOperation(operation);
        instance = this;

        Configuration configuration = GetContext().getResources().getConfiguration();
        configuration.fontScale = 1; //0.85 small size, 1 normal size, 1.15 bigger etc
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            DisplayMetrics metrics = new DisplayMetrics();
            GetActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // On older releases scaledDensity is not derived from fontScale automatically, so it
            // is set here; with a density of 2.0 and fontScale 1 it becomes 2.0.
            metrics.scaledDensity = configuration.fontScale * metrics.density;
            GetContext().getResources().updateConfiguration(configuration, metrics);
        }else{
            GetContext().getResources().updateConfiguration(configuration, GetContext().getResources().getDisplayMetrics());
        }
    }

    public static AndroidPlugin Instance()
    {
        return instance;
    }
}
