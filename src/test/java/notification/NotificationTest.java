/*
 * Drives the notification bridge under Robolectric: registrations become AlarmManager alarms, and
 * firing an alarm broadcasts its saved intent to AlarmReceiver, which posts the notification with
 * text, images, a downloaded picture or banner layouts. Other tests cover cancelling alarms and
 * the id history kept in DictionaryPrefs, channels and channel groups, and the permission flow
 * through PermissionProxyActivity and dialogs. Each test first calls startBridge, which starts the
 * host and fetches the bridge; the helpers then read and drive system services through Robolectric
 * shadows.
 */
package notification;

import static android.Manifest.permission.POST_NOTIFICATIONS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.pribevan.mars.LocalNotification.AlarmReceiver;
import com.pribevan.mars.R;
import com.pribevan.mars.bridge.BridgeController;
import com.pribevan.mars.bridge.NotificationBridge;
import com.pribevan.mars.common.PermissionProxyActivity;
import com.sun.net.httpserver.HttpServer;

import examples.AndroidAppHost;
import examples.HostTest;

import future.DictionaryPrefs;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBroadcastPendingResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

@Config(shadows = NotificationTest.ChannelGroups.class)
public class NotificationTest extends HostTest {
    private static final byte[] PNG = image("png");
    private static final byte[] JPEG = image("jpg");

    /** As on a device, a channel group is handed out with the channels that are in it. */
    @Implements(NotificationManager.class)
    public static class ChannelGroups extends ShadowNotificationManager {
        @Override
        @Implementation
        public NotificationChannelGroup getNotificationChannelGroup(String id) {
            // The clone receives the channels, so the group kept by the base shadow is not changed
            // and channels do not pile up over repeated calls.
            NotificationChannelGroup group = super.getNotificationChannelGroup(id).clone();
            // A channel belongs to the group when its group id equals id; channels with no group
            // are skipped.
            for (NotificationChannel channel : getNotificationChannels()) {
                if (id.equals(channel.getGroup())) {
                    group.addChannel(channel);
                }
            }
            return group;
        }
    }

    /**
     * Encodes a blank 4 by 2 RGB image with the JDK's ImageIO writer for the given format, giving
     * real PNG and JPEG bytes for the bridge.
     */
    private static byte[] image(String format) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ImageIO.write(new BufferedImage(4, 2, BufferedImage.TYPE_INT_RGB), format, bytes);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    private final Application context = RuntimeEnvironment.getApplication();
    private AndroidAppHost app;

