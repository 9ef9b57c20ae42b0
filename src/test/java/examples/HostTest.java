/*
 * Gives each test a fresh, process-like start. start clears the listed static fields by
 * reflection, registers the activity as the launcher, starts androidx.startup's lifecycle
 * initializer, grants notification permission and sets the activity up. stopHost ends the host and
 * every activity added by launch after each test. It then runs delayed main-looper work and
 * restores the default crash handler.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ProcessLifecycleInitializer;
import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Runs a host under Robolectric as a device would run the app: a fresh process (the SDK's
 * singletons cleared, the host activity as the app's launcher), androidx.startup's provider started
 * with the app, then the host activity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {
    /**
     * Read once when the class loads, before any host has run, so stopHost can restore the handler
     * the SDK replaces; StartsTest expects a CrashHandler after start.
     */
    private static final Thread.UncaughtExceptionHandler DEFAULT_HANDLER = Thread.getDefaultUncaughtExceptionHandler();
    /**
     * Each pair is a class name and a static field that start sets to null. If the class or field
     * is missing, Class.forName or getDeclaredField throws and start fails.
     */
    private static final String[][] SINGLETONS = {
            {"com.pribevan.mars.core.common.PermissionManager", "instance"},
            {"notification.NotificationHelper", "instance"},
            {"future.DictionaryPrefs", "instance"},
            {"com.pribevan.mars.core.common.utils.UjMaterialAlertDialog", "instance"},
            {"com.pribevan.mars.core.common.utils.UjAlertDialog", "instance"},
            {"generic.ToastHelper", "lastToast"},
            {"com.pribevan.mars.unreal.UjMarsUnrealPlugin", "instance"},
            {"inner.CrashHandler", "instance"},
            {"inner.ActivityTracker", "instance"},
            {"reporter.LogReporterNative", "instance"},
    };

    protected ActivityController<? extends Activity> host;
    private final List<ActivityController<? extends Activity>> launched = new ArrayList<>();

    protected <T extends Activity> T start(Class<T> activity) throws Exception {
        for (String[] singleton : SINGLETONS) {
            java.lang.reflect.Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            field.set(null, null);
        }

        Application app = RuntimeEnvironment.getApplication();
        ComponentName launcher = new ComponentName(app, activity);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, main);
        // When the lifecycle initializer is eager it is created directly; otherwise the
        // InitializationProvider is started, as the app would start it at launch.
        if (AppInitializer.getInstance(app).isEagerlyInitialized(ProcessLifecycleInitializer.class)) {
            new ProcessLifecycleInitializer().create(app);
        } else {
            Robolectric.setupContentProvider(InitializationProvider.class);
        }
        // Granted before the activity starts, so permission requests made during or after setup
        // find the permission already held.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // setup runs the activity through create, start, resume and becoming visible, so the
        // plug-in built in onCreate exists when start returns.
        ActivityController<T> controller = Robolectric.buildActivity(activity).setup();
        host = controller;
        return controller.get();
    }

    /** Another activity of the app, ended with the host at the test's end. */
    protected <T extends Activity> T launch(Class<T> activity, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent).setup();
        launched.add(controller);
        return controller.get();
    }

    /** The user presses a button of the dialog on screen; the click arrives through the main looper. */
    protected static void clickLatestDialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // performClick only posts the dialog's handling, so the looper must run before the test
        // checks the effects.
        ShadowLooper.idleMainLooper();
    }

    /** What the code prints to standard output, as the host's stand-ins and the log reporter do. */
    protected static String captureOut(Runnable code) {
        PrintStream standard = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true));
        try {
            code.run();
        } finally {
            System.setOut(standard);
        }
        // The captured text is also echoed to the real standard output, so it still appears in
        // test logs.
        standard.print(captured);
        return captured.toString();
    }

    @After
    public void stopHost() {
        if (host != null) {
            // The host joins the list last, so extra activities are ended before it.
            launched.add(host);
        }
        for (ActivityController<? extends Activity> controller : launched) {
            controller.pause().stop().destroy();
        }
        // Runs main-looper work posted up to 701 ms ahead, so delayed tasks from teardown finish
        // before the next test.
        ShadowLooper.idleMainLooper(701, TimeUnit.MILLISECONDS);
        Thread.setDefaultUncaughtExceptionHandler(DEFAULT_HANDLER);
    }
}
