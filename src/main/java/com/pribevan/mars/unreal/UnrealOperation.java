/*
 * Forwards each outgoing message straight to its OperationListener, without packing it into a
 * string, after checking the global MarsDefine.SendMessages switch. Unlike the Unity operation it
 * has no fallback path.
 */
package com.pribevan.mars.unreal;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.plugin.OperationListener;
import com.pribevan.mars.core.plugin.OperationBase;

class UnrealOperation extends OperationBase {
    /**
     * Must not be null, because every send method calls it directly once SendMessages is on.
     */
    private final OperationListener listener;
    public UnrealOperation(OperationListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void SendMessage(String packagename, String commandname, String[] datas) {
        if(!MarsDefine.SendMessages)
        {
            return;
        }
        listener.OnOperationSendMessage(packagename, commandname, datas);
    }

    @Override
    public void SendMessageToExtensionPlugin(String packagename, String commandname, String[] datas) {
        if(!MarsDefine.SendMessages)
        {
            return;
        }
        listener.OnOperationSendMessageToPlugin(packagename, commandname, datas);

    }

    @Override
    public void SendMessageWithPlatformId(int cb_msg_id, String commandname, String[] datas) {
        if(!MarsDefine.SendMessages)
        {
            return;
        }
        // The callback id is passed on as an int rather than turned into text.
        listener.OnOperationSendMessageWithPlatformId(cb_msg_id, commandname, datas);
    }
}
