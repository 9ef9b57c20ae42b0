/*
 * Singleton facade that passes every notification request straight to NotificationHelper's shared
 * instance. Results, defaults and errors are therefore whatever the helper produces. Callers use
 * it to query permission state, manage channels and channel groups, cancel notifications, and
 * schedule plain, local-image, URL-image and banner notifications with a millisecond value.
 */
package com.pribevan.mars.bridge;

import notification.NotificationHelper;

public class NotificationBridge
{
    private static NotificationBridge instance = null;

    /**
     * Created lazily on the first call and kept for the life of the process.
     */
    public static NotificationBridge getInstance()
    {
        if (instance == null)
        {
            instance = new NotificationBridge();
        }
        return instance;
    }

    public boolean areNotificationsEnabled()
    {
        return NotificationHelper.getInstance().areNotificationsEnabled();
    }

    public boolean areNotificationsPaused()
    {
        return NotificationHelper.getInstance().areNotificationsPaused();
    }

    /**
     * Delegates to the helper's cancelHistoryNotifications, so what gets cleared is defined there.
     */
    public void cancelAllNotify()
    {
        NotificationHelper.getInstance().cancelHistoryNotifications();
    }

    public void cancelNotify(int notifyId)
    {
        NotificationHelper.getInstance().cancelNotification(notifyId);
    }

    /**
     * Returns whatever group ID the helper finds for the channel.
     */
    public String checkChannelParentGroup(String channelId)
    {
        return NotificationHelper.getInstance().findChannelGroupId(channelId);
    }

    public void createChannel(String channelId, String channelName, int importance, String parentGroupId)
    {
        NotificationHelper.getInstance().createChannel(channelId, channelName, importance, parentGroupId);
    }

    /**
     * The helper takes the ID before the name, so the first two arguments swap places here; keep
     * this order when changing either signature.
     */
    public void createChannelGroup(String groupName, String groupId, String groupDescription)
    {
        NotificationHelper.getInstance().createChannelGroup(groupId, groupName, groupDescription);
    }

    public void deleteChannel(String channelId)
    {
        NotificationHelper.getInstance().deleteChannel(channelId);
    }

    public void deleteChannelGroup(String groupId)
    {
        NotificationHelper.getInstance().deleteChannelGroup(groupId);
    }

    public String[] getAllChannel()
    {
        return NotificationHelper.getInstance().getNotificationChannelIds();
    }

    public String[] getAllGroup()
    {
        return NotificationHelper.getInstance().getNotificationChannelGroupIds();
    }

    public void getNotificationPermission(boolean forceAsk){
        NotificationHelper.getInstance().checkNotificationPermission(forceAsk);
    }

    /**
     * Answers with the helper's targetsAndroid13 check, not a separate permission query.
     */
    public boolean hasRuntimePermissionSupported()
    {
        return NotificationHelper.getInstance().targetsAndroid13();
    }

    /**
     * The three image byte arrays are handed over unchanged; the helper decides how they become
     * the banner paths the receiver later reads.
     */
    public void registerBannerNotify(String channel, int identifier, String title, long ms, byte[] bannerBytes, byte[] bannerBigBytes, byte[] bannerHeadsUpBytes){
        NotificationHelper.getInstance().scheduleBannerNotification(channel, identifier, title, ms, bannerBytes, bannerBigBytes, bannerHeadsUpBytes);
    }
    
    public void registerNotify(String channelId, int identifier, String title, String body, String imageName, long ms)
    {
        NotificationHelper.getInstance().scheduleNotification(channelId, identifier, title, body, imageName, ms);
    }

    public void registerNotifyWithImage(String channelId, int identifier, String title, String body, String imageName, long ms, byte[] imageByte) {
        NotificationHelper.getInstance().scheduleNotificationWithImage(channelId, identifier, title, body, imageName, ms, imageByte);
    }

    /**
     * The URL is passed through as given; the receiver later downloads it when the alarm fires.
     */
    public void registerNotifyWithURL(String channelId, int identifier, String title, String body, String imageName, long ms, String imageURL) {
        NotificationHelper.getInstance().scheduleNotificationWithUrl(channelId, identifier, title, body, imageName, ms, imageURL);
    }
}
