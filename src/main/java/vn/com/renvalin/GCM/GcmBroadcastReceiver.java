/*
 * Handles incoming GCM broadcasts. The GoogleCloudMessaging client reads the message type from the
 * intent, and send-error, deleted and regular messages are logged with their extras. A regular
 * message also posts a local notification whose text is the extras' "message" value and whose tap
 * opens MainActivity. An intent with empty extras passes through without logging, and the result
 * code is set to OK in every case.
 */
package vn.com.renvalin.GCM;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import vn.com.renvalin.plcapp.MainActivity;
import vn.com.renvalin.plcapp.R;

/**
 * Receives GCM broadcasts, logs them and shows a local notification
 * for regular GCM messages.
 **/
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver
{
    /**
     * Passed as the id of every notification posted here, so all GCM notifications share this one
     * id.
     */
    public static final int NOTIFICATION_ID                                 = 0;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Bundle extras_bundle = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        // Only non-empty extras are examined; a message type matching none of the three constants,
        // null included, also falls through without logging.
        if (!extras_bundle.isEmpty()) {
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                // The log tag is the Class object's string form followed by a suffix, e.g. "class
                // vn.com.renvalin.GCM.GcmBroadcastReceiver GCM ERROR".
                Log.i(GcmBroadcastReceiver.this.getClass() + " GCM ERROR",extras_bundle.toString());
            }
            else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType))
            {
                Log.i(GcmBroadcastReceiver.this.getClass() + " GCM DELETE",extras_bundle.toString());
            }
            else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType))
            {
                Log.i(GcmBroadcastReceiver.this.getClass() + " GCM MESSAGE",extras_bundle.toString());
                // ACTION_MAIN with CATEGORY_LAUNCHER makes the tap start MainActivity the way the
                // launcher icon does.
                Intent mIntent = new Intent(context, MainActivity.class);
                mIntent.setAction(Intent.ACTION_MAIN);
                mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                // FLAG_CANCEL_CURRENT cancels any earlier pending intent with request code 0
                // before making this one. FLAG_IMMUTABLE stops the holder of the PendingIntent
                // from filling in its intent.
                MagicLenGCM.sendLocalNotification(context, NOTIFICATION_ID,
                        R.drawable.cast_ic_notification_0,"GCM 通知",
                        extras_bundle.getString("message"), "NOTIFY.EXAMPLE", false,
                        PendingIntent.getActivity(context, 0, mIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            }
        }
        // A result code only has effect when the broadcast was sent as an ordered broadcast.
        setResultCode(Activity.RESULT_OK);
    }
}
