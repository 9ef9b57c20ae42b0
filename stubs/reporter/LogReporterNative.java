/*
 * Stand-in for the native log and crash reporting library and the server it sends to. It keeps
 * the reporting settings and prints each report that they let through, one line each, to
 * standard output instead of sending it.
 */
package reporter;

import android.util.Log;

public class LogReporterNative {
    private static LogReporterNative instance = null;

    private boolean crashReportEnabled = true;
    private boolean logReportEnabled = false;
    private int logReportThreshold = Log.WARN;

    public static synchronized LogReporterNative getInstance() {
        if (instance == null) {
            instance = new LogReporterNative();
        }
        return instance;
    }

    public void setCrashReportEnabled(boolean enabled) {
        crashReportEnabled = enabled;
    }

    public void setLogReportEnabled(boolean enabled) {
        logReportEnabled = enabled;
    }

    public void setLogReportThreshold(int threshold) {
        logReportThreshold = threshold;
    }

    public void report(String crashReport) {
        if (crashReportEnabled) {
            System.out.println("[LogReporter] crash: " + crashReport.replace("\n", " | "));
        }
    }

    public void report(int level, String tag, String message, Throwable throwable) {
        if (logReportEnabled && level >= logReportThreshold) {
            System.out.println("[LogReporter] log " + level + " " + tag + ": " + message
                    + (throwable != null ? " (" + throwable + ")" : ""));
        }
    }
}
