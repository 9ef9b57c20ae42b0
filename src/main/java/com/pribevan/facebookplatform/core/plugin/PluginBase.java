/*
 * Holds the host Activity and exposes the most recently constructed instance through a static
 * accessor, which returns null until a constructor has run. Each construction also registers the
 * new instance with UJFBMain's singleton.
 */
package com.pribevan.facebookplatform.core.plugin;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;

import com.pribevan.facebookplatform.UJFBMain;
import com.pribevan.facebookplatform.core.common.UjLog;

public class PluginBase 
{
	public static final int FRAME_PROCESSER_MAX = 256;
	
	private static PluginBase _instance = null;
	
	private Activity _mainActivity = null;
	
	public PluginBase(Activity activity) 
	{
		_instance = this;
		_mainActivity = activity;
		try 
		{
			// Loads AsyncTask's class up front; a failure is only logged and construction
			// continues.
			Class.forName("android.os.AsyncTask");
		} 
		catch (Throwable ignore) 
		{
			UjLog.LogErr("Preload Class Error",true);
		}
		
		UJFBMain.Instance().SetPlugin(_instance);
	}
	
	public static PluginBase Instance()
	{
		return _instance;
	}
	
	public Context GetContext()
	{
		return _mainActivity;
	}
	
	public Activity GetActivity()
	{
		return _mainActivity;
	}
	
    /**
     * Returning true consumes every touch, so a view using this listener keeps touches from
     * reaching views behind it.
     */
    protected OnTouchListener BlockTouchEvent = new OnTouchListener() 
    {

		@Override
		public boolean onTouch(View v, MotionEvent event) 
		{
			return true;
			
		}
	};
	
    /**
     * Does nothing on click; attaching it makes a view clickable while the click is ignored.
     */
    protected OnClickListener BlockClickEvent = new OnClickListener() 
    {

		@Override
		public void onClick(View v) 
		{
			
		}
	};
}
