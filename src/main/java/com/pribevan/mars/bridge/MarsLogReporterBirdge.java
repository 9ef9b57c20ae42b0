/*
 * Eagerly created singleton that passes the crash-report and log-report switches and the log
 * threshold to the native reporter's shared instance, logging each value at debug level first. The
 * static Callback holds a listener for report results. Its default methods only log a warning, so
 * an implementer overrides just the events it needs.
 */
package com.pribevan.mars.bridge;

import com.pribevan.mars.core.common.utils.UjLog;

import reporter.LogReporterNative;

public class MarsLogReporterBirdge {
    
    private static final MarsLogReporterBirdge instance = new MarsLogReporterBirdge();

    private MarsLogReporterBirdge() {

    }
    
    public static MarsLogReporterBirdge getInstance()
    {
        return instance;
    }

    /**
     * Null until a caller assigns a listener.
     */
    public static ICallbackEvent Callback = null;

    public interface ICallbackEvent {
        default void doEventLogReportResult(int code, String[] data) { UjLog.LogWarn("[Interface not implement] MarsLogReporterBirdge.ICallbackEvent.doEventLogReportResult"); }
        default void doEventCrashReportResult(int code, String[] data) { UjLog.LogWarn("[Interface not implement] MarsLogReporterBirdge.ICallbackEvent.doEventCrashReportResult"); }
    }

    public void setCrashReportEnabled(boolean enabled) {
        UjLog.LogDebug("setCrashReportEnabled: " + enabled);
        LogReporterNative.getInstance().setCrashReportEnabled(enabled);
    }

    public void setLogReportEnabled(boolean enabled) {
        UjLog.LogDebug("setLogReportEnabled: " + enabled);
        LogReporterNative.getInstance().setLogReportEnabled(enabled);
    }

    public void setLogReportThreshold(int threshold) {
        UjLog.LogDebug("setLogReportThreshold: " + threshold);
        LogReporterNative.getInstance().setLogReportThreshold(threshold);
    }
}
