package vn.com.renvalin.GCM;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

/**
 * Posts local notifications for received push messages.
 */
public class MagicLenGCM {

    /**
     * Shows one notification under the given id; a later one with the same id replaces it. A tap
     * opens contentIntent. channelId names the notification channel it is posted in.
     */
    public static void sendLocalNotification(Context context, int id, int icon, String title,
                                             String message, String channelId, boolean ongoing,
                                             PendingIntent contentIntent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(channelId, channelId,
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, channelId);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(message)
                .setOngoing(ongoing)
                .setAutoCancel(true)
                .setContentIntent(contentIntent);
        manager.notify(id, builder.build());
    }
}
