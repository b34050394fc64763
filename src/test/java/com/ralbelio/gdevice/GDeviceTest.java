/*
 * Each test serves JSON files that it writes into a temporary folder through ReportServer and
 * points the server property at it. It resets FileUtil's statics, then runs init on a worker
 * thread while idling the main looper. The assertions read the grading results from
 * GDeviceInterface and the reports the server collected. The server and folder are statics created
 * once per JVM; the folder is emptied before every test so files from earlier tests are not
 * served.
 */
package com.ralbelio.gdevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Insets;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

import localserver.ReportServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

/** GDeviceInterface as a caller uses it, against the server replacement with files the test writes. */
@RunWith(RobolectricTestRunner.class)
public class GDeviceTest {
    /**
     * A loopback port this test never serves, so every download from it fails.
     */
    private static final String DEAD_SERVER = "http://127.0.0.1:1";
    private static ReportServer server;
    private static File folder;
    private Context context;
    private String cpu;

    @Before
    public void setUp() throws Exception {
        // The first test creates the server; later tests reuse it.
        if (server == null) {
            folder = Files.createTempDirectory("gdevice").toFile();
            server = new ReportServer(folder, 0);
        }
        for (File file : folder.listFiles()) {
            file.delete();
        }
        // Set before init on every test, because getServerUrl reads the property on each call and
        // serverDownUsesTheCachedCopyThenTheAssets replaces it.
        System.setProperty(ReportServer.PROPERTY, server.url());
        // With external storage mounted, getExternalFilesDir returns a directory, which is where
        // the downloaded level file is cached.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        context = RuntimeEnvironment.getApplication();
        // Read from the same source EquipmentPO uses, so tables keyed by this value match the
        // device under test.
        cpu = EquipmentPO.getCpuHardware();
        forgetInit();
        GDeviceInterface.setProjectID("7");
        // Reset to null so that a CPU priority set by an earlier test does not carry over.
        GDeviceInterface.setGradePriority(null);
        GDeviceInterface.setDeviceGpuInfo("Mali-G76");
    }

    /** The library keeps its results in statics; each init here starts as on a new device. */
    private void forgetInit() throws Exception {
        FileUtil.m_context = context;
        FileUtil.m_strResult = "";
        FileUtil.m_strAndroidDeviceGpuResult = "";
        FileUtil.m_bIsGetDeviceLevelFileDone = false;
        FileUtil.m_bIsGetDeviceHardwareFileDone = false;
        FileUtil.isExistScreenInfo = false;
        FileUtil.nDefaultScreenOffSet = 0;
        FileUtil.m_mapScreenInfoMsg = new HashMap<>();
        // m_nCountJson is private, so reflection is the only way to zero it here.
        Field count = FileUtil.class.getDeclaredField("m_nCountJson");
        count.setAccessible(true);
        count.setInt(null, 0);
    }

