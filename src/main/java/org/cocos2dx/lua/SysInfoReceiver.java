/*
 * Listens for battery and network broadcasts and caches the latest battery level, charge/plug
 * state and network description in static fields. onReceive only updates these fields.
 * handlerSysFun reads them and, once a Lua callback is registered and both battery and network
 * data exist, sends them to Lua as one "key:value****key:value" string. setSysInfoCallback
 * registers the callback and triggers one immediate send attempt. Both onReceive and handlerSysFun
 * take a permit from the same three-permit semaphore around their work.
 */
package org.cocos2dx.lua;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;

import java.util.concurrent.Semaphore;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class SysInfoReceiver extends BroadcastReceiver {

    /**
     * Codes sent to Lua: 1 charging, 2 discharging, 3 not charging, 4 full, 5 unknown (also the
     * start value), 6 on AC, 7 on USB.
     */
    private static int chargeType = 5;
    /**
     * Battery level from EXTRA_LEVEL, sent unscaled; 0 also means "no battery broadcast yet",
     * which keeps handlerSysFun from sending.
     */
    private static int energy = 0;
    /**
     * Stays empty until the first network broadcast, and handlerSysFun sends nothing while it is
     * empty.
     */
    private static String netInfo = "";
    /**
     * Lua function handle passed to Cocos2dxLuaJavaBridge; 0 means none registered.
     */
    private static int sysInfoChangeFun = 0;
    /**
     * The constructor's context, used for system services in getNetData rather than the one passed
     * to onReceive.
     */
    Context context;
    /**
     * With three permits, up to three holders can run at once, so this bounds concurrency rather
     * than giving exclusive access.
     */
    final Semaphore semp = new Semaphore(3);

    public SysInfoReceiver(Context c) {
        context = c;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        try {
            // If interrupted here, no permit was taken, so the catch correctly skips release.
            semp.acquire();
            // A broadcast carries one action, so each of the four network actions leads to a
            // single getNetData call.
            if (intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)) //signal status getting
            {
                getNetData();
            }
            else if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) //connect status
            {
                getNetData();
            }
            else if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION))  // WIFI
            {
                getNetData();
            }
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                getNetData();
            }
            if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                energy = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                // A missing status counts as unknown (5); an unlisted value keeps the previous
                // chargeType.
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
                switch (status) {
                    case BatteryManager.BATTERY_STATUS_CHARGING:
                        chargeType = 1;
                        break;
                    case BatteryManager.BATTERY_STATUS_DISCHARGING:
                        chargeType = 2;
                        break;
                    case BatteryManager.BATTERY_STATUS_FULL: //полная зарядка
                        chargeType = 4;
                        break;
                    case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                        chargeType = 3;
                        break;
                    case BatteryManager.BATTERY_STATUS_UNKNOWN:
                        chargeType = 5;
                        break;
                }
                // The plug type overrides the charge status when on AC or USB.
                int plugType = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC);
                // A missing EXTRA_PLUGGED counts as AC. Any other plug value leaves the
                // status-based code. For example, charging on USB first sets 1, then 7.
                switch (plugType) {
                    case BatteryManager.BATTERY_PLUGGED_AC:
                        chargeType = 6;
                        break;
                    case BatteryManager.BATTERY_PLUGGED_USB:
                        chargeType = 7;
                        break;
                }
            }
            semp.release();
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void getNetData() {
        // Non-Wi-Fi types report a fixed level of 100, while Wi-Fi uses the signal strength. For
        // example, an RSSI of -60 dBm gives "netType:5****net_level:60"; any other value leaves
        // netInfo unchanged.
        int status = getNetWorkType(context);
        switch (status) {
            case 0:
                netInfo = "netType:0****net_level:100";
                break;
            case 1:
                netInfo = "netType:1****net_level:100";
                break;
            case 2:
                netInfo = "netType:2****net_level:100";
                break;
            case 3:
                netInfo = "netType:3****net_level:100";
                break;
            case 4:
                netInfo = "netType:4****net_level:100";
                break;
            case 5:
                int lvl = getStrength(context);
                netInfo = "netType:5****net_level:" + Integer.toString(lvl);
                break;
            default:
                 break;
        }
    }

    /**
     * Returns 0 when not connected, 5 for Wi-Fi, and 2, 3 or 4 for 2G, 3G and LTE mobile networks.
     */
    private int getNetWorkType(Context context) {
        // Also returned for a connected network that is neither Wi-Fi nor mobile.
        int mNetWrkType = 0;
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (null == networkInfo || !networkInfo.isConnected())
            return 0;
        if (networkInfo.getType() == android.net.ConnectivityManager.TYPE_WIFI)
            mNetWrkType = 5;
        else if (networkInfo.getType() == android.net.ConnectivityManager.TYPE_MOBILE) {
            // Read only in the default branch below.
            String subTypeName = networkInfo.getSubtypeName();
            switch (networkInfo.getSubtype()) {
                case android.telephony.TelephonyManager.NETWORK_TYPE_GPRS:
                case android.telephony.TelephonyManager.NETWORK_TYPE_EDGE:
                case android.telephony.TelephonyManager.NETWORK_TYPE_CDMA:
                case android.telephony.TelephonyManager.NETWORK_TYPE_1xRTT:
                case android.telephony.TelephonyManager.NETWORK_TYPE_IDEN:
                    mNetWrkType = 2;
                    break;
                case android.telephony.TelephonyManager.NETWORK_TYPE_UMTS:
                case android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_0:
                case android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_A:
                case android.telephony.TelephonyManager.NETWORK_TYPE_HSDPA:
                case android.telephony.TelephonyManager.NETWORK_TYPE_HSUPA:
                case android.telephony.TelephonyManager.NETWORK_TYPE_HSPA:
                case android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_B:
                case android.telephony.TelephonyManager.NETWORK_TYPE_EHRPD:
                case android.telephony.TelephonyManager.NETWORK_TYPE_HSPAP:
                    mNetWrkType = 3;
                    break;
                case android.telephony.TelephonyManager.NETWORK_TYPE_LTE:
                    mNetWrkType = 4;
                    break;
                // Unknown
                case android.telephony.TelephonyManager.NETWORK_TYPE_UNKNOWN:

                default:
                    // Every other mobile subtype is reported as 3G.
                    if (subTypeName.equalsIgnoreCase("TD-SCDMA") || subTypeName.equalsIgnoreCase("WCDMA")
                            || subTypeName.equalsIgnoreCase("CDMA2000")) {
                        mNetWrkType = 3;
                    } else {
                        mNetWrkType = 3;
                    }
                    break;
            }
        }

        return mNetWrkType;
    }

    /**
     * Returns the absolute RSSI, so a larger number means a weaker signal (-45 dBm gives 45). It
     * returns 0 when not associated or when any error occurs.
     */
    public int getStrength(Context mcon) {
        try {
            WifiManager wfman = (WifiManager) mcon.getSystemService(Context.WIFI_SERVICE);
            // A null BSSID means the device is not associated with an access point.
            if (wfman.getConnectionInfo().getBSSID() != null)
                return Math.abs(wfman.getConnectionInfo().getRssi());
        }
        catch (Throwable t) {
            return 0;
        }

        return 0;

    }

    public void handlerSysFun() {
        try {
            semp.acquire();
            // All three pieces must be present. For example, with energy 80, chargeType 6 and
            // Wi-Fi at 60, it sends "energy:80****chargeType:6****netType:5****net_level:60".
            if ((sysInfoChangeFun != 0) && !netInfo.equals("") && (energy != 0)) {
                String info = "energy:" + Integer.toString(energy) + "****chargeType:" + Integer.toString(chargeType) + "****" + netInfo;
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(sysInfoChangeFun, info);
            }
            semp.release();
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    public void setSysInfoCallback(int callback) {
        // Replaces any earlier handle. The immediate call below sends data only if battery and
        // network broadcasts have already arrived, because onReceive itself never calls
        // handlerSysFun.
        sysInfoChangeFun = callback;
        handlerSysFun();
    }
}
