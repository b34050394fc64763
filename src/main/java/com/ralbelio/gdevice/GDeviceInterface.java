/*
 * Static entry point of the SDK. init stores the context and package name, hands the context to
 * EventSubmit, starts a background thread running EquipmentPO.getFileContent, then blocks until
 * FileUtil reports its data loaded. The getters below read the static results left in FileUtil and
 * EquipmentPO, or delegate to the shared equipment instance with the saved context, so they expect
 * init to have finished. The project id and grade priority are plain static fields that other
 * classes read.
 */
package com.ralbelio.gdevice;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

public class GDeviceInterface {


  public static final String SDK_VERSION = "2.0.1.4";
  /**
   * The shared instance that the delegating getters below call into.
   */
  public static EquipmentPO equipment = new EquipmentPO();
  /**
   * Set by init. getOpenGLVersion, the network getters and ScreenFit's vendor height lookups all
   * read it, so they need init to have run first.
   */
  public static Context m_context = null;
  /**
   * EventSubmit.sendReport reads this as the report's "packagename".
   */
  public static String m_strPackageName = null;


  /**
   * open gl es的版本
   */
  public static String m_strOpenGLVersion = null;
  /**
   * EventSubmit.sendReport reads this; a null or empty value sends that method's default project
   * id.
   */
  public static String m_strProjectID = null;

  /**
   * 定义GDevice 优先取数据逻辑
   */
  public static String m_strFirstDeviceLevleJudgement = null;

  /*
        初始化，调用其他所有接口前需要调用
   */
  public static void init(final Context context) {
    Log.i("mobile info", "SDK version is : " + GDeviceInterface.SDK_VERSION);
    m_context = context;

    // Must come before any report, because EventSubmit keeps this context for its lookups.
    EventSubmit.getInstance().Init(context);

    //获取package 名
    m_strPackageName = m_context.getPackageName();
    Log.i("mobile info", "m_strPackageName: " + m_strPackageName);

    // Device data loads off the calling thread. The loop below waits on FileUtil's flags and
    // screen map, which are filled outside this method.
    final Thread getDeviceLevelThread = new Thread(new Runnable() {
      @Override
      public void run() {
        EquipmentPO.getFileContent(m_context);
      }
    });

    getDeviceLevelThread.start();

    EquipmentPO.getTotalRAM(context);

    // Polls every 20 ms with no timeout, so init returns only once both FileUtil flags are true
    // and the screen map is non-null. An interrupt is printed and polling continues.
    while (true) {
      if (FileUtil.m_bIsGetDeviceLevelFileDone && FileUtil.m_bIsGetDeviceHardwareFileDone
          && FileUtil.m_mapScreenInfoMsg != null) {
        break;
      }
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }


  }

  /**
   * 初始化完成后，获取机型评级接口
   *
   * @return 机型等级
   */
  public static String getDeviceLevelResult() {
    //调用接口上报
    EventSubmit.getInstance().sendReport("16", "00", "00", "01");
    // Each call also sends one report with key "16000001". The rating itself is FileUtil's stored
    // result and is not recomputed here.
    return FileUtil.m_strResult;
  }

  /**
   * 请求接口时，附带传递project id 设置project id
   *
   * @param projectID string
   */
  public static void setProjectID(String projectID) {
    m_strProjectID = projectID;

  }

  /**
   * 配置获取结果的优先级
   *
   * @param priority string
   */
  public static void setGradePriority(String priority) {
    // Only stored here; code that reads m_strFirstDeviceLevleJudgement applies it.
    m_strFirstDeviceLevleJudgement = priority;
  }

  /*
       获取open gl es 的版本
   */
  public static String getOpenGLVersion() {
    // Queries ActivityManager on every call, and as a side effect caches the string in
    // m_strOpenGLVersion.
    ActivityManager am = (ActivityManager) m_context
        .getSystemService(Context.ACTIVITY_SERVICE);
    m_strOpenGLVersion = am.getDeviceConfigurationInfo()
        .getGlEsVersion();
    Log.i("mobile info", "OPENGL VERSION :" + m_strOpenGLVersion + "\n");

    return m_strOpenGLVersion;
  }

  /**
   * 获取FileUtil.m_strAndroidDeviceGpuResult 结果
   *
   * @return string
   */
  public static String getGpuClockSpeed() {
    Log.i("mobile info",
        "getGpuClockSpeed  : " + FileUtil.m_strAndroidDeviceGpuResult);
    return FileUtil.m_strAndroidDeviceGpuResult;
  }

  /**
   * 获取所有屏幕属性
   *
   * @return all screen info
   */
  public static String getAllScreenInfo() {
    // Returns the literal "0" when no screen info exists, so callers have to tell that apart from
    // real screen text.
    if (FileUtil.isExistScreenInfo) {
      Log.i("mobile info", "all screen info: " + FileUtil.allScreenInfo.toString());
      return FileUtil.allScreenInfo.toString();
    } else {
      return "0";
    }
  }

