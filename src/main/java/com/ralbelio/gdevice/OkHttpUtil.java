/*
 * The single client is created lazily behind a synchronized getter, so every report shares one
 * connection pool and dispatcher. A post is queued, and the caller returns without waiting for the
 * network.
 */
package com.ralbelio.gdevice;

import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends EventSubmit's reports: each one is posted as the form fields "keyid" and "params" on
 * OkHttp's own threads, and its outcome is only logged.
 */
public class OkHttpUtil {

    private static OkHttpUtil _instance = null;
    private final OkHttpClient m_client = new OkHttpClient();

    /**
     * synchronized keeps two threads from each creating an instance on the first call.
     */
    public static synchronized OkHttpUtil getInstance() {
        if (_instance == null) {
            _instance = new OkHttpUtil();
        }
        return _instance;
    }

    public void sendSubmitAsync(String url, final String keyID, String params) {
        RequestBody body = new FormBody.Builder()
                .add("keyid", keyID)
                .add("params", params)
                .build();
        Request request = new Request.Builder().url(url).post(body).build();
        // enqueue returns at once; the callbacks below run later on OkHttp's dispatcher threads,
        // not on the caller's.
        m_client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("mobile info", "report " + keyID + " failed: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                Log.i("mobile info", "report " + keyID + " sent: " + response.code());
                // Closing the response releases its connection back to the pool; unclosed
                // responses hold connections open.
                response.close();
            }
        });
    }
}
