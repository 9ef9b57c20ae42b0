/*
 * Gives every activity lifecycle callback an empty default body, so a listener only overrides the
 * events it cares about. ActivityTracker calls these methods only for activities whose class name
 * matches the one it recorded, so an implementer never sees other activities. The methods run on
 * whatever thread the platform delivers the lifecycle callbacks on.
 */
package inner;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The seven core callbacks are abstract in the platform interface; the empty bodies here let an
 * implementer skip them, while the Pre and Post ones are restated for completeness.
 */
public interface LifecycleCallbacks extends Application.ActivityLifecycleCallbacks {

    @Override
    default void onActivityPreCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    }

    @Override
    default void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    }

    @Override
    default void onActivityPostCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    }

    @Override
    default void onActivityPreStarted(@NonNull Activity activity) {
    }

    @Override
    default void onActivityStarted(@NonNull Activity activity) {
    }

    @Override
    default void onActivityPostStarted(@NonNull Activity activity) {
    }

    @Override
    default void onActivityPreResumed(@NonNull Activity activity) {
    }

    @Override
    default void onActivityResumed(@NonNull Activity activity) {
    }

    @Override
    default void onActivityPostResumed(@NonNull Activity activity) {
    }

    @Override
    default void onActivityPrePaused(@NonNull Activity activity) {
    }

    @Override
    default void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    default void onActivityPostPaused(@NonNull Activity activity) {
    }

    @Override
    default void onActivityPreStopped(@NonNull Activity activity) {
    }

    @Override
    default void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    default void onActivityPostStopped(@NonNull Activity activity) {
    }

    @Override
    default void onActivityPreSaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    /**
     * outState is the bundle the activity saves, so values a listener puts in it come back as
     * savedInstanceState when the activity is recreated.
     */
    @Override
    default void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    default void onActivityPostSaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    default void onActivityPreDestroyed(@NonNull Activity activity) {
    }

    @Override
    default void onActivityDestroyed(@NonNull Activity activity) {
    }

    @Override
    default void onActivityPostDestroyed(@NonNull Activity activity) {
    }
}
