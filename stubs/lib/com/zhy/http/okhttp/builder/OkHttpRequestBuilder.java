// Stand-in for okhttputils' GetBuilder / PostStringBuilder: collects url, body and media type, builds a RequestCall.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class OkHttpRequestBuilder {
    private final boolean post;
    private String url;
    private String content = "";
    private MediaType mediaType = MediaType.parse("text/plain;charset=utf-8");
    private int id;

    public OkHttpRequestBuilder(boolean post) {
        this.post = post;
    }

    public OkHttpRequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    public OkHttpRequestBuilder content(String content) {
        this.content = content;
        return this;
    }

    public OkHttpRequestBuilder mediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    public OkHttpRequestBuilder id(int id) {
        this.id = id;
        return this;
    }

    public RequestCall build() {
        Request.Builder builder = new Request.Builder().url(url);
        // A GET carries only the url: there is no params() here to append query parameters, as
        // GetBuilder does in okhttputils.
        if (post) {
            builder.post(RequestBody.create(content, mediaType));
        }
        return new RequestCall(builder.build(), id);
    }
}
