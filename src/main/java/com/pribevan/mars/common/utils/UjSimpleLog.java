/*
 * Thin wrapper that maps BaseLogger's logging calls onto capitalised methods, with a fixed tag per
 * instance.
 */
package com.pribevan.mars.common.utils;

import logging.BaseLogger;

public class UjSimpleLog extends BaseLogger
{
    public UjSimpleLog(String tag) 
    {
        super(tag);
    }
    
    public UjSimpleLog(String tag, boolean dumpStack) 
    {
        super(tag, dumpStack);
    }
    
    public UjSimpleLog(String tag, boolean enableDebug, boolean dumpStack) 
    {
        // Passes enableDebug to the base class; dumpStack is not forwarded.
        super(tag, enableDebug);
    }
    
    public void LogDebug(String message) 
    {
        logDebug(message);
    }
    
    public void LogErr(String message) 
    {
    	// Errors logged with only a message never dump the stack.
    	LogErr(message, false);
    }
    
    public void LogInfo(String message) 
    {
    	// Info and warning calls pass no throwable.
    	logInfo(message, null);
    }
    
    public void LogWarn(String message) 
    {
    	logWarning(message, null);
    }
    
    public void LogErr(String message, boolean dumpStack) 
    {
        logError(message, null, dumpStack);
    }
    
    public void LogErr(String message, Throwable ex) 
    {
    	logError(message, ex, false);
    }
}
