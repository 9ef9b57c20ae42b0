/*
 * Checks how log levels filter the logger classes and what reaches the log reporter, whose output
 * is captured from standard output, and how the uncaught-exception handler installed by start
 * reports and passes on crashes. Android priorities are compared as numbers: WARN is 5, ERROR is
 * 6.
 */
package logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.pribevan.mars.bridge.MarsLogReporterBirdge;
import com.pribevan.mars.common.utils.UjSimpleLog;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.plugin.PluginBase;

import config.Settings;

import examples.AndroidAppHost;
import examples.HostTest;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class LoggingTest extends HostTest {
    /**
     * Settings.Debug_Threshold is static and outlives a test, so its value at construction is
     * written back after each test.
     */
    private final int threshold = Settings.Debug_Threshold;

    @After
    public void restoreThreshold() {
        Settings.Debug_Threshold = threshold;
    }

    private static List<String> logged(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.type + " " + log.msg).collect(Collectors.toList());
    }

    @Test
    public void thresholdGatesEachLoggerAndTheReporter() throws Exception {
        start(AndroidAppHost.class);
        // Drops entries logged during start so only this test's messages are compared.
        ShadowLog.reset();
        PluginBase.Instance().setLogThreshold(Log.WARN);
        MarsLogReporterBirdge reporter = MarsLogReporterBirdge.getInstance();
        reporter.setLogReportEnabled(true);
        reporter.setLogReportThreshold(Log.INFO);

        String out = captureOut(() -> {
            UjLog.LogDebug("debug");
            UjLog.LogInfo("info");
            UjLog.LogWarn("warn");
            UjLog.LogErr("error", new IllegalStateException("bad state"));
            new UjSimpleLog("MARS-Test").LogInfo("simple info");
            new UjSimpleLog("MARS-Test").LogWarn("simple warn");
            com.pribevan.facebookplatform.core.common.UjLog.LogInfo("fb info");
            com.pribevan.facebookplatform.core.common.UjLog.LogErr("fb error");
        });
        // Debug and info (3 and 4) fall below the WARN threshold of 5 and never reach the log.
        assertEquals(List.of("5 warn", "6 error"), logged("MARS"));
        assertEquals(List.of("5 simple warn"), logged("MARS-Test"));
        assertEquals(List.of("6 fb error"), logged("UJFB"));
        // The reporter threshold of INFO would take "simple info", yet it is missing, so only
        // messages that passed the logger threshold are reported; the UJFB logger's error is
        // logged but not reported.
        assertEquals("[LogReporter] log 5 MARS: warn\n"
                + "[LogReporter] log 6 MARS: error (java.lang.IllegalStateException: bad state)\n"
                + "[LogReporter] log 5 MARS-Test: simple warn\n", out);

        reporter.setLogReportThreshold(Log.ERROR);
        assertEquals("", captureOut(() -> UjLog.LogWarn("warn again")));
        Exception failure = new Exception("lost connection");
        reporter.setLogReportThreshold(Log.WARN);
        // printStackTrace reports at WARN with an empty message, so the exception text follows two
        // spaces.
        assertEquals("[LogReporter] log 5 MARS:  (java.lang.Exception: lost connection)\n",
                captureOut(() -> UjLog.printStackTrace(failure)));
        reporter.setLogReportEnabled(false);
        assertEquals("", captureOut(() -> UjLog.LogErr("error again")));
    }

    @Test
    public void crashHandlerReportsTheFirstCrashOnlyAndHandsEachOn() throws Exception {
        List<Throwable> handedOn = new ArrayList<>();
        // Set before start so the handler that start installs has a previous default to hand
        // crashes on to.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> handedOn.add(throwable));
        start(AndroidAppHost.class);
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Throwable crash = new IllegalStateException("boom", new RuntimeException("root cause"));
        Throwable second = new RuntimeException("second");

        Thread game = new Thread("GameThread");
        String out = captureOut(() -> handler.uncaughtException(game, crash));
        assertTrue(out, out.startsWith("[LogReporter] crash: FATAL EXCEPTION: GameThread | uncaught exception at "));
        assertTrue(out, out.contains("java.lang.IllegalStateException: boom | \tat logging.LoggingTest"));
        assertTrue(out, out.contains("Caused by: java.lang.RuntimeException: root cause"));
        // The second crash prints nothing, yet the next assertion shows it is still handed on.
        assertEquals("", captureOut(() -> handler.uncaughtException(game, second)));
        assertEquals(List.of(crash, second), handedOn);
    }
}
