// Stand-in for okhttputils' RequestCall: runs the request on okhttp3, callbacks on the Android main thread.
package com.zhy.http.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {
    private final Request request;
    private final int id;

    public RequestCall(Request request, int id) {
        this.request = request;
        this.id = id;
    }

    public Response execute() throws IOException {
        return OkHttpUtils.getOkHttpClient().newCall(request).execute();
    }

    /**
     * A null callback throws here, whereas okhttputils accepts null and substitutes a do-nothing
     * default callback.
     */
    public <T> void execute(final Callback<T> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        callback.onBefore(request, id);
        OkHttpUtils.getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                fail(main, callback, call, e);
            }

            @Override
            public void onResponse(final Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        // This error text carries both the status and the body, while okhttputils'
                        // failed-response error reports the status code only.
                        throw new IOException("HTTP " + response.code() + ": " + response.body().string());
                    }
                    final T result = callback.parseNetworkResponse(response, id);
                    main.post(() -> {
                        callback.onResponse(result, id);
                        callback.onAfter(id);
                    });
                } catch (Exception e) {
                    fail(main, callback, call, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private void fail(Handler main, final Callback<?> callback, final Call call, final Exception e) {
        main.post(() -> {
            callback.onError(call, e, id);
            callback.onAfter(id);
        });
    }
}
