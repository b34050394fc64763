/*
 * Stand-in for the cocos2d-x engine's helper: the package name and the engine's preferences file,
 * "Cocos2dxPrefsFile", which Utils reads as well.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;

public class Cocos2dxHelper {
    private static final String PREFS_NAME = "Cocos2dxPrefsFile";
    private static Context sContext = null;
    private static String sPackageName = null;

    public static void init(Activity activity) {
        sContext = activity.getApplicationContext();
        sPackageName = activity.getApplicationInfo().packageName;
    }

    public static String getCocos2dxPackageName() {
        return sPackageName;
    }

    public static String getStringForKey(String key, String defaultValue) {
        return sContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, defaultValue);
    }
}
