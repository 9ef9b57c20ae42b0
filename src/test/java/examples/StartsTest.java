/*
 * Checks what starting each host does to the SDK: layout attachment, crash handler, stored
 * language and settings, font scaling, the plugin type MarsMain reports, and where messages end
 * up. AndroidAppHost records messages in received. The UnityHost, UnrealHost and
 * FacebookPlatformHost paths are read from standard output through captureOut.
 */
package examples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.pribevan.facebookplatform.core.plugin.PluginBase;
import com.pribevan.facebookplatform.unity.UnityOperation;
import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.unity.IUnityMessageListener;
import com.pribevan.mars.unity.UnityPlugin;

import inner.CrashHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartsTest extends HostTest {
    @Test
    public void androidAppStartSetsThePluginUp() throws Exception {
        // Stored before start so the SDK can read them during setup; commit writes them
        // synchronously.
        RuntimeEnvironment.getApplication().getSharedPreferences("Mars_Prefs_Dictionary", 0).edit()
                .putString("SDKLanguage", "fr").putString("GeneralSettings", "{\"NewsURL\":\"https://news.example\"}").commit();
        // A 1.3 font scale is set to show that start resets it: the test expects fontScale 1 and
        // scaledDensity equal to density.
        RuntimeEnvironment.setFontScale(1.3f);

        AndroidAppHost app = start(AndroidAppHost.class);

        // The SDK's main layout is added directly to the activity's content view.
        assertSame(app.findViewById(android.R.id.content), MarsMain.Instance().MainLayout().getParent());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        assertEquals("fr", app.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("https://news.example", MarsDefine.NEWS_URL);
        assertEquals(1f, app.getResources().getConfiguration().fontScale, 0f);
        assertEquals(app.getResources().getDisplayMetrics().density, app.getResources().getDisplayMetrics().scaledDensity, 0f);
        // In these tests the reported plugin type is 1 for AndroidAppHost, 2 for UnityHost and 3
        // for UnrealHost.
        assertEquals(1, MarsMain.Instance().GetPluginType());
        MarsMain.Instance().SendMessage("17", "1", new String[]{"x"});
        assertEquals(Arrays.asList("SendMessage 17 1 [x]"), app.received);
    }

    @Test
    public void unitySendsToItsListenerOrElseToMarsObject() throws Exception {
        UnityHost game = start(UnityHost.class);
        // With no listener, the message goes to MarsObject's MsgReceiver, with the fields joined
        // by @@@ and the data by ###.
        assertEquals("[UnityPlayer] MarsObject.MsgReceiver : 0@@@1@@@a###b",
                captureOut(() -> MarsMain.Instance().SendMessage("0", "1", new String[]{"a", "b"})).trim());

        List<String> heard = new ArrayList<>();
        // A second UnityPlugin with a listener takes over delivery: the next message reaches the
        // listener and nothing is printed.
        new UnityPlugin(game, new IUnityMessageListener() {
            @Override
            public void OnOperationSendMessage(String packagename, String commandname, String[] datas) {
                heard.add(packagename + " " + commandname + " " + Arrays.toString(datas));
            }
        });
        assertEquals("", captureOut(() -> MarsMain.Instance().SendMessage("0", "1", new String[]{"a"})));
        assertEquals(Arrays.asList("0 1 [a]"), heard);
        assertEquals(2, MarsMain.Instance().GetPluginType());
    }

    @Test
    public void unrealHandsEachMessageToTheNativeSide() throws Exception {
        start(UnrealHost.class);
        String out = captureOut(() -> {
            MarsMain.Instance().SendMessage("0", "1", new String[]{"a"});
            // Null data reaches the native side as an empty array, printed as [].
            MarsMain.Instance().SendMessageWithPlatformId(3, "2", null);
            MarsMain.Instance().SendExtensionPluginMessage("201", "3", new String[]{"b", "c"});
        });
        assertEquals("[Unreal] nativeSendMessage 0 1 [a]\n"
                + "[Unreal] nativeSendMessageWithPlatformId 3 2 []\n"
                + "[Unreal] nativeSendMessageToPlugin 201 3 [b, c]\n", out);
        assertEquals(3, MarsMain.Instance().GetPluginType());
    }

    @Test
    public void facebookPlatformPluginSendsToUJFBObject() throws Exception {
        FacebookPlatformHost game = start(FacebookPlatformHost.class);
        // The second plug-in's singleton keeps the activity that created it.
        assertSame(game, PluginBase.Instance().GetActivity());
        String out = captureOut(() -> {
            new UnityOperation().SendMessage("Login", "1", new String[]{"user", "token"});
            new UnityOperation().SendMessage("Logout", "2", null);
            new UnityOperation().SendMessage("Share", "3", new String[0]);
        });
        // Null data and empty data both leave nothing after the last @@@.
        assertEquals("[UnityPlayer] UJFBObject.MsgReceiver : Login@@@1@@@user###token\n"
                + "[UnityPlayer] UJFBObject.MsgReceiver : Logout@@@2@@@\n"
                + "[UnityPlayer] UJFBObject.MsgReceiver : Share@@@3@@@\n", out);
    }
}
