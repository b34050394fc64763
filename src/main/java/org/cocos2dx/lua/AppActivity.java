/*
 * Game entry activity. It loads the native library, then starts the JuHe SDK, whose callback
 * records success in Utils.m_sdkInitSuccess. It registers one receiver for Wi-Fi, connectivity and
 * battery broadcasts and runs the device grading init on a worker thread. Lua reaches the receiver
 * through the static setSysInfoCallback, which needs onCreate to have created it first.
 */
package org.cocos2dx.lua;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import com.ralbelio.gdevice.GDeviceInterface;
import com.sjjh.callback.JuHeWebResult;
import com.sjjh.juhesdk.JuHeSdk;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {

    private static SysInfoReceiver sysInfoReceiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Utils.loadLibrary(this, "cocos2dlua");
        super.onCreate(savedInstanceState);

        JuHeSdk.getInstance().doJuHeInit(this, new JuHeWebResult() {
            @Override
            public void result(String s) {
                // Any answer other than exactly "success" leaves the flag false, and login then
                // only shows a wait toast.
                Utils.m_sdkInitSuccess = "success".equals(s);
            }
        });

        final Context context = getApplicationContext();
        // Registered on the application context, so the receiver's lifetime is the process's, not
        // this activity's.
        sysInfoReceiver = new SysInfoReceiver(context);
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        context.registerReceiver(sysInfoReceiver, filter);

        // init waits for the device files, so it runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                GDeviceInterface.init(context);
            }
        }).start();
    }

    //Lua 设置电量和网络状态的回调
    public static void setSysInfoCallback(int callback) {
        // Depends on onCreate having assigned sysInfoReceiver.
        sysInfoReceiver.setSysInfoCallback(callback);
    }
}
