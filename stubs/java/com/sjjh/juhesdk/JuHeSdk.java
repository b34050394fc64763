/*
 * Stand-in for the JuHe SDK (a sign-in and billing service). Sign-in signs in a local account
 * kept in this app's preferences, with a new token each time. Billing answers unpaid: only a
 * test's own call to setPaidForTest makes a payment succeed. Reports are logged.
 */
package com.sjjh.juhesdk;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import com.sjjh.callback.JuHeWebResult;
import com.sjjh.callback.OnAppExitCallBack;
import com.sjjh.callback.OnLoginCallBack;
import com.sjjh.callback.OnLogoutCallBack;
import com.sjjh.callback.OnPayCallBack;
import com.sjjh.utils.JuHeGameData;
import com.sjjh.utils.JuHePayInfo;
import com.sjjh.utils.JuHeUserInfo;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class JuHeSdk {
    private static final String TAG = "JuHeSdk";
    private static final String CHANNEL = "local";
    private static JuHeSdk sInstance = null;
    private static boolean sPaid = false;
    private Activity mActivity = null;
    private JuHeUserInfo mUser = null;

    public static synchronized JuHeSdk getInstance() {
        if (sInstance == null) {
            sInstance = new JuHeSdk();
        }
        return sInstance;
    }

    /** For tests only: whether the billing stand-in reports a payment as made. */
    public static void setPaidForTest(boolean paid) {
        sPaid = paid;
    }

    public void doJuHeInit(Activity activity, JuHeWebResult result) {
        mActivity = activity;
        Log.d(TAG, "doJuHeInit");
        result.result("success");
    }

    public void doJuHeLogin(OnLoginCallBack callBack) {
        if (mActivity == null) {
            callBack.onLoginFailed("-1", "sdk not initialised", "");
            return;
        }
        SharedPreferences prefs = mActivity.getSharedPreferences("juhe_account", Activity.MODE_PRIVATE);
        String userId = prefs.getString("userid", null);
        if (userId == null) {
            userId = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
            prefs.edit().putString("userid", userId).apply();
        }
        String userName = "player_" + userId;
        mUser = new JuHeUserInfo(CHANNEL, CHANNEL, userId, "0", "login success", userName,
                UUID.randomUUID().toString(), userId, userName);
        callBack.onLoginSuccess(mUser);
    }

    public void doJuHeLogout(OnLogoutCallBack callBack) {
        if (mUser == null) {
            callBack.onLogoutFailed("not logged in");
            return;
        }
        String userId = mUser.getJuhe_userid();
        mUser = null;
        callBack.onLogoutSuccess(userId);
    }

    public void doJuHeSubmitGameData(JuHeGameData data, int type) {
        Log.d(TAG, "doJuHeSubmitGameData type=" + type + " " + data);
    }

    public void doJuHePay(JuHePayInfo payInfo, OnPayCallBack callBack) {
        if (mUser == null) {
            callBack.onPayFailed("-2", "not logged in", payInfo.getCpOrderId());
        } else if (!sPaid) {
            callBack.onPayFailed("-1", "unpaid", payInfo.getCpOrderId());
        } else {
            callBack.onPaySuccess(payInfo.getCpOrderId());
        }
    }

    public void doJuHeAppExit(OnAppExitCallBack callBack) {
        // No channel exit dialog here: the game shows its own.
        callBack.GameExit();
    }

    public void getJuHeActiveConfiguration(Activity activity, JuHeWebResult result) {
        JSONObject config = new JSONObject();
        try {
            config.put("channel", CHANNEL);
            config.put("package", activity.getPackageName());
            config.put("logged_in", mUser != null);
        } catch (JSONException e) {
            Log.d(TAG, "active configuration " + e.getMessage());
        }
        result.result(config.toString());
    }
}
