package com.pribevan.facebookplatform.core.plugin;

public abstract class OperationBase
{
	/**
	 * Between target, type and parameters.
	 */
	public static final String DELIMITER = "@@@";
	
	/**
	 * Between parameters.
	 */
	public static final String DELIMITER_V = "###";
	
	public abstract void SendMessage(String sTarget, String sResponsType, String[] sParameter);
}
