package com.pribevan.facebookplatform;

import com.pribevan.facebookplatform.core.plugin.PluginBase;

public class UJFBMain 
{
	private static UJFBMain _instance = null;
	
	private PluginBase _plugin = null;
	
	public static UJFBMain Instance()
	{
		if(_instance == null)
			_instance = new UJFBMain();
		return _instance;
	}
	
	/**
	 * Keeps the plugin as the current one; a later plugin replaces it.
	 */
	public void SetPlugin(PluginBase plugin)
	{
		_plugin = plugin;
	}
}
