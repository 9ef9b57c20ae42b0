/*
 * Gives static access to the shared NotificationBridge singleton.
 */
package com.pribevan.mars.bridge;

public class BridgeController
{
    public static NotificationBridge NotificationInstance()
    {
        return NotificationBridge.getInstance();
    }
}
