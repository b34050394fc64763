/*
 * Bridges the Cocos2d-x Lua game to the JuHeSdk channel SDK and to Android services through static
 * methods. SDK operations (login, logout, role data reports, payment, exit and active
 * configuration) are each posted to the UI thread of the current Cocos2dxActivity, and the SDK
 * callbacks pass their results to native code through the native notify methods. callLuaOnGLThread
 * instead queues a callLua call onto the GL thread. A second group loads native libraries with
 * patch support: compaireVersion compares the stored client version with the one bundled in
 * assets, and loadLibrary uses that result to choose between the APK's library and a copy under
 * the app's files directory. The rest are helpers for device ID, storage paths, package version
 * and metadata, URLs, APK install and process restart.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.sjjh.callback.JuHeWebResult;
import com.sjjh.callback.OnAppExitCallBack;
import com.sjjh.callback.OnLoginCallBack;
import com.sjjh.callback.OnLogoutCallBack;
import com.sjjh.callback.OnPayCallBack;
import com.sjjh.juhesdk.JuHeSdk;
import com.sjjh.utils.JuHeConstants;
import com.sjjh.utils.JuHeGameData;
import com.sjjh.utils.JuHePayInfo;
import com.sjjh.utils.JuHeUserInfo;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

public class Utils {

    /**
     * Native entry points into the engine; the SDK callback bodies below pass the SDK's strings to
     * these unchanged, after logging some of them.
     */
    public static native void onLoginSuccessNotify(
            String channelId, String channelName, String channelUserId, String code, String msg,
            String juheNickname, String juheToken, String juheUserId, String juheUsername);

    public static native void onLoginFailedNotify(String errorCode, String errorMsg, String s3);

    public static native void onGetServerIdSuccessNotify(String s1, String s2);

    public static native void onLogoutSuccessNotify(String s1);

    public static native void onLogoutFailedNotify(String s1);

    public static native void onChangeUserAccountNotify(String s1);

    public static native void onPaySuccessNotify(String s1);

    public static native void onPayFailedNotify(String errorCode, String errorMsg, String s3);

    public static native void onActiveConfiguration(String s);

    /**
     * Called only from callLuaOnGLThread, which replaces null text arguments with empty strings
     * first.
     */
    public static native void callLua(int luaId, String type, int value, String orderID, String productID, String errMsg);

    public static native int getNativeCallback();

    /**
     * Only logs and does no SDK work; it does not touch m_sdkInitSuccess.
     */
    public static void doSDKInit() {
        Log.d("kxd", "JuHeSdk doSDKInit ");
    }

    public static String getSDKType() {
        return "sanjiu";
    }
    public static int getSDKAppID() {
        return 302;
    }

    //登录
     public static void doSDKLogin() {
         // The current Cocos2dxActivity is both the target for the posted runnables and the toast
         // context, so it is captured as final for the inner classes.
         final Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
         // While m_sdkInitSuccess is false, the call shows a wait message and returns without
         // contacting the SDK, so a caller has to retry once the flag turns true.
         if (m_sdkInitSuccess == false) {
             activity.runOnUiThread(new Runnable() {
                 @Override
                 public void run() {
                     Toast.makeText(activity, "游戏正在初始化，请稍等", Toast.LENGTH_SHORT).show();
                 }
             });
             return;
         }
         // The JuHeSdk call is made on the UI thread, and the result comes back only through the
         // callback, not as a return value.
         activity.runOnUiThread(new Runnable() {
             @Override
             public void run() {
                 JuHeSdk.getInstance().doJuHeLogin(new OnLoginCallBack() {

                     @Override
                     public void onLoginSuccess(JuHeUserInfo juHeUserInfo) {
                         String channelId = juHeUserInfo.getChannel_id();
                         String channelName = juHeUserInfo.getChannel_name();
                         String channelUserId = juHeUserInfo.getChannel_userid();
                         String code = juHeUserInfo.getCode();
                         String msg = juHeUserInfo.getMsg();
                         String juheNickname = juHeUserInfo.getJuhe_nickname();
                         String juheToken = juHeUserInfo.getJuhe_token();
                         String juheUserId = juHeUserInfo.getJuhe_userid();
                         String juheUsername = juHeUserInfo.getJuhe_username();

                         Log.d("kxd", "JuHeSdk login result , getChannel_id = " + channelId);
                         Log.d("kxd", "JuHeSdk login result , getChannel_name = " + channelName);
                         Log.d("kxd", "JuHeSdk login result , getChannel_userid = " + channelUserId);
                         Log.d("kxd", "JuHeSdk login result , getCode = " + code);
                         Log.d("kxd", "JuHeSdk login result , getMsg = " + msg);
                         Log.d("kxd", "JuHeSdk login result , getJuhe_nickname = " + juheNickname);
                         // Only whether the token is non-empty is logged; the token text is passed
                         // to native code but not written to the log.
                         Log.d("kxd", "JuHeSdk login result , getJuhe_token present = " + (juheToken != null && juheToken.length() != 0));
                         Log.d("kxd", "JuHeSdk login result , getJuhe_userid = " + juheUserId);
                         Log.d("kxd", "JuHeSdk login result , getJuhe_username = " + juheUsername);

                         onLoginSuccessNotify(
                                 channelId,
                                 channelName,
                                 channelUserId,
                                 code,
                                 msg,
                                 juheNickname,
                                 juheToken,
                                 juheUserId,
                                 juheUsername);
                    }

                     @Override
                     public void onLoginFailed(String errorCode, String errorMsg, String s3) {
                         Log.d("kxd", "onLoginFailed, errorCode = " + errorCode + ", errorMsg = " + errorMsg);
                         onLoginFailedNotify(errorCode, errorMsg, s3);
                     }

                     @Override
                     public void onLogoutSuccess(String msg) {
                         Log.d("kxd", "JuHeSdk logout success , msg = " + msg);
                         onLogoutSuccessNotify(msg);
                     }
                 });
             }
         });
     }

    //一键注销
    public static void doSDKLogout() {
        // The logout result reaches native code through exactly one of onLogoutSuccessNotify or
        // onLogoutFailedNotify, depending on which callback the SDK invokes.
        Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JuHeSdk.getInstance().doJuHeLogout(new OnLogoutCallBack() {

                    @Override
                    public void onLogoutSuccess(String msg) {
                        Log.d("kxd", "JuHeSdk logout success , msg = " + msg);
                        onLogoutSuccessNotify(msg);
                    }

                    @Override
                    public void onLogoutFailed(String msg) {
                        Log.d("kxd", "JuHeSdk logout failed , msg = " + msg);
                        onLogoutFailedNotify(msg);
                    }
                });
            }
        });
    }

    //切换用户
    public static void doSDKChangeUserAccount() {
        // Switching account is a plain logout, so native code sees the usual logout success or
        // failure notifications; onChangeUserAccountNotify is not called here.
        doSDKLogout();
    }

    //角色创建上报
    public static void doSDKCreateSubmit(final String sbtime, final String RoleId, final String RoleLv, final String RoleName, final String ServId, final String ServName)
    {
        Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The three role report methods build the same JuHeGameData from the same six
                // strings and differ only in the JuHeConstants report type passed to
                // doJuHeSubmitGameData.
                JuHeGameData data = new JuHeGameData();
                data.setRoleCreateTime(sbtime);//角色创建时间
                data.setRoleId(RoleId);
                data.setRoleLevel(RoleLv);
                data.setRoleName(RoleName);
                data.setServerId(ServId);//游戏区服ID S1、S2、S3 ...
                data.setServerName(ServName); //游戏区服名称
                // No callback is passed, so native code gets no result for this report or for the
                // login and level-up reports.
                JuHeSdk.getInstance().doJuHeSubmitGameData(data, JuHeConstants.JUHE_DATA_CREATE_ROLE);//角色创建数据上报
            }
        });
    }

    //角色登录上报
    public static void doSDKLoginSubmit(final String sbtime, final String RoleId, final String RoleLv, final String RoleName, final String ServId, final String ServName)
    {
        Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JuHeGameData data = new JuHeGameData();
                data.setRoleCreateTime(sbtime);//角色创建时间
                data.setRoleId(RoleId);
                data.setRoleLevel(RoleLv);
                data.setRoleName(RoleName);
                data.setServerId(ServId);//游戏区服ID S1、S2、S3 ...
                data.setServerName(ServName); //游戏区服名称
                JuHeSdk.getInstance().doJuHeSubmitGameData(data, JuHeConstants.JUHE_DATA_ROLE_LOGIN);//角色登录数据上报
            }
        });
    }

    //角色升级上报
    public static void doSDKLvUpSubmit(final String sbtime, final String RoleId, final String RoleLv, final String RoleName, final String ServId, final String ServName)
    {
        Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JuHeGameData data = new JuHeGameData();
                data.setRoleCreateTime(sbtime);//角色创建时间
                data.setRoleId(RoleId);
                data.setRoleLevel(RoleLv);
                data.setRoleName(RoleName);
                data.setServerId(ServId);//游戏区服ID S1、S2、S3 ...
                data.setServerName(ServName); //游戏区服名称
                JuHeSdk.getInstance().doJuHeSubmitGameData(data, JuHeConstants.JUHE_DATA_ROLE_LEVELUP);//角色升级上报
            }
        });
    }

    //支付接口
    public static void doSDKPay(final String productName, final String productId, final String orderId,
    final String productDesc, final String productPrice, final String productNum, final String extra,
                                final String RoleId, final String RoleName, final String RoleLv, final String ServId, final String ServName) {
        Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // All twelve arguments are copied as strings; price and quantity are not parsed or
                // checked here, so their format is whatever the caller sends.
                JuHePayInfo payinfo = new JuHePayInfo();
                payinfo.setProductName(productName);//商品名称，例如：6元宝
                payinfo.setProductId(productId);//SDK商品编号
                payinfo.setCpOrderId(orderId);// CP订单号
                payinfo.setProductDesc(productDesc);//商品描述
                payinfo.setProductPrice(productPrice);//商品金额
                payinfo.setProductNumber(productNum);//商品数量
                payinfo.setExtra(extra);//透传字段
                payinfo.setRoleId(RoleId);// 游戏角色id
                payinfo.setRoleName(RoleName);//游戏角色名
                payinfo.setRoleLevel(RoleLv);//角色等级
                payinfo.setServerId(ServId);//区服ID
                payinfo.setServerName(ServName);//区服名称

                // Only the name, product ID, order ID and price are logged; the description, extra
                // and role fields are not.
                Log.d("kxd", "JuHeSdk pay sent , productName = " + productName);
                Log.d("kxd", "JuHeSdk pay sent , productId = " + productId);
                Log.d("kxd", "JuHeSdk pay sent , orderId = " + orderId);
                Log.d("kxd", "JuHeSdk pay sent , productPrice = " + productPrice);

                // The SDK's messages are forwarded without interpretation, success to
                // onPaySuccessNotify and failure to onPayFailedNotify.
                JuHeSdk.getInstance().doJuHePay(payinfo, new OnPayCallBack() {
                            @Override
                            public void onPaySuccess(String msg) {
                                Log.d("kxd", "JuHeSdk pay success , msg = " + msg);
                                onPaySuccessNotify(msg);
                            }

                            @Override
                            public void onPayFailed(String errorCode, String errorMsg, String s2) {
                                Log.d("kxd", "JuHeSdk pay failed, errorcode = " + errorCode + ", errorMsg = " + errorMsg);
                                onPayFailedNotify(errorCode, errorMsg, s2);
                            }
                        }
                );
            }
        });
    }

    //游戏退出
    public static void doAppExit() {
        // The try covers only getting the activity and posting the runnable; an exception thrown
        // later inside the runnable on the UI thread is not caught here.
        try {
            final Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d("kxd", "doAppExit");
                    // Both exit callbacks only log; neither finishes the activity nor notifies
                    // native code, so this method ends nothing by itself.
                    JuHeSdk.getInstance().doJuHeAppExit(
                            new OnAppExitCallBack() {
                                @Override
                                public void GameExit() {
                                    Log.d("kxd", "GameExit");
                                }

                                @Override
                                public void ChannelSDKExit() {
                                    Log.d("kxd", "ChannelSDKExit");
                                }
                            }
                    );
                }
            });
        } catch (Exception e) {
            Log.d("doAppExit", "exception catch");
        }
    }

    public static void doGetServerId() {
    }

    /**
     * Static flag read by doSDKLogin; as a static boolean it starts false, so login is refused
     * until some code sets it to true.
     */
    public static boolean m_sdkInitSuccess;

    public static void doActiveConfiguration() {
        Log.d("sdk", "kxd doActiveConfiguration");
        final Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The activity is passed as the SDK's context, and the result string s goes to
                // onActiveConfiguration as is.
                JuHeSdk.getInstance().getJuHeActiveConfiguration(activity, new JuHeWebResult() {
                    @Override
                    public void result(String s) {
                        Log.d("kxd", "JuHeSdk active configration , res = " + s);
                        onActiveConfiguration(s);
                    }
                });
            }
        });
    }

    public static void buglyCrashTest() {
        Log.e("BuglyTag", "=====bugly crash test=====");
        // Triggers the crash-report library's test Java crash, so calling this ends the app with a
        // reported crash.
        CrashReport.testJavaCrash();
    }

    public static String getIMEI() {
        String ret = "";
        try {
            // getDeviceId needs the telephony service and phone-state permission; any exception,
            // including a missing permission, leaves ret empty.
            ret = ((TelephonyManager) Cocos2dxActivity.getContext().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        }catch (Exception e){
            Log.d("cocos2d-x", "getIMEI falil exception");
            ret = "";
        }

        // A null, empty or literal "null" device ID falls back to the ANDROID_ID setting value, so
        // callers get some identifier even without telephony access.
        if(ret == null || ret.equals("") || ret.equals("null") )
        {
            ret = Settings.System.getString(Cocos2dxActivity.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return ret;
    }

    public static void copyFile(File src, File dst) throws IOException {
        // Creates missing parent directories and an empty destination file first, so the output
        // stream can open a path whose directory does not exist yet.
        if(!dst.exists())
        {
            File parent = dst.getParentFile();
            parent.mkdirs();
            dst.createNewFile();
        }

        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            inChannel = new FileInputStream(src).getChannel();
            outChannel = new FileOutputStream(dst).getChannel();
            // Copies from position 0 for the source's size at the time of the call;
            // FileOutputStream opens the destination truncated, so older content is replaced.
            outChannel.transferFrom(inChannel, 0, inChannel.size());
        } finally{
            if (inChannel != null)
            {
                inChannel.close();
            }
            if (outChannel != null)
            {
                outChannel.close();
            }
        }
    }

    /**
     * True when no version is stored or the assets version is equal or newer part by part; false
     * when the stored version is newer, has more parts, or the assets version can't be read.
     */
    public static boolean compaireVersion(Context context) {
        String current_version = "";
        String apk_version = "";

        // Reads the "current-version-code" key, the same key getClientVersion asks Cocos2dxHelper
        // for.
        SharedPreferences prefs = context.getSharedPreferences(
                "Cocos2dxPrefsFile",
                Context.MODE_PRIVATE);
        if (prefs != null)
        {
            try{
                current_version = prefs.getString("current-version-code", "");
            }catch (Exception e){
                Log.d("cocos2d-x", "read clientVersion exception");
                current_version = "";
            }
        }
        // Only the first line of data/version.txt in assets is used as the APK version; a missing
        // file or read error leaves it empty.
        try (BufferedReader br = new BufferedReader(new InputStreamReader(context.getAssets().open("data/version.txt")))) {
            apk_version = br.readLine();
        } catch (Exception e) {
            Log.d("cocos2d-x", "read apk version.txt exception");
            apk_version = "";
        }

        // An empty stored version returns true before the APK version is checked; only after that
        // does an unreadable APK version give false.
        if (current_version == null || current_version.length() == 0) {
            return true;
        }
        if ( apk_version == null || apk_version.length() == 0) {
            return false;
        }

        Log.d("cocos2d-x", "compaireVersion " + current_version + " " + apk_version);

        // Splits on literal dots, and limit 0 drops trailing empty parts; for example "1.2.3"
        // becomes 1, 2, 3.
        String [] current_version_array = current_version.split("[.]", 0);
        String [] apk_version_array = apk_version.split("[.]", 0);
        // The loop walks the stored version's parts. Traces: stored 1.2.3 against apk 1.2.4 gives
        // 3 < 4, true; stored 1.3 against apk 1.2.9 gives 3 > 2, false; stored 1.2.3 against apk
        // 1.2 runs out of apk parts at index 2, false; stored 1.2 against apk 1.2.3 ends the loop
        // equal, true.
        for (int i = 0; i < current_version_array.length; ++i)
        {
            if (i >= apk_version_array.length)
            {
                return false;
            }

            int v1 = 0;
            int v2 = 0;

            // a non-numeric part makes the apk part count as 0
            try {
                v1 = Integer.parseInt(current_version_array[i]);
                v2 = Integer.parseInt(apk_version_array[i]);
            }catch (Exception e){
                v2 = 0;
            }

            if (v1 < v2) {
                return true;
            }
            else if(v1 > v2) {
                return false;
            }
        }
        // Equal versions, and stored versions that are a prefix of the apk version, reach here and
        // count as true.
        return true;
    }

    /**
     * Returns true as soon as System.loadLibrary or System.load succeeds, and false once every
     * attempt has raised UnsatisfiedLinkError.
     */
    public static boolean loadLibrary(Context context, String libraryName) {
        Log.d("cocos2d-x", "loadLibrary " + libraryName);

        // When compaireVersion allows it, the library bundled in the APK is tried first; if that
        // fails, the patch paths below are still tried.
        if(compaireVersion(context)){
            Log.d("cocos2d-x", "load apk library " + libraryName);
            try {
                System.loadLibrary(libraryName);
                return true;
            } catch (UnsatisfiedLinkError error) {
                Log.d("cocos2d-x", "load library " + libraryName + " UnsatisfiedLinkError");
            }
        }

        // The patch path is <files dir>/libs/lib<name>.so, so a library named game loads from
        // files/libs/libgame.so, and a staged replacement sits beside it with a .new suffix.
        String libPath = context.getFilesDir() + "/libs/lib" + libraryName + ".so";
        File newFile = new File(libPath + ".new");
        // A staged .new file replaces the current copy before loading, so it takes effect on this
        // load.
        if (newFile.exists()){
            File oldFile = new File(libPath);
            oldFile.delete();
            newFile.renameTo(oldFile);
        }
        File oldFile = new File(libPath);
        // Only when no copy exists under the files directory is one taken from the armeabi-v7a
        // patch folder in external storage; a failed copy deletes the partial file, so the next
        // step falls back to System.loadLibrary.
        if(!oldFile.exists())
        {
            File sourceFile = new File(getExternalFilesDir_(context) + "/patch/libs/armeabi-v7a/lib" + libraryName + ".so");
            if (sourceFile.exists()){
                try {
                    copyFile(sourceFile, oldFile);
                } catch (IOException e) {
                    Log.d("cocos2d-x", "IOException");
                    oldFile.delete();
                }
            }
        }
        try {
            // Prefers the file under the files directory, loaded by absolute path; without it, the
            // library is resolved by name from the APK.
            if (new File(libPath).exists()) {
                System.load(libPath);
            }
            else {
                System.loadLibrary(libraryName);
            }
            return true;
        }catch (UnsatisfiedLinkError error) {
            Log.d("cocos2d-x", "load library " + libraryName + " UnsatisfiedLinkError");
        }

        Log.d("cocos2d-x", "load library " + libraryName + " failed");
        return false;
    }

    public static void installApk(String path) {
        File apkfile = new File(path);
        // A missing file is ignored without any message.
        if (!apkfile.exists()) {
            return;
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
                "application/vnd.android.package-archive");
        Context context = Cocos2dxActivity.getContext();
        context.startActivity(i);
    }

    public static void restartApp() {
        String packageName = Cocos2dxHelper.getCocos2dxPackageName();
        Context context = Cocos2dxActivity.getContext();
        // The class name comes from the package manager, so the restart intent targets the
        // activity that is running now; if the lookup fails, the name is empty.
        String activityName = getClassName((Cocos2dxActivity) context);

        Log.d("cocos2d-x", "restartApp " + packageName + "/" + activityName);

        Intent in = new Intent(Intent.ACTION_MAIN);
        in.addCategory(Intent.CATEGORY_LAUNCHER);
        ComponentName cn = new ComponentName(packageName, activityName);
        in.setComponent(cn);
        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The request code is the current time truncated to int, and FLAG_CANCEL_CURRENT replaces
        // any pending intent with a matching request code.
        PendingIntent restartIntent = PendingIntent
                .getActivity(context, (int) System.currentTimeMillis(), in,
                        PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        // The alarm must be set before the process is killed; killing first would leave nothing to
        // relaunch the app.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000,
                restartIntent); // 1秒钟后重启应用

        // Sends SIGKILL to this process, so no later code and no lifecycle callbacks run.
        android.os.Process.sendSignal(android.os.Process.myPid(), android.os.Process.SIGNAL_KILL);
    }

    /**
     * Returns the first writable location found, in this order: the app's external files directory
     * when storage is mounted, then <root>/Android/data/<package>/files under each listed sdcard
     * root, then the internal files directory, which is returned without a write check.
     */
    public static String getExternalFilesDir_(Context context) {
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            File direct = context.getExternalFilesDir(null);
            if (direct != null && direct.canWrite()){
                Log.d("cocos2d-x", "getExternalFilesDir external storage " + direct.getAbsolutePath());
                return direct.getAbsolutePath();
            }
        }
        Log.d("cocos2d-x", "getExternalFilesDir external storage state " + status);

        String[] sdcards_path_array = {
                "/sdcard",
                "/sdcard1",
                "/storage/sdcard1",
                "/storage/extSdCard",
                "/storage/sdcard",
                "/mnt/sdcard-ext",
                "/mnt/ext_sdcard",
                "/sdcard0",
                "/sdcard2"};
        String packageName = Cocos2dxHelper.getCocos2dxPackageName();
        for (int i = 0; i < sdcards_path_array.length; ++i) {
            // mkdirs is tried before canWrite, so a root that exists but lacks the app folder can
            // still qualify; the first writable candidate ends the loop.
            File direct = new File(sdcards_path_array[i] + "/Android/data/" + packageName + "/files");
            direct.mkdirs();
            if (direct.canWrite()){
                Log.d("cocos2d-x", "getExternalFilesDir sdcard1 path " + direct.getAbsolutePath());
                return direct.getAbsolutePath();
            }
        }

        Log.d("cocos2d-x", "getExternalFilesDir Can't find path " + context.getFilesDir());

        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * Uses the current activity as context; getDownloadDir returns this same path.
     */
    public static String getExternalFilesDir(){
        Context context = Cocos2dxActivity.getContext();
        return getExternalFilesDir_(context);
    }

    public static String getDownloadDir() {
        return getExternalFilesDir();
    }

    public static int getVersionCode() {
        Context context = Cocos2dxActivity.getContext();

        PackageManager pm = context.getPackageManager();
        ApplicationInfo appInfo = null;
        String packageName = Cocos2dxHelper.getCocos2dxPackageName();
        try {
            appInfo = pm.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // versionCode is read by parsing the installed APK file at the package's sourceDir with
        // getPackageArchiveInfo.
        PackageInfo packageInfo = pm.getPackageArchiveInfo( appInfo.sourceDir,
                PackageManager.GET_META_DATA);

        return packageInfo.versionCode;
    }

    public static String getVersionName() {
        Context context = Cocos2dxActivity.getContext();

        PackageManager pm = context.getPackageManager();
        ApplicationInfo appInfo = null;
        String packageName = Cocos2dxHelper.getCocos2dxPackageName();
        try {
            appInfo = pm.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Parses the APK the same way as getVersionCode, but returns versionName.
        PackageInfo packageInfo = pm.getPackageArchiveInfo( appInfo.sourceDir,
                PackageManager.GET_META_DATA);

        return packageInfo.versionName;
    }

    public static String getPackageName() {
        return Cocos2dxHelper.getCocos2dxPackageName();
    }

    public static void openURL(String url) {
        Uri uri = Uri.parse(url);
        Intent in = new Intent(Intent.ACTION_VIEW, uri);
        Context context = Cocos2dxActivity.getContext();
        context.startActivity(in);
    }

    public static int getOSBuildSDK() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Reads a string from the application's manifest meta-data. An absent key makes
     * Bundle.getString return null, while a failed package lookup or any other exception, such as
     * missing meta-data, returns an empty string.
     */
    public static String getMetaData(String key) {
        Context context = Cocos2dxActivity.getContext();
        PackageManager pm = context.getPackageManager();

        String packageName = Cocos2dxHelper.getCocos2dxPackageName();

        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            return bundle.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("cocos2d-x", "getMetaData NameNotFoundException Exception");
            return "";
        } catch (Exception e) {
            Log.d("cocos2d-x", "getMetaData Exception");
        }
        return "";
    }

    public static String getMarketCode() {
        // The market code is the APPLICATION_CHANNEL meta-data entry, so it has getMetaData's null
        // and empty-string results.
        return getMetaData("APPLICATION_CHANNEL");
    }

    //获取游戏activity名称
    public static String getClassName(Activity context) {
        // The result stays empty if the package manager cannot find the activity's component.
        String result = "";
        try {
            result = Cocos2dxActivity.getContext().getPackageManager().getActivityInfo(context.getComponentName(), 0).name;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Posts the callLua call to the engine's GL thread instead of calling native code on the
     * caller's thread; nothing is sent when there is no current activity.
     */
    public static void callLuaOnGLThread(final int luaFunc, final String type, final int result, final String param, final String productID, final String errMsg) {
        Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
        if (activity == null){
            Log.d("cocos2d-x", "callLuaOnGLThread Cocos2dxActivity is null " + type);
            return;
        }
        activity.runOnGLThread(new Runnable() {
            public void run() {
                // Null text arguments become empty strings before reaching native code; type is
                // passed as is.
                String p1 = param == null?"":param;
                String p2 = productID == null?"":productID;
                String p3 = errMsg == null?"":errMsg;
                Log.d("cocos2d-x", "callLuaOnGLThread " + luaFunc + " " + type + " " + result + " " + p1 +" "+ p2+" "+p3);
                callLua(luaFunc, type, result, p1, p2, p3);
            }
        });
    }

    /**
     * Looks up the version in three steps: the stored current-version-code value, then the first
     * line of data/version.txt in assets, then the default 0.0.0.0.
     */
    public static String getClientVersion() {
        String current_version = Cocos2dxHelper.getStringForKey("current-version-code", "");

        if (current_version.length() == 0) {
            try {
                Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
                try (BufferedReader br = new BufferedReader(new InputStreamReader(activity.getAssets().open("data/version.txt")))) {
                    current_version = br.readLine();
                }
            } catch (Exception e) {
                Log.d("cocos2d-x", "read version.txt exception");
            }
        }

        // readLine returns null for an empty asset file, so null is checked here as well as empty.
        if (current_version == null || current_version.length() == 0) {
            current_version = "0.0.0.0";
        }

        Log.d("cocos2d-x", "client version " + current_version);
        return current_version;
    }
}
