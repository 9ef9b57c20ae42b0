/*
 * Checks how MarsDefines.applyClientSettings turns the JSON sections in the dictionary store into
 * the ordered, enabled and hidden platform lists, the fan-page map and MarsDefine's fields. It
 * also checks how MarsDefine's values follow the app's resources. The first test writes the store
 * and applies it three times, checking what changes each time. The second loads a new copy of
 * MarsDefine under two hosts, one of which hides the patch-version resource.
 */
package com.pribevan.mars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import com.pribevan.mars.MarsDefines.Platform;
import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;
import com.pribevan.mars.core.common.utils.UjTools;

import examples.AndroidAppHost;
import examples.HostTest;

import future.DictionaryPrefs;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class SettingsTest extends HostTest {
    /**
     * Matches the exact line PlatformMenu.refresh logs under the MARS tag, so a hit proves the
     * menu was rebuilt with that id list.
     */
    private static boolean menuLogged(String ids) {
        return ShadowLog.getLogsForTag("MARS").stream().anyMatch(log -> log.msg.equals("[PlatformMenu] refresh : " + ids));
    }

    @Test
    public void clientSettingsAreOrderedDeduplicatedAndPickTheFanPage() throws Exception {
        start(AndroidAppHost.class);
        // ENABLE_ASK_USERRULE is a shared static that applyClientSettings overwrites, so it is
        // saved here and restored in the finally block.
        int askUserRule = MarsDefine.ENABLE_ASK_USERRULE;
        DictionaryPrefs store = DictionaryPrefs.getInstance();
        store.putString("GeneralSettings", "{\"TermsOfServices\":0,\"PrivacyPolicy\":1,\"AgreementCountDown\":9,"
                + "\"FanPageURL\":\"https://general.example\",\"FaqURL\":\"https://faq.example\",\"MailVerifyCodeReSendTime\":60}");
        // The names differ in case on purpose, since UISwitchStringToInt ignores case. "Nowhere"
        // matches no Platform constant and so becomes SPECIALCASE.
        store.putString("PlatformOrder", "{\"1\":\"Line\",\"2\":\"apple\",\"3\":\"Steam\",\"4\":\"GOOGLE\",\"5\":\"Nowhere\"}");
        store.putString("FanPageUrls", "{\"FacebookPage\":\"https://fb.example\",\"NaverCafePage\":\"\",\"TwitterPage\":\"https://x.example\"}");
        // "Google" and "google" name the same constant, so the enabled list keeps GOOGLE once,
        // ahead of LINE.
        store.putString("EnabledPlatforms", "{\"a\":\"Google\",\"b\":\"google\",\"c\":\"Line\"}");
        store.putString("HiddenPlatforms", "{\"a\":\"Steam\",\"b\":\"steam\"}");
        try {
            MarsDefines.applyClientSettings();
            // apple (key 2) and GOOGLE (key 4) are high-priority platforms, so they come first in
            // key order. The rest follow in key order: Line, Steam, then the unknown name as
            // SPECIALCASE.
            assertEquals(List.of(Platform.APPLE, Platform.GOOGLE, Platform.LINE, Platform.Steam, Platform.SPECIALCASE),
                    MarsDefines.getOrderedPlatformIds());
            assertEquals(List.of(Platform.GOOGLE, Platform.LINE), MarsDefines.getEnabledPlatformIds());
            assertEquals(List.of(Platform.Steam), MarsDefines.getHiddenPlatformIds());
            // The empty NaverCafePage entry is left out of the map; only pages with a URL remain.
            assertEquals(Map.of(MarsDefines.FANS_PAGE_PLATFORM.FACEBOOK, "https://fb.example",
                    MarsDefines.FANS_PAGE_PLATFORM.TWITTER, "https://x.example"), MarsDefines.getFanPageUrls());
            // While a Facebook page is listed, FAN_PAGE_URL keeps the general settings'
            // FanPageURL.
            assertEquals("https://general.example", MarsDefine.FAN_PAGE_URL);
            assertEquals(0, MarsDefine.ENABLE_ASK_USERRULE);
            assertEquals(9, MarsDefine.AGREEMENT_COUNTDOWN);
            assertEquals(60, MarsDefine.MAIL_VERIFYCODE_RESEND_TIME);
            // Steam is hidden, so the menu holds the other four ordered ids in the same sequence.
            assertTrue(menuLogged("[23, 3, 14, -1]"));

            // With no Facebook page left, FAN_PAGE_URL switches to the Twitter page instead of the
            // general URL.
            store.putString("FanPageUrls", "{\"TwitterPage\":\"https://x.example\"}");
            store.putString("EnabledPlatforms", "{\"a\":\"Apple\"}");
            store.putString("HiddenPlatforms", "{\"a\":\"Line\"}");
            MarsDefines.applyClientSettings();
            assertEquals("https://x.example", MarsDefine.FAN_PAGE_URL);
            assertEquals(List.of(Platform.APPLE), MarsDefines.getEnabledPlatformIds());
            // Hiding Line instead of Steam puts Steam back into the third slot.
            assertTrue(menuLogged("[23, 3, 27, -1]"));

            store.putString("GeneralSettings", "{\"FaqURL\":\"https://faq2.example\"}");
            // Only PlatformOrder is malformed. The other sections must still apply, and the order
            // from the previous round must stay as it was.
            store.putString("PlatformOrder", "{not json");
            MarsDefines.applyClientSettings();
            assertEquals("https://faq2.example", MarsDefine.FAQ_URL);
            // The parse failure leaves the five previous ordered ids in place rather than emptying
            // the list.
            assertEquals(5, MarsDefines.getOrderedPlatformIds().size());
        } finally {
            MarsDefine.ENABLE_ASK_USERRULE = askUserRule;
        }
    }

    /** An app whose resources have no patch version. */
    public static class NoPatchHost extends AndroidAppHost {
        private Resources resources;

        @Override
        public Resources getResources() {
            // Built once and cached, so every caller gets the same Resources, which answers 0 for
            // MarsPatchVersion, the id getIdentifier gives for a missing resource.
            if (resources == null) {
                Resources base = super.getResources();
                resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public int getIdentifier(String name, String type, String packageName) {
                        return name.equals("MarsPatchVersion") ? 0 : super.getIdentifier(name, type, packageName);
                    }
                };
            }
            return resources;
        }
    }

    /** MarsDefine's values as a newly loaded SDK computes them from the current app's resources. */
    private String freshVersion() throws Exception {
        ClassLoader sandbox = getClass().getClassLoader();
        // This loader defines MarsDefine itself from the class file bytes and delegates every
        // other class to the sandbox. MarsDefine's static initializer therefore runs again against
        // whichever host is current.
        ClassLoader fresh = new ClassLoader(sandbox) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (!name.equals(MarsDefine.class.getName())) {
                    return super.loadClass(name, resolve);
                }
                try (InputStream bytes = sandbox.getResourceAsStream(name.replace('.', '/') + ".class")) {
                    byte[] code = bytes.readAllBytes();
                    return defineClass(name, code, 0, code.length);
                } catch (IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
            }
        };
        // Class.forName with true initializes the new copy, so VERSION is computed at this point.
        return (String) Class.forName(MarsDefine.class.getName(), true, fresh).getField("VERSION").get(null);
    }

    @Test
    public void sdkConfigurationComesFromResources() throws Exception {
        start(NoPatchHost.class);
        // Without the patch-version resource, VERSION has one part fewer than under the normal
        // host below.
        assertEquals("1.0", freshVersion());
        host.pause().stop().destroy();
        host = null;
        start(AndroidAppHost.class);
        assertEquals("1.0.0", freshVersion());
        // The copy already loaded in the sandbox agrees with a freshly initialized one.
        assertEquals("1.0.0", MarsDefine.VERSION);
        assertEquals(1, MarsDefine.ENABLE_ASK_USERRULE);
        assertTrue(MarsDefine.ENABLE_PERMISSION_FROM_MANIFEST);
        assertFalse(MarsDefine.ENABLE_EXTERNAL_STORAGES);
        for (String style : new String[]{"UJDialogAppCompatOld", UjMaterialAlertDialog.DEFAULT_STYLE,
                UjMaterialAlertDialog.NOCENTER_STYLE, UjMaterialAlertDialog.DANGER_STYLE}) {
            // A style id of 0 would mean the style is missing from the app's resources.
            assertNotEquals(style, 0, UjTools.GetResourceId("style", style));
        }
        // Missing names take the id-0 branches and give an empty string and 0 rather than
        // throwing.
        assertEquals("", UjTools.GetStringResource("NoSuchString"));
        assertEquals(0, UjTools.GetIntResource("NoSuchInteger"));
    }
}
