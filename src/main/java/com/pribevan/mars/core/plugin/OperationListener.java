/*
 * Callback counterpart to OperationBase's three send methods, with identical parameters for the
 * platform-ID, agent-ID and extension-plugin messages.
 */
package com.pribevan.mars.core.plugin;

public interface OperationListener {
    void OnOperationSendMessageWithPlatformId(int platformId, String msg, String[] args);

    void OnOperationSendMessage(String pluginID, String msg, String[] args);

    void OnOperationSendMessageToPlugin(String pluginID, String msg, String[] args);
}
