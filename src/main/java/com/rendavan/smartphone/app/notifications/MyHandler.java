/*
 * Handles hub notification bundles by reading their "message" entry. While the app is in the
 * foreground the message goes to the main activity as a toast; otherwise it is posted as a system
 * notification. onReceive stores its context in ctx, and sendNotification depends on that, so it
 * must run only after onReceive.
 */
package com.rendavan.smartphone.app.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.rendavan.smartphone.R;
import com.rendavan.smartphone.app.login.Splash;
import com.rendavan.smartphone.common.activities.MainActivity;
import com.rendavan.smartphone.common.utils.Utils;
import com.microsoft.windowsazure.notifications.NotificationsHandler;

import java.util.Date;
import java.util.Objects;

public class MyHandler extends NotificationsHandler {
    /**
     * Set on each onReceive and read by sendNotification for resources, services and the intent.
     */
    private Context ctx;

    @Override
    public void onReceive(Context context, Bundle bundle) {
        ctx = context;
        String nhMessage = bundle.getString("message");

        if (Utils.isAppOnForeground(context)) {
            MainActivity.mainActivity.ToastNotify(nhMessage);
        } else {
            sendNotification(nhMessage);
        }
    }

    private void sendNotification(String msg) {
        // A null or empty message posts nothing.
        if (msg != null && msg.length() > 0) {
            // Milliseconds since epoch, kept within int range
            int notificationId = (int) (new Date().getTime() % Integer.MAX_VALUE);
            String appName = ctx.getString(R.string.app_name);
            NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

            // Channels exist from API 26 on; creating the same channel id again keeps a single
            // channel.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String CHANNEL_ID = "my_channel_01";
                NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, appName, NotificationManager.IMPORTANCE_HIGH);
                Objects.requireNonNull(mNotificationManager).createNotificationChannel(mChannel);
            }

            // Tapping opens Splash with CLEAR_TOP, and setAutoCancel removes the notification at
            // the same time.
            Intent intent = new Intent(ctx, Splash.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 0, intent, 0);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // The channel passed to the constructor is replaced by setChannelId, so the
            // notification uses "my_channel_01", the channel created above.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(ctx, "RENDAVAN_PUSH")
                    .setSmallIcon(R.drawable.ic_push).setContentTitle(ctx.getString(R.string.app_name))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(msg)).setSound(defaultSoundUri)
                    .setContentText(msg).setChannelId("my_channel_01").setAutoCancel(true)
                    .setContentIntent(pendingIntent);

            if (mNotificationManager != null)
                mNotificationManager.notify(notificationId, notificationBuilder.build());
        }
    }

}
