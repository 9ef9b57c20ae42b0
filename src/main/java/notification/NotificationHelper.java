/*
 * Wraps Android's NotificationManager and AlarmManager to ask for the notification permission,
 * manage notification channels and groups, and schedule or cancel local notifications. Every
 * permission flow ends in reportPermissionResult, which sends a short code to the notification
 * agent through MarsMain. Each schedule method gets an Intent for AlarmReceiver from buildIntent
 * and passes it to scheduleAlarm, keyed by notifyID. buildIntent also records that ID in the
 * "LocalNotificationHistory" preference. cancelNotification and cancelHistoryNotifications rebuild
 * the same key to remove alarms. Image bytes are first written to the app's files directory, and
 * only their paths travel in the Intent.
 */
package notification;

import android.Manifest;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.pribevan.mars.LocalNotification.AlarmReceiver;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.PermissionManager;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.plugin.OperationBase;

import future.DictionaryPrefs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class NotificationHelper {
    private static NotificationHelper instance = null;
    /**
     * Fetched once when the singleton is built, so MarsMain must already hold a context by the
     * first getInstance call. Every channel, group and status query then goes through this one
     * manager.
     */
    private final NotificationManager notificationManager = (NotificationManager) MarsMain.Instance().GetContext().getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Lazily creates the shared helper on the first call and returns that same object on every
     * later call.
     */
    public static NotificationHelper getInstance() {
        if (instance == null) {
            instance = new NotificationHelper();
        }
        return instance;
    }

    /**
     * Chooses how to ask for POST_NOTIFICATIONS. On Android 12 (S) and later with forcePopup, an
     * explanatory dialog comes first: Confirm starts the request with the settings dialog enabled,
     * and any other button reports "4". On S and later without forcePopup, the request runs with
     * no follow-up dialog. Below S, forcePopup is passed straight through as uiPopup.
     */
    public void checkNotificationPermission(boolean forcePopup) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (forcePopup) {
                // Dialogs have to be built on the UI thread, so the whole dialog setup is posted
                // to the activity.
                MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String title = UjTools.GetStringResource("notification_alert_title");
                        String message = UjTools.GetStringResource("notification_permission_content");

                        UjMaterialAlertDialog.getInstance().createAlert(title, message, new UjMaterialAlertDialog.AlertDialogEvent() {
                            @Override
                            public void onButtonClick(UjMaterialAlertDialog.ButtonType buttonType) {
                                if (buttonType == UjMaterialAlertDialog.ButtonType.Positive) {
                                    requestNotificationPermission(true);
                                } else {
                                    reportPermissionResult("4");
                                }
                            }
                        });
                        UjMaterialAlertDialog.getInstance().setPositiveButton(UjTools.GetStringResource("UjAlertDialogConfirm"));
                        UjMaterialAlertDialog.getInstance().setNeutralButton(UjTools.GetStringResource("UjAlertDialogCancel"));
                        UjMaterialAlertDialog.getInstance().show();
                    }
                });
            } else {
                requestNotificationPermission(false);
            }
        } else {
            requestNotificationPermission(forcePopup);
        }
    }

    /**
     * Shown after a denial when uiPopup is set. The positive button opens the permission settings
     * screen and reports nothing itself; the neutral button reports "4".
     */
    private void showPermissionDeniedDialog() {
        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String title = UjTools.GetStringResource("notification_alert_title");
                String message = UjTools.GetStringResource("notification_permission_denied_content");

                UjMaterialAlertDialog.getInstance().createAlert(title, message, new UjMaterialAlertDialog.AlertDialogEvent() {
                    @Override
                    public void onButtonClick(UjMaterialAlertDialog.ButtonType buttonType) {
                        if (buttonType == UjMaterialAlertDialog.ButtonType.Positive) {
                            PermissionManager.Instance().OpenPermissionSetting();
                        } else {
                            reportPermissionResult("4");
                        }
                    }
                });
                UjMaterialAlertDialog.getInstance().setPositiveButton(UjTools.GetStringResource("gotoPermissionSettingButton"));
                UjMaterialAlertDialog.getInstance().setNeutralButton(UjTools.GetStringResource("UjAlertDialogCancel"));
                UjMaterialAlertDialog.getInstance().show();
            }
        });
    }

    /**
     * Each callback reports its own code. When uiPopup is true, onDenied shows the settings
     * dialog before it reports "3".
     */
    private void requestNotificationPermission(boolean uiPopup) {
        PermissionManager.Instance().RequestPermission(Manifest.permission.POST_NOTIFICATIONS, new PermissionManager.PermissionRequestCallbacks() {
            @Override
            public void onConfirm(String[] strings) {
                reportPermissionResult("1");
            }

            @Override
            public void onCancel(String[] strings) {
                reportPermissionResult("2");
            }

            @Override
            public void onDenied(String[] strings) {
                if (uiPopup) {
                    // The dialog is only posted to the UI thread here, so "3" below goes out
                    // before the user answers. Choosing Cancel in that dialog then sends a second
                    // report, "4".
                    showPermissionDeniedDialog();
                }
                reportPermissionResult("3");
            }
        });
    }

    /**
     * Every permission outcome goes out through this one path, to NOTIFICATION_AGENT with fixed
     * command "1"; the code is the only argument.
     */
    private void reportPermissionResult(String code) {
        String callbackCommand = "1";
        MarsMain.Instance().SendMessage(OperationBase.NOTIFICATION_AGENT, callbackCommand, new String[]{code});
    }

    /**
     * Channel groups exist only from Android 8 (O), so on older devices this does nothing.
     * NotificationChannelGroup.setDescription appeared in Android 9 (P), hence the inner check, so
     * msg is dropped on Android 8.
     */
    public void createChannelGroup(String id, String name, String msg) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannelGroup notificationChannelGroup = new NotificationChannelGroup(id, name);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                notificationChannelGroup.setDescription(msg);
            }
            notificationManager.createNotificationChannelGroup(notificationChannelGroup);
        }
    }

    /**
     * Does nothing below Android 8, where channel groups do not exist.
     */
    public void deleteChannelGroup(String id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            notificationManager.deleteNotificationChannelGroup(id);
    }

    /**
     * Creates the channel on Android 8 and later. An empty groupId leaves the channel ungrouped;
     * any other value is set as its group id.
     */
    public void createChannel(String channelId, String channelName, int importance, String groupId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
            if (!groupId.equals(""))
                notificationChannel.setGroup(groupId);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    public void deleteChannel(String channelId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            notificationManager.deleteNotificationChannel(channelId);
    }

    /**
     * Scans every group's channels and returns the id of the first group holding a channel with
     * the given id. For example, with group "g1" holding channels "a" and "b", passing "b" gives
     * "g1". Returns "" when no group holds it, and always returns "" below Android 9, where
     * getNotificationChannelGroup(String) is not available.
     */
    public String findChannelGroupId(String id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            for (String groupId : getNotificationChannelGroupIds()) {
                NotificationChannelGroup notificationChannelGroup = notificationManager.getNotificationChannelGroup(groupId);
                for (NotificationChannel notificationChannel : notificationChannelGroup.getChannels()) {
                    if (notificationChannel.getId().equals(id)) {
                        return groupId;
                    }
                }
            }
        }
        return "";
    }

    public boolean areNotificationsEnabled() {
        return notificationManager.areNotificationsEnabled();
    }

    /**
     * Pausing exists only from Android 10 (Q), so older devices report false.
     */
    public boolean areNotificationsPaused() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            return notificationManager.areNotificationsPaused();
        return false;
    }

    /**
     * Compares the app's declared targetSdkVersion, not the device's OS level, against Android 13
     * (TIRAMISU).
     */
    public boolean targetsAndroid13() {
        return MarsMain.Instance().GetContext().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.TIRAMISU;
    }

    /**
     * Returns null below Android 8, but an empty array on newer devices that have no channels.
     */
    public String[] getNotificationChannelIds() {
        String[] notificationChannelIds = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            List<NotificationChannel> notificationChannels = notificationManager.getNotificationChannels();
            notificationChannelIds = new String[notificationChannels.size()];
            for (int i = 0; i < notificationChannels.size(); i++)
                notificationChannelIds[i] = notificationChannels.get(i).getId();
        }
        return notificationChannelIds;
    }

    /**
     * Same shape as getNotificationChannelIds: null below Android 8, otherwise one id per group in
     * the order the manager returns them.
     */
    public String[] getNotificationChannelGroupIds() {
        String[] notificationChannelGroupIds = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            List<NotificationChannelGroup> notificationChannelGroups = notificationManager.getNotificationChannelGroups();
            notificationChannelGroupIds = new String[notificationChannelGroups.size()];
            for (int i = 0; i < notificationChannelGroups.size(); i++)
                notificationChannelGroupIds[i] = notificationChannelGroups.get(i).getId();
        }
        return notificationChannelGroupIds;
    }

    /**
     * Cancels the alarm for each ID recorded by saveHistory. The stored text is read as a JSON
     * array of ints. If parsing fails partway, the IDs read before the bad entry are still
     * cancelled. The stored history itself is left unchanged.
     */
    public void cancelHistoryNotifications() {
        String savedHistory = DictionaryPrefs.getInstance().getString("LocalNotificationHistory", "");
        if (savedHistory.equals(""))
            return;
        ArrayList<Integer> notifyIDs = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(savedHistory);
            for (int i = 0; i < jsonArray.length(); i++)
                notifyIDs.add(jsonArray.getInt(i));
        } catch (JSONException ex) {
            UjLog.LogWarn(ex.getMessage());
        }

        for (int i = 0; i < notifyIDs.size(); i++) {
            this.cancelNotification(notifyIDs.get(i));
        }
    }

    /**
     * Adds notifyID to the stored JSON list unless it is already there. For example, "[5,7]" with
     * 7 stays "[5,7]", and with 9 becomes "[5,7,9]". If the stored text fails to parse, only the
     * entries read before the failure are kept, and they are written back along with the new ID.
     */
    private void saveHistory(int notifyID) {
        String savedHistory = DictionaryPrefs.getInstance().getString("LocalNotificationHistory", "");
        ArrayList<Integer> notifyIDs = new ArrayList<>();
        if (!savedHistory.equals("")) {
            try {
                JSONArray jsonArray = new JSONArray(savedHistory);
                for (int i = 0; i < jsonArray.length(); i++)
                    notifyIDs.add(jsonArray.getInt(i));
            } catch (JSONException ex) {
                UjLog.LogWarn(ex.getMessage());
            }
        }

        if (!notifyIDs.contains(notifyID)) {
            notifyIDs.add(notifyID);
        }

        JSONArray jsonArr = new JSONArray(notifyIDs);
        DictionaryPrefs.getInstance().putString("LocalNotificationHistory", jsonArr.toString());
    }

    /**
     * Plain notification: the Intent carries only the extras set by buildIntent.
     */
    public void scheduleNotification(String channelID, int notifyID, String title, String msg, String iconUrl, long calendarTimeInMillis) {
        Intent intent = buildIntent(channelID, notifyID, title, msg, iconUrl);
        scheduleAlarm(notifyID, intent, calendarTimeInMillis);
    }

    /**
     * Writes the image to the files directory and passes its absolute path as "imagePath". With
     * empty bytes the path stays "" but is still put. The file name is notifyID followed by the
     * current millis, so ID 12 at millis 345 gives "12345.png" for non-JPEG bytes, and each call
     * writes a new file. A write failure is rethrown unchecked before buildIntent runs, so nothing
     * is scheduled or recorded.
     */
    public void scheduleNotificationWithImage(String channelID, int notifyID, String title, String msg, String iconUrl, long calendarTimeInMillis, byte[] bytes) {
        String imagePath = "";
        if (bytes.length > 0) {
            // JPEG data starts with 0xFF 0xD8; anything else is stored as PNG
            boolean isJpg = bytes[0] == (byte) 0xff && bytes[1] == (byte) 0xd8;
            Context context = MarsMain.Instance().GetContext();
            File file = new File(context.getFilesDir(), String.format(Locale.TAIWAN, "%d%s.%s", notifyID, String.valueOf(System.currentTimeMillis()), isJpg ? "jpg" : "png"));

            UjLog.LogErr(file.getAbsolutePath());
            try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                fileOutputStream.write(bytes);
                imagePath = file.getAbsolutePath();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        Intent intent = buildIntent(channelID, notifyID, title, msg, iconUrl);
        intent.putExtra("imagePath", imagePath);
        scheduleAlarm(notifyID, intent, calendarTimeInMillis);
    }

    /**
     * Same as scheduleNotification, plus the given url as an extra named "url".
     */
    public void scheduleNotificationWithUrl(String channelID, int notifyID, String title, String msg, String iconUrl, long calendarTimeInMillis, String url) {
        Intent intent = buildIntent(channelID, notifyID, title, msg, iconUrl);
        intent.putExtra("url", url);
        scheduleAlarm(notifyID, intent, calendarTimeInMillis);
    }

    /**
     * Banner variant that writes up to three images under fixed names per ID: banner{id},
     * banner{id}Big and banner{id}HeadsUp. Scheduling the same notifyID again therefore overwrites
     * the earlier files. Each empty array yields an empty path extra, and title and msg are sent
     * as empty strings.
     */
    public void scheduleBannerNotification(String channelID, int notifyID, String iconUrl, long calendarTimeInMillis, byte[] bytes, byte[] bigBytes, byte[] headsUpBytes) {
        Context context = MarsMain.Instance().GetContext();
        // Without a context no file can be written, so the method returns early with nothing
        // saved, recorded or scheduled.
        if (context == null)
            return;

        String bannerPath = "";
        String bannerBigPath = "";
        String bannerHeadsUpPath = "";

        if (bytes.length > 0) {
            boolean isJpg = bytes[0] == (byte) 0xff && bytes[1] == (byte) 0xd8;
            File file = new File(context.getFilesDir(), String.format(Locale.TAIWAN, "banner%d.%s", notifyID, isJpg ? "jpg" : "png"));
            try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                fileOutputStream.write(bytes);
                bannerPath = file.getAbsolutePath();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        if (bigBytes.length > 0) {
            boolean isJpg = bigBytes[0] == (byte) 0xff && bigBytes[1] == (byte) 0xd8;
            File file = new File(context.getFilesDir(), String.format(Locale.TAIWAN, "banner%dBig.%s", notifyID, isJpg ? "jpg" : "png"));
            try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                fileOutputStream.write(bigBytes);
                bannerBigPath = file.getAbsolutePath();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        if (headsUpBytes.length > 0) {
            boolean isJpg = headsUpBytes[0] == (byte) 0xff && headsUpBytes[1] == (byte) 0xd8;
            File file = new File(context.getFilesDir(), String.format(Locale.TAIWAN, "banner%dHeadsUp.%s", notifyID, isJpg ? "jpg" : "png"));
            try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                fileOutputStream.write(headsUpBytes);
                bannerHeadsUpPath = file.getAbsolutePath();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        Intent intent = buildIntent(channelID, notifyID, "", "", iconUrl);
        intent.putExtra("bannerPath", bannerPath);
        intent.putExtra("bannerBigPath", bannerBigPath);
        intent.putExtra("bannerHeadsUpPath", bannerHeadsUpPath);
        scheduleAlarm(notifyID, intent, calendarTimeInMillis);
    }

    /**
     * Rebuilds a PendingIntent with the same receiver class and request code that scheduleAlarm
     * used. Extras are ignored when PendingIntents are matched, so this finds the one holding that
     * ID's alarm. Only the scheduled alarm is removed; a notification already on screen is not
     * touched.
     */
    public void cancelNotification(int notifyID) {
        Intent cancelIntent = new Intent();
        cancelIntent.setClass(MarsMain.Instance().GetContext(), AlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(MarsMain.Instance().GetContext(), notifyID, cancelIntent,
                PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) MarsMain.Instance().GetContext().getSystemService(Context.ALARM_SERVICE);

        alarmManager.cancel(pendingIntent);
        // Cancelling the PendingIntent itself means a later getBroadcast with this ID builds a
        // fresh one instead of reusing this one.
        pendingIntent.cancel();
    }

    private Intent buildIntent(String channelID, int notifyID, String title, String msg, String iconUrl) {
        // Runs before anything else, so every Intent built here leaves an ID that
        // cancelHistoryNotifications can later cancel.
        saveHistory(notifyID);
        Intent intent = new Intent();
        intent.setClass(MarsMain.Instance().GetContext(), AlarmReceiver.class);
        // The channel extra is left out entirely when channelID is null or empty.
        if (channelID != null && !channelID.equals("")) {
            intent.putExtra("channelID", channelID);
        }
        intent.putExtra("notifyID", notifyID);
        intent.putExtra("title", title);
        intent.putExtra("msg", msg);
        // The default icon is the ic_msdk_notification drawable. A non-empty iconUrl is looked up
        // as a drawable name and replaces the default only when the lookup gives a positive id, so
        // an unknown name falls back to the default.
        int iconID = UjTools.GetResourceId("drawable", "ic_msdk_notification");
        if (!iconUrl.isEmpty()) {
            int customIconID = UjTools.GetResourceId("drawable", iconUrl);
            if (customIconID > 0) {
                iconID = customIconID;
            }
        }
        intent.putExtra("iconID", iconID);
        return intent;
    }

    private void scheduleAlarm(int notifyID, Intent intent, long calendarTimeInMillis) {
        // notifyID is the request code. Intents that differ only in extras count as equal, so the
        // update flag gives an existing PendingIntent for this ID the newest extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(MarsMain.Instance().GetContext(), notifyID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) MarsMain.Instance().GetContext().getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP takes wall-clock epoch milliseconds and wakes the device when the alarm is
        // due. set() replaces any alarm already held by the same PendingIntent, so rescheduling an
        // ID moves its alarm. A time already in the past fires at once, and the system may defer
        // delivery of this inexact alarm.
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendarTimeInMillis, pendingIntent);
    }
}
