/*
 * Installs itself as the process's default uncaught-exception handler, remembering whichever
 * handler was set before. On the first uncaught exception it builds a text report of thread name,
 * time and formatted stack trace and passes it to LogReporterNative. It then always hands the
 * exception on to the earlier handler, so the usual crash handling still follows. Later exceptions
 * are passed on without a second report, and nothing happens until init has been called.
 */
package inner;

import androidx.annotation.NonNull;

import com.pribevan.mars.common.utils.UjSimpleLog;

import java.util.Date;

import reporter.LogReporterNative;
import reporter.StackTraceFormatter;

/**
 * 异常捕获
 *
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler instance = null;
    /**
     * Default handler found at init; static, so one value is shared by every instance.
     */
    private static Thread.UncaughtExceptionHandler previousHandler;
    private final UjSimpleLog log = new UjSimpleLog("MARS-CrashHandler");
    /**
     * Set before handleCrash runs, so a second uncaught exception, even one raised while
     * reporting, yields no second report.
     */
    private boolean crashHandled = false;
    private boolean initialized = false;

    public CrashHandler() {
        log.LogInfo("MarsCrashHandler create");
    }

    public static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    /**
     * Without this guard a second init would store this handler as previousHandler, and forwarding
     * would call back into itself endlessly.
     */
    public void init() {
        if (this.initialized) {
            log.LogDebug("MarsCrashHandler already init");
            return;
        }

        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        this.initialized = true;
    }


    @Override
    public void uncaughtException(@NonNull Thread thread, @NonNull Throwable ex) {
        try {
            if (crashHandled) {
                log.LogDebug("uncaughtException: already crashed");
                return;
            }
            crashHandled = true;
            handleCrash(thread, ex);
        } catch (Exception e) {
            log.LogErr("uncaughtException: handleCrash error", e);
        } finally {
            // Runs in finally, also on the already-handled path, so every uncaught exception
            // reaches the earlier handler; with none set, the method just returns.
            if (previousHandler != null) {
                log.LogDebug("uncaughtException: call default handler: " + previousHandler.getClass().getName());

                previousHandler.uncaughtException(thread, ex);
            }

        }

    }

    /**
     * 判断异常栈是否与SDK相关
     */
    private boolean isSdkException(@NonNull Throwable throwable) {
        // Walks the throwable and then its causes; last ends the walk if getCause returns the same
        // throwable, and the first frame found under the SDK package prefix returns true.
        Throwable last = null;

        while (throwable != null && last != throwable) {
            StackTraceElement[] stackElements = throwable.getStackTrace();
            for (StackTraceElement element : stackElements) {
                if (element.getClassName().startsWith("com.pribevan.mars")) {
                    return true;
                }
            }
            last = throwable;
            throwable = throwable.getCause();
        }
        return false;
    }


    /**
     * 构建日志格式 : "FATAL EXCEPTION: " + thread
     */
    public StringBuilder buildReport(@NonNull Thread thread, @NonNull Throwable throwable) {
        StringBuilder sb = new StringBuilder();
        sb.append("FATAL EXCEPTION: ");
        sb.append(thread.getName()).append("\n");
        sb.append("uncaught exception at ");
        // Formatted by Date.toString in the device's default time zone.
        sb.append(new Date(System.currentTimeMillis())).append("\n");

        sb.append(StackTraceFormatter.format(throwable));

        return sb;
    }

    private void handleCrash(@NonNull Thread thread, @NonNull Throwable throwable) {

        // The result only changes the log output; the report is built and sent the same way either
        // way.
        if (isSdkException(throwable)) {
            log.LogDebug("handleCrash:  SDK related exception");
        }

        log.LogDebug("handleCrash:  send crash report");

        String report = buildReport(thread, throwable).toString();
        LogReporterNative.getInstance().report(report);

    }

}
