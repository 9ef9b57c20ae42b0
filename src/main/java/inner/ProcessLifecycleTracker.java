/*
 * Keeps a list of the observers it has attached to the process-wide lifecycle from
 * ProcessLifecycleOwner, so all of them can be detached in one call. addObserver ignores an
 * observer already listed and records it only after attaching succeeds. clearObservers detaches
 * each listed observer and empties the list. Callers use getInstance to share one tracker.
 */
package inner;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.pribevan.mars.common.utils.UjSimpleLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 监控 app 生命周期
 */
public class ProcessLifecycleTracker {

    /**
     * Holds only observers added through addObserver; observers attached to the process lifecycle
     * elsewhere are untouched by clearObservers.
     */
    private final List<LifecycleObserver> observers = new ArrayList<>();
    private static ProcessLifecycleTracker instance = null;
    private final UjSimpleLog log = new UjSimpleLog("MARS-ProcessLifecycle");

    public ProcessLifecycleTracker() {
        log.LogInfo("Mars Process Lifecycle Observer create");
    }

    public static ProcessLifecycleTracker getInstance() {
        if (instance == null) {
            instance = new ProcessLifecycleTracker();
        }
        return instance;
    }

    /**
     * After clearing, a previously added observer can be added again, because the duplicate check
     * reads only this list.
     */
    public void clearObservers() {
        log.LogDebug("clearLifeCycleObserver");
        for (LifecycleObserver observer : observers) {
            ProcessLifecycleOwner.get().getLifecycle().removeObserver(observer);
        }
        observers.clear();
    }

    /**
     * 功能描述:若有需要添加生命周期的listener，请在此注册
     */
    public void addObserver(LifecycleObserver observer) {
        // 已經注册过了
        for (LifecycleObserver o : observers) {
            // Uses equals, so two distinct but equal observers count as one and the second is
            // ignored.
            if (observer.equals(o)) {
                return;
            }
        }

        try {
            log.LogDebug("registerLifecycleObserver - " + observer.getClass().getName());
            // The observer is listed only after the lifecycle call succeeds, so if that call
            // throws, a later add of it is tried again.
            ProcessLifecycleOwner.get().getLifecycle().addObserver(observer);
            observers.add(observer);
            log.LogDebug("lifeCycleObserver count - " + observers.size());

        } catch (Exception e) {
            // On failure only the stack trace is printed; the caller is not told that the observer
            // was not attached.
            e.printStackTrace();
        }

    }
}
