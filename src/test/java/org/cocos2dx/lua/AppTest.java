/*
 * Each test launches AppActivity through Robolectric, with ReportServer serving the apk's own
 * asset files. It then sends broadcasts or calls Utils as Lua would and waits for the log lines
 * that the SDK, engine and bridge write. One server is shared by all tests in the JVM. The static
 * pay flag is reset after each test so a purchase in one test does not leak into the next.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.ralbelio.pushnotificationservice.GPushCustomMsgReceiver;
import com.ralbelio.pushnotificationservice.GPushNotificationMonitorReceiver;
import com.sjjh.juhesdk.JuHeSdk;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import localserver.ReportServer;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The app as Android starts it, then Utils called as Lua calls it; results read from the logs. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private static ReportServer server;
    private ActivityController<AppActivity> controller;
    private AppActivity activity;

    @Before
    public void launch() throws Exception {
        if (server == null) {
            server = new ReportServer(new File("src/main/assets"), 0);
        }
        System.setProperty(ReportServer.PROPERTY, server.url());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // setup drives the activity through create, start and resume, so onCreate has already
        // started the init thread and registered the receiver.
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void unpay() {
        // JuHeSdk's pay flag is static and outlives the activity, hence the reset after every
        // test.
        JuHeSdk.setPaidForTest(false);
    }

    /** Waits for a log line of the tag that contains the text. */
    private static String awaitLog(String tag, String text) throws InterruptedException {
        // Idles the main looper on each pass so posted work can log. It gives up after about 5
        // seconds and lists the tag's lines in the error.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
                if (item.msg.contains(text)) {
                    return item.msg;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no " + tag + " log with " + text + " in " + ShadowLog.getLogsForTag(tag));
    }

    private static boolean hasLog(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    private void broadcast(Intent intent) {
        activity.sendBroadcast(intent);
        // Receivers run on the main looper, which Robolectric advances only when idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void appStartsTheGame() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof WooolApplication);
        awaitLog("JuHeSdk", "JuHeGameApplication onCreate org.cocos2dx.lua");
        awaitLog("CrashReport", "initCrashReport org.cocos2dx.lua");
        awaitLog("cocos2d-x", "load apk library cocos2dlua");
        // The engine's static context is this activity, which shows Cocos2dxActivity's onCreate
        // ran.
        assertEquals(activity, Cocos2dxActivity.getContext());
        assertTrue(Utils.m_sdkInitSuccess);
    }

    @Test
    public void backgroundAndForegroundReachTheEngine() throws Exception {
        // Pausing and stopping reaches the engine. The log is cleared so that the resume check
        // below cannot match lines from the first launch.
        controller.pause().stop();
        awaitLog("Cocos2dxActivity", "OnAppPause AppActivity");
        ShadowLog.clear();
        controller.restart().resume();
        awaitLog("Cocos2dxActivity", "onActivityResumed AppActivity");
    }

    @Test
    public void batteryAndNetworkReachLua() throws Exception {
        // With neither battery nor network state known yet, setting a callback sends nothing.
        AppActivity.setSysInfoCallback(7);
        assertFalse("nothing is sent before battery and network are known",
                hasLog("Cocos2dxLuaJavaBridge", "callLuaFunctionWithString"));

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports a connected LTE mobile network before the connectivity broadcast, so the
        // receiver reads it.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        broadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80)
                .putExtra("status", BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra("plugged", BatteryManager.BATTERY_PLUGGED_USB));
        // Once both states are known, setting a new callback id sends the combined state to that
        // id.
        AppActivity.setSysInfoCallback(9);
        awaitLog("Cocos2dxLuaJavaBridge",
                "callLuaFunctionWithString(9, energy:80****chargeType:7****netType:4****net_level:100)");
    }

    @Test
    public void customPushMessageReachesNative() throws Exception {
        broadcast(new Intent(GPushCustomMsgReceiver.ACTION_CUSTOM_MSG)
                .putExtra(GPushCustomMsgReceiver.EXTRA_MSG_ID, 5)
                .putExtra(GPushCustomMsgReceiver.EXTRA_MSG_EXTRA, "活动开始"));
        awaitLog("cocos2dlua", "onCustomMsgArrivedNotify(5, 活动开始)");
    }

    @Test
    public void notificationsReachNative() throws Exception {
        Bundle extra = new Bundle();
        extra.putString("page", "shop");
        broadcast(new Intent(GPushNotificationMonitorReceiver.ACTION_RECEIVED)
                .putExtra(GPushNotificationMonitorReceiver.EXTRA_NOTIFICATION_ID, 3)
                .putExtra(GPushNotificationMonitorReceiver.EXTRA_MSG_ID, 4)
                .putExtra(GPushNotificationMonitorReceiver.EXTRA_NOTIFICATION_EXTRA, extra));
        awaitLog("cocos2dlua", "onNotificationMsgReceivedNotify(3, 4, {\"page\":\"shop\"})");
        broadcast(new Intent(GPushNotificationMonitorReceiver.ACTION_CLICKED)
                .putExtra(GPushNotificationMonitorReceiver.EXTRA_NOTIFICATION_ID, 3)
                .putExtra(GPushNotificationMonitorReceiver.EXTRA_MSG_ID, 4)
                .putExtra(GPushNotificationMonitorReceiver.EXTRA_NOTIFICATION_EXTRA, extra));
        awaitLog("cocos2dlua", "onNotificationMsgClickedNotify(3, 4, {\"page\":\"shop\"})");
        // No extras reach native code as "", never null.
        broadcast(new Intent(GPushNotificationMonitorReceiver.ACTION_REMOVED)
                .putExtra(GPushNotificationMonitorReceiver.EXTRA_NOTIFICATION_ID, 3)
                .putExtra(GPushNotificationMonitorReceiver.EXTRA_MSG_ID, 4));
        awaitLog("cocos2dlua", "onNotificationMsgRemovedNotify(3, 4, )");
    }

    @Test
    public void loginSignsInALocalAccount() throws Exception {
        Utils.doSDKLogin();
        // Login works without a server and signs in a local account whose name begins with
        // "player_".
        String line = awaitLog("cocos2dlua", "onLoginSuccessNotify(local, local, ");
        assertTrue(line, line.contains(", 0, login success, player_"));
    }

    @Test
    public void loginBeforeInitShowsAToast() {
        // Simulates an SDK init that has not finished, so login only shows the wait toast.
        Utils.m_sdkInitSuccess = false;
        Utils.doSDKLogin();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("游戏正在初始化，请稍等", ShadowToast.getTextOfLatestToast());
        assertFalse(hasLog("cocos2dlua", "onLoginSuccessNotify"));
    }

    @Test
    public void logoutAndChangeAccount() throws Exception {
        Utils.doSDKLogin();
        String login = awaitLog("cocos2dlua", "onLoginSuccessNotify");
        // The third field of the login line is the user id, which the logout notify must carry;
        // after logout, changing the account fails with "not logged in".
        String userId = login.split(", ")[2];
        Utils.doSDKLogout();
        awaitLog("cocos2dlua", "onLogoutSuccessNotify(" + userId + ")");
        Utils.doSDKChangeUserAccount();
        awaitLog("cocos2dlua", "onLogoutFailedNotify(not logged in)");
    }

    @Test
    public void roleReportsReachTheSdk() throws Exception {
        Utils.doSDKCreateSubmit("1700000000", "r1", "1", "勇士", "S1", "一区");
        Utils.doSDKLoginSubmit("1700000000", "r1", "2", "勇士", "S1", "一区");
        Utils.doSDKLvUpSubmit("1700000000", "r1", "3", "勇士", "S1", "一区");
        // Each report type reaches the SDK with its own type number and level; the first line also
        // checks the name and both server fields.
        awaitLog("JuHeSdk", "type=1 time=1700000000 role=r1 level=1 name=勇士 server=S1 serverName=一区");
        awaitLog("JuHeSdk", "type=2 time=1700000000 role=r1 level=2");
        awaitLog("JuHeSdk", "type=3 time=1700000000 role=r1 level=3");
    }

    @Test
    public void payIsUnpaidUnlessTheTestPays() throws Exception {
        Utils.doSDKLogin();
        Utils.doSDKPay("6元宝", "p6", "order-1", "desc", "6", "1", "x", "r1", "勇士", "3", "S1", "一区");
        // Without setPaidForTest, a pay request fails with -1 and "unpaid", carrying its order id.
        awaitLog("cocos2dlua", "onPayFailedNotify(-1, unpaid, order-1)");
        JuHeSdk.setPaidForTest(true);
        Utils.doSDKPay("6元宝", "p6", "order-2", "desc", "6", "1", "x", "r1", "勇士", "3", "S1", "一区");
        awaitLog("cocos2dlua", "onPaySuccessNotify(order-2)");
    }

    @Test
    public void exitAndActiveConfiguration() throws Exception {
        Utils.doAppExit();
        awaitLog("kxd", "GameExit");
        Utils.doActiveConfiguration();
        awaitLog("cocos2dlua", "onActiveConfiguration({\"channel\":\"local\",\"package\":\"org.cocos2dx.lua\"");
    }

    @Test
    public void crashTestThrows() {
        assertThrows(RuntimeException.class, Utils::buglyCrashTest);
    }

    @Test
    public void imeiIsThePhoneIdElseAndroidId() {
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(tm).setDeviceId("861234567890123");
        // The phone's device id is used when the permission is granted and the id is set; a null
        // id falls back to ANDROID_ID.
        assertEquals("861234567890123", Utils.getIMEI());
        shadowOf(tm).setDeviceId(null);
        // Android answers this Settings.System read from Settings.Secure; Robolectric keeps the
        // two apart, so the id is put where the read looks.
        Settings.System.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        assertEquals("a1b2c3d4", Utils.getIMEI());
    }

    @Test
    public void loadLibraryTakesTheNewerPatch() throws Exception {
        // A stored version of 9.9.9 is newer than the apk's, so compaireVersion returns false,
        // meaning the patch is preferred.
        cocos2dxPrefs().edit().putString("current-version-code", "9.9.9").commit();
        assertFalse(Utils.compaireVersion(activity));
        File built = new File("target/native/libcocos2dlua.so");
        File patch = new File(Utils.getExternalFilesDir() + "/patch/libs/armeabi-v7a/libcocos2dlua.so");
        patch.getParentFile().mkdirs();
        // The native build output is copied into the external patch folder for the armeabi-v7a
        // ABI.
        Files.copy(built.toPath(), patch.toPath());
        File lib = new File(activity.getFilesDir(), "libs/libcocos2dlua.so");

        // Loading copies the patch into the app's files/libs, where the library is then found.
        assertTrue(Utils.loadLibrary(activity, "cocos2dlua"));
        assertTrue(lib.exists());

        // A downloaded update waits as .new and replaces the library at the next load.
        File update = new File(lib.getPath() + ".new");
        Files.copy(built.toPath(), update.toPath(), StandardCopyOption.REPLACE_EXISTING);
        assertTrue(Utils.loadLibrary(activity, "cocos2dlua"));
        assertFalse(update.exists());
        assertTrue(lib.exists());
    }

    @Test
    public void compaireVersionPrefersTheApkUnlessThePatchIsNewer() {
        // The apk's data/version.txt is 1.0.0.
        String[][] cases = {{"", "true"}, {"1.0.0", "true"}, {"0.9.9", "true"}, {"1.0.1", "false"},
                {"1.0.0.1", "false"}, {"1.0", "true"}};
        for (String[] c : cases) {
            cocos2dxPrefs().edit().putString("current-version-code", c[0]).commit();
            assertEquals(c[0], Boolean.parseBoolean(c[1]), Utils.compaireVersion(activity));
        }
    }

    private android.content.SharedPreferences cocos2dxPrefs() {
        return activity.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
    }

    @Test
    public void installOpenAndRestart() throws Exception {
        // A path that does not exist starts no install activity.
        Utils.installApk("/no/such/update.apk");
        assertNull("a missing apk starts nothing", shadowOf(activity).getNextStartedActivity());

        File apk = new File(activity.getFilesDir(), "update.apk");
        apk.createNewFile();
        Utils.installApk(apk.getPath());
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install intent points at the apk as a file URI with the package-archive MIME type.
        assertEquals("file://" + apk, install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());

        Utils.openURL("https://example.org/notice");
        assertEquals("https://example.org/notice", shadowOf(activity).getNextStartedActivity().getDataString());

        Utils.restartApp();
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // The restart is an alarm whose pending intent targets AppActivity.
        Intent restart = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals("org.cocos2dx.lua.AppActivity", restart.getComponent().getClassName());
    }

    @Test
    public void appFacts() {
        assertTrue(Utils.getExternalFilesDir().endsWith("/Android/data/org.cocos2dx.lua"));
        assertEquals(Utils.getExternalFilesDir(), Utils.getDownloadDir());
        assertEquals(1, Utils.getVersionCode());
        assertEquals("1.0.0", Utils.getVersionName());
        assertEquals("org.cocos2dx.lua", Utils.getPackageName());
        assertEquals(Build.VERSION.SDK_INT, Utils.getOSBuildSDK());
        assertEquals("local", Utils.getMetaData("APPLICATION_CHANNEL"));
        assertEquals("local", Utils.getMarketCode());
        assertEquals("org.cocos2dx.lua.AppActivity", Utils.getClassName(activity));
        assertEquals("sanjiu", Utils.getSDKType());
        assertEquals(302, Utils.getSDKAppID());
        assertEquals("1.0.0", Utils.getClientVersion());
        cocos2dxPrefs().edit().putString("current-version-code", "1.0.3").commit();
        // A version stored in the engine's prefs replaces the apk's version name as the client
        // version.
        assertEquals("1.0.3", Utils.getClientVersion());
    }

    @Test
    public void callLuaRunsOnTheGLThread() throws Exception {
        Utils.callLuaOnGLThread(12, "pay", 1, "order-9", null, null);
        // The two null arguments reach Lua as empty strings.
        awaitLog("cocos2dlua", "callLua(12, pay, 1, order-9, , )");
    }
}
