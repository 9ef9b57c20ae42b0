/*
 * Lazily created registry that maps integer platform IDs to BasePlatform instances. BroadcastMsg
 * and OnCreateUjOrder fetch the platform for an ID and forward to it only when one exists.
 * isRegister reports whether a non-null platform is stored.
 */
package com.pribevan.mars.platform;

import java.util.HashMap;
import java.util.Map;

public class PlatformMgr {
    private static PlatformMgr instance = null;
    public static PlatformMgr Instance() {
        if (instance == null)
            instance = new PlatformMgr();

        return instance;
    }

    private Map<Integer, BasePlatform> platforms = new HashMap<>();

    /**
     * Looking up an unknown id stores a null mapping, so containsKey is true afterward, but the
     * result stays null until Set replaces it.
     */
    public BasePlatform Get(int id, Object[]... args) {
        if (!platforms.containsKey(id)) {
            Set(id, null);
        }

        return platforms.get(id);
    }

    /**
     * Overwrites any existing entry; passing null unregisters the platform in effect.
     */
    public void Set(int id, BasePlatform platform) {
        platforms.put(id, platform);
    }

    public void BroadcastMsg(int id, String msg, String[] args) {
        BasePlatform platform = Get(id);
        if (platform != null) {
            platform.NotifyMessageProcess(msg, args);
        }
    }

    public void OnCreateUjOrder(int id, int error, String userData, String[] orderData) {
        BasePlatform platform = Get(id);
        if (platform != null) {
            platform.onCreateUjOrder(error, userData, orderData);
        }
    }

    /**
     * True only when a non-null platform has been set for the id.
     */
    public boolean isRegister(int type) {
        BasePlatform platform = Get(type);
        return platform != null;
    }
}
