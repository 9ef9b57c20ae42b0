/*
 * Forwards the SDK's outgoing messages to the host activity through one of three OperationListener
 * callbacks: platform-id messages, plain plugin messages and extension-plugin messages. Every
 * override follows the same order: check the global send flag, look up the listener, then dispatch
 * or log. GetListener reads MarsMain's activity again on every call, so a listener that replaces
 * the previous activity receives the messages that follow.
 */
package operation;

import android.app.Activity;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.core.plugin.OperationListener;

import java.util.Arrays;

/**
 * The native Android app's operation: each message goes to MarsMain's activity when it implements
 * OperationListener, and is only logged otherwise; nothing is sent while MarsDefine.SendMessages
 * is false.
 */
public class OperationHandler extends OperationBase
{
    @Override
    public void SendMessageWithPlatformId(int platformId, String msg, String[] args) {
        // The flag is checked before the listener lookup, so while sending is off a message is
        // dropped without even the log line.
        if (!MarsDefine.SendMessages)
        {
            return;
        }
        OperationListener listener = GetListener();
        if (listener != null)
        {
            listener.OnOperationSendMessageWithPlatformId(platformId, msg, args);
        }
        else {
            UjLog.LogInfo("[OperationHandler] SendMessageWithPlatformId " + platformId + " " + msg + " " + Arrays.toString(args));
        }
    }

    @Override
    public void SendMessage(String pluginID, String msg, String[] args) {
        if (!MarsDefine.SendMessages)
        {
            return;
        }
        OperationListener listener = GetListener();
        if (listener != null)
        {
            listener.OnOperationSendMessage(pluginID, msg, args);
        }
        else {
            UjLog.LogInfo("[OperationHandler] SendMessage " + pluginID + " " + msg + " " + Arrays.toString(args));
        }
    }

    @Override
    public void SendMessageToExtensionPlugin(String pluginID, String msg, String[] args) {
        if (!MarsDefine.SendMessages)
        {
            return;
        }
        OperationListener listener = GetListener();
        if (listener != null)
        {
            // Extension-plugin messages reach the listener on their own callback, apart from plain
            // SendMessage traffic.
            listener.OnOperationSendMessageToPlugin(pluginID, msg, args);
        }
        else {
            UjLog.LogInfo("[OperationHandler] SendMessageToExtensionPlugin " + pluginID + " " + msg + " " + Arrays.toString(args));
        }
    }

    private OperationListener GetListener() {
        Activity activity = MarsMain.Instance().GetActivity();
        // instanceof is false for a null activity, so before any activity exists every message
        // falls through to the log branch.
        return activity instanceof OperationListener ? (OperationListener) activity : null;
    }
}
