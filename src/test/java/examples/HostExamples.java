/*
 * Starts each host once and shows the path a single call takes. start resets the singletons and
 * launches the activity. The plug-in class MarsMain chose is printed, then a permission request or
 * UnityOperation message is made, and whatever the host prints appears in the test output. Nothing
 * is asserted, so each test passes unless a step throws.
 */
package examples;

import android.Manifest;
import android.app.Activity;

import com.pribevan.facebookplatform.core.plugin.PluginBase;
import com.pribevan.facebookplatform.unity.UnityOperation;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.PermissionManager;

import org.junit.Test;

/**
 * One start a host: the plug-in is set up, then the game makes one call and the host prints the
 * message that reaches it.
 */
public class HostExamples extends HostTest {
    private void startAndAskForAGrantedPermission(Class<? extends Activity> game) throws Exception {
        start(game);
        System.out.println("plug-in set up: " + MarsMain.Instance().GetPlugin().getClass().getName());
        // start already granted POST_NOTIFICATIONS, so this asks for a permission the app holds.
        PermissionManager.Instance().RequestPermission(Manifest.permission.POST_NOTIFICATIONS);
    }

    @Test
    public void androidApp() throws Exception {
        startAndAskForAGrantedPermission(AndroidAppHost.class);
    }

    @Test
    public void unity() throws Exception {
        startAndAskForAGrantedPermission(UnityHost.class);
    }

    @Test
    public void unreal() throws Exception {
        startAndAskForAGrantedPermission(UnrealHost.class);
    }

    @Test
    public void facebookPlatform() throws Exception {
        start(FacebookPlatformHost.class);
        System.out.println("plug-in set up: " + PluginBase.Instance().getClass().getName());
        new UnityOperation().SendMessage("Login", "1", new String[]{"user", "token"});
    }
}
