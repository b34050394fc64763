/*
 * Application subclass that starts crash reporting after the JuHe game application setup and
 * forwards app-level lifecycle events to the current Cocos2dxActivity. A running count of started
 * minus stopped activities tells when the whole app goes to the background, which calls
 * OnAppPause; each activity resume is forwarded to onActivityResumed.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.sjjh.container.JuHeGameApplication;
import com.tencent.bugly.crashreport.CrashReport;

import org.cocos2dx.lib.Cocos2dxActivity;

public class WooolApplication  extends JuHeGameApplication {
    /**
     * Incremented in onActivityStarted and decremented in onActivityStopped, so it reaches 0 only
     * when no started activity remains.
     */
    private int appCount = 0; // 统计app的活跃退后台，退回后台 count =0；

    @Override
    public void onCreate() {
        // super.onCreate runs first, so the JuHe base class is set up before crash reporting and
        // callback registration.
        super.onCreate();

        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityStopped(Activity activity) {
                appCount--;
                // Only a drop to zero pauses the engine. Android starts the next activity before
                // stopping the old one, so switching between two of the app's activities takes the
                // count from 1 to 2 and back to 1, never to zero.
                if (appCount == 0) {
                    Cocos2dxActivity a = (Cocos2dxActivity) Cocos2dxActivity.getContext();
                    if (a != null) {
                        a.OnAppPause(activity);
                    }
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                 appCount++;
            }
            @Override
            public void onActivityResumed(Activity activity) {
                // Forwarded on every activity resume, not only on return from the background, and
                // skipped when there is no Cocos2dxActivity.
                Cocos2dxActivity a = (Cocos2dxActivity) Cocos2dxActivity.getContext();
                if (a != null) {
                    a.onActivityResumed(activity);
                }
            }
            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle)
            {
            }

            @Override
            public void onActivityDestroyed(Activity activity)
            {
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle bundle)
            {
            }

            @Override
            public void onActivityPaused(Activity activity)
            {
            }
        });
    }
}
