/*
 * Replacement for the push SDK's custom-message receiver: a custom message is a broadcast of
 * ACTION_CUSTOM_MSG whose extras carry the message id and its extra text.
 */
package com.ralbelio.pushnotificationservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class GPushCustomMsgReceiver extends BroadcastReceiver {
    public static final String ACTION_CUSTOM_MSG = "com.ralbelio.pushnotificationservice.CUSTOM_MSG";
    public static final String EXTRA_MSG_ID = "msg_id";
    public static final String EXTRA_MSG_EXTRA = "msg_extra";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_CUSTOM_MSG.equals(intent.getAction())) {
            onCustomMsgArrived(context, intent);
        }
    }

    public abstract void onCustomMsgArrived(Context context, Intent intent);

    public int getMsgId(Intent intent) {
        return intent.getIntExtra(EXTRA_MSG_ID, 0);
    }

    public String getMsgExtra(Intent intent) {
        return intent.getStringExtra(EXTRA_MSG_EXTRA);
    }
}
