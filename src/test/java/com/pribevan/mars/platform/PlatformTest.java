/*
 * Exercises routing by string id in ExtendedPlatform and ExtensionMsgDeliverer, and dispatch by
 * PlatformMgr to BasePlatform subclasses. Every observed call is appended to the calls list.
 * RecordingPlatform logs initialization, login, notifications and orders, so the assertions can
 * check both which calls happened and their order. Static callback fields are cleared in finally
 * so they cannot leak into other tests.
 */
package com.pribevan.mars.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pribevan.mars.extensions.ExtensionMsgDeliverer;

import examples.HostTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class PlatformTest extends HostTest {
    private final List<String> calls = new ArrayList<>();

    /**
     * An inner, non-static class, so its overrides can append to the test's calls list.
     * initializes is what DoInitialize returns and can be changed between logins.
     */
    private class RecordingPlatform extends BasePlatform {
        private boolean initializes;

        RecordingPlatform(int id, boolean initializes) {
            super(id);
            this.initializes = initializes;
        }

        @Override protected boolean DoInitialize(Object[] args) { calls.add("initialize " + platformId); return initializes; }
        @Override protected boolean DoLogin(Object[] args) { calls.add("login " + platformId); return true; }
        @Override protected void onNotifyMessage(String msg, int type, String[] args) { calls.add(msg + " " + type + " " + Arrays.toString(args)); }
        @Override protected void onCreateUjOrder(int error, String userData, String[] orderData) { calls.add("order " + error + " " + userData + " " + Arrays.toString(orderData)); }
    }

    @Test
    public void extendedPlatformsAndExtensionPluginsGetTheirMessages() {
        ExtendedPlatform.OneStorePassMessage = (msg, args) -> calls.add("onestore " + msg + " " + Arrays.toString(args));
        ExtendedPlatform.ErolabsMessage = (msg, args) -> calls.add("erolabs " + msg + " " + Arrays.toString(args));
        ExtensionMsgDeliverer.UjAdMobPassMessage = (msg, args) -> calls.add("admob " + msg + " " + Arrays.toString(args));
        try {
            // The test expects ids 101 and 105 to reach their callbacks, with the first argument
            // as the message and the rest as args. Id 103, an empty argument array, and extension
            // id 299 reach no callback.
            ExtendedPlatform.Instance().DoMessageProcess("101", new String[]{"Login", "a", "b"});
            ExtendedPlatform.Instance().DoMessageProcess("105", new String[]{"Logout"});
            ExtendedPlatform.Instance().DoMessageProcess("103", new String[]{"Login", "a"});
            ExtendedPlatform.Instance().DoMessageProcess("101", new String[0]);
            ExtensionMsgDeliverer.Instance().DoMessageProcess("201", "show", new String[]{"banner"});
            ExtensionMsgDeliverer.Instance().DoMessageProcess("299", "show", new String[]{"banner"});
            // Platform 24 counts as registered only while the callbacks are set. After finally
            // clears them, the same query returns false.
            assertTrue(ExtendedPlatform.Instance().isRegister(24));
            assertFalse(ExtendedPlatform.Instance().isRegister(22));
        } finally {
            ExtendedPlatform.OneStorePassMessage = null;
            ExtendedPlatform.ErolabsMessage = null;
            ExtensionMsgDeliverer.UjAdMobPassMessage = null;
        }
        assertEquals(List.of("onestore Login [a, b]", "erolabs Logout []", "admob show [banner]"), calls);
        assertFalse(ExtendedPlatform.Instance().isRegister(24));
    }

    @Test
    public void platformMgrRoutesToRegisteredPlatformsThatInitialiseOnce() {
        PlatformMgr platforms = PlatformMgr.Instance();
        platforms.Set(40, new RecordingPlatform(40, true));
        RecordingPlatform failsFirst = new RecordingPlatform(41, false);
        platforms.Set(41, failsFirst);
        assertTrue(platforms.isRegister(40));
        assertFalse(platforms.isRegister(42));
        assertNull(platforms.Get(42));

        // The first Login on 40 initializes and later ones go straight to DoLogin. On 41 a failed
        // initialize stops the login and is retried on the next call, which succeeds once
        // initializes is true.
        assertTrue(platforms.Get(40).Login(null));
        assertTrue(platforms.Get(40).Login(null));
        assertFalse(platforms.Get(41).Login(null));
        failsFirst.initializes = true;
        assertTrue(platforms.Get(41).Login(null));
        // Only this broadcast is expected to arrive: the leading "2" becomes the type and the rest
        // become args. A non-numeric first argument, an empty array, and the unregistered id 42
        // are all dropped.
        platforms.BroadcastMsg(40, "friend", new String[]{"2", "Mia"});
        platforms.BroadcastMsg(40, "friend", new String[]{"two"});
        platforms.BroadcastMsg(40, "friend", new String[0]);
        platforms.BroadcastMsg(42, "friend", new String[]{"2"});
        platforms.OnCreateUjOrder(40, 0, "buyer", new String[]{"gems"});

        assertEquals(List.of("initialize 40", "login 40", "login 40", "initialize 41", "initialize 41", "login 41",
                "friend 2 [Mia]", "order 0 buyer [gems]"), calls);
    }
}
