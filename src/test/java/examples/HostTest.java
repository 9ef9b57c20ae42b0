package examples;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;

import androidx.lifecycle.ProcessLifecycleInitializer;
import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;

import java.time.Duration;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Runs a host under Robolectric as a device would run the app: a fresh process (the SDK's
 * singletons cleared), androidx.startup's provider started with the app, then the host activity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {
    private static final Thread.UncaughtExceptionHandler DEFAULT_HANDLER = Thread.getDefaultUncaughtExceptionHandler();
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

    protected <T extends Activity> T start(Class<T> activity) throws Exception {
        for (String[] singleton : SINGLETONS) {
            java.lang.reflect.Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        Thread.setDefaultUncaughtExceptionHandler(DEFAULT_HANDLER);

        Application app = RuntimeEnvironment.getApplication();
        if (AppInitializer.getInstance(app).isEagerlyInitialized(ProcessLifecycleInitializer.class)) {
            new ProcessLifecycleInitializer().create(app);
        } else {
            Robolectric.setupContentProvider(InitializationProvider.class);
        }
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ActivityController<T> controller = Robolectric.buildActivity(activity).setup();
        host = controller;
        return controller.get();
    }

    @After
    public void stopHost() {
        if (host != null) {
            host.pause().stop().destroy();
        }
        ShadowLooper.idleMainLooper(701, java.util.concurrent.TimeUnit.MILLISECONDS);
    }
}