    /**
     * The host is kept in app because the permission test reads the activities it started and the
     * messages it received.
     */
    private NotificationBridge startBridge() throws Exception {
        app = start(AndroidAppHost.class);
        return BridgeController.NotificationInstance();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    private NotificationManager notifications() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The alarm goes off: the system delivers its intent to AlarmReceiver. */
    private Intent fireNextAlarm() {
        // getNextScheduledAlarm also removes the alarm from the shadow's list, so each call fires
        // the next one; idling the main looper lets the receiver run before the caller asserts.
        Intent intent = shadowOf(alarms().getNextScheduledAlarm().operation).getSavedIntent();
        context.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
        return intent;
    }

    /**
     * Applies the remote views into a real view tree so the image views and their drawables can be
     * inspected.
     */
    private static View inflate(RemoteViews views) {
        return views.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void registerNotifyPostsTheTextWhenTheAlarmGoesOff() throws Exception {
        NotificationBridge bridge = startBridge();
        long when = System.currentTimeMillis() + 60_000;
        // Both registrations use id 5; the second, one second later, replaces the first, so one
        // alarm at when and one history entry remain.
        bridge.registerNotify("", 5, "Energy full", "First text", "", when - 1000);
        bridge.registerNotify("", 5, "Energy full", "Come back and play", "", when);
        assertEquals(when, alarms().peekNextScheduledAlarm().triggerAtTime);
        assertEquals("[5]", DictionaryPrefs.getInstance().getString("LocalNotificationHistory", ""));

        fireNextAlarm();
        Notification posted = shadowOf(notifications()).getNotification(5);
        assertEquals("Energy full", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back and play", posted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.ic_msdk_notification, posted.getSmallIcon().getResId());
        assertEquals("UJMSDK_CHANNEL", posted.getChannelId());
        assertEquals("Mars SDK", notifications().getNotificationChannel("UJMSDK_CHANNEL").getName());
        assertNotNull(posted.contentIntent);
    }

    @Test
    public void imagesAreSavedAsJpegOrPngAndShownWhenTheAlarmGoesOff() throws Exception {
        NotificationBridge bridge = startBridge();
        // The saved file name is the id followed by digits and an extension that follows the image
        // bytes: .png here, .jpg for the JPEG below.
        bridge.registerNotifyWithImage("", 6, "Sale", "Half price", "", 0, PNG);
        Intent png = fireNextAlarm();
        assertTrue(png.getStringExtra("imagePath").matches(".*/6\\d+\\.png"));
        assertNotNull(shadowOf(notifications()).getNotification(6).extras.get(Notification.EXTRA_PICTURE));

        bridge.registerNotifyWithImage("", 7, "Sale", "Half price", "", 0, JPEG);
        File jpeg = new File(fireNextAlarm().getStringExtra("imagePath"));
        assertTrue(jpeg.getName().matches("7\\d+\\.jpg"));
        // The JPEG is written unchanged, byte for byte.
        assertArrayEquals(JPEG, java.nio.file.Files.readAllBytes(jpeg.toPath()));

        // Empty image bytes leave imagePath empty and the notification without a picture.
        bridge.registerNotifyWithImage("", 8, "Plain", "No picture", "", 0, new byte[0]);
        assertEquals("", fireNextAlarm().getStringExtra("imagePath"));
        assertNull(shadowOf(notifications()).getNotification(8).extras.get(Notification.EXTRA_PICTURE));
    }

    @Test
    public void registerNotifyWithURLDownloadsThePicture() throws Exception {
        NotificationBridge bridge = startBridge();
        // Port 0 lets the system pick a free loopback port, read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/event.png", exchange -> {
            exchange.sendResponseHeaders(200, PNG.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(PNG);
            }
        });
        server.start();
        try {
            bridge.registerNotifyWithURL("", 9, "Event", "Starts now", "", 0,
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/event.png");
            fireNextAlarm();
            // Picks the first registered AlarmReceiver to inspect its broadcast state.
            BroadcastReceiver receiver = shadowOf(context).getRegisteredReceivers().stream()
                    .map(wrapper -> wrapper.broadcastReceiver).filter(AlarmReceiver.class::isInstance).findFirst().get();
            // The receiver went async, so the picture is fetched after onReceive returns and the
            // test must wait for the pending result.
            assertTrue(shadowOf(receiver).wentAsync());
            ShadowBroadcastPendingResult broadcast = Shadow.extract(shadowOf(receiver).getOriginalPendingResult());
            // Polls for at most 200 rounds of 10 ms, about two seconds, idling the main looper
            // each round so work posted back to it runs.
            for (int i = 0; i < 200 && !broadcast.getFuture().isDone(); i++) {
                Thread.sleep(10);
                ShadowLooper.idleMainLooper();
            }
        } finally {
            // Stopped in finally so the port is freed even when waiting fails.
            server.stop(0);
        }
        Notification posted = shadowOf(notifications()).getNotification(9);
        assertEquals("Starts now", posted.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(posted.extras.get(Notification.EXTRA_PICTURE));
    }

    @Test
    public void bannerNotificationShowsTheGivenImagesAndWinsOverAUrl() throws Exception {
        NotificationBridge bridge = startBridge();
        // Three images and no url; the saved big-image path is checked on the alarm's intent
        // without firing it.
        bridge.registerBannerNotify("", 10, "", 0, PNG, JPEG, PNG);
        Intent intent = shadowOf(alarms().getNextScheduledAlarm().operation).getSavedIntent();
        assertTrue(intent.getStringExtra("bannerBigPath").endsWith("banner10Big.jpg"));
        // onReceive is called directly with a url to an unused port added; the notification is
        // still posted at once with banner layouts, so the given images take precedence over the
        // url.
        new AlarmReceiver().onReceive(context, intent.putExtra("url", "http://127.0.0.1:9/unused.png"));

        Notification posted = shadowOf(notifications()).getNotification(10);
        assertEquals(R.layout.banner_notification, posted.contentView.getLayoutId());
        assertEquals(R.layout.banner_notification_big, posted.bigContentView.getLayoutId());
        assertEquals(R.layout.banner_notification_heads_up, posted.headsUpContentView.getLayoutId());
        // Inflating each layout shows its image view was given a drawable.
        assertNotNull(((ImageView) inflate(posted.contentView).findViewById(R.id.notification_image)).getDrawable());
        assertNotNull(((ImageView) inflate(posted.bigContentView).findViewById(R.id.notification_image_big)).getDrawable());
        assertNotNull(((ImageView) inflate(posted.headsUpContentView).findViewById(R.id.notification_image_heads_up)).getDrawable());
    }

    @Test
    public void cancelsOneOrTheWholeHistoryWhichHasNoRepeats() throws Exception {
        NotificationBridge bridge = startBridge();
        bridge.registerNotify("", 1, "a", "a", "", 1000);
        bridge.registerNotify("", 2, "b", "b", "", 2000);
        // Registering id 1 again keeps a single 1 in the history: [1,2].
        bridge.registerNotify("", 1, "a", "again", "", 3000);
        assertEquals("[1,2]", DictionaryPrefs.getInstance().getString("LocalNotificationHistory", ""));

        bridge.cancelNotify(1);
        // Only the alarm for id 2 is left after cancelling id 1.
        assertEquals(1, alarms().getScheduledAlarms().size());
        bridge.cancelAllNotify();
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        // A history holding a non-numeric entry; cancelAllNotify still removes the alarm for id 3.
        DictionaryPrefs.getInstance().putString("LocalNotificationHistory", "[3,\"x\"]");
        bridge.registerNotify("", 3, "c", "c", "", 1000);
        bridge.cancelAllNotify();
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        bridge.registerNotify("", 4, "d", "d", "", 1000);
        // After cancelling all, 3 stays in the history while "x" is gone, and 4 is appended after
        // it.
        assertEquals("[3,4]", DictionaryPrefs.getInstance().getString("LocalNotificationHistory", ""));
    }

    @Test
    public void channelsAndGroups() throws Exception {
        NotificationBridge bridge = startBridge();
        // Name first, then id, as the assertions on events below show.
        bridge.createChannelGroup("Events", "events", "Limited-time events");
        bridge.createChannel("raids", "Raids", NotificationManager.IMPORTANCE_HIGH, "events");
        // An empty group argument makes a channel with no parent, for which
        // checkChannelParentGroup returns an empty string.
        bridge.createChannel("news", "News", NotificationManager.IMPORTANCE_LOW, "");
        assertArrayEquals(new String[]{"events"}, bridge.getAllGroup());
        assertEquals("Events", notifications().getNotificationChannelGroup("events").getName());
        assertEquals("events", bridge.checkChannelParentGroup("raids"));
        assertEquals("", bridge.checkChannelParentGroup("news"));
        // Channel ids are sorted before comparing, so the order getAllChannel returns them in does
        // not matter.
        assertEquals(Arrays.asList("news", "raids"), Arrays.asList(bridge.getAllChannel()).stream().sorted().toList());

        bridge.deleteChannel("news");
        bridge.deleteChannelGroup("events");
        assertEquals(0, bridge.getAllGroup().length);
        assertFalse(Arrays.asList(bridge.getAllChannel()).contains("news"));

        // Defaults in this environment: notifications enabled, not paused, runtime permission
        // supported.
        assertTrue(bridge.areNotificationsEnabled());
        assertFalse(bridge.areNotificationsPaused());
        assertTrue(bridge.hasRuntimePermissionSupported());
    }

    /** The user answers the system's permission request. */
    private void answerPermissionRequest(int result) {
        // The bridge starts PermissionProxyActivity for a result from the host activity; the test
        // launches that activity with the same intent and delivers the user's answer as the system
        // would, with request code 1.
        Intent request = shadowOf(app).getNextStartedActivityForResult().intent;
        assertEquals(PermissionProxyActivity.class.getName(), request.getComponent().getClassName());
        launch(PermissionProxyActivity.class, request).onRequestPermissionsResult(1, new String[]{POST_NOTIFICATIONS}, new int[]{result});
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void getNotificationPermissionReportsItsResultToAgent17() throws Exception {
        NotificationBridge bridge = startBridge();
        shadowOf(context).denyPermissions(POST_NOTIFICATIONS);

        // With false the system request starts at once; granting it yields the messages "0 1
        // [permission]" and "17 1 [1]".
        bridge.getNotificationPermission(false);
        answerPermissionRequest(PackageManager.PERMISSION_GRANTED);

        // With true a dialog is shown first; its neutral button ends the round with "17 1 [4]".
        bridge.getNotificationPermission(true);
        clickLatestDialog(DialogInterface.BUTTON_NEUTRAL);

        bridge.getNotificationPermission(true);
        // The positive button leads to the system request, sent as "0 2"; denying it shows another
        // dialog whose positive button opens the app's details settings and sends "17 1 [3]".
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        answerPermissionRequest(PackageManager.PERMISSION_DENIED);
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivityForResult().intent.getAction());

        assertEquals(Arrays.asList("SendMessage 0 1 [" + POST_NOTIFICATIONS + "]", "SendMessage 17 1 [1]",
                "SendMessage 17 1 [4]",
                "SendMessage 0 2 [" + POST_NOTIFICATIONS + "]", "SendMessage 17 1 [3]"), app.received);
    }
}
