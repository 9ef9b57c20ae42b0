/*
 * Lets a Unity host take over message delivery, and each OperationListener callback has a default
 * that only logs a warning. Because UnityOperation uses a supplied listener instead of Unity, a
 * callback left unoverridden drops its message after that warning.
 */
package com.pribevan.mars.unity;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.plugin.OperationListener;

public interface IUnityMessageListener extends OperationListener {
    @Override
    default void OnOperationSendMessage(String packagename, String commandname, String[] datas) {
        UjLog.LogWarn("[IUnityMessageListener not implement] OnOperationSendMessage");
    }

    @Override
    default void OnOperationSendMessageToPlugin(String packagename, String commandname, String[] datas) {
        UjLog.LogWarn("[IUnityMessageListener not implement] OnOperationSendMessageToPlugin");
    }

    @Override
    default void OnOperationSendMessageWithPlatformId(int cb_id, String commandname, String[] datas) {
        UjLog.LogWarn("[IUnityMessageListener not implement] OnOperationSendMessageWithPlatformId");
    }
}
