/*
 * Replacement for the push SDK's notification monitor: a notification received, clicked or
 * removed is a broadcast of the matching action whose extras carry the notification id, the
 * message id and a bundle of string extras.
 */
package com.ralbelio.pushnotificationservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public abstract class GPushNotificationMonitorReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVED = "com.ralbelio.pushnotificationservice.NOTIFICATION_RECEIVED";
    public static final String ACTION_CLICKED = "com.ralbelio.pushnotificationservice.NOTIFICATION_CLICKED";
    public static final String ACTION_REMOVED = "com.ralbelio.pushnotificationservice.NOTIFICATION_REMOVED";
    public static final String EXTRA_NOTIFICATION_ID = "notification_id";
    public static final String EXTRA_MSG_ID = "msg_id";
    public static final String EXTRA_NOTIFICATION_EXTRA = "notification_extra";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_RECEIVED.equals(action)) {
            onNotificationMsgReceived(context, intent);
        } else if (ACTION_CLICKED.equals(action)) {
            onNotificationMsgClicked(context, intent);
        } else if (ACTION_REMOVED.equals(action)) {
            onNotificationMsgRemoved(context, intent);
        }
    }

    public abstract void onNotificationMsgReceived(Context context, Intent intent);

    public abstract void onNotificationMsgClicked(Context context, Intent intent);

    public abstract void onNotificationMsgRemoved(Context context, Intent intent);

    public int getNotificationID(Intent intent) {
        return intent.getIntExtra(EXTRA_NOTIFICATION_ID, 0);
    }

    public int getMsgID(Intent intent) {
        return intent.getIntExtra(EXTRA_MSG_ID, 0);
    }

    public Map<String, String> getNotificationExtra(Intent intent) {
        Bundle bundle = intent.getBundleExtra(EXTRA_NOTIFICATION_EXTRA);
        if (bundle == null) {
            return null;
        }
        Map<String, String> extra = new HashMap<>();
        for (String key : bundle.keySet()) {
            extra.put(key, bundle.getString(key));
        }
        return extra;
    }
}
