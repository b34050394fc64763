/*
 * Fetches two JSON configuration documents over HTTP with OkHttp, a hardware-info file and a
 * device-level file, and parses whichever copy it can get. When the request fails, returns a
 * non-success status or its body doesn't parse, it reads a copy from the app's external files
 * directory, then assets, then an OBB file. A body that fetches and parses is saved to the
 * external files directory so later fallbacks find it. Parsing writes only to public static
 * fields: a GPU frequency string, a quality level, screen offset values and a screen-info map.
 * Requests are asynchronous, so callers learn that parsing finished only from the two done flags.
 */
package com.ralbelio.gdevice;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 读取本地或者asset目录下json文件工具类
 */
public class FileUtil {
    public static final String APP_KEY = "APPLICATION_KEY";

    /**
     * Shared base client, created lazily by getClientInstance. Each request derives its own client
     * from it with shorter timeouts.
     */
    private static OkHttpClient m_OkHttpClient;

    /**
     * Set by getDeviceLevleFile and used as the lookup key by both parsers and getLevelResult.
     * getDeviceHardwareInfoFile does not set it, so it uses whatever names the last
     * getDeviceLevleFile call stored, or null before any call.
     */
    private static String m_strCpuHardWare;
    private static String m_strGpuHardWare;

    /**
     * Level string found by getLevelResult, or empty when no table matched. parseConfigJson clears
     * it when it starts.
     */
    public static String m_strResult = "";

    /**
     * Replaced on every parse by the screen_table match, or by an empty map. The
     * default_screen_config passes may then add a "size" entry.
     */
    public static Map<String, String> m_mapScreenInfoMsg = new HashMap<>();
    /**
     * Last "info" object matched in screen_table. A later parse that finds no match does not clear
     * it.
     */
    public static JSONObject allScreenInfo = new JSONObject();
    /**
     * True when a screen_table entry matched brand and model. While it is true, the
     * default_screen_config passes neither recompute deViceCoefficient nor write "size".
     */
    public static Boolean isExistScreenInfo = false;

    /**
     * Takes the value GDeviceInterface.m_context holds when this class initializes. A later
     * assignment to that field is not seen here.
     */
    public static Context m_context = GDeviceInterface.m_context;

    /**
     * GPU frequency text for this CPU or GPU name. It stays empty when neither table has a
     * matching key.
     */
    public static String m_strAndroidDeviceGpuResult = "";

    /**
     * Both flags are set to true after a parse from the network or a local copy, and nothing here
     * sets them back to false. They stay false when no source could be read.
     */
    public static boolean m_bIsGetDeviceLevelFileDone = false;
    public static boolean m_bIsGetDeviceHardwareFileDone = false;

    /**
     * Aspect-ratio threshold from the matched default_config. One branch of parseConfigJson
     * overwrites it with a computed size value.
     */
    public static float defaultCoefficient = 1e-06F;
    public static int nDefaultScreenOffSet = 0;
    /**
     * Long side divided by short side of the screen, whatever the orientation. For example,
     * 1080x2400 gives 2400/1080 ≈ 2.222.
     */
    public static float deViceCoefficient = 1e-06F;
    /**
     * Index of the last default_screen_config entry scanned by the package_name pass, and later by
     * the project_id pass. Each later pass starts at the entry after it.
     */
    private static int m_nCountJson = 0;

    private static OkHttpClient getClientInstance() {
        // The outer check avoids taking the lock once the client exists. The second check inside
        // the lock keeps two threads that race past the first check from each building a client.
        if (m_OkHttpClient == null) {
            synchronized (FileUtil.class) {
                if (m_OkHttpClient == null) {
                    m_OkHttpClient = new OkHttpClient();
                }
            }
        }
        return m_OkHttpClient;
    }

