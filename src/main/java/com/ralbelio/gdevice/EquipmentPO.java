/*
 * Gathers device facts for the grading library: screen metrics, CPU, memory, storage, network
 * state and identifiers, read from Android APIs and from /proc and /sys files. getFileContent is
 * the entry point. It fills the static screen fields and the two config URLs, snapshots the GPU
 * name set earlier, and then hands the CPU and GPU names to FileUtil's two downloads. The static
 * fields are shared state that other classes read after that call. The file readers swallow I/O
 * errors and return null, 0 or a default, so a missing kernel file yields an empty answer instead
 * of an exception.
 */
package com.ralbelio.gdevice;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 设备信息：屏幕、CPU、内存、存储、网络等，以及配置文件的地址
 */
public class EquipmentPO {

  /**
   * Set from the display metrics by getFileContent and 0 before it runs; the same holds for the
   * height and dpi fields below.
   */
  public static int m_nWidthPixels = 0;
  public static int m_nHeightPixels = 0;
  public static int m_nDpi = 0;
  /**
   * Holds width and height joined by "*", for example 1080 and 2400 give "1080*2400"; it stays
   * null until getFileContent runs, and getResolution returns it as is.
   */
  public static String m_strResolution = null;

  /**
   * 上层通过 setDeviceGpuInfo 传入的 gpu 型号
   */
  public static String m_strUnityCheckGpu = null;
  /**
   * A copy of m_strUnityCheckGpu taken in getFileContent, so a later setDeviceGpuInfo call has no
   * effect here until getFileContent runs again.
   */
  public static String m_strGpuHardWare = null;

  /**
   * Built from getServerUrl in getFileContent; both URLs are null before that call.
   */
  public static String m_strConfigFileUrl = null;
  public static String m_strDeviceHardwareInfoUrl = null;

  /**
   * The config and report server. The system property gdevice.server points it elsewhere.
   */
  public static String getServerUrl() {
    // The property is read on every call, so setting it before init is enough to point both
    // downloads at another host.
    return System.getProperty("gdevice.server", "http://203.0.113.15:8080");
  }

  /**
   * Reads the screen first, since parsing the level file divides by its width, then starts both
   * downloads. The GPU is the one the caller handed to setDeviceGpuInfo before init.
   */
  public static void getFileContent(Context context) {
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    m_nWidthPixels = metrics.widthPixels;
    m_nHeightPixels = metrics.heightPixels;
    m_nDpi = metrics.densityDpi;
    // For example, a width of 720 and a height of 1280 produce "720*1280".
    m_strResolution = m_nWidthPixels + "*" + m_nHeightPixels;
    m_strGpuHardWare = m_strUnityCheckGpu;

    m_strConfigFileUrl = getServerUrl() + "/device_level.json";
    m_strDeviceHardwareInfoUrl = getServerUrl() + "/device_hardware_info.json";
    // The CPU name comes from the Hardware line of /proc/cpuinfo, or Build.HARDWARE when that line
    // is missing or empty.
    FileUtil.getDeviceLevleFile(getCpuHardware(), m_strGpuHardWare);
    FileUtil.getDeviceHardwareInfoFile();
  }