  public static String getProvidersName() {
    return equipment.getProvidersName(m_context);
  }

  public static String getHeightPixels() {
    return String.valueOf(EquipmentPO.m_nHeightPixels);
  }

  public static String getWidthPixels() {
    return String.valueOf(EquipmentPO.m_nWidthPixels);
  }

  public static int getDpi() {
    return equipment.m_nDpi;
  }

  public static String getMacAddress() {
    return equipment.getMacAddress(m_context);
  }

  public static String getLocalHostIp() {
    return equipment.getLocalHostIp(m_context);
  }

  public static String getAPNType() {
    return equipment.getAPNType(m_context);
  }

  /**
   * 获取用于屏幕适配的偏移高度
   */
  public static int getScreenSizeOffset() {
    // Both branches parse the same "size" entry in the same way; isExistScreenInfo only decides
    // whether the value is logged.
    if (FileUtil.isExistScreenInfo) {
      Log.i("mobile info",
          "Screen size offset: " + FileUtil.m_mapScreenInfoMsg.get("size"));
      String str = FileUtil.m_mapScreenInfoMsg.get("size");

      // A missing "size" entry gives an offset of 0.
      if (str == null) {
        return 0;
      }
      if (str.contains(".")) {
        // Cuts at the last dot as below, so "12.5" becomes 12.
        str = str.substring(0, str.lastIndexOf("."));
      }
      // A value that is still not an integer after the cut, such as "12a", throws
      // NumberFormatException.
      return Integer.valueOf(str);
    } else {
      // This reads the map that init waits to become non-null, so it relies on init having
      // completed.
      String str = FileUtil.m_mapScreenInfoMsg.get("size");

      if (str == null) {
        return 0;
      }

      if (str.contains(".")) {
        str = str.substring(0, str.lastIndexOf("."));
      }

      return Integer.parseInt(str);

    }
  }

  /**
   * 获取设备品牌
   */
  public static String getDeviceName() {
    return equipment.getBrand();
  }

  /**
   * 获取cpu型号
   */
  public static String getCPUName() {
    return equipment.getCpuHardware();
  }

  /**
   * 获取当前cpu频率
   */
  public static String getCPUSpeed() {
    return equipment.getCpuSpeed();
  }

  /**
   * 获取所有cpu核心频率信息
   */
  public static String getAllCPUSpeed() {
    return equipment.getAllCpuSpeed();
  }

  /**
   * 获取当前cpu个数
   */
  public static String getCPUCount() {
    return equipment.getCpuCount();
  }


  /**
   * 获取设备型号
   */
  public static String getDeviceModel() {
    return equipment.getModel();
  }


  /**
   * 获取设备总存储
   */
  public static long getDeviceDisk() {
    return equipment.getTotalStorage();
  }

  /**
   * 获取设备总内存
   */
  public static long getDeviceMemory() {
    return equipment.getTotalRAM(m_context);
  }

  /**
   * 获取设备系统版本
   */
  public static String getDeviceOs() {
    return equipment.getSdkAPILevel();
  }

  /**
   * 上层调用u3d获取gpu信息后调用这个接口设置信息
   */
  public static void setDeviceGpuInfo(String deviceGpu) {
    // Set it before init: init hands it on to m_strGpuHardWare, which getDeviceGpu returns.
    equipment.m_strUnityCheckGpu = deviceGpu;
  }

  /**
   * 获取设备gpu型号
   */
  public static String getDeviceGpu() {
    return equipment.m_strGpuHardWare;
  }

  /**
   * 判断设备是否越狱
   */
  public static String getBreakFlag() {
    return equipment.getBreakFlag();
  }


  /**
   * 获取cpu abi
   */
  public static String getCpuABI() {
    return equipment.getCpuABI();
  }


  /**
   * 获取设备cpu序列
   */
  public static String getCpuSerial() {
    return equipment.getCpuSerial();
  }

  /**
   * 获取设备id
   */
  public static String getDeviceId() {
    return equipment.getDeviceId();
  }

  /**
   * 获取设备分辨率
   */
  public static String getResolution() {
    return equipment.getResolution();
  }

  /**
   * 判断是否为模拟器
   */
  public static boolean isSimulator() {
    return equipment.isSimulator();
  }


  /**
   * 获取sdk版本
   */
  public static String getSdkVersion() {
    return equipment.getSdkVersion();
  }


  /**
   * 获取剩余存储
   */
  public static String getLeftDisk() {
    return equipment.getLeftDisk();
  }

  /**
   * 获取剩余内存
   */
  public static String getLeftMemory() {
    return equipment.getLeftMemory();
  }

  /**
   * 获取设备语言
   */
  public static String getLanguage() {
    return equipment.getLanguage();
  }

}
