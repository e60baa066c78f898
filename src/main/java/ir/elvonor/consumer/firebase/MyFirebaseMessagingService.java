/*
 * Receives Firebase Cloud Messaging data messages and turns each into a system notification that
 * opens SplashActivity. onMessageReceived reads the data map and passes it to sendNotification.
 * That method builds the notification from the title, body, image and message keys, downloads the
 * image when one is given, creates the channel on Android 8.0 and later, and posts it. Every
 * notification uses id 100, so a new message replaces the one still showing instead of stacking.
 */
package ir.elvonor.consumer.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import ir.elvonor.consumer.R;
import ir.elvonor.consumer.activities.SplashActivity;
import ir.elvonor.consumer.classes.FormatHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.Objects;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Only a log line is written; the token is neither logged nor sent anywhere here.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.e("NEW_TOKEN", "token refreshed");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Only data-payload keys are in this map; a message with no data payload gives an empty
        // map, and title and body become null.
        Map<String, String> data = remoteMessage.getData();
        PackageManager m = getPackageManager();
        try {
            m.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        sendNotification(data);
    }

    private void sendNotification(Map<String, String> data){

        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        Intent intent = new Intent(this, SplashActivity.class);
        // SplashActivity receives a boolean extra under the key "NotifiCation", spelled exactly
        // so; CLEAR_TOP finishes any activities above an existing SplashActivity in the task.
        intent.putExtra("NotifiCation", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The id "channel_id" must equal the channel created below, or Android 8.0 and later will
        // not show the notification; sound, lights and vibration set here apply only below 8.0,
        // where no channel is used.
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this, "channel_id")
                .setContentTitle(data.get("title"))
                .setContentText(data.get("body"))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(data.get("body")))
                .setAutoCancel(true) //user touches the notification then it's removed
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setLargeIcon(icon) //large icon
                .setColor(ContextCompat.getColor(this, R.color.colorPrimary)) //small icon express color
                .setLights(ContextCompat.getColor(this, R.color.colorPrimary), 1000, 300) //LED
                .setDefaults(Notification.DEFAULT_VIBRATE) //vibrate default
                .setSmallIcon(R.drawable.ic_notification)   //normal icon
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));

        // The tap action is attached only when FormatHelper reports the app in the background;
        // request code 100 with FLAG_UPDATE_CURRENT makes later notifications reuse and refresh
        // the same pending intent.
        if (FormatHelper.isAppIsInBackground(this)) {
            builder.setContentIntent(PendingIntent.getActivity(this, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        }

        try {
            // An empty image value skips the download; any IOException from opening or reading the
            // URL is printed and the notification is still posted with the text style.
            if (!"".equals(data.get("image"))) {
                String url = data.get("image");
                if (!"".equals(url)) {
                    try (InputStream image = new URL(url).openConnection().getInputStream()) {
                        Bitmap bmp = BitmapFactory.decodeStream(image);
                        // BigPictureStyle replaces the BigTextStyle set above, and its summary
                        // comes from the "message" key rather than "body".
                        builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bmp).setSummaryText(data.get("message")));
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Creating a channel whose id already exists does not change its sound, vibration or
        // importance, so edits to these settings reach only new installs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // assaign channel ID
            String channelId = "channel_id";
            // assaign channel name
            CharSequence name = "channel_name";
            // channel Importance
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel=new NotificationChannel(channelId,name,importance);

            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();

            notificationChannel.setDescription("channel description");
            notificationChannel.setShowBadge(true);
            notificationChannel.canShowBadge();
            notificationChannel.enableLights(true);
            notificationChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), audioAttributes);
            notificationChannel.setLightColor(ContextCompat.getColor(this, R.color.colorPrimary));
            notificationChannel.enableVibration(true);
            // Pattern in milliseconds: wait 100, vibrate 200, pause 300, vibrate 400, pause 500.
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500});

            Objects.requireNonNull(notificationManager).createNotificationChannel(notificationChannel);
        }
        // requireNonNull throws NullPointerException if the notification service is unavailable.
        Objects.requireNonNull(notificationManager).notify(100, builder.build());
    }
}
