package examples;

import android.app.Activity;
import android.os.Bundle;

import com.pribevan.mars.unreal.UjMarsUnrealPlugin;

/**
 * An Unreal game's activity: it loads the engine's native side, then creates the plug-in.
 */
public class UnrealHost extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.loadLibrary("UnrealNative");
        UjMarsUnrealPlugin.createPlugin(this);
    }
}
