/*
 * Runs the app host under Robolectric and checks two lifecycle effects: moving the host through
 * pause, stop, start and resume reaches its window-focus callback, and the activity tracker logs
 * its stack size as other activities are created and destroyed.
 */
package inner;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import examples.AndroidAppHost;
import examples.HostTest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

public class LifecycleTest extends HostTest {
    public static class FocusHost extends AndroidAppHost {
        /**
         * Every focus callback is appended in call order, so the test can compare the whole
         * sequence at once.
         */
        final List<Boolean> focus = new ArrayList<>();

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            focus.add(hasFocus);
        }
    }

    @Test
    public void processLifecycleDrivesTheActivitysWindowFocus() throws Exception {
        FocusHost app = start(FocusHost.class);
        assertEquals(List.of(true), app.focus);
        host.pause().stop();
        // Runs main-looper work due within the next 701 ms, letting the loss of focus be recorded
        // before the host comes back.
        ShadowLooper.idleMainLooper(701, TimeUnit.MILLISECONDS);
        host.start().resume();
        assertEquals(List.of(true, false, true), app.focus);
    }

    @Test
    public void activityTrackerKeepsTheStackOfLiveActivities() throws Exception {
        start(AndroidAppHost.class);
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).create();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).create();
        first.destroy();
        second.destroy();
        List<String> sizes = ShadowLog.getLogsForTag("MARS-ActivityLifecycle").stream()
                .map(log -> log.msg).filter(msg -> msg.startsWith("activityStack size")).collect(Collectors.toList());
        // Two creates then two destroys give sizes 1, 2, 1, 0; other messages under the tag are
        // filtered out above.
        assertEquals(List.of("activityStack size - 1", "activityStack size - 2", "activityStack size - 1", "activityStack size - 0"), sizes);
    }
}
