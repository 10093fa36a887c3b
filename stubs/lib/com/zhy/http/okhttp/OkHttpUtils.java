// Stand-in for okhttputils' OkHttpUtils (com.zhy:okhttputils): get() / postString() builders handed to okhttp3.
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.builder.OkHttpRequestBuilder;

import okhttp3.OkHttpClient;

/**
 * Each call here replaces the client, unlike okhttputils, where initClient keeps the first
 * instance and returns it.
 */
public class OkHttpUtils {
    private static OkHttpClient client = new OkHttpClient();

    public static void initClient(OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    public static OkHttpClient getOkHttpClient() {
        return client;
    }

    public static OkHttpRequestBuilder get() {
        return new OkHttpRequestBuilder(false);
    }

    public static OkHttpRequestBuilder postString() {
        return new OkHttpRequestBuilder(true);
    }
}
