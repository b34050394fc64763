/*
 * Handles the received, clicked and removed push-notification callbacks in the same way. Each
 * reads the notification id, message id and extra map from the intent. It flattens the map into a
 * JSON string, which is empty when there is nothing to send. It then logs the three values and
 * forwards them to the native method that matches the callback. The class keeps no state between
 * callbacks.
 */
package org.cocos2dx.lua;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ralbelio.pushnotificationservice.GPushNotificationMonitorReceiver;

import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class MyNotificationMonitorReceiver extends GPushNotificationMonitorReceiver {
    private static String TAG = "=====MyNotificationMonitorReceiver=====";

    @Override
    public void onNotificationMsgReceived(Context context, Intent intent) {
        int curNotificationID = getNotificationID(intent);
        int curMsgID = getMsgID(intent);
        Map<String, String> curExtra = getNotificationExtra(intent);
        // When the map is null or empty, native code receives an empty string rather than null or
        // "{}".
        String extra = "";
        if (curExtra != null && !curExtra.isEmpty()) {
            // Each key-value pair becomes a string field; for example, a map holding id=7 turns
            // into {"id":"7"}.
            extra = new JSONObject(curExtra).toString();
        }

        // The default locale only affects how the two %d ids are written in the log, for example
        // in locales that use other digit sets.
        String s = String.format(Locale.getDefault(),
                "onNotificationMsgReceived info is: "
                        + "the notification id is: %d, the msg id is: %d, the extra is: %s",
                curNotificationID, curMsgID, extra);
        Log.d(TAG, s);
        onNotificationMsgReceivedNotify(curNotificationID, curMsgID, extra);
    }

    @Override
    public void onNotificationMsgClicked(Context context, Intent intent) {
        int curNotificationID = getNotificationID(intent);
        int curMsgID = getMsgID(intent);
        Map<String, String> curExtra = getNotificationExtra(intent);
        String extra = "";
        // Same flattening rule as in onNotificationMsgReceived: a null or empty map yields an
        // empty string.
        if (curExtra != null && !curExtra.isEmpty()) {
            extra = new JSONObject(curExtra).toString();
        }

        String s = String.format(Locale.getDefault(),
                "onNotificationMsgClicked info is: "
                        + "the notification id is: %d, the msg id is: %d, the extra is: %s",
                curNotificationID, curMsgID, extra);
        Log.d(TAG, s);
        onNotificationMsgClickedNotify(curNotificationID, curMsgID, extra);
    }

    @Override
    public void onNotificationMsgRemoved(Context context, Intent intent) {
        int curNotificationID = getNotificationID(intent);
        int curMsgID = getMsgID(intent);
        Map<String, String> curExtra = getNotificationExtra(intent);
        String extra = "";
        // Same flattening rule again, so all three native calls get the extra in one form.
        if (curExtra != null && !curExtra.isEmpty()) {
            extra = new JSONObject(curExtra).toString();
        }
        String s = String.format(Locale.getDefault(),
                "onNotificationMsgRemoved info is: "
                        + "the notification id is: %d, the msg id is: %d, the extra is: %s",
                curNotificationID, curMsgID, extra);
        Log.d(TAG, s);
        onNotificationMsgRemovedNotify(curNotificationID, curMsgID, extra);
    }

    /**
     * Each native method is called exactly once per matching callback, after logging, with the id
     * values unchanged.
     */
    public static native void onNotificationMsgReceivedNotify(int notificationID, int msgID, String messageExtra);
    public static native void onNotificationMsgClickedNotify(int notificationID, int msgID, String messageExtra);
    public static native void onNotificationMsgRemovedNotify(int notificationID, int msgID, String messageExtra);
}
