/*
 * Routes extension-plugin messages by agent ID. The constructor maps each ID to a public method
 * found by reflection, and DoMessageProcess invokes it on the shared instance. That method
 * forwards to a static PassMessage receiver when one is assigned. Any failure, including an
 * unknown ID, is caught and printed.
 */
package com.pribevan.mars.extensions;

import com.pribevan.mars.core.plugin.OperationBase;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ExtensionMsgDeliverer {
	public interface PassMessage {
		void DoPass(String msg, String[] args);
	}

	public static PassMessage UjAdMobPassMessage;

	private static ExtensionMsgDeliverer instance = null;

	public static ExtensionMsgDeliverer Instance() {
		if( instance == null )
			instance = new ExtensionMsgDeliverer();
		return instance;
	}

	//@{ 對應PLATFORM_ID的處理方式
	private Map<String, Method> methods = Collections.synchronizedMap(new HashMap<String, Method>());
	//@} 對應PLATFORM_ID的處理方式
	
	public ExtensionMsgDeliverer() {
		//@{ 註冊各外掛的訊息傳遞方法
		try {
			// getMethod finds only public methods, so MsgPassToAdMob must stay public with exactly
			// the (String, String[]) signature.
			methods.put(OperationBase.EXTENSION_PLUGIN_ADMOB_AGENT, getClass().getMethod("MsgPassToAdMob", String.class, String[].class));
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		//@} 註冊各外掛的訊息傳遞方法
	}
	
	//執行對應的處理方式
	public void DoMessageProcess(String agentId, String msg, String[] arrayArgs) {
		try {
			// An unregistered agentId yields null here, and the resulting NullPointerException is
			// caught below.
			methods.get(agentId).invoke(Instance(), msg, arrayArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void MsgPassToAdMob(String msg, String[] arrayArgs) {
		// With no receiver assigned, the message is silently dropped.
		if (UjAdMobPassMessage != null)
			UjAdMobPassMessage.DoPass(msg, arrayArgs);
	}
}
