// Stand-in for the okhttp wrapper library: a form POST through OkHttp, off the main thread; the
// body parsed as JSON, or a failure message, goes to the listener on the main thread.
package com.linekong.okhttp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpUtils {
    private static final OkHttpClient client = new OkHttpClient();

    public static void post(Context context, String url, Map<String, String> params, final HttpListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            body.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
        }
        Request request;
        try {
            request = new Request.Builder().url(url).post(body.build()).build();
        } catch (Exception e) {
            fail(handler, listener, e.toString());
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(handler, listener, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        fail(handler, listener, "HTTP " + response.code());
                        return;
                    }
                    final JSONObject json = new JSONObject(response.body().string());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(json);
                        }
                    });
                } catch (Exception e) {
                    fail(handler, listener, e.toString());
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void fail(Handler handler, final HttpListener listener, final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(msg);
            }
        });
    }
}
