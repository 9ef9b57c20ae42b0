/*
 * Keeps one shared tracker registered with the Application for activity lifecycle and
 * configuration callbacks, using the activity that MarsMain reports as the reference. Each create
 * and destroy of any activity updates a stack of live activities. Each lifecycle event is passed
 * on to every listener in lifecycleCallbacks only when the activity's local class name equals the
 * name recorded at registration. registerPluginActivity must run first: until then the tracker
 * receives nothing and the recorded name is null, so nothing can match. Configuration and
 * low-memory events are only logged.
 */
package inner;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pribevan.mars.common.utils.UjSimpleLog;
import com.pribevan.mars.core.MarsMain;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * 监控 Activity is alive ，在所有页面都会走生命周期
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks, ComponentCallbacks {

    /**
     * Lazily created shared instance returned by getInstance; the constructor is public, so
     * separate instances can still be made and registered on their own.
     */
    private static ActivityTracker instance = null;

    /**
     * Activity taken from MarsMain at the last registerPluginActivity call; its Application is
     * where the callbacks are registered and later unregistered.
     */
    private Activity currentActivity = null;
    /**
     * Activities whose creation was seen since registration, in creation order; a normal
     * create/destroy pair pushes and then removes the same instance, leaving the size unchanged.
     */
    private final Stack<Activity> activityStack = new Stack<>();
    /**
     * Local class name that selects which activity's events are forwarded; null before
     * registration, and equals(null) returns false, so no event is forwarded until it is set.
     */
    private String sdkInitActivityName = null;

    private final UjSimpleLog log = new UjSimpleLog("MARS-ActivityLifecycle");
    /**
     * Listeners that receive the filtered events, called in list order on each matching callback.
     */
    private final List<LifecycleCallbacks> lifecycleCallbacks = new ArrayList<>();

    public ActivityTracker() {
        log.LogInfo("Mars Activity Lifecycle Observer create");
    }

    /**
     * Checks instance once outside and once inside the class lock, so threads racing on the first
     * call agree on a single tracker.
     */
    public static ActivityTracker getInstance() {
        if (instance == null) {
            synchronized (ActivityTracker.class) {
                if (instance == null) {
                    instance = new ActivityTracker();
                }
            }
        }
        return instance;
    }

    /**
     * Binds the tracker to the activity MarsMain currently reports; when already bound, both
     * callback kinds are first removed from the old Application, so repeated calls leave one
     * registration instead of stacking copies that would forward every event twice.
     */
    public void registerPluginActivity() {

        if (currentActivity != null) {
            log.LogDebug("unregisterActivityLifecycleCallbacks - " + sdkInitActivityName);
            currentActivity.getApplication().unregisterActivityLifecycleCallbacks(this);
            currentActivity.getApplication().unregisterComponentCallbacks(this);
        }

        // GetActivity must return a non-null activity here; the next line dereferences it, and a
        // null would throw before any registration happens.
        currentActivity = MarsMain.Instance().GetActivity();
        // Captured once per registration; a later activity of the same class also matches, because
        // the filter compares names, not instances.
        sdkInitActivityName = currentActivity.getLocalClassName();

        // 注册生命周期的接口
        currentActivity.getApplication().registerActivityLifecycleCallbacks(this);
        // 注册config change接口
        currentActivity.getApplication().registerComponentCallbacks(this) ; 

        log.LogDebug("registerPluginActivity - " + currentActivity.getLocalClassName());

    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        log.LogDebug("onActivityCreated - " + activity.getLocalClassName());
        // Pushed for every activity, before the name check, so the stack covers all activities,
        // not only the recorded one.
        addActivity(activity);

        // Example: if the recorded name belongs to the launching activity, an activity of another
        // class created later is only pushed onto the stack, while one of the recorded class is
        // also passed with its saved state to each listener.
        if (activity.getLocalClassName().equals(sdkInitActivityName)) {
            log.LogDebug("Detect SdkInit Activity Created - " + activity.getLocalClassName());
            for (LifecycleCallbacks item : lifecycleCallbacks) {
                item.onActivityCreated(activity ,  savedInstanceState) ;
            }
        }

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        log.LogDebug("Detect Activity Destroyed - " + activity.getLocalClassName());
        // Removal happens for every activity, mirroring the unconditional push in
        // onActivityCreated.
        removeActivity(activity);

        if (activity.getLocalClassName().equals(sdkInitActivityName)) {
            // Destruction of the recorded activity is logged at error level, while matches of the
            // other events log at debug.
            log.LogErr("Detect SdkInit Activity Destroyed - " + activity.getLocalClassName());
            for (LifecycleCallbacks item : lifecycleCallbacks) {
                item.onActivityDestroyed(activity) ;
            }
        }
    }



    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        log.LogDebug("onActivityPaused - " + activity.getLocalClassName());

        if (activity.getLocalClassName().equals(sdkInitActivityName)) {
            log.LogDebug("Detect SdkInit Activity Paused - " + activity.getLocalClassName());
            for (LifecycleCallbacks item : lifecycleCallbacks) {
                item.onActivityPaused(activity) ;
            }
        }
    }

    /**
     * The Pre and Post handlers use the same filter: the name is compared on every event and
     * listeners run only on a match.
     */
    @Override
    public void onActivityPostCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        log.LogDebug("onActivityPostCreated - " + activity.getLocalClassName());

        if (activity.getLocalClassName().equals(sdkInitActivityName)) {
            log.LogDebug("Detect SdkInit Activity PostCreated - " + activity.getLocalClassName());
            for (LifecycleCallbacks item : lifecycleCallbacks) {
                item.onActivityPostCreated(activity ,  savedInstanceState) ;
            }
        }
    }

    @Override
    public void onActivityPostDestroyed(@NonNull Activity activity) {
        if (activity.getLocalClassName().equals(sdkInitActivityName)) {
            log.LogDebug("Detect SdkInit Activity PostDestroyed - " + activity.getLocalClassName());
            for (LifecycleCallbacks item : lifecycleCallbacks) {
                item.onActivityPostDestroyed(activity) ;
            }
        }
    }

    /**
     * Unlike the core handlers, this and most other Pre and Post handlers write no log line of
     * their own.
     */
    @Override
    public void onActivityPostPaused(@NonNull Activity activity) {

        if (activity.getLocalClassName().equals(sdkInitActivityName)) {
            for (LifecycleCallbacks item : lifecycleCallbacks) {
                item.onActivityPostPaused(activity) ;
            }
        }
    }

    @Override
    public void onActivityPostResumed(@NonNull Activity activity) {

        if (activity.getLocalClassName().equals(sdkInitActivityName)) {
            for (LifecycleCallbacks item : lifecycleCallbacks) {
                item.onActivityPostResumed(activity) ;
            }
        }
    }

    @Override
    public void onActivityPostSaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

        if (activity.getLocalClassName().equals(sdkInitActivityName)) {
            for (LifecycleCallbacks item : lifecycleCallbacks) {
                item.onActivityPostSaveInstanceState(activity ,outState) ;
            }
        }
    }

    @Override
    public void onActivityPostStarted(@NonNull Activity activity) {

        if (activity.getLocalClassName().equals(sdkInitActivityName)) {
            for (LifecycleCallbacks item : lifecycleCallbacks) {
                item.onActivityPostStarted(activity) ;
            }
        }
    }

    @Override
    public void onActivityPostStopped(@NonNull Activity activity) {

        if (activity.getLocalClassName().equals(sdkInitActivityName)) {
            for (LifecycleCallbacks item : lifecycleCallbacks) {
                item.onActivityPostStopped(activity) ;
            }
        }
    }

    @Override
    public void onActivityPreCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        log.LogDebug("onActivityPreCreated - " + activity.getLocalClassName());

        if (activity.getLocalClassName().equals(sdkInitActivityName)) {
            log.LogDebug("Detect SdkInit Activity PreCreated - " + activity.getLocalClassName());
            for (LifecycleCallbacks item : lifecycleCallbacks) {
                item.onActivityPreCreated(activity ,  savedInstanceState) ;
            }
        }
    }

    @Override
    public void onActivityPreDestroyed(@NonNull Activity activity) {
        // Logs every activity's pre-destroy, but forwards only for the recorded name.
        log.LogDebug("onActivityPreDestroyed - " + activity.getLocalClassName());

        if (activity.getLocalClassName().equals(sdkInitActivityName)) {
            for (LifecycleCallbacks item : lifecycleCallbacks) {
                item.onActivityPreDestroyed(activity);
            }
        }
    }

    @Override
    public void onActivityPrePaused(@NonNull Activity activity) {

        if (activity.getLocalClassName().equals(sdkInitActivityName)) {
            for (LifecycleCallbacks item : lifecycleCallbacks) {
                item.onActivityPrePaused(activity);
            }
        }
    }

    @Override
    public void onActivityPreResumed(@NonNull Activity activity) {

        if (activity.getLocalClassName().equals(sdkInitActivityName)) {
            for (LifecycleCallbacks item : lifecycleCallbacks) {
                item.onActivityPreResumed(activity);
            }
        }
    }

    @Override
    public void onActivityPreSaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        if (activity.getLocalClassName().equals(sdkInitActivityName)) {
            for (LifecycleCallbacks item : lifecycleCallbacks) {
                item.onActivityPreSaveInstanceState(activity ,outState );
            }
        }
    }

    @Override
    public void onActivityPreStarted(@NonNull Activity activity) {
        if (activity.getLocalClassName().equals(sdkInitActivityName)) {
            for (LifecycleCallbacks item : lifecycleCallbacks) {
                item.onActivityPreStarted(activity);
            }
        }
    }

    @Override
    public void onActivityPreStopped(@NonNull Activity activity) {
        if (activity.getLocalClassName().equals(sdkInitActivityName)) {
            for (LifecycleCallbacks item : lifecycleCallbacks) {
                item.onActivityPreStopped(activity);
            }
        }
    }


    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        log.LogDebug("onActivityResumed - " + activity.getLocalClassName());

        if (activity.getLocalClassName().equals(sdkInitActivityName)) {
            log.LogDebug("Detect SdkInit Activity Resumed - " + activity.getLocalClassName());
            for (LifecycleCallbacks item : lifecycleCallbacks) {
                item.onActivityResumed(activity);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        log.LogDebug("onActivitySaveInstanceState - " + activity.getLocalClassName());

        if (activity.getLocalClassName().equals(sdkInitActivityName)) {
            log.LogDebug("Detect SdkInit Activity SaveInstanceState - " + activity.getLocalClassName());
            for (LifecycleCallbacks item : lifecycleCallbacks) {
                item.onActivitySaveInstanceState(activity ,outState) ;
            }
        }
    }



    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        log.LogDebug("onActivityStarted - " + activity.getLocalClassName());

        if (activity.getLocalClassName().equals(sdkInitActivityName)) {
            log.LogDebug("Detect SdkInit Activity Started - " + activity.getLocalClassName());
            for (LifecycleCallbacks item : lifecycleCallbacks) {
                item.onActivityStarted(activity);
            }
        }
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        log.LogDebug("onActivityStopped - " + activity.getLocalClassName());

        if (activity.getLocalClassName().equals(sdkInitActivityName)) {
            log.LogDebug("Detect SdkInit Activity Stopped - " + activity.getLocalClassName());
            for (LifecycleCallbacks item : lifecycleCallbacks) {
                item.onActivityStopped(activity);
            }
        }
    }

    /**
     * Received through the ComponentCallbacks registration but only logged; listeners are not told
     * about configuration changes or low memory.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        log.LogDebug("Activity - onConfigurationChanged");
    }

    @Override
    public void onLowMemory() {
        log.LogWarn("Activity - onLowMemory");
    }


    /**
     * Public, so callers outside the lifecycle path can push too; pushing an instance already
     * present stores it twice, and removeActivity then takes out only one copy.
     */
    public void addActivity(Activity activity) {
        activityStack.add(activity);
        log.LogDebug("activityStack size - " + activityStack.size());
    }


    public void removeActivity(Activity activity) {
        // Compares by reference, so only the exact instance passed is removed, never another
        // activity of the same class.
        for (Activity item : activityStack) {
            if (item == activity) {
                log.LogDebug("remove activity from stack - " + activity.getLocalClassName());
                // Removing inside the for-each works only because the loop breaks at once;
                // iterating on after the removal would throw ConcurrentModificationException.
                activityStack.remove(item);
                break;
            }
        }
        // Logged whether or not the activity was found; an activity created before registration
        // was never pushed, so its destruction leaves the size unchanged.
        log.LogDebug("activityStack size - " + activityStack.size());
    }


}
