/*
 * Writes log messages to Android's Log under the fixed tag "UJFB", dropping any below the level in
 * Settings.Debug_Threshold. Overloads funnel into one method per level, passing null when no
 * Throwable is given.
 */
package com.pribevan.facebookplatform.core.common;

import android.util.Log;

import config.Settings;

public class UjLog 
{
	public static void LogErr(String sMsg)
	{
		LogErr(sMsg,false);
	}
	
	public static void LogErr(String sMsg,boolean bSaveLogToManager)
	{
		LogErr(sMsg,null,bSaveLogToManager);
	}
	
	public static void LogErr(String sMsg,Throwable e)
	{
		LogErr(sMsg,e,false);
	}
	
	public static void LogErr(String sMsg,Throwable e,boolean bSaveLogToManager)
	{
		// Android's levels are DEBUG 3, INFO 4, WARN 5 and ERROR 6, so a threshold of 5 emits
		// warnings and errors and drops info and debug.
		if(Settings.Debug_Threshold <= Log.ERROR)
		{
			if(e!=null)Log.e("UJFB", sMsg,e);
			else Log.e("UJFB", sMsg);
		}
	}
	public static void LogWarn(String sMsg)
	{
		LogWarn(sMsg,null);
	}
	
	public static void LogWarn(String sMsg,Throwable e)
	{
		if(Settings.Debug_Threshold <= Log.WARN)
		{
			if(e!=null)Log.w("UJFB", sMsg,e);
			else Log.w("UJFB", sMsg);
		}
	}
	
	public static void LogInfo(String sMsg)
	{
		LogInfo(sMsg,null);
	}
	
	public static void LogInfo(String sMsg,Throwable e)
	{
		if(Settings.Debug_Threshold <= Log.INFO)
		{
			if(e!=null)Log.i("UJFB", sMsg,e);
			else Log.i("UJFB", sMsg);
		}
	}
	
	public static void LogDebug(String sMsg)
	{
		if(Settings.Debug_Threshold <= Log.DEBUG)
			Log.d("UJFB", sMsg);
	}
}
