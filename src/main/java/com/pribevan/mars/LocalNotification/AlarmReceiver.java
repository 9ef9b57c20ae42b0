/*
 * Turns an alarm broadcast's extras into a posted notification, choosing one of three paths in
 * onReceive. A non-empty banner path goes to showBannerNotification, which builds custom layouts
 * from local image files. Otherwise, with no URL, a text notification is posted at once, with a
 * big picture if a local image path decodes. With a URL, ImageNotificationTask downloads the
 * picture in the background and posts the notification later. On Android O and above, each path
 * creates a channel only when the channel ID is the default, naming it after the app label. Every
 * path opens the app's launch activity when the notification is tapped.
 */
package com.pribevan.mars.LocalNotification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.pribevan.mars.core.common.utils.ExecutorAsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class AlarmReceiver extends BroadcastReceiver {
    /**
     * Used when the intent has no "channelID" extra; channels with any other ID are never created
     * here.
     */
    private final String defaultChannelId = "UJMSDK_CHANNEL";

    /**
     * Downloads the picture in the background, then posts the notification in onPostExecute. A
     * failed download still posts the notification, just without a picture. The broadcast is kept
     * alive through goAsync until the notification is posted.
     */
    private class ImageNotificationTask extends ExecutorAsyncTask<String, Void, Bitmap> {
        /**
         * Filled from the intent extras in the constructor and read again in onPostExecute;
         * missing int extras read as 0.
         */
        private Context context = null;
        private String channelId = defaultChannelId;
        private int notifyId = 0;
        private String title = "";
        private String message = "";
        private int iconId = 0;
        private String url = "";
        private PendingResult pendingResult = null;

        /**
         * Must be built inside onReceive, because goAsync is only valid while onReceive is
         * running; the PendingResult it returns is finished in onPostExecute.
         */
        public ImageNotificationTask(Context context, Intent intent) {
            this.context = context;
            Bundle bundle = intent.getExtras();
            channelId = bundle.getString("channelID", defaultChannelId);
            notifyId = bundle.getInt("notifyID");
            title = bundle.getString("title");
            message = bundle.getString("msg");
            iconId = bundle.getInt("iconID");
            url = bundle.getString("url");
            pendingResult = goAsync();
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            HttpURLConnection urlConnection = null;
            try {
                urlConnection = (HttpURLConnection) new URL(url).openConnection();//Open Url Connection

                urlConnection.setDoInput(true);
                urlConnection.connect(); //connect the URL Connection

                //get bitmap from url
                InputStream inputStream = urlConnection.getInputStream();
                return BitmapFactory.decodeStream(inputStream);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Closes the stream and releases the socket on success and on failure.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if(notificationManager != null) {
                Intent notifyIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                // The request code is notifyId, so a second alarm with the same ID cancels and
                // replaces the earlier PendingIntent rather than reusing it. FLAG_IMMUTABLE is
                // required on recent Android releases.
                PendingIntent contentIntent = PendingIntent.getActivity(context, notifyId, notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (channelId.equals(defaultChannelId)) {
                        ApplicationInfo applicationInfo = context.getApplicationInfo();
                        CharSequence channelName;
                        // A labelRes of 0 means the app label is a literal string rather than a
                        // resource, so nonLocalizedLabel is read instead.
                        if (applicationInfo.labelRes == 0) {
                            channelName = applicationInfo.nonLocalizedLabel.toString();
                        } else {
                            channelName = context.getString(applicationInfo.labelRes);
                        }

                        // Calling this again for an existing channel ID does not recreate the
                        // channel; at most its name is updated.
                        NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
                        notificationManager.createNotificationChannel(notificationChannel);
                    }

                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                            .setContentTitle(title)
                            .setContentText(message)
                            .setWhen(System.currentTimeMillis())
                            .setAutoCancel(true)
                            .setSmallIcon(iconId)
                            .setContentIntent(contentIntent);

                    if(bitmap != null){
                        builder.setLargeIcon(bitmap);
                        // bigLargeIcon(null) hides the large icon in the expanded view, so the
                        // picture is not shown twice.
                        builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap).bigLargeIcon(null));
                    }
                    notificationManager.notify(notifyId, builder.build());
                }else{
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                            .setContentTitle(title)
                            .setContentText(message)
                            .setWhen(System.currentTimeMillis())
                            .setAutoCancel(true)
                            .setSmallIcon(iconId)
                            .setContentIntent(contentIntent);

                    if(bitmap != null){
                        // Before Android O there are no channels, so PRIORITY_MAX is what lets
                        // this picture notification rank high; the summary text repeats the
                        // message under the expanded picture.
                        builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap).setSummaryText(message));
                        builder.setPriority(NotificationCompat.PRIORITY_MAX);
                    }
                    notificationManager.notify(notifyId, builder.build());
                }
            }
            // Sits outside the null check so the broadcast is released even when no
            // NotificationManager is available.
            pendingResult.finish();
        }
    }

    /**
     * Posts a notification with no title or text, only custom views. Each of the three paths is
     * optional: an empty path, a missing file or an image that does not decode skips that view.
     * Layouts and view IDs are looked up by name, so the app must ship banner_notification,
     * banner_notification_big, banner_notification_heads_up and their image views.
     */
    private void showBannerNotification(Context context, String channelId, int notifyId, int iconId, String bannerPath, String bannerBigPath, String bannerHeadsUpPath){
        String packageName = context.getPackageName();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(notificationManager != null) {
            PendingIntent contentIntent = PendingIntent.getActivity(context, notifyId,
                    context.getPackageManager().getLaunchIntentForPackage(packageName), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            if (channelId.equals(defaultChannelId)) {
                ApplicationInfo applicationInfo = context.getApplicationInfo();
                CharSequence channelName;
                if (applicationInfo.labelRes == 0) {
                    channelName = applicationInfo.nonLocalizedLabel.toString();
                } else {
                    channelName = context.getString(applicationInfo.labelRes);
                }

                // channelName is computed on every version but only used here on O and above.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
                    notificationManager.createNotificationChannel(notificationChannel);
                }
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setSmallIcon(iconId)
                    .setContentIntent(contentIntent);

            if(bannerPath != null && !bannerPath.equals("")) {
                File imgFile = new File(bannerPath);
                Bitmap bitmap = null;
                try {
                    // A missing file raises FileNotFoundException, an IOException, so it lands in
                    // the catch and leaves bitmap null.
                    FileInputStream fileInputStream = new FileInputStream(imgFile);
                    bitmap = BitmapFactory.decodeStream(fileInputStream);
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (bitmap != null) {
                    int notificationBanner = context.getResources().getIdentifier("banner_notification", "layout", packageName);
                    int notificationImage = context.getResources().getIdentifier("notification_image", "id", packageName);
                    RemoteViews rv = new RemoteViews(packageName, notificationBanner);
                    rv.setImageViewBitmap(notificationImage, bitmap);
                    // DecoratedCustomViewStyle keeps the system header and icon around the
                    // collapsed custom view.
                    builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                            .setCustomContentView(rv);
                }
            }

            if(bannerBigPath != null && !bannerBigPath.equals("")) {
                File imgFile = new File(bannerBigPath);
                Bitmap bitmap = null;
                try {
                    FileInputStream fileInputStream = new FileInputStream(imgFile);
                    bitmap = BitmapFactory.decodeStream(fileInputStream);
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (bitmap != null) {
                    int notificationBanner = context.getResources().getIdentifier("banner_notification_big", "layout", packageName);
                    int notificationBigImage = context.getResources().getIdentifier("notification_image_big", "id", packageName);
                    RemoteViews rv = new RemoteViews(packageName, notificationBanner);
                    rv.setImageViewBitmap(notificationBigImage, bitmap);
                    // Shown when the notification is expanded; independent of the collapsed banner
                    // above.
                    builder.setCustomBigContentView(rv);
                }
            }

            if(bannerHeadsUpPath != null && !bannerHeadsUpPath.equals("")) {
                File imgFile = new File(bannerHeadsUpPath);
                Bitmap bitmap = null;
                try {
                    FileInputStream fileInputStream = new FileInputStream(imgFile);
                    bitmap = BitmapFactory.decodeStream(fileInputStream);
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (bitmap != null) {
                    int bannerHeadsUp = context.getResources().getIdentifier("banner_notification_heads_up", "layout", packageName);
                    int notificationHeadsUpImage = context.getResources().getIdentifier("notification_image_heads_up", "id", packageName);
                    RemoteViews rv = new RemoteViews(packageName, bannerHeadsUp);
                    rv.setImageViewBitmap(notificationHeadsUpImage, bitmap);
                    // Used when the notification appears as a heads-up popup.
                    builder.setCustomHeadsUpContentView(rv);
                }
            }
            notificationManager.notify(notifyId, builder.build());
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        String channelId = bundle.getString("channelID", defaultChannelId);
        int notifyId = bundle.getInt("notifyID");
        String title = bundle.getString("title");
        String message = bundle.getString("msg");
        int iconId = bundle.getInt("iconID");
        String imagePath = bundle.getString("imagePath");

        String bannerPath = bundle.getString("bannerPath");
        String bannerBigPath = bundle.getString("bannerBigPath");
        String bannerHeadsUpPath = bundle.getString("bannerHeadsUpPath");
        String packageName = context.getPackageName();

        // Defaults to "" so the equals check below works when the extra is absent or null.
        String urlPath = bundle.getString("url", "");

        // TextUtils.isEmpty treats null and "" alike, so both fall through to the text or URL
        // paths.
        if(!TextUtils.isEmpty(bannerPath)) {
            showBannerNotification(context, channelId, notifyId, iconId, bannerPath, bannerBigPath, bannerHeadsUpPath);
        }else{
            if (urlPath.equals("")) {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    Intent notifyIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                    PendingIntent contentIntent = PendingIntent.getActivity(context, notifyId, notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    if (channelId.equals(defaultChannelId)) {
                        ApplicationInfo applicationInfo = context.getApplicationInfo();
                        String channelName;
                        if (applicationInfo.labelRes == 0) {
                            channelName = applicationInfo.nonLocalizedLabel.toString();
                        } else {
                            channelName = context.getString(applicationInfo.labelRes);
                        }

                        // Unlike the task, this path creates no channel below Android O, where the
                        // builder's channel ID is ignored.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
                            notificationManager.createNotificationChannel(notificationChannel);
                        }
                    }

                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                            .setContentTitle(title)
                            .setContentText(message)
                            .setWhen(System.currentTimeMillis())
                            .setAutoCancel(true)
                            .setSmallIcon(iconId)
                            .setContentIntent(contentIntent);
                    // A failed file read or decode still posts the plain text notification.
                    if (imagePath != null && !imagePath.equals("")) {
                        File imgFile = new File(imagePath);
                        Bitmap bitmap = null;
                        try {
                            FileInputStream fileInputStream = new FileInputStream(imgFile);
                            bitmap = BitmapFactory.decodeStream(fileInputStream);
                            fileInputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (bitmap != null) {
                            // Unlike the URL path, no large icon is set, and the message also
                            // shows as the summary under the picture.
                            builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap).bigLargeIcon(null).setSummaryText(message));
                        }
                    }
                    notificationManager.notify(notifyId, builder.build());
                }
            } else {
                // The task posts the notification itself after the download, once onReceive has
                // already returned; it holds the broadcast open with goAsync until then.
                new ImageNotificationTask(context, intent).execute2();
            }
        }
    }
}
