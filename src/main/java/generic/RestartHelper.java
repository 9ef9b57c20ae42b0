/*
 * Restarts the app by reading UnityPlayer's public static currentActivity through reflection. A
 * new thread then starts the package's launch intent with CLEAR_TOP and kills the process, while
 * the calling thread finishes the activity.
 */
package generic;

import android.app.Activity;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;
import com.pribevan.mars.core.common.utils.UjLog;

import java.lang.reflect.Field;

public class RestartHelper {

    private Field activityField;
    public Activity activity;
    private Class<?> unityClass;

    void findActivity() {
        try {
            unityClass = UnityPlayer.class;
            // getField finds only public fields, and for a static field the object passed to get
            // is ignored.
            activityField = UnityPlayer.class.getField("currentActivity");
            this.activity = (Activity) activityField.get(unityClass);
        } catch (Exception e) {
            // On failure the error is only logged, and activity keeps whatever value it had
            // before.
            UjLog.LogInfo(e.toString());
        }
    }

    public void restartApp() {
        findActivity();
        new Thread() {
            @Override
            public void run() {
                Intent mStartActivity = activity.getBaseContext().getPackageManager().getLaunchIntentForPackage(activity.getBaseContext().getPackageName());
                mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(mStartActivity);
                // The process is killed right after the start request, so the relaunched activity
                // comes up in a fresh process.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }.start();
        activity.finish();
    }
}