    /**
     * 获取服务器硬件信息配置文件 获取失败从本地存放备份文件获取
     */
    public static void getDeviceHardwareInfoFile() {
        // Used only on the non-success status path, so that fallback runs on the main thread. The
        // other fallbacks run on OkHttp's callback thread.
        final Handler okHttpHandler = new Handler(Looper.getMainLooper());
        Request request;
        OkHttpClient client;
        Call call;
        OkHttpClient m_client = getClientInstance();
        // The derived client shares the base client's connection pool. A 3 s connect timeout, 1 s
        // read and write timeouts and no retry send a dead server to the fallback quickly.
        client = m_client.newBuilder()
                .connectTimeout(3000, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(false)
                .readTimeout(1000, TimeUnit.MILLISECONDS)
                .writeTimeout(1000, TimeUnit.MILLISECONDS)
                .build();
        request = new Request.Builder().url(EquipmentPO.m_strDeviceHardwareInfoUrl).get().build();
        call = client.newCall(request);
        // enqueue returns at once, so this method returns before any callback has run.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                try {
                    String strJsonContent = readContentFromLocalFile("device_hardware_info.json");
                    // TextUtils.isEmpty is true for null and for "", so a copy missing from all
                    // three places, or an empty file, ends here with the done flag still false.
                    if (TextUtils.isEmpty(strJsonContent)) {
                        return;
                    }
                    JSONObject jsonContent = new JSONObject(strJsonContent);
                    Log.i("mobile info", "jsonContent: " + jsonContent + "\n");
                    parseDeviceHardwareInfoFile(jsonContent);
                    // parseDeviceHardwareInfoFile catches its own JSON errors, so this flag is set
                    // even when neither frequency table was found.
                    m_bIsGetDeviceHardwareFileDone = true; //默认为成功
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                // isSuccessful is true only for status codes 200 through 299.
                if (response.isSuccessful()) {
                    try {
                        // string() reads the whole body and closes it. A failed read throws
                        // IOException, which goes to the same local fallback as a parse error.
                        JSONObject jsonContent = new JSONObject(response.body().string());
                        Log.i("mobile info", "jsonContent: " + jsonContent + "\n");
                        parseDeviceHardwareInfoFile(jsonContent);
                        m_bIsGetDeviceHardwareFileDone = true; //默认为成功
                        // Saved only after the body parsed as JSON, so the cached copy always
                        // holds parseable JSON.
                        saveContentToLocalFile(jsonContent, "device_hardware_info.json");
                    } catch (JSONException | IOException e) {
                        try {
                            String strJsonContent = readContentFromLocalFile("device_hardware_info.json");
                            if (TextUtils.isEmpty(strJsonContent)) {
                                return;
                            }
                            JSONObject jsonContent = new JSONObject(strJsonContent);
                            Log.i("mobile info", "jsonContent: " + jsonContent + "\n");
                            parseDeviceHardwareInfoFile(jsonContent);
                            m_bIsGetDeviceHardwareFileDone = true; //默认为成功
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                } else {
                    // The body is never read on this path, so it is closed here to release the
                    // connection.
                    response.close();
                    okHttpHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String strJsonContent = readContentFromLocalFile("device_hardware_info.json");
                                if (TextUtils.isEmpty(strJsonContent)) {
                                    return;
                                }
                                JSONObject jsonContent = new JSONObject(strJsonContent);
                                Log.i("mobile info", "jsonContent: " + jsonContent + "\n");
                                parseDeviceHardwareInfoFile(jsonContent);
                                m_bIsGetDeviceHardwareFileDone = true; //默认为成功
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 获取服务器设备分级配置文件 获取失败从本地存放备份文件获取
     */
    public static String getDeviceLevleFile(String cpuName, String gpuName) {
        // Stored before the request is sent because the callback's parse reads these fields on
        // another thread rather than taking them as arguments.
        m_strCpuHardWare = cpuName;
        m_strGpuHardWare = gpuName;
        Log.i("mobile info", "m_strCpuHardWare: " + m_strCpuHardWare + "\n");
        final Handler okHttpHandler = new Handler(Looper.getMainLooper());
        Request request;
        OkHttpClient client;
        Call call;
        OkHttpClient m_client = getClientInstance();
        client = m_client.newBuilder()
                .connectTimeout(3000, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(false)
                .readTimeout(1000, TimeUnit.MILLISECONDS)
                .writeTimeout(1000, TimeUnit.MILLISECONDS)
                .build();
         request = new Request.Builder().url(EquipmentPO.m_strConfigFileUrl).get().build();
        call = client.newCall(request);
        // Same three outcomes as the hardware request: a network failure, a body that fails to
        // read or parse, and a non-success status each fall back to the local copy of
        // device_level.json.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                try {
                    Log.i("Device level file", "Device level file request failed.\n");
                    String strJsonContent = readContentFromLocalFile("device_level.json");
                    if (TextUtils.isEmpty(strJsonContent)) {
                        return;
                    }
                    JSONObject jsonContent = new JSONObject(strJsonContent);
                    Log.i("mobile info", "请求失败 jsonContent: " + jsonContent + "\n");
                    parseConfigJson(jsonContent);
                    m_bIsGetDeviceLevelFileDone = true; //默认为成功
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    try {
                        JSONObject jsonContent = new JSONObject(response.body().string());
                        Log.i("mobile info", "线上配置获取成功 jsonContent: " + jsonContent + "\n");
                        parseConfigJson(jsonContent);
                        m_bIsGetDeviceLevelFileDone = true; //默认为成功
                        // Only a body that parsed becomes the new local copy. The local fallback
                        // paths never rewrite the file.
                        saveContentToLocalFile(jsonContent, "device_level.json");
                    } catch (JSONException | IOException e) {
                        try {
                            String strJsonContent = readContentFromLocalFile("device_level.json");
                            if (TextUtils.isEmpty(strJsonContent)) {
                                return;
                            }
                            JSONObject jsonContent = new JSONObject(strJsonContent);
                            Log.i("本地配置获取成功 mobile info", "jsonContent: " + jsonContent + "\n");
                            parseConfigJson(jsonContent);
                            m_bIsGetDeviceLevelFileDone = true; //默认为成功
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                } else {
                    response.close();
                    okHttpHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String strJsonContent = readContentFromLocalFile("device_level.json");
                                if (TextUtils.isEmpty(strJsonContent)) {
                                    return;
                                }
                                JSONObject jsonContent = new JSONObject(strJsonContent);
                                Log.i("mobile info", "线上配置获取请求失败，通过本地获取  jsonContent: " + jsonContent + "\n");
                                parseConfigJson(jsonContent);
                                m_bIsGetDeviceLevelFileDone = true; //默认为成功
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
        // Read right after enqueue, before the callback has parsed anything, so the value returned
        // may still be from an earlier parse, or "" on the first call.
        return m_strResult;
    }

    /**
     * 从ExternalFiles目录下读取文件,或者从assets、obb文件读取文件
     */
    public static String readContentFromLocalFile(String strFileName){
        String jsonStr;
        //从ExternalFiles目录拿 正常情况
        Log.i("mobile info", "读取本地ExternalFiles目录下文件" + strFileName + "\n");
        // The copy written by saveContentToLocalFile is tried first, so a fetched file takes
        // precedence over the bundled ones. An empty file returns "", not null, which stops the
        // search; callers then treat it as missing.
        jsonStr = getLocalFile(strFileName);
        //从本地assets拿
        if (jsonStr == null){
            Log.i("mobile info", "读取Assets目录下文件" + strFileName + "\n");
            jsonStr = getAssetsFile(strFileName, m_context);
        }
        //从本地obb文件拿
        if(jsonStr == null){
            Log.i("mobile info", "读取本地obb文件" + strFileName + "\n");
            jsonStr = EquipmentPO.readObbFileContent(m_context, strFileName);
        }
        //均没检索到
        if (jsonStr == null){
            Log.i("mobile info", "读取本地及Assets目录文件失败" + strFileName + "\n");
            return null;
        }
        return  jsonStr;
    }

    //生成本地文件
    public static void createLocalFile(JSONObject jo, String strFileName){// 参数一为JSONObject对象
        // jo must be non-null. The name is used as a path as given, so a bare name resolves
        // against the process's working directory.
        String params = jo.toString();
        Log.i("testLog","params: "+params);
        try {
            FileWriter fw = new FileWriter(strFileName);
            fw.write(params);
            fw.flush();
            fw.close();
        } catch (IOException e) {
            // Write errors are printed and not rethrown, so callers cannot tell whether the file
            // was written.
            e.printStackTrace();
        }
    }

    /**
     * 缓存配置文件到本地 ExternalFiles目录下
     */
    public static void saveContentToLocalFile(final JSONObject jsonObject, String strFileName) {
        // When external storage is not mounted, nothing is written and nothing is logged.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                // If getExternalFilesDir returns null, the NullPointerException is caught below
                // and only logged.
                String strFile = m_context.getExternalFilesDir("").getAbsolutePath() + "/";
                // append is false, so each save replaces the whole previous copy.
                writeTxtFile(strFile+strFileName, jsonObject.toString(), false);
                Log.i("mobile info", "请求到的" + strFileName + "写入本地文件中 strFileName: " + strFileName);
            } catch (Exception e) {
                Log.i("mobile info", "本地" + strFileName + "写入失败: " + e.getMessage());
            }
        }
    }

    /**
     * Creates missing parent folders and the file first, and writes nothing if either step reports
     * failure. A failed write closes the file and prints the exception, which is not passed on, so
     * callers never learn whether the write happened.
     */
    public static void writeTxtFile(String strFilePath, String newStr, boolean append) {
        try {
            boolean fileexists = true;
            File file = new File(strFilePath);
            try {
                // For a bare file name getParent() is null and new File(null) throws. The inner
                // catch swallows that, leaving fileexists true, so the write is still tried.
                File path = new File(file.getParent());
                if ((!path.exists())) {
                    // When the folders can't be created, fileexists becomes false and nothing is
                    // written.
                    fileexists = path.mkdirs();
                }
                try {
                    if ((fileexists) && (!file.exists())) {
                        fileexists = file.createNewFile();
                    }
                } catch (Exception e) {
                }
            } catch (Exception e) {
            }
            FileOutputStream fos = null;
            if (fileexists) {
                // With append false the file is truncated before the write.
                fos = new FileOutputStream(file, append);
                DataOutputStream out = new DataOutputStream(fos);
                try {
                    OutputStreamWriter outWriter = new OutputStreamWriter(out, "UTF-8");
                    outWriter.write(newStr);
                    // The writer keeps its own buffer, so without this flush, closing only the
                    // underlying streams could drop the text.
                    outWriter.flush();
                } finally {
                    out.close();
                    fos.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取assets目录下的json文件--需要引入android的context文件
     */
    public static String getAssetsFile(String strFileName, Context context) {
        StringBuilder stringBuilder = new StringBuilder();
        AssetManager assetManager = context.getAssets();
        // try-with-resources closes the asset stream on both success and failure.
        try (BufferedReader bf = new BufferedReader(new InputStreamReader(assetManager.open(strFileName)))) {
            String line;
            while ((line = bf.readLine()) != null) {
                // readLine drops line breaks, so lines are joined with nothing between them. JSON
                // still parses, because line breaks outside strings are only whitespace.
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            //读取失败返回null
            e.printStackTrace();
            // A missing asset ends up here, and the null makes readContentFromLocalFile go on to
            // the OBB file.
            return null;
        }

        return stringBuilder.toString();
    }

    /**
     * 读取ExternalFiles目录下的文件
     */
    private static String getLocalFile(String strFileName) {
        try {
            String jsonStr = "";
            // Same folder saveContentToLocalFile writes to, so this reads back the last fetched
            // copy.
            String strFile = m_context.getExternalFilesDir("").getAbsolutePath() + "/";
            File file = new File(strFile + strFileName);
            if (!file.exists()) { //判断是否存在
                return null;
            }
            Reader reader = new InputStreamReader(new FileInputStream(file), "utf-8");
            int ch = 0;
            StringBuffer sb = new StringBuffer();
            // Reads one UTF-8 character at a time until end of stream. An empty file gives "".
            while ((ch = reader.read()) != -1) {
                sb.append((char) ch);
            }
            reader.close();
            jsonStr = sb.toString();
            Log.i("mobile info", "jsonStr: " + jsonStr + "\n");
            return jsonStr;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Each element of the array is an object whose keys are hardware names and whose values are
     * frequencies. The first element holding the stored CPU name wins; only when none does is the
     * GPU table searched with the GPU name.
     */
    private static void parseDeviceHardwareInfoFile(JSONObject jsonObject) {
        m_strAndroidDeviceGpuResult = "";
        try {
            // If this key is missing, the JSONException is caught below and control goes straight
            // to the GPU lookup.
            JSONArray jsonArray = jsonObject.getJSONArray("android_gpu_freq_from_cpu");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject entry = jsonArray.getJSONObject(i);
                Iterator<String> iterator = entry.keys();
                Map<String, String> map1 = new HashMap<>();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    //每次取出一个 key-value对
                    String v = entry.getString(key);
                    //将该对键值对添加到 map1 集合中
                    map1.put(key, v);
                }

                /**
                 * 遍历map1
                 */
                for (int j = 0; j < map1.size(); j++) {
                    if (map1.containsKey(m_strCpuHardWare)) {
                        m_strAndroidDeviceGpuResult = map1.get(m_strCpuHardWare);
                        Log.i("mobile info", "android_gpu_freq: " + m_strAndroidDeviceGpuResult);
                        // The return skips the GPU-name lookup, so a CPU match always wins over a
                        // GPU match.
                        return;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The GPU-name lookup runs only when the CPU pass left the result empty, including when
        // android_gpu_freq_from_cpu is missing. The result is cleared when the parse starts, so a
        // value from an earlier parse neither skips it nor stays.
        if (m_strAndroidDeviceGpuResult.equals("")) {
            try {
                // Same shape as the CPU table, keyed by GPU name. If nothing matches here either,
                // the result stays empty.
                JSONArray jsonArray = jsonObject.getJSONArray("android_gpu_freq");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject entry = jsonArray.getJSONObject(i);
                    Iterator<String> iterator = entry.keys();
                    Map<String, String> map1 = new HashMap<>();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        //每次取出一个 key-value对
                        String v = entry.getString(key);
                        //将该对键值对添加到 map1 集合中
                        map1.put(key, v);
                    }

                    /**
                     * 遍历map1
                     */
                    for (int j = 0; j < map1.size(); j++) {
                        if (map1.containsKey(m_strGpuHardWare)) {
                            m_strAndroidDeviceGpuResult = map1.get(m_strGpuHardWare);
                            Log.i("mobile info", "android_gpu_freq: " + m_strAndroidDeviceGpuResult);
                            return;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Works in three steps: it matches brand and model against screen_table, then fills the
     * coefficient, offset and "size" from up to three passes over default_screen_config
     * (package_name, then project_id, then unconditional), then picks a level from the CPU and GPU
     * tables in the configured order.
     */
    private static void parseConfigJson(JSONObject jsonObject) {
        // Each parse starts afresh, so a second fetch neither keeps an earlier level, offset or
        // screen match nor demotes the level again.
        m_strResult = "";
        nDefaultScreenOffSet = 0;
        m_nCountJson = 0;
        isExistScreenInfo = false;
        String strMobileBrand = EquipmentPO.getBrand();
        String strMobileModel = GDeviceInterface.equipment.getModel();
        //设备型号名称 单字段检索
        m_mapScreenInfoMsg = parseConfigScreenTable(jsonObject, "screen_table", strMobileBrand, strMobileModel);
        if (m_mapScreenInfoMsg == null){
            m_mapScreenInfoMsg = new HashMap<>();
        }

        try {
            JSONArray jsonArray = jsonObject.getJSONArray("default_screen_config");
            for(int i=0;i<jsonArray.length();i++){
                JSONObject  screenConfig = jsonArray.getJSONObject(i);
                // Only entries with package_name take part. Other entries neither match nor move
                // m_nCountJson.
                if(screenConfig.has("package_name")){
                    Object object = screenConfig.get("package_name");
                    List<String> listName = jsonArrToList((JSONArray)object);
                    Log.i("TESTLOG", "listName  :" + listName);
                    Log.i("TESTLOG", "m_strPackageName :" + GDeviceInterface.m_strPackageName);
                    if(listName.contains(GDeviceInterface.m_strPackageName) ){
                        JSONObject jsonInfo = screenConfig.getJSONObject("default_config");
                        Object coefficient = jsonInfo.get("coefficient");
                        Object default_screen_offset = jsonInfo.get("default_screen_offset");
                        defaultCoefficient = Float.parseFloat(coefficient.toString());
                        nDefaultScreenOffSet = Integer.parseInt(default_screen_offset.toString());
                        Log.i("mobile info", "package_name defaultCoefficient :" + defaultCoefficient);
                        Log.i("mobile info", "package_name nDefaultScreenOffSet : " + nDefaultScreenOffSet);
                        if(!isExistScreenInfo) {
                            // Long side over short side, so portrait and landscape give the same
                            // ratio, always at least 1.
                            if(EquipmentPO.m_nHeightPixels > EquipmentPO.m_nWidthPixels) {
                                deViceCoefficient = (float) EquipmentPO.m_nHeightPixels/ EquipmentPO.m_nWidthPixels;
                            }else{
                                deViceCoefficient = (float) EquipmentPO.m_nWidthPixels/ EquipmentPO.m_nHeightPixels;
                            }
                            // A screen narrower than the configured threshold gets offset 0 and
                            // size "0". Offset 0 also lets the project_id pass run afterwards.
                            if(deViceCoefficient < defaultCoefficient){
                                nDefaultScreenOffSet  = 0;
                                m_mapScreenInfoMsg.put("size", "0");
                                Log.i("TESTLOG", "111getScreenSizeOffset:" +
                                        m_mapScreenInfoMsg.get("size") + "\n");
                            }else {
                                // 19.5/9 ≈ 2.1667. A taller screen gets the configured offset as
                                // its size.
                                if (deViceCoefficient > 19.5 / 9) {
                                    m_mapScreenInfoMsg.put("size", default_screen_offset.toString());
                                    Log.i("TESTLOG", "222getScreenSizeOffset:" +
                                            m_mapScreenInfoMsg.get("size") + "\n");
                                } else {
                                    // Size rises linearly from 0 at ratio 1 to 60 at ratio 19.5/9,
                                    // since 1.1666… equals 19.5/9 − 1. For a ratio of 2.0,
                                    // (2.0−1)/1.1667×60 ≈ 51.43 truncates to 51, stored in the
                                    // float field, so "size" becomes "51.0".
                                    defaultCoefficient = (int)((deViceCoefficient-1.0f)/1.1666666666666665*60.0);
                                    m_mapScreenInfoMsg.put("size", String.valueOf(defaultCoefficient));
                                    Log.i("TESTLOG", "333getScreenSizeOffset:" +
                                            m_mapScreenInfoMsg.get("size") + "\n");
                                }
                            }
                            // The break sits inside the isExistScreenInfo check. With a
                            // screen_table match the loop goes on, later matching package entries
                            // overwrite the coefficient and offset, and the last match wins.
                            break;
                        }
                    }
                    // Skipped by the break, so after a match m_nCountJson still holds the index of
                    // the previous package_name entry, or 0.
                    m_nCountJson = i;
                    Log.i("mobile info", "m_nHeightPixels : " + EquipmentPO.m_nHeightPixels + "m_nWidthPixels:" + EquipmentPO.m_nWidthPixels);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs whenever the offset is still 0: when no package matched, when the matched entry
        // configured 0, or when the screen was below the threshold.
        if (nDefaultScreenOffSet == 0){
            try {
                JSONArray jsonArray = jsonObject.getJSONArray("default_screen_config");
                final int size = jsonArray.length();
                // Starts after m_nCountJson, the last package_name entry that didn't match, so
                // entries at or before it are never checked for project_id.
                for(int i =m_nCountJson+1; i<size; i++){
                    JSONObject  screenConfig = jsonArray.getJSONObject(i);
                    if(!screenConfig.has("project_id")){
                        continue;
                    }
                    Object object = screenConfig.get("project_id");
                    List<String> listProjID = jsonArrToList((JSONArray)object);
                    Log.i("mobile info", "strProjectID is :" + GDeviceInterface.m_strProjectID);
                    // There is no break, so every later entry whose project_id lists this project
                    // applies, and the last one wins.
                    if (listProjID.contains(GDeviceInterface.m_strProjectID)){
                        JSONObject jsonInfo = screenConfig.getJSONObject("default_config");
                        Object coefficient = jsonInfo.get("coefficient");
                        Object default_screen_offset = jsonInfo.get("default_screen_offset");
                        defaultCoefficient = Float.parseFloat(coefficient.toString());
                        nDefaultScreenOffSet = Integer.parseInt(default_screen_offset.toString());
                        Log.i("mobile info", "project_id defaultCoefficient :" + defaultCoefficient);
                        Log.i("mobile info", "project_id nDefaultScreenOffSet : " + nDefaultScreenOffSet);
                        if(!isExistScreenInfo) {
                            if(EquipmentPO.m_nHeightPixels > EquipmentPO.m_nWidthPixels) {
                                deViceCoefficient = (float) EquipmentPO.m_nHeightPixels/ EquipmentPO.m_nWidthPixels;
                            }else{
                                deViceCoefficient = (float) EquipmentPO.m_nWidthPixels/ EquipmentPO.m_nHeightPixels;
                            }
                            // Unlike the package pass, this has no 19.5/9 scaling. A screen at or
                            // above the threshold gets the configured offset as its size.
                            if(deViceCoefficient >= defaultCoefficient){
                                m_mapScreenInfoMsg.put("size", default_screen_offset.toString());
                            }else {
                                nDefaultScreenOffSet  = 0;
                                m_mapScreenInfoMsg.put("size", "0");
                                Log.i("TESTLOG", "444getScreenSizeOffset:" +
                                        m_mapScreenInfoMsg.get("size") + "\n");
                            }
                        }
                    }
                    // Runs for every entry that has project_id, matched or not, so the last pass
                    // starts after the last such entry.
                    m_nCountJson = i;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Applies every remaining entry's default_config with no condition, so the last entry
        // wins. An entry without default_config throws, which ends the pass and keeps the values
        // already set.
        if (nDefaultScreenOffSet == 0){ //默认配置
            try {
                JSONArray jsonArray = jsonObject.getJSONArray("default_screen_config");
                final int size = jsonArray.length();
                for(int i =m_nCountJson+1; i<size; i++){
                    JSONObject  screenConfig = jsonArray.getJSONObject(i);
                    JSONObject jsonInfo = screenConfig.getJSONObject("default_config");
                    Object coefficient = jsonInfo.get("coefficient");
                    Object default_screen_offset = jsonInfo.get("default_screen_offset");
                    defaultCoefficient = Float.parseFloat(coefficient.toString());
                    nDefaultScreenOffSet = Integer.parseInt(default_screen_offset.toString());
                    Log.i("mobile info", "default_config defaultCoefficient :" + defaultCoefficient);
                    Log.i("mobile info", "default_config nDefaultScreenOffSet : " + nDefaultScreenOffSet);
                    if(!isExistScreenInfo) {
                        if(EquipmentPO.m_nHeightPixels > EquipmentPO.m_nWidthPixels) {
                            deViceCoefficient = (float) EquipmentPO.m_nHeightPixels/ EquipmentPO.m_nWidthPixels;
                        }else{
                            deViceCoefficient = (float) EquipmentPO.m_nWidthPixels/ EquipmentPO.m_nHeightPixels;
                        }
                        if(deViceCoefficient >= defaultCoefficient){
                            m_mapScreenInfoMsg.put("size", default_screen_offset.toString());
                        }else {
                            nDefaultScreenOffSet  = 0;
                            m_mapScreenInfoMsg.put("size", "0");
                            Log.i("TESTLOG", "555getScreenSizeOffset:" +
                                    m_mapScreenInfoMsg.get("size") + "\n");
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Any value other than "cpu", including null, puts the GPU table first. The other table is
        // tried only when the first leaves the result empty.
        if(TextUtils.equals("cpu", GDeviceInterface.m_strFirstDeviceLevleJudgement)) {
            Log.i("mobile info", "优先通过cpu分档");
            getLevelResult("cpu", jsonObject);
            if (!TextUtils.isEmpty(m_strResult)) {
                Log.i("mobile info", "cpu_comparative_table: " + m_strResult);
            }else {
                getLevelResult("gpu", jsonObject);
                if (!TextUtils.isEmpty(m_strResult)) {
                    Log.i("mobile info", "gpu_comparative_table: " + m_strResult);
                }
            }
        }else {
            Log.i("mobile info", "优先通过gpu分档");
            getLevelResult("gpu", jsonObject);
            if (!TextUtils.isEmpty(m_strResult)) {
                Log.i("mobile info", "gpu_comparative_table: " + m_strResult);
            }else {
                getLevelResult("cpu", jsonObject);
                if (!TextUtils.isEmpty(m_strResult)) {
                    Log.i("mobile info", "cpu_comparative_table: " + m_strResult);
                }
            }
        }
    }

    /**
     * Looks up the level in two places, a project-custom table and then a generic table, and then
     * may demote it one step per matching demotion entry. JSON errors are caught at the end,
     * leaving whatever result was set before the error.
     */
    private static void getLevelResult(String strFirstDeviceLevle, JSONObject jsonObject) {
        try {
            String strHardWare;
            String strTableName;
            String tableProjCustomName;
            if (TextUtils.equals("cpu", strFirstDeviceLevle)) {
                strHardWare = m_strCpuHardWare;
                strTableName = "cpu_comparative_table";
                tableProjCustomName = "cpu_comparative_table_proj_custom";
            } else {
                strHardWare = m_strGpuHardWare;
                strTableName = "gpu_comparative_table";
                tableProjCustomName = "gpu_comparative_table_proj_custom";
            }
            // Shape: table name → project ID → hardware name → level.
            if (jsonObject.has(tableProjCustomName)) {
                JSONObject projCustomLevelObje = jsonObject.getJSONObject(tableProjCustomName);
                Log.i("mobile info", "has tableProjCustomName: " + tableProjCustomName);
                if (projCustomLevelObje.has(GDeviceInterface.m_strProjectID)) {
                    Log.i("mobile info", "has m_strProjectID: " + GDeviceInterface.m_strProjectID);
                    JSONObject strProjectLevelObje = projCustomLevelObje.getJSONObject(GDeviceInterface.m_strProjectID);
                    if (strProjectLevelObje.has(strHardWare)) {
                        m_strResult = strProjectLevelObje.getString(strHardWare);
                        Log.i("mobile info", "comparative_table_proj_custom: " + m_strResult);
                    }
                }
            }

            // Filled only while m_strResult is still empty, so a project-custom value wins over the
            // generic table.
            if (TextUtils.isEmpty(m_strResult)) {
                if (jsonObject.has(strTableName)) {
                    JSONArray jsonArray = jsonObject.getJSONArray(strTableName);
                    // Only the first element of the generic array is consulted. Entries in later
                    // elements are never read.
                    if (jsonArray != null && jsonArray.length() > 0) {
                        JSONObject entry = jsonArray.getJSONObject(0);
                        if (entry.has(strHardWare)) {
                            m_strResult = entry.getString(strHardWare);
                        }
                    }
                }
            }

            // Demotion runs only when the project has an entry with an "EMUI" object and the
            // system property ro.build.version.emui is non-empty. A missing borderOS or
            // hardware-kind array throws, is caught, and leaves the level as it was.
            if (jsonObject.has("device_level_demotion_table")){
                JSONObject device_level_demotion_table = jsonObject.getJSONObject("device_level_demotion_table");
                if (device_level_demotion_table.has(GDeviceInterface.m_strProjectID)){
                    JSONObject project_demotion = device_level_demotion_table.getJSONObject(GDeviceInterface.m_strProjectID);
                    String strEMUIVer = getEMUI();
                    Log.i("mobile info", "emUIVersion: " + strEMUIVer);
                    if (!TextUtils.isEmpty(strEMUIVer) && project_demotion.has("EMUI")){
                        JSONObject emui_object = project_demotion.getJSONObject("EMUI");
                        String strMinVer = emui_object.getString("borderOS");
                        Log.i("mobile info", "borderOS: " + strMinVer);
                        // Keeps the text after the first underscore, so "abc_9.1.0" gives "9.1.0".
                        // With no underscore, indexOf returns -1 and the whole string is kept.
                        String strCurrentVer = strEMUIVer.substring(strEMUIVer.indexOf("_") + 1); //EmUI版本号
                        Log.i("mobile info", "subEmUIVersion: " + strCurrentVer);
                        // Demotion happens only when the device's version is strictly below
                        // borderOS. For "9.0.1" against "9.1", the second parts differ by 0 − 1,
                        // so compareVersion returns -1.
                        if (compareVersion(strCurrentVer, strMinVer) == -1){
                            JSONArray demotion_array = emui_object.getJSONArray(strFirstDeviceLevle);
                            if (demotion_array != null && demotion_array.length() > 0) {
                                for (int i = 0; i < demotion_array.length(); i++) {
                                    // Each matching array element demotes once. A hardware name
                                    // listed twice turns "high" into "medium" and then "low".
                                    if (TextUtils.equals(demotion_array.getString(i),strHardWare)){
                                        //绩效降档
                                        if (!TextUtils.isEmpty(m_strResult)) {
                                            m_strResult = levelDemotion(m_strResult);
                                        }
                                    }
                                }
                            }
                        }
                    }

                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 绩效降档
     */
    private static String levelDemotion(String level) {
        // Lowers a level by one step. "low", and any value not listed, becomes "low".
        String strDemotionLevel;
        switch (level){
            case "ultra" :{
                strDemotionLevel = "high";
                break;
            }
            case "high" :{
                strDemotionLevel = "medium";
                break;
            }
            case "medium" :{
                strDemotionLevel = "low";
                break;
            }

            default: {
                strDemotionLevel = "low";
            }
        }
        return strDemotionLevel;
    }

    /**
     * Finds the first screen_table entry whose name, a string or an array of strings, equals the
     * device tag exactly. It returns a copy of that entry's "info" as string pairs and also stores
     * the object in allScreenInfo.
     */
    private static Map<String, String> parseConfigScreenTable(JSONObject jsonObject, String strJsonContent,
                                                              String strMobileBrand, String strMobileModel) {
        Map<String, String> collect = new HashMap<>();

        // For brand B and model M the tag is "B M". Matching is exact and case-sensitive.
        String strMobileTag = strMobileBrand + " " + strMobileModel;
        try {
            JSONArray jsonArray = jsonObject.getJSONArray(strJsonContent);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject entry = jsonArray.getJSONObject(i);
                Object name = entry.get("name");
                if (name instanceof String){
                    boolean isExistName = name.equals(strMobileTag);
                    if (isExistName) {
                        allScreenInfo = entry.getJSONObject("info");
                        Iterator<String> iterator = allScreenInfo.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            //每次取出一个 key-value对
                            String v = allScreenInfo.getString(key);
                            //将该对键值对添加到 collect 集合中
                            collect.put(key, v);
                        }
                        isExistScreenInfo = true;
                        return collect;
                    }
                    // Reset on each non-matching string or array name. A name of any other type
                    // leaves the flag as it was.
                    isExistScreenInfo = false;
                }else if(name instanceof JSONArray){
                    List<String> listName = jsonArrToList((JSONArray)name);
                    boolean isExistName = listName.contains(strMobileTag);
                    if (isExistName) {
                        allScreenInfo = entry.getJSONObject("info");
                        Iterator<String> iterator = allScreenInfo.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            //每次取出一个 key-value对
                            String v = allScreenInfo.getString(key);
                            //将该对键值对添加到 collect 集合中
                            collect.put(key, v);
                        }
                        isExistScreenInfo = true;
                        return collect;
                    }
                    isExistScreenInfo = false;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Null means no match, no screen_table, or a JSON error part way through.
        return null;
    }

    /**
     * Element values are taken as text. An element whose read fails is logged and left out, so the
     * list can be shorter than the array.
     */
    private static  List<String> jsonArrToList(JSONArray object){
        List<String> listName = new ArrayList<>();
        for (int i = 0; i < object.length(); i++) {
            try {
                listName.add(object.getString(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return  listName;
    }

    /**
     * Reads the system property through reflection on android.os.SystemProperties. Any reflection
     * failure returns null, which getLevelResult treats the same as an empty value.
     */
    public static String getEMUI(){
        String emuiVersion = null;
        try {
            final Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
            emuiVersion = (String) SystemProperties.getDeclaredMethod("get", new Class<?>[]{String.class}).invoke(SystemProperties, new Object[]{"ro.build.version.emui"});
        } catch (Exception e){
            e.printStackTrace();
        }
        return emuiVersion;
    }

    /**
     * Compares dot-separated versions part by part as integers and returns 1, 0 or -1. Extra
     * trailing zero parts don't count, so "9.1" equals "9.1.0". A part that is not an integer
     * throws NumberFormatException to the caller.
     */
    public static int compareVersion(String verTag1, String verTag2) {
        if(verTag1.equals(verTag2)){
            return 0;
        }
        String version1Array[] = verTag1.split("\\.");
        String version2Array[] = verTag2.split("\\.");
        Log.d("HomePageActivity", "version1Array==" + version1Array.length);
        Log.d("HomePageActivity", "version2Array==" + version2Array.length);
        int index = 0;
        int minLen = Math.min(version1Array.length, version2Array.length);//取最小长度值
        int diff = 0;
        Log.d("HomePageActivity", "verTag2=2222=" + version1Array[0]);
        // Stops at the first part that differs, leaving that difference in diff. For "9.1" against
        // "9.0.5", diff is 1 − 0 = 1, so the result is 1.
        while (index < minLen
                && (diff = Integer.parseInt(version1Array[index])
                - Integer.parseInt(version2Array[index])) == 0) {
            index++;
        }
        // All shared parts are equal, so the longer version wins if any extra part is above zero.
        // "9.1.2" against "9.1" returns 1, while "9.1.0" against "9.1" returns 0.
        if (diff == 0) {
            for (int i = index; i < version1Array.length; i++) {
                if (Integer.parseInt(version1Array[i]) > 0) {
                    return 1;
                }
            }

            for (int i = index; i < version2Array.length; i++) {
                if (Integer.parseInt(version2Array[i]) > 0) {
                    return -1;
                }
            }
            return 0;
        } else {
            return diff > 0 ? 1 : -1;
        }
    }
}