    /** Writes a served file; single quotes stand for double ones. */
    private static void serve(String name, String json) throws Exception {
        // The quote swap keeps the JSON readable inside Java strings; as a consequence, a served
        // value cannot contain a single quote.
        Files.write(new File(folder, name).toPath(), json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
    }

    /** init off the main thread, as AppActivity runs it, while the main looper turns. */
    private void init() throws Exception {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                GDeviceInterface.init(context);
            }
        });
        thread.start();
        // Robolectric runs main-looper tasks only when idled. Idling every 10 ms lets whatever
        // init posts there run while the test thread waits for the worker to finish.
        while (thread.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            thread.join(10);
        }
    }

    private String levelWith(String tables) throws Exception {
        forgetInit();
        serve("device_level.json", tables);
        init();
        return GDeviceInterface.getDeviceLevelResult();
    }

    /** A later init, as the activity's next start runs it, with what the earlier one found left in place. */
    private String initAgain() throws Exception {
        // Only the done flags are cleared, so the second parse runs with the first start's results
        // still in the statics.
        FileUtil.m_bIsGetDeviceLevelFileDone = false;
        FileUtil.m_bIsGetDeviceHardwareFileDone = false;
        init();
        return GDeviceInterface.getDeviceLevelResult();
    }

    private String awaitReport(String text) throws InterruptedException {
        // Polls 500 times with 10 ms sleeps, roughly 5 seconds, before failing with the reports
        // seen.
        for (int i = 0; i < 500; i++) {
            for (String report : server.reports()) {
                if (report.contains(text)) {
                    return report;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no report with " + text + " in " + server.reports());
    }

    @Test
    public void initGradesTheDeviceFromTheServerAndReports() throws Exception {
        serve("device_hardware_info.json", "{'android_gpu_freq':[{'Mali-G76':'720'}]}");
        assertEquals("high", levelWith("{'gpu_comparative_table':[{'Mali-G76':'high'}]}"));
        assertEquals("Mali-G76", GDeviceInterface.getDeviceGpu());
        assertEquals("720", GDeviceInterface.getGpuClockSpeed());

        // Reports are found by their key followed by a space; the rest of the line is parsed as
        // the JSON body.
        JSONObject report = new JSONObject(awaitReport("16000001 ").substring("16000001 ".length()));
        assertEquals("org.cocos2dx.lua", report.getString("packagename"));
        assertEquals("7", report.getString("projectid"));
        assertEquals("Mali-G76", report.getString("gpu"));
        assertEquals(cpu, report.getString("cpu"));
        assertEquals(EquipmentPO.m_strResolution, report.getString("resolution"));

        // The downloaded file is kept for the next start without the server.
        File cached = new File(context.getExternalFilesDir(""), "device_level.json");
        // The cache file is written asynchronously, so this waits up to about 5 seconds for it to
        // appear.
        for (int i = 0; i < 500 && !cached.exists(); i++) {
            Thread.sleep(10);
        }
        assertTrue(new String(Files.readAllBytes(cached.toPath()), StandardCharsets.UTF_8).contains("Mali-G76"));
    }

    @Test
    public void projectTableBeforeGenericAndPriority() throws Exception {
        String tables = "{'gpu_comparative_table':[{'Mali-G76':'high'}],"
                + "'gpu_comparative_table_proj_custom':{'7':{'Mali-G76':'medium'}},"
                + "'cpu_comparative_table':[{'" + cpu + "':'low'}]}";
        // Project 7 has its own table, which wins over the generic one; project 8 has none, so the
        // generic "high" applies; with priority "cpu", the cpu table's "low" wins.
        assertEquals("medium", levelWith(tables));
        GDeviceInterface.setProjectID("8");
        assertEquals("high", levelWith(tables));
        GDeviceInterface.setGradePriority("cpu");
        assertEquals("low", levelWith(tables));
        // A CPU missing from the cpu table falls back to the GPU.
        assertEquals("high", levelWith("{'gpu_comparative_table':[{'Mali-G76':'high'}]}"));
    }

    @Test
    public void olderEmuiDemotesListedHardware() throws Exception {
        // 9.1.0 is below the table's borderOS of 10.0.0, so "high" drops one step to "medium";
        // with 10.0.0 it is not below, and the level stays "high".
        ShadowSystemProperties.override("ro.build.version.emui", "EmotionUI_9.1.0");
        String demotion = "'device_level_demotion_table':{'7':{'EMUI':{'borderOS':'10.0.0','gpu':['Mali-G76']}}}";
        assertEquals("medium", levelWith("{'gpu_comparative_table':[{'Mali-G76':'high'}]," + demotion + "}"));
        // Parsed again on the next start, the level is demoted once, not twice.
        assertEquals("medium", initAgain());
        ShadowSystemProperties.override("ro.build.version.emui", "EmotionUI_10.0.0");
        assertEquals("high", levelWith("{'gpu_comparative_table':[{'Mali-G76':'high'}]," + demotion + "}"));
    }

    @Test
    public void unknownDeviceGetsNoLevel() throws Exception {
        serve("device_hardware_info.json", "{'android_gpu_freq':[{'Mali-G76':'720'}]}");
        assertEquals("high", levelWith("{'gpu_comparative_table':[{'Mali-G76':'high'}]}"));
        // On the next start the server's files no longer know the device: nothing of the last start stays.
        serve("device_hardware_info.json", "{'android_gpu_freq':[{'Adreno (TM) 640':'585'}]}");
        serve("device_level.json", "{'gpu_comparative_table':[{'Adreno (TM) 640':'ultra'}]}");
        // Both the level and the clock come back empty, which shows the first start's values are
        // cleared instead of kept.
        assertEquals("", initAgain());
        assertEquals("", GDeviceInterface.getGpuClockSpeed());
    }

    @Test
    public void gpuClockLooksUpTheCpuFirst() throws Exception {
        serve("device_hardware_info.json",
                "{'android_gpu_freq_from_cpu':[{'" + cpu + "':'500'}],'android_gpu_freq':[{'Mali-G76':'720'}]}");
        // An empty level file is enough here, because the clock comes from the hardware file,
        // where the CPU entry wins over the GPU one.
        levelWith("{}");
        assertEquals("500", GDeviceInterface.getGpuClockSpeed());
    }

    @Test
    public void serverDownUsesTheCachedCopyThenTheAssets() throws Exception {
        // Both downloads fail, so the level comes from the cached copy and then from the apk's
        // assets.
        System.setProperty(ReportServer.PROPERTY, DEAD_SERVER);
        File cached = new File(context.getExternalFilesDir(""), "device_level.json");
        Files.write(cached.toPath(), "{\"gpu_comparative_table\":[{\"Mali-G76\":\"low\"}]}".getBytes());
        assertEquals("low", levelWith("{}"));
        cached.delete();
        // The apk's assets grade Mali-G76 high.
        assertEquals("high", levelWith("{}"));
    }

    @Test
    public void errorStatusUsesTheLocalCopy() throws Exception {
        // The folder is empty, so the server has neither file; "high" and "720" come from the
        // local copies, and the hardware download is still marked done.
        forgetInit();
        init();
        assertEquals("high", GDeviceInterface.getDeviceLevelResult());
        assertTrue(FileUtil.m_bIsGetDeviceHardwareFileDone);
        assertEquals("720", GDeviceInterface.getGpuClockSpeed());
    }

    @Test
    public void compareVersion() {
        // Missing components count as 0, so "10.1" equals "10.1.0". Components compare as numbers,
        // so 9 is below 10, unlike a string comparison.
        assertEquals(0, FileUtil.compareVersion("10.1", "10.1.0"));
        assertEquals(1, FileUtil.compareVersion("10.1.1", "10.1"));
        assertEquals(-1, FileUtil.compareVersion("9.1.0", "10.0.0"));
        assertEquals(1, FileUtil.compareVersion("10.0.1", "10.0.0"));
    }

    @Test
    public void screenTableGivesTheScreenInfo() throws Exception {
        // Brand and model joined by a space give "HUAWEI ELE-AL00", which matches one name in the
        // second entry's array; the first entry, whose name is a plain string, does not match.
        ShadowBuild.setBrand("HUAWEI");
        ShadowBuild.setModel("ELE-AL00");
        levelWith("{'screen_table':[{'name':'OPPO X','info':{'size':'10'}},"
                + "{'name':['HUAWEI ELE-AL00','HUAWEI ELE-TL00'],'info':{'size':'80','notch':'1'}}]}");
        assertEquals(new JSONObject("{\"size\":\"80\",\"notch\":\"1\"}").toString(), GDeviceInterface.getAllScreenInfo());
        // The matched entry's size of 80 becomes the offset.
        assertEquals(80, GDeviceInterface.getScreenSizeOffset());
        // On the next start the server's file has no screen table: the last start's match is gone.
        serve("device_level.json", "{}");
        initAgain();
        // "0" is the answer when no screen entry matched.
        assertEquals("0", GDeviceInterface.getAllScreenInfo());
        levelWith("{'screen_table':[{'name':'HUAWEI ELE-AL00','info':{'size':'12.5'}}]}");
        // 12.5 is truncated to 12.
        assertEquals(12, GDeviceInterface.getScreenSizeOffset());
    }

    @Test
    @Config(qualifiers = "w1080dp-h2400dp-mdpi")
    public void defaultScreenConfigByPackage() throws Exception {
        String config = "{'default_screen_config':[{'package_name':['org.cocos2dx.lua'],"
                + "'default_config':{'coefficient':'2.0','default_screen_offset':'60'}}]}";
        levelWith(config);
        assertEquals("0", GDeviceInterface.getAllScreenInfo());
        // 2400 / 1080 is 2.22, wider than 19.5 / 9: the offset is taken as it is.
        assertEquals(60, GDeviceInterface.getScreenSizeOffset());
    }

    @Test
    @Config(qualifiers = "w1080dp-h2160dp-mdpi")
    public void defaultScreenConfigScalesNarrowerScreens() throws Exception {
        // 2160 / 1080 is 2.0, not wider than 19.5 / 9 (about 2.17), so the offset is scaled; 51.4
        // is then truncated to 51.
        levelWith("{'default_screen_config':[{'package_name':['org.cocos2dx.lua'],"
                + "'default_config':{'coefficient':'2.0','default_screen_offset':'60'}}]}");
        // (2.0 - 1) / (19.5 / 9 - 1) * 60 is 51.4.
        assertEquals(51, GDeviceInterface.getScreenSizeOffset());
    }

    @Test
    @Config(qualifiers = "w1080dp-h2400dp-mdpi")
    public void defaultScreenConfigByProjectId() throws Exception {
        // The first entry names another package, so only the project id entry can match project 7.
        String config = "{'default_screen_config':[{'package_name':['other.game'],"
                + "'default_config':{'coefficient':'2.0','default_screen_offset':'60'}},"
                + "{'project_id':['7'],'default_config':{'coefficient':'2.0','default_screen_offset':'45'}}]}";
        levelWith(config);
        assertEquals(45, GDeviceInterface.getScreenSizeOffset());
        // The same offset is kept in FileUtil's static, which survives into the next start below.
        assertEquals(45, FileUtil.nDefaultScreenOffSet);
        // Parsed again on the next start, from a file with no package entry, the offset stays.
        serve("device_level.json", "{'default_screen_config':[{'default_config':{'coefficient':'2.0','default_screen_offset':'60'}},"
                + "{'project_id':['7'],'default_config':{'coefficient':'2.0','default_screen_offset':'45'}}]}");
        initAgain();
        assertEquals(45, GDeviceInterface.getScreenSizeOffset());
    }

    /**
     * Mocks only the chain the notch code reads: activity to window to decor view to insets, with
     * a cutout of the given top height.
     */
    private Activity activityWithCutout(int top) {
        View decor = mock(View.class);
        when(decor.getRootWindowInsets()).thenReturn(new WindowInsets.Builder()
                .setDisplayCutout(new DisplayCutout(Insets.of(0, top, 0, 0), null, null, null, null)).build());
        Window window = mock(Window.class);
        when(window.getDecorView()).thenReturn(decor);
        when(window.getContext()).thenReturn(context);
        Activity activity = mock(Activity.class);
        when(activity.getWindow()).thenReturn(window);
        return activity;
    }

    @Test
    public void notchHeights() throws Exception {
        levelWith("{}");
        // The Android P path takes the cutout's top inset, 90, and marks the screen as notched.
        assertEquals(90, ScreenFit.getAndroidPScreenHeight(activityWithCutout(90)));
        assertEquals(1, ScreenFit.m_isNotchScreen);
        // Huawei's own size, see com.huawei.android.util.HwNotchSizeUtil here.
        assertEquals(88, ScreenFit.getHuaWeiAndroidOScreenHeight(activityWithCutout(90)));
        assertEquals(1, ScreenFit.m_isNotchScreen);

        // The framework's status_bar_height dimension, which the vivo and OPPO paths answer with.
        int statusBar = context.getResources().getDimensionPixelSize(
                context.getResources().getIdentifier("status_bar_height", "dimen", "android"));
        assertEquals(statusBar, ScreenFit.getVIVOAndroidOScreenHeight(context));
        // OPPO gives 0 until the package manager reports the heteromorphism feature, and the
        // status bar height after that.
        assertEquals(0, ScreenFit.getOPPOAndroidOScreenHeight(activityWithCutout(90)));
        shadowOf(context.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        assertEquals(statusBar, ScreenFit.getOPPOAndroidOScreenHeight(activityWithCutout(90)));
        // With ro.miui.notch set to "0", the Xiaomi path reports no notch height.
        ShadowSystemProperties.override("ro.miui.notch", "0");
        assertEquals(0, ScreenFit.getMiAndroidOScreenHeight(activityWithCutout(90)));
    }

    @Test
    public void everyGetterAnswers() throws Exception {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        levelWith("{}");
        assertNotNull(GDeviceInterface.getOpenGLVersion());
        assertEquals(String.valueOf(EquipmentPO.m_nWidthPixels), GDeviceInterface.getWidthPixels());
        assertEquals(String.valueOf(EquipmentPO.m_nHeightPixels), GDeviceInterface.getHeightPixels());
        assertEquals(context.getResources().getDisplayMetrics().densityDpi, GDeviceInterface.getDpi());
        assertEquals(EquipmentPO.m_nWidthPixels + "*" + EquipmentPO.m_nHeightPixels, GDeviceInterface.getResolution());
        assertNotNull(GDeviceInterface.getMacAddress());
        assertFalse(GDeviceInterface.getLocalHostIp().isEmpty());
        assertNotNull(GDeviceInterface.getAPNType());
        // Robolectric reports "robolectric" for both the device name and the model.
        assertEquals("robolectric", GDeviceInterface.getDeviceName());
        assertEquals(cpu, GDeviceInterface.getCPUName());
        int cores = Runtime.getRuntime().availableProcessors();
        assertEquals(String.valueOf(cores), GDeviceInterface.getCPUCount());
        assertNotNull(GDeviceInterface.getCPUSpeed());
        // One comma-separated entry per available core.
        assertEquals(cores, GDeviceInterface.getAllCPUSpeed().split(",").length);
        assertEquals("robolectric", GDeviceInterface.getDeviceModel());
        assertTrue(GDeviceInterface.getDeviceDisk() > 0);
        assertTrue(GDeviceInterface.getDeviceMemory() > 0);
        // Matches the SDK level this Robolectric run emulates.
        assertEquals("35", GDeviceInterface.getDeviceOs());
        assertEquals("0", GDeviceInterface.getBreakFlag());
        assertNotNull(GDeviceInterface.getCpuABI());
        assertNotNull(GDeviceInterface.getCpuSerial());
        assertEquals("a1b2c3d4", GDeviceInterface.getDeviceId());
        assertFalse(GDeviceInterface.isSimulator());
        assertEquals("2.0.1.4", GDeviceInterface.getSdkVersion());
        assertTrue(Long.parseLong(GDeviceInterface.getLeftDisk()) > 0);
        assertTrue(Long.parseLong(GDeviceInterface.getLeftMemory()) > 0);
        assertEquals("en", GDeviceInterface.getLanguage());
    }

    @Test
    public void networkOperatorFromTheSim() throws Exception {
        levelWith("{}");
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // With no ready SIM the answer is "unknown". A ready SIM's operator gives "CUCC". Once the
        // phone permission and a subscriber id are present, the answer is "CTCC", so the
        // subscriber id takes precedence over the SIM operator.
        assertEquals("unknown", GDeviceInterface.getProvidersName());
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setSimOperator("46001");
        assertEquals("CUCC", GDeviceInterface.getProvidersName());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(tm).setSubscriberId("460030123456789");
        assertEquals("CTCC", GDeviceInterface.getProvidersName());
    }
}
