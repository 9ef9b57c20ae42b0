/*
 * Static shortcuts that send messages at four levels to one lazily created BaseLogger subclass
 * with product id "MARS"; each shortcut calls the matching BaseLogger method on that shared
 * instance.
 */
package com.pribevan.mars.core.common.utils;

import androidx.annotation.NonNull;

import logging.BaseLogger;

/// <summary>
/// Log函式 分成四種
/// LogErr 是錯誤訊息印出行為
/// LogInfo 是通一般訊息印出行為
/// LogWarn 是一般警告印出行為
/// LogDebug 是除錯訊息印出行為
/// </summary>
public class UjLog extends BaseLogger {

    private static UjLog instance;

    public static UjLog getInstance(){
        if(instance == null)
        {
            instance = new UjLog("MARS");
        }
        return instance;
    }

    public UjLog(String prodId) {
        super(prodId);
    }
    
    public static void LogDebug(String msg) {
        getInstance().logDebug(msg);
    }

    public static void LogErr(String msg) {
        // Plain error logs pass false for sending error data; only the boolean overload can opt
        // in.
        LogErr(msg, false);
    }

    public static void LogInfo(String msg) {
        getInstance().logInfo(msg, null);
    }

    public static void LogWarn(String msg) {
        getInstance().logWarning(msg, null);
    }

    public static void printStackTrace(@NonNull Throwable throwable) {
        getInstance().logException(throwable);
    }

    public static void LogErr(String msg, boolean sendErrorData) {
        getInstance().logError(msg, null, sendErrorData);
    }

    /**
     * An error logged with a throwable always passes false for sending error data.
     */
    public static void LogErr(String msg, Throwable throwable) {
        getInstance().logError(msg, throwable, false);
    }

}
