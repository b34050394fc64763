/*
 * Stand-in for Bugly's crash-report client, which reports to its maker's servers. Nothing is
 * sent: init is logged, and the crash test throws as the real one does.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {
    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        Log.d("CrashReport", "initCrashReport " + context.getPackageName() + " appId=" + appId + " debug=" + isDebug);
    }

    public static void testJavaCrash() {
        throw new RuntimeException("Bugly crash test");
    }
}
