package org.cocos2dx.lua;

import android.os.Environment;

import com.ralbelio.gdevice.FileUtil;
import com.ralbelio.gdevice.GDeviceInterface;

import java.io.File;

import localserver.ReportServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the app in Robolectric as Android starts it, with the report server replacement serving
 * the apk's own device files, and prints what it did (see README). Not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void launch() throws Exception {
        ReportServer server = new ReportServer(new File("src/main/assets"), 0);
        System.setProperty(ReportServer.PROPERTY, server.url());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        System.out.println("== launching " + AppActivity.class.getName() + ", server at " + server.url());
        Robolectric.buildActivity(AppActivity.class).setup();
        while (!FileUtil.m_bIsGetDeviceLevelFileDone || !FileUtil.m_bIsGetDeviceHardwareFileDone) {
            Thread.sleep(20);
        }
        System.out.println("== device level: " + GDeviceInterface.getDeviceLevelResult());
        while (server.reports().isEmpty()) {
            Thread.sleep(20);
        }
        server.stop();
    }
}
