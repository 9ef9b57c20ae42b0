/*
 * Routes outgoing plugin messages either to a supplied listener or, when none is given, into Unity
 * through UnityPlayer.UnitySendMessage on the game object "MarsObject". Each of the three send
 * methods first checks the global MarsDefine.SendMessages switch and drops the message when it is
 * off. For Unity, the package or callback id, the command and the data are packed into one string
 * by buildMessage.
 */
package com.pribevan.mars.unity;

import com.unity3d.player.UnityPlayer;
import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.plugin.OperationBase;

class UnityOperation extends OperationBase {
    /**
     * May be null, and null selects the Unity path, so the route is fixed once at construction.
     */
    private final IUnityMessageListener listener;
    public UnityOperation(IUnityMessageListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void SendMessage(String packagename, String commandname, String[] datas) {
        if(!MarsDefine.SendMessages)
        {
            return;
        }
        if(listener != null)
        {
            listener.OnOperationSendMessage(packagename, commandname, datas);
        }
        else {
            // Unity receives this in its MsgReceiver method, and the two paths exclude each other,
            // so with a listener nothing reaches Unity here.
            UnityPlayer.UnitySendMessage("MarsObject", "MsgReceiver", buildMessage(packagename, commandname, datas));
        }
    }

    @Override
    public void SendMessageToExtensionPlugin(String packagename, String commandname, String[] datas) {
        if(!MarsDefine.SendMessages)
        {
            return;
        }
        if(listener != null)
        {
            listener.OnOperationSendMessageToPlugin(packagename, commandname, datas);
        }
        else{
            UnityPlayer.UnitySendMessage("MarsObject", "ExtensionPluginMsgReceiver", buildMessage(packagename, commandname, datas));
        }

    }

    @Override
    public void SendMessageWithPlatformId(int cb_id, String commandname, String[] datas) {
        if(!MarsDefine.SendMessages)
        {
            return;
        }
        if(listener != null)
        {
            listener.OnOperationSendMessageWithPlatformId(cb_id, commandname, datas);
        }
        else {
            // The numeric id takes the package slot as text, e.g. cb_id 7 gives "7" + ArgSeparator
            // + command + ArgSeparator + data.
            UnityPlayer.UnitySendMessage("MarsObject", "RecvMsgWithPlatformId", buildMessage(String.valueOf(cb_id), commandname, datas));
        }
    }
    /**
     * Builds package + ArgSeparator + command + ArgSeparator + datas joined by NullSeparator, e.g.
     * {"a","b"} ends in "a" + NullSeparator + "b"; null or empty datas leave the last part empty.
     */
    private String buildMessage(String packagename, String commandname, String[] datas)
    {
        String message = "";
        if(datas != null) {
            for (int i = 0; i < datas.length; ++i) {
                // Separators go only between elements, so a single element "x" yields just "x",
                // and a null element is appended as the text "null".
                if (i == 0) {
                    message += datas[i];
                } else {
                    message += OperationBase.NullSeparator + datas[i];
                }
            }
        }
        return packagename + OperationBase.ArgSeparator + commandname + OperationBase.ArgSeparator + message;
    }
}
