/*
 * Stand-in for the cocos2d-x engine's activity. The engine, its GL surface and its renderer are
 * not here: this keeps the current activity for getContext, runs GL-thread tasks on one thread of
 * its own, and logs the pause and resume that the application hands it.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class Cocos2dxActivity extends Activity {
    private static final String TAG = "Cocos2dxActivity";
    private static Cocos2dxActivity sContext = null;
    private static final ExecutorService sGLThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "GLThread");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        Cocos2dxHelper.init(this);
    }

    public void runOnGLThread(Runnable runnable) {
        sGLThread.execute(runnable);
    }

    public void OnAppPause(Activity activity) {
        Log.d(TAG, "OnAppPause " + activity.getLocalClassName());
    }

    public void onActivityResumed(Activity activity) {
        Log.d(TAG, "onActivityResumed " + activity.getLocalClassName());
    }
}
