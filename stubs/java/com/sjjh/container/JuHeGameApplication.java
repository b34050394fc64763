/*
 * Stand-in for the JuHe SDK's application base (sign-in and billing SDK). The SDK's own
 * application-side set-up is not here; it logs that it ran.
 */
package com.sjjh.container;

import android.app.Application;
import android.util.Log;

public class JuHeGameApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("JuHeSdk", "JuHeGameApplication onCreate " + getPackageName());
    }
}
