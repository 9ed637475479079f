/*
 * Stand-in for the GCM client library (play-services-gcm), which no registry here serves. GCM is a
 * push service: this class only reads the message type of a received intent and hands out one
 * registration id per installation. Written for this app from its callers.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private static final String EXTRA_MESSAGE_TYPE = "message_type";
    private static final String PREFS = "gcm_stand_in";
    private static final String KEY_REGISTRATION_ID = "registration_id";

    private final Context mContext;

    private GoogleCloudMessaging(Context context) {
        mContext = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    /**
     * The type the intent carries, or a plain message when it carries none.
     */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra(EXTRA_MESSAGE_TYPE);
        return type == null ? MESSAGE_TYPE_MESSAGE : type;
    }

    /**
     * The same id on every call for this installation.
     */
    public synchronized String register(String... senderIds) throws IOException {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_REGISTRATION_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_REGISTRATION_ID, id).commit();
        }
        return id;
    }
}
