/*
 * Each level method compares Settings.Debug_Threshold with its android.util.Log priority, prints
 * under the tag given at construction, and, when remote reporting is on, passes priority, tag,
 * message and throwable to LogReporterNative. Subclasses call the protected methods; the tag and
 * the remote flag are fixed once the constructor returns.
 */
package logging;

import android.util.Log;

import androidx.annotation.NonNull;

import java.util.LinkedList;
import java.util.List;

import config.Settings;
import reporter.LogReporterNative;

/**
 * Base for loggers that print through android.util.Log and may also forward to the native
 * reporter. An event below Settings.Debug_Threshold is neither printed nor reported.
 */
public abstract class BaseLogger {

    /**
     * Initial value is always replaced, because both constructors assign the tag.
     */
    private String tag = "MARS";
    /**
     * On unless the two-argument constructor turns it off.
     */
    private boolean remoteReportEnabled = true;
    private List<String> recentLogs = new LinkedList<>();


    protected void logError(String message, Throwable throwable, boolean remoteSave) {
        // Log.ERROR is 6 and the highest level here; with the threshold at Log.WARN (5), errors
        // and warnings print, while info (4) and debug (3) are dropped.
        if (Settings.Debug_Threshold <= Log.ERROR) {
            if (throwable != null) {
                Log.e(tag, message, throwable);
            } else {
                Log.e(tag, message);
            }

            if (remoteReportEnabled) {
                LogReporterNative.getInstance().report(Log.ERROR, tag, message, throwable);
            }

        }
    }

    protected void logWarning(String message, Throwable throwable) {
        if (Settings.Debug_Threshold <= Log.WARN) {
            if (throwable != null) {
                Log.w(tag, message, throwable);
            } else {
                Log.w(tag, message);
            }
            if (remoteReportEnabled) {
                LogReporterNative.getInstance().report(Log.WARN, tag, message, throwable);
            }
        }
    }

    /**
     * The stack trace is printed at any threshold; the report goes out at WARN priority with an
     * empty message, only when the threshold is at or below Log.WARN.
     */
    protected void logException(@NonNull Throwable throwable) {
        throwable.printStackTrace();
        if (Settings.Debug_Threshold <= Log.WARN) {
            if (remoteReportEnabled) {
                LogReporterNative.getInstance().report(Log.WARN, tag, "", throwable);
            }
        }
    }


    public BaseLogger(String tag) {
        this.tag = tag;
    }

    public BaseLogger(String tag, boolean enableRemoteReport) {
        this.tag = tag;
        this.remoteReportEnabled = enableRemoteReport;
    }

    protected void logInfo(String message, Throwable throwable) {
        if (Settings.Debug_Threshold <= Log.INFO) {
            if (throwable != null) {
                Log.i(tag, message, throwable);
            } else {
                Log.i(tag, message);
            }
            if (remoteReportEnabled) {
                LogReporterNative.getInstance().report(Log.INFO, tag, message, throwable);
            }
        }
    }

    /**
     * Takes no throwable, so the reporter receives null for it.
     */
    protected void logDebug(String message) {
        if (Settings.Debug_Threshold <= Log.DEBUG) {
            Log.d(tag, message);

            if (remoteReportEnabled) {
                LogReporterNative.getInstance().report(Log.DEBUG, tag, message, null);
            }
        }
    }

}
