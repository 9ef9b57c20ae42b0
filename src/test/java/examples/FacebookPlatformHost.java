package examples;

import android.app.Activity;
import android.os.Bundle;

import com.pribevan.facebookplatform.core.plugin.PluginBase;

/**
 * A Unity game's activity that loads the second plug-in (package facebookplatform).
 */
public class FacebookPlatformHost extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new PluginBase(this);
    }
}
