/*
 * Exercises PermissionManager's checks, its direct and dialog requests, its message codes, and the
 * proxy activity that reports the system's answer. startWithNothingGranted declares three
 * permissions in the package info. Each request that still needs the system starts
 * PermissionProxyActivity for result, which nextProxyRequest checks and returns. Outcomes show up
 * in two places. The recorder writes "kind [permissions]" strings in call order. The host's
 * received list collects SendMessage reports; a request without callbacks is reported only there,
 * and requests that go through the proxy are also reported there.
 */
package com.pribevan.mars.core.common;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.POST_NOTIFICATIONS;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.pribevan.mars.common.PermissionProxyActivity;

import examples.AndroidAppHost;
import examples.HostTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class PermissionTest extends HostTest {
    private final List<String> callbacks = new ArrayList<>();
    private final PermissionManager.PermissionRequestCallbacks recorder = new PermissionManager.PermissionRequestCallbacks() {
        @Override public void onDenied(String[] permissions) { callbacks.add("denied " + Arrays.toString(permissions)); }
        @Override public void onConfirm(String[] permissions) { callbacks.add("confirm " + Arrays.toString(permissions)); }
        @Override public void onCancel(String[] permissions) { callbacks.add("cancel " + Arrays.toString(permissions)); }
    };
    private AndroidAppHost app;

    /** The app, as its merged manifest would, declares the camera and microphone too; none of them is granted. */
    private PermissionManager startWithNothingGranted() throws Exception {
        app = start(AndroidAppHost.class);
        Application application = RuntimeEnvironment.getApplication();
        // Replaces the requested-permission list so that PermissionInManifest sees exactly these
        // three.
        shadowOf(application.getPackageManager()).getInternalMutablePackageInfo(application.getPackageName())
                .requestedPermissions = new String[]{POST_NOTIFICATIONS, CAMERA, RECORD_AUDIO};
        shadowOf(application).denyPermissions(POST_NOTIFICATIONS);
        return PermissionManager.Instance();
    }

    private Intent nextProxyRequest() {
        ShadowActivity.IntentForResult request = shadowOf(app).getNextStartedActivityForResult();
        // Every request, single or multiple, must go to the proxy activity with
        // REQUEST_ANDROID_PERMISSION as its request code.
        assertEquals(PermissionProxyActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(PermissionManager.REQUEST_ANDROID_PERMISSION, request.requestCode);
        return request.intent;
    }

    @Test
    public void checksAndRequestsPermissions() throws Exception {
        PermissionManager manager = startWithNothingGranted();
        assertTrue(manager.PermissionInManifest(CAMERA));
        // READ_CONTACTS is not in the declared list, so it is reported as absent.
        assertFalse(manager.PermissionInManifest("android.permission.READ_CONTACTS"));
        assertFalse(manager.CheckPermission(POST_NOTIFICATIONS));
        assertFalse(manager.CheckPermissions(new String[]{POST_NOTIFICATIONS}));

        manager.RequestPermission(POST_NOTIFICATIONS);
        Intent single = nextProxyRequest();
        // A single permission travels in the "permission" extra, marked IsNative.
        assertEquals(POST_NOTIFICATIONS, single.getStringExtra("permission"));
        assertTrue(single.getBooleanExtra("IsNative", false));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        manager.RequestPermissions(new String[]{CAMERA, RECORD_AUDIO});
        // CAMERA is already granted and is filtered out, so only RECORD_AUDIO is asked, in the
        // "permissions" array.
        assertArrayEquals(new String[]{RECORD_AUDIO}, nextProxyRequest().getStringArrayExtra("permissions"));
        manager.RequestPermissions(new String[]{RECORD_AUDIO}, recorder);
        assertArrayEquals(new String[]{RECORD_AUDIO}, nextProxyRequest().getStringArrayExtra("permissions"));

        assertTrue(manager.CheckPermissions(new String[]{CAMERA}));
        manager.RequestPermission(CAMERA, recorder);
        manager.RequestPermissions(new String[]{CAMERA});
        // A request whose permissions are all granted starts no proxy. Both calls, one with
        // callbacks and one without, are reported straight to the host as the same SendMessage.
        assertEquals(Arrays.asList("SendMessage 0 1 [" + CAMERA + "]", "SendMessage 0 1 [" + CAMERA + "]"), app.received);

        manager.OpenPermissionSetting();
        Intent settings = shadowOf(app).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent opens this package's application details page.
        assertEquals("package:com.pribevan.mars", settings.getDataString());

        // After a recreate, requests start from the new activity, not the destroyed one.
        app = (AndroidAppHost) host.recreate().get();
        PermissionManager.Instance().RequestPermission(POST_NOTIFICATIONS);
        assertEquals(POST_NOTIFICATIONS, nextProxyRequest().getStringExtra("permission"));
        assertSame(app, ReflectionHelpers.getStaticField(PermissionManager.class, "activity"));
    }

    @Test
    public void dialogRequestsAskFirstCancelOnDeclineAndConfirmWhatIsGranted() throws Exception {
        PermissionManager manager = startWithNothingGranted();
        manager.RequestPermissionByDialog(POST_NOTIFICATIONS, "Notifications tell you when energy is full", recorder);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The positive button sends the request on to the proxy.
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(POST_NOTIFICATIONS, nextProxyRequest().getStringExtra("permission"));

        manager.RequestPermissionByDialog(POST_NOTIFICATIONS, "Notifications tell you when energy is full", recorder);
        // The neutral button declines, which reports cancel for the permission.
        clickLatestDialog(DialogInterface.BUTTON_NEUTRAL);
        manager.RequestPermissionsByDialog(new String[]{CAMERA, RECORD_AUDIO}, "Record a clip", recorder);
        // A back press also cancels. Nothing starts, as the null check below shows.
        ShadowDialog.getLatestDialog().onBackPressed();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedActivityForResult());
        manager.RequestPermissionsByDialog(new String[]{CAMERA, RECORD_AUDIO}, "Record a clip", recorder);
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertArrayEquals(new String[]{CAMERA, RECORD_AUDIO}, nextProxyRequest().getStringArrayExtra("permissions"));

        // Once everything is granted, the dialog requests skip both the dialog and the proxy and
        // report confirm at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA, RECORD_AUDIO);
        manager.RequestPermissionByDialog(CAMERA, "unused", recorder);
        manager.RequestPermissionsByDialog(new String[]{CAMERA, RECORD_AUDIO}, "unused", recorder);
        ShadowLooper.idleMainLooper();
        // Callbacks arrive in call order: two cancels from the declines, then two confirms for the
        // granted requests.
        assertEquals(Arrays.asList("cancel [" + POST_NOTIFICATIONS + "]", "cancel [" + CAMERA + ", " + RECORD_AUDIO + "]",
                "confirm [" + CAMERA + "]", "confirm [" + CAMERA + ", " + RECORD_AUDIO + "]"), callbacks);
        // Every request here carried callbacks, and none of them went through the proxy, so
        // nothing reaches the host's SendMessage log.
        assertTrue(app.received.isEmpty());
    }

    @Test
    public void aPermissionMissingFromTheManifestStopsEveryRequest() throws Exception {
        PermissionManager manager = startWithNothingGranted();
        // A permission missing from the manifest stops the whole request, even when it is paired
        // with a declared one such as CAMERA.
        String contacts = "android.permission.READ_CONTACTS";
        assertFalse(manager.CheckPermissions(new String[]{contacts}));
        manager.RequestPermission(contacts);
        manager.RequestPermission(contacts, recorder);
        manager.RequestPermissionByDialog(contacts, "unused", recorder);
        manager.RequestPermissions(new String[]{CAMERA, contacts});
        manager.RequestPermissions(new String[]{CAMERA, contacts}, recorder);
        manager.RequestPermissionsByDialog(new String[]{CAMERA, contacts}, "unused", recorder);
        ShadowLooper.idleMainLooper();

        assertNull(shadowOf(app).getNextStartedActivityForResult());
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(app.received.isEmpty());
        assertTrue(callbacks.isEmpty());
        // Only the latest toast is checked. Its text must match character for character, including
        // the trailing space.
        assertEquals("Pemission [" + contacts + "] not found in AndroidManifest ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void messageCodesReachTheirCallbacksAndUnknownCodesAreDropped() throws Exception {
        PermissionManager manager = startWithNothingGranted();
        // Registers the recorder, so the codes below reach its callbacks.
        manager.RequestPermissions(new String[]{CAMERA}, recorder);
        String[] camera = {CAMERA};
        manager.DoMessageProcess(PermissionManager.PERMISSION_MSG_ONCONFIRM, camera);
        manager.DoMessageProcess(PermissionManager.PERMISSION_MSG_USRDENIED, camera);
        manager.DoMessageProcess(PermissionManager.PERMISSION_MSG_ONCANCEL, camera);
        // An unknown code is dropped, adding no callback.
        manager.DoMessageProcess("9", camera);
        // The looper is idled so that any callback posted to the main thread has run before the
        // check.
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("confirm [" + CAMERA + "]", "denied [" + CAMERA + "]", "cancel [" + CAMERA + "]"), callbacks);
    }

    @Test
    public void proxySortsEachAnswerAndReportsIt() throws Exception {
        PermissionManager manager = startWithNothingGranted();
        String[] asked = {POST_NOTIFICATIONS, CAMERA, RECORD_AUDIO};
        manager.RequestPermissions(asked, recorder);
        Intent request = nextProxyRequest();
        // With rationale on, CAMERA's denial counts as cancel. RECORD_AUDIO, denied with no
        // rationale, counts as denied.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);

        ActivityController<PermissionProxyActivity> proxy = Robolectric.buildActivity(PermissionProxyActivity.class, request).setup();
        // The status stays PROCESSING while the proxy is up and returns to 0 only after it is
        // destroyed.
        assertEquals(PermissionManager.PERMISSION_PROCESSING, PermissionManager.PERMISSION_REQUEST_STATUS);
        proxy.get().onRequestPermissionsResult(1, asked, new int[]{PERMISSION_GRANTED, PERMISSION_DENIED, PERMISSION_DENIED});
        assertTrue(proxy.get().isFinishing());
        proxy.pause().stop().destroy();
        assertEquals(0, PermissionManager.PERMISSION_REQUEST_STATUS);

        // The same request intent is replayed in a new proxy, this time with everything granted,
        // which confirms all three.
        PermissionProxyActivity again = launch(PermissionProxyActivity.class, request);
        again.onRequestPermissionsResult(1, asked, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED, PERMISSION_GRANTED});
        ShadowLooper.idleMainLooper();

        // Each SendMessage entry lines up with the callback recorded beside it, in the same order:
        // denied, cancel, then confirm.
        assertEquals(Arrays.asList("SendMessage 0 2 [" + RECORD_AUDIO + "]", "SendMessage 0 0 [" + CAMERA + "]",
                "SendMessage 0 1 " + Arrays.toString(asked)), app.received);
        assertEquals(Arrays.asList("denied [" + RECORD_AUDIO + "]", "cancel [" + CAMERA + "]", "confirm " + Arrays.toString(asked)), callbacks);
    }
}