  /**
   * Reads the named file from the app's obb files, which are zip archives. Null when none has it.
   */
  public static String readObbFileContent(Context context, String strFileName) {
    // File.listFiles returns null when the obb directory does not exist or cannot be listed, which
    // the next check turns into a null result.
    File[] obbFiles = context.getObbDir().listFiles();
    if (obbFiles == null) {
      return null;
    }
    for (File obb : obbFiles) {
      // try-with-resources closes each archive, including when the loop returns from inside it. A
      // file that is not a valid zip throws a ZipException, which is an IOException, so it is
      // logged and the next file is tried. The first archive holding the entry wins, in whatever
      // order listFiles gave.
      try (ZipFile zip = new ZipFile(obb)) {
        ZipEntry entry = zip.getEntry(strFileName);
        if (entry != null) {
          // The text is read in full here, before the archive is closed, because the entry's
          // stream is unusable once the ZipFile is closed.
          return readText(zip.getInputStream(entry));
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return null;
  }

  /**
   * Decodes the stream as UTF-8 in 4096-char chunks until read returns -1. Closing the reader also
   * closes the given stream.
   */
  private static String readText(InputStream in) throws IOException {
    StringBuilder sb = new StringBuilder();
    try (Reader reader = new InputStreamReader(in, "UTF-8")) {
      char[] buffer = new char[4096];
      int n;
      while ((n = reader.read(buffer)) != -1) {
        sb.append(buffer, 0, n);
      }
    }
    return sb.toString();
  }

  /**
   * The value of the first "key : value" line of a /proc file, or null.
   */
  private static String readProcValue(String strFile, String strKey) {
    try (BufferedReader reader = new BufferedReader(new FileReader(strFile))) {
      String line;
      while ((line = reader.readLine()) != null) {
        // colon > 0 skips lines without a colon and lines that start with one. The key is trimmed
        // before comparing, so "MemTotal:     3809280 kB" matches "MemTotal" and yields "3809280
        // kB".
        int colon = line.indexOf(':');
        if (colon > 0 && line.substring(0, colon).trim().equals(strKey)) {
          return line.substring(colon + 1).trim();
        }
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * A /proc/meminfo entry in bytes, or 0.
   */
  private static long readMemInfo(String strKey) {
    String value = readProcValue("/proc/meminfo", strKey);
    if (value == null) {
      return 0;
    }
    // /proc/meminfo reports kB, so "3809280 kB" becomes 3809280 * 1024 = 3900702720 bytes.
    return Long.parseLong(value.replace("kB", "").trim()) * 1024;
  }

  /**
   * Returns the first line trimmed, or strDefault when the file is empty or cannot be read. Unlike
   * readProcValue, it does not print the exception.
   */
  private static String readFirstLine(String strFile, String strDefault) {
    try (BufferedReader reader = new BufferedReader(new FileReader(strFile))) {
      String line = reader.readLine();
      return line == null ? strDefault : line.trim();
    } catch (IOException e) {
      return strDefault;
    }
  }

  public static String getBrand() {
    return Build.BRAND;
  }

  public static String getModel() {
    return Build.MODEL;
  }

  public static String getSdkAPILevel() {
    return String.valueOf(Build.VERSION.SDK_INT);
  }

  /**
   * The Hardware line of /proc/cpuinfo, else Build.HARDWARE.
   */
  public static String getCpuHardware() {
    String hardware = readProcValue("/proc/cpuinfo", "Hardware");
    // TextUtils.isEmpty covers both a missing line (null) and a blank value.
    return TextUtils.isEmpty(hardware) ? Build.HARDWARE : hardware;
  }

  /**
   * 总内存，单位 byte
   */
  public static long getTotalRAM(Context context) {
    // Reads MemTotal through readMemInfo, so the result is 0 when the line is absent.
    return readMemInfo("MemTotal");
  }

  /**
   * 总存储（应用数据所在分区），单位 byte
   */
  public static long getTotalStorage() {
    // Uses GDeviceInterface.m_context, so that context must be set before this is called.
    return GDeviceInterface.m_context.getFilesDir().getTotalSpace();
  }

  public String getProvidersName(Context context) {
    return EventSubmit.getInstance().GetNetworkOperator();
  }

  public String getMacAddress(Context context) {
    WifiManager wifiManager = (WifiManager) context.getApplicationContext()
        .getSystemService(Context.WIFI_SERVICE);
    return wifiManager.getConnectionInfo().getMacAddress();
  }

  /**
   * The first IPv4 address that is not a loopback one, else 127.0.0.1.
   */
  public String getLocalHostIp(Context context) {
    try {
      // Collections.list turns each Enumeration into a list for iteration. An address of 4 bytes
      // is IPv4, because IPv6 addresses are 16 bytes. Interfaces are visited in the order the
      // platform lists them.
      for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
        for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
          if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
            return address.getHostAddress();
          }
        }
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    // Reached both when no interface has a non-loopback IPv4 address and when enumeration throws.
    return "127.0.0.1";
  }

  /**
   * "wifi", the APN's name on a mobile network ("mobile" when it has none), or "none".
   */
  public String getAPNType(Context context) {
    ConnectivityManager connectivityManager = (ConnectivityManager) context
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
    // getActiveNetworkInfo is null when there is no default network, and the result is "none" in
    // that case too.
    if (networkInfo == null || !networkInfo.isConnected()) {
      return "none";
    }
    if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
      return "wifi";
    }
    // On mobile networks the extra info carries the APN name. Locale.US keeps the lowercasing
    // independent of the device locale.
    String apn = networkInfo.getExtraInfo();
    return TextUtils.isEmpty(apn) ? "mobile" : apn.toLowerCase(Locale.US);
  }

  /**
   * 当前cpu0频率，单位 kHz；读不到时为 "0"
   */
  public String getCpuSpeed() {
    // "0" also covers devices that do not expose cpufreq for cpu0.
    return readFirstLine("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq", "0");
  }

  /**
   * 所有cpu核心的当前频率，以逗号分隔
   */
  public String getAllCpuSpeed() {
    StringBuilder sb = new StringBuilder();
    // Produces one entry per core index from 0 to count-1. For example, 3 cores where only the
    // first two files can be read give "1800000,1800000,0".
    int count = Runtime.getRuntime().availableProcessors();
    for (int i = 0; i < count; i++) {
      if (i > 0) {
        sb.append(",");
      }
      sb.append(readFirstLine("/sys/devices/system/cpu/cpu" + i + "/cpufreq/scaling_cur_freq", "0"));
    }
    return sb.toString();
  }

  public String getCpuCount() {
    return String.valueOf(Runtime.getRuntime().availableProcessors());
  }

  public String getBreakFlag() {
    return EventSubmit.getInstance().isRoot();
  }

  public String getCpuABI() {
    // SUPPORTED_ABIS is ordered by preference, so its first entry is the primary ABI; the older
    // CPU_ABI field is used only when the array is empty.
    return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : Build.CPU_ABI;
  }

  /**
   * The Serial line of /proc/cpuinfo, else Build.SERIAL.
   */
  public String getCpuSerial() {
    String serial = readProcValue("/proc/cpuinfo", "Serial");
    return TextUtils.isEmpty(serial) ? Build.SERIAL : serial;
  }

  public String getDeviceId() {
    // Reads through GDeviceInterface.m_context, not through a parameter, so that context must be
    // set first.
    return Settings.Secure.getString(GDeviceInterface.m_context.getContentResolver(),
        Settings.Secure.ANDROID_ID);
  }

  public String getResolution() {
    return m_strResolution;
  }

  public boolean isSimulator() {
    // Matches common signs of emulator builds: a generic fingerprint, the goldfish or ranchu
    // emulator hardware names, or a model containing "Emulator".
    return Build.FINGERPRINT.startsWith("generic") || Build.HARDWARE.contains("goldfish")
        || Build.HARDWARE.contains("ranchu") || Build.MODEL.contains("Emulator");
  }

  public String getSdkVersion() {
    return GDeviceInterface.SDK_VERSION;
  }

  /**
   * 剩余存储，单位 byte
   */
  public String getLeftDisk() {
    // getUsableSpace counts only what this app may write on the partition of its files directory,
    // which can be less than the free space.
    return String.valueOf(GDeviceInterface.m_context.getFilesDir().getUsableSpace());
  }

  /**
   * 剩余内存，单位 byte
   */
  public String getLeftMemory() {
    // Returns "0" on kernels whose /proc/meminfo has no MemAvailable line, because readMemInfo
    // returns 0 for a missing key.
    return String.valueOf(readMemInfo("MemAvailable"));
  }

  public String getLanguage() {
    // Gives the language code of the default locale, for example "en".
    return Locale.getDefault().getLanguage();
  }
}
