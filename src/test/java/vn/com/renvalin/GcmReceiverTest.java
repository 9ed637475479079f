/*
 * Sends push-message broadcasts to the app's own package and reads what the NotificationManager
 * shadow holds afterwards. deliver aims the broadcast at the app package, runs the main looper so
 * the receiver handles it, and returns every notification posted. A plain message gives one
 * notification that uses the fixed title, carries the message as text and opens MainActivity. A
 * "send_error" message type posts nothing.
 */
package vn.com.renvalin;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import vn.com.renvalin.plcapp.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J14: a push message becomes a notification. */
@RunWith(RobolectricTestRunner.class)
public class GcmReceiverTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private List<Notification> deliver(Intent intent) {
        // setPackage limits the broadcast to this app's receivers.
        app.sendBroadcast(intent.setPackage(app.getPackageName()));
        // Broadcast receivers run on the main looper, so idling it makes the receiver finish
        // before notifications are read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void aMessagePostsANotificationThatOpensMainActivity() {
        List<Notification> posted = deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Steam Header high"));

        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("GCM 通知", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Steam Header high", notification.extras.getString(Notification.EXTRA_TEXT));
        // The PendingIntent shadow keeps the intent it wraps, and that intent names MainActivity
        // as its component.
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void aSendErrorPostsNone() {
        List<Notification> posted = deliver(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("message_type", "send_error").putExtra("message", "lost"));
        assertEquals(0, posted.size());
    }
}
