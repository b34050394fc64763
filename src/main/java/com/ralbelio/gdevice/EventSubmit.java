/*
 * Collects device and app details into a JSON report and hands it to OkHttpUtil for asynchronous
 * submission through one shared instance. GDeviceInterface.init passes the context to Init, and
 * sendReport later hands that context to EquipmentPO.getTotalRAM. Each sendReport builds its
 * payload from static fields on GDeviceInterface, EquipmentPO, ScreenFit and FileUtil, resolves
 * the submit URL once, and bumps a sequence counter. The other public methods are small probes
 * (operator, root) and getters and setters for session, version and server details.
 */
package com.ralbelio.gdevice;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.File;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class EventSubmit {

	/**
	 * getInstance creates this lazily. The constructor is public, so other instances can still be
	 * made, and each one resets the static submit-URL cache.
	 */
	private static EventSubmit _instance = null;
	/**
	 * Time of the latest sendReport call, in milliseconds.
	 */
	private long mTime = 0;
	private long startTime = 0;
	private long stopTime = 0;
	private long totalBytes = 0;
	private String strAppID;
	private String strChannelID;
	private String strCurrentVersion;
	private String strTargetVersion;
	private String strSessionID;
	private String strServerIP;
	private String strHttpResCode;
	LinkedBlockingQueue eventSubmitQueue = new LinkedBlockingQueue(1000);
	private Context appContext;
	/**
	 * Static, so the cached URL is shared by every instance. Each constructor call sets it back to
	 * false, so the next report fetches the URL again.
	 */
	private static boolean m_bInitSubmitUrl = false;
	private static String m_strSubmitUrl = null;
	private String strPackageName;
	private String m_strDevicemodel;
	private int m_nAPILevel = 0;
	/**
	 * Zero until updateEventInfo first runs with a context set, then that call's time in
	 * milliseconds. Nothing shown here changes it afterwards.
	 */
	private long lLastGetDeviceInfo = 0;
	/**
	 * Incremented only after sendSubmitAsync returns, so a report that throws earlier is not
	 * counted.
	 */
	private int nSeqID = 0;

	public EventSubmit() {
		m_bInitSubmitUrl = false;
		m_strSubmitUrl = null;

		// The session id is the current millisecond time multiplied by 1000, as a decimal string;
		// for example, 5 ms gives "5000".
		strSessionID = (Long.valueOf(System.currentTimeMillis() * 1000))
				.toString();
	}

	public static EventSubmit getInstance() {
		if (_instance == null) {
			_instance = new EventSubmit();
		}
		return _instance;
	}

	/**
	 * Returns false for a null context, leaving GetNetworkOperator to answer "unknown" and
	 * getAppInfo and sendReport without a context.
	 */
	public boolean Init(Context context) {
		appContext = context;
		return appContext != null;
	}

	// 获取已安装的非系统应用名称，以逗号分隔
	private String getAppInfo() {
		String appName = "";
		List<PackageInfo> packages = appContext.getPackageManager()
				.getInstalledPackages(0);
		for (int i = 0; i < packages.size(); i++) {
			PackageInfo packageInfo = packages.get(i);
			// 非系统应用
			if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				String tmpAppName = packageInfo.applicationInfo.loadLabel(
						appContext.getPackageManager()).toString();
				appName += tmpAppName + ",";
			}
		}
		// Drops the trailing comma the loop leaves, so labels A and B give "A,B". Labels follow
		// the order returned by getInstalledPackages.
		appName = appName.substring(0, appName.length() - 1);
		return appName;
	}

	// 網絡運營商。IMSI國際移動用戶識別碼(International Mobile Subscriber Identity)是區別移動用戶的標誌，儲存在SIM卡中，可用於區別移動用戶的有效信息。
	public String GetNetworkOperator() {
		String operator = "unknown";
		if (appContext == null) {
			return operator;
		}

		// The lookup is skipped only when both the app's target SDK and the running device are at
		// Q or higher. If either is below Q, the lookup continues.
		if (appContext.getApplicationInfo().targetSdkVersion>=Build.VERSION_CODES.Q && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
		{
			return operator;
		}

		TelephonyManager telManager = (TelephonyManager) appContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = null;
		try {
			// The subscriber ID is requested only when READ_PHONE_STATE is granted. Otherwise imsi
			// stays null and the SIM operator path below is used.
			if (PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(
					appContext, Manifest.permission.READ_PHONE_STATE)) {
				imsi = telManager.getSubscriberId();
			}
			if (null == imsi) {
				// In this fallback, a ready SIM's operator code must equal one of the listed
				// strings exactly. Any other code leaves "unknown".
				if (TelephonyManager.SIM_STATE_READY == telManager
						.getSimState()) {
					imsi = telManager.getSimOperator();

					if (null != imsi) {
						if (imsi.equals("46000") || imsi.equals("46002")
								|| imsi.equals("46007")) {
							operator = "CMCC";
						} else if (imsi.equals("46001")
								|| imsi.equals("46006")) {
							operator = "CUCC";
						} else if (imsi.equals("46003")
								|| imsi.equals("46005")) {
							operator = "CTCC";
						}
					}
				}
			} else {
				// The subscriber ID is longer than the listed codes, so only its leading digits
				// are compared, using startsWith rather than equals.
				if (imsi.startsWith("46000") || imsi.startsWith("46002")
						|| imsi.startsWith("46007")) {
					operator = "CMCC";
				} else if (imsi.startsWith("46001") || imsi.startsWith("46006")) {
					operator = "CUCC";
				} else if (imsi.startsWith("46003") || imsi.startsWith("46005")) {
					operator = "CTCC";
				}
			}
		} catch (Exception e) {
		}
		// Any exception from the telephony calls is swallowed, and the method returns whatever
		// label was already set, which is "unknown" if none matched.
		return operator;
	}

	public void updateEventInfo() {

		// Only the first call made while a context is set records a time; later calls change
		// nothing.
		if (lLastGetDeviceInfo == 0) {
			if (appContext != null) {
				lLastGetDeviceInfo = System.currentTimeMillis();
			}
		}

	}

	// 参数安全性需要提前判断后才能传入

	public void sendReport(String nType, String nSubType, String nLevel,
			String nCode) {
		// Passes an empty message, so the report gets no "msg" key.
		sendReport(nType, nSubType, nLevel, nCode, "");
	}

	public void sendReport(String nType, String nSubType, String nLevel,
			String nCode, String strErrMsg) {
		// Each code must be a decimal integer string. A null or non-numeric code throws
		// NumberFormatException here, before any payload is built or sent.
		int nPType = Integer.valueOf(nType).intValue();
		int nPSubType = Integer.valueOf(nSubType).intValue();
		int nPLevel = Integer.valueOf(nLevel).intValue();
		int nPCode = Integer.valueOf(nCode).intValue();

		// 生成 KEYID
		String keyID = nType + nSubType + nLevel + nCode;
		// The key built above joins the four strings as given, leading zeros kept:
		// ("16","00","00","01") gives "16000001".
		mTime = System.currentTimeMillis();
		updateEventInfo();
		JSONObject jsonParam = new JSONObject();
		try {

			jsonParam.put("packagename", GDeviceInterface.m_strPackageName);
			jsonParam.put("apilevel", EquipmentPO.getSdkAPILevel());
			jsonParam.put("platform", "android");

			// Uses project id "109" when setProjectID was never called or was given an empty
			// string.
			jsonParam
					.put("projectid",
							TextUtils.isEmpty(GDeviceInterface.m_strProjectID) ? "109"
									: GDeviceInterface.m_strProjectID);

			jsonParam.put("device", EquipmentPO.getBrand() + " "
					+ EquipmentPO.getModel());
			jsonParam.put("cpu", EquipmentPO.getCpuHardware());
			jsonParam.put("gpu", EquipmentPO.m_strGpuHardWare);
			jsonParam.put("mem", EquipmentPO.getTotalRAM(appContext));
			jsonParam.put("disk", EquipmentPO.getTotalStorage());
			jsonParam.put("screenheight",
					GDeviceInterface.getScreenSizeOffset());
			jsonParam.put("isnotchscreen", ScreenFit.m_isNotchScreen);
			jsonParam.put("resolution", EquipmentPO.m_strResolution);
			jsonParam.put("dpi", EquipmentPO.m_nDpi);

			jsonParam.put("defaultheight", FileUtil.nDefaultScreenOffSet);

			// strErrMsg must be non-null, since length() is called on it. An empty string leaves
			// out the "msg" key.
			if (strErrMsg.length() > 0) {
				jsonParam.put("msg", strErrMsg);
			}
		} catch (JSONException e) {
		}
		// If a put throws JSONException, the remaining keys are skipped, but the keys already
		// added are still sent.
		String params = jsonParam.toString();
		// The URL is read from EquipmentPO only on the first report after construction and reused
		// after that.
		if (false == m_bInitSubmitUrl) {
			m_strSubmitUrl = EquipmentPO.getServerUrl();

			m_bInitSubmitUrl = true;
		}

		// The submission is asynchronous, so this returns before any response arrives.
		OkHttpUtil.getInstance().sendSubmitAsync(m_strSubmitUrl, keyID, params);
		nSeqID++;
	}

	// 检测手机是否ROOT
	public String isRoot() {
		// Returns "1" when su exists in either /system/bin or /system/xbin, otherwise "0". An
		// exception from the file checks also leaves "0".
		String isRoot = "0";
		try {
			if ((!new File("/system/bin/su").exists())
					&& (!new File("/system/xbin/su").exists())) {
				isRoot = "0";
			} else {
				isRoot = "1";
			}
		} catch (Exception e) {
		}
		return isRoot;
	}

	public String getStrAppID() {
		return strAppID;
	}

	public void setStrAppID(String strAppID) {
		this.strAppID = strAppID;
	}

	public void setPackageName(String strPkgName) {
		this.strPackageName = strPkgName;
	}

	public void setDownloadBytes(long totalBytes) {
		this.totalBytes = totalBytes;
	}

	public String getStrChannelID() {
		return strChannelID;
	}

	public void setStrChannelID(String strChannelID) {
		this.strChannelID = strChannelID;
	}

	public String getAPKCurrentVersion() {
		return strCurrentVersion;
	}

	public void setAPKCurrentVersion(String strCurrentVersion) {
		this.strCurrentVersion = strCurrentVersion;
	}

	public String getAPKTargetVersion() {
		return strTargetVersion;
	}

	public void setAPKTargetVersion(String strTargetVersion) {
		this.strTargetVersion = strTargetVersion;
	}

	public String getStrSessionID() {
		return strSessionID;
	}

	public void setStrSessionID(String strSessionID) {
		this.strSessionID = strSessionID;
	}

	public String getServerIP() {
		return strServerIP;
	}

	public void setServerIP(String strIP) {
		this.strServerIP = strIP;
	}

	public String getStrHttpResCode() {
		return strHttpResCode;
	}

	public void setStrHttpResCode(String strCode) {
		this.strHttpResCode = strCode;
	}

}
