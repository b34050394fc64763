/*
 * Receives custom push messages through the push library's base receiver. It reads the message id
 * and extra string from the intent, logs them, and passes both to native code.
 */
package org.cocos2dx.lua;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ralbelio.pushnotificationservice.GPushCustomMsgReceiver;

/*
Создан для того, чтобы обрабатывать сообщения и прочие
*/

public class MyCustomMsgReceiver extends GPushCustomMsgReceiver {

    private static String TAG = "=====MyCustomMsgReceiver=====";

    @Override
    public void onCustomMsgArrived(Context context, Intent intent) {
        int curMsgID = getMsgId(intent);
        String extra = getMsgExtra(intent);
        Log.d(TAG,"custom msg arrived, the msg extra is:" + extra + " the msg id is:" + String.valueOf(curMsgID));

        onCustomMsgArrivedNotify(curMsgID, extra);

    }

    /**
     * Implemented in native code, so the native library has to be loaded before a message arrives,
     * or the call throws UnsatisfiedLinkError.
     */
    public static native void onCustomMsgArrivedNotify(int msgID, String extraInfo);
}
