/*
 * Checks how MarsMain routes its four send calls to whichever host started the plug-in, and how
 * PluginBase hands plugin messages to a numbered processor. AndroidAppHost records each arrival in
 * its received list. UnityHost output is read from standard output through captureOut. The static
 * MarsDefine.SendMessages switch is turned off in one test and restored in finally, so later tests
 * still deliver.
 */
package com.pribevan.mars.core.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.unity.UnityPlugin;

import examples.AndroidAppHost;
import examples.HostTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

public class MessagingTest extends HostTest {
    @Test
    public void marsMainSendsEachKindToTheHost() throws Exception {
        AndroidAppHost app = start(AndroidAppHost.class);
        MarsMain.Instance().SendMessage("0", "1", new String[]{"a"});
        MarsMain.Instance().SendMessageWithPlatformId(3, "login", new String[]{"b"});
        MarsMain.Instance().SendExtendMessage("pay", new String[]{"c"});
        MarsMain.Instance().SendExtensionPluginMessage("201", "show", null);
        // SendExtendMessage arrives as an ordinary SendMessage with plugin id "12". Null data
        // prints as null because Arrays.toString(null) returns "null".
        assertEquals(Arrays.asList("SendMessage 0 1 [a]", "WithPlatformId 3 login [b]", "SendMessage 12 pay [c]",
                "ToPlugin 201 show null"), app.received);
    }

    @Test
    public void nothingGoesOutWhileSendMessagesIsOff() throws Exception {
        AndroidAppHost app = start(AndroidAppHost.class);
        Runnable sendEachKind = () -> {
            MarsMain.Instance().SendMessage("0", "1", new String[]{"a"});
            MarsMain.Instance().SendMessageWithPlatformId(3, "login", null);
            MarsMain.Instance().SendExtendMessage("pay", null);
            MarsMain.Instance().SendExtensionPluginMessage("201", "show", null);
        };
        // The switch is static, so it would stay off for every later test if the finally block did
        // not reset it.
        MarsDefine.SendMessages = false;
        try {
            sendEachKind.run();
            // A new UnityPlugin moves delivery to the UnityHost path. The empty capture shows that
            // this path also prints nothing while the switch is off.
            new UnityPlugin(app);
            assertEquals("", captureOut(sendEachKind));
        } finally {
            MarsDefine.SendMessages = true;
        }
        assertTrue(app.received.isEmpty());
    }

    @Test
    public void unityMessagesWithEmptyAndNullData() throws Exception {
        start(examples.UnityHost.class);
        String out = captureOut(() -> {
            MarsMain.Instance().SendMessage("0", "1", new String[0]);
            MarsMain.Instance().SendMessageWithPlatformId(5, "2", null);
            MarsMain.Instance().SendExtensionPluginMessage("201", "3", new String[]{"x", ""});
        });
        // The two fields are joined with @@@ and the data items with ###. An empty array or null
        // leaves nothing after the last @@@. The array {"x", ""} becomes x### because the empty
        // last item adds no text.
        assertEquals("[UnityPlayer] MarsObject.MsgReceiver : 0@@@1@@@\n"
                + "[UnityPlayer] MarsObject.RecvMsgWithPlatformId : 5@@@2@@@\n"
                + "[UnityPlayer] MarsObject.ExtensionPluginMsgReceiver : 201@@@3@@@x###\n", out);
    }

    @Test
    public void pluginMessagesReachTheirProcessorOnTheMainLooper() throws Exception {
        start(AndroidAppHost.class);
        PluginBase plugin = PluginBase.Instance();
        List<String> processed = new ArrayList<>();
        // Slot 7 of the processor array gets a lambda that records the arguments and whether it
        // runs on the main looper.
        plugin._msgProcessers[7] = data -> processed.add(Arrays.toString(data.getArgs()) + " main=" + (Looper.myLooper() == Looper.getMainLooper()));

        Thread sender = new Thread(() -> plugin.SendMessageToPlugin(7, new String[]{"a", "b"}));
        sender.start();
        sender.join();
        // Sending from another thread only posts work. Nothing is processed until the main looper
        // is idled, and then the processor runs on the main thread.
        assertTrue(processed.isEmpty());
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("[a, b] main=true"), processed);

        // Slot 8 has no processor, so dispatch logs the MARS warning instead of throwing.
        plugin.SendMessageToPlugin(8, null);
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowLog.getLogsForTag("MARS").stream().anyMatch(log -> log.msg.equals("!!!!! None process message")));
    }
}
