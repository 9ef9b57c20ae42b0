package examples;

import android.app.Activity;
import android.os.Bundle;

import com.pribevan.mars.unity.UnityPlugin;
import com.unity3d.player.UnityPlayer;

/**
 * A Unity game's activity, as Unity's player sets it up, creating the plug-in without a listener.
 */
public class UnityHost extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
        new UnityPlugin(this);
    }
}
