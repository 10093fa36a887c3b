/*
 * Sends every API call and edits URL query strings for H5 pages. postJsonWithId builds its body
 * from buildHeaders, which reads the stored token and channel from PrefsStore, and from
 * signRequest, which wraps headers and data into one JSON object. request and postJson are aliases
 * that always use id 0. The query helpers share encode, so values are UTF-8 form-encoded.
 */
package com.fennoto.policy.utils;

import android.content.Context;

import com.fennoto.policy.MyApplication;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;

/**
 * 接口请求与 URL 参数工具。
 * Every request is one JSON POST: {"header": {token, channel, appSys, versionCode}, "data": {params}}.
 */
public class ApiHelper {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public static void request(Context context, String url, Map<String, ?> params, HttpCallback callback) {
        postJsonWithId(context, url, params, 0, callback);
    }

    public static void postJson(Context context, String url, Map<String, ?> params, HttpCallback callback) {
        postJsonWithId(context, url, params, 0, callback);
    }

    /**
     * POST JSON，回调在主线程
     */
    public static void postJsonWithId(Context context, String url, Map<String, ?> params, int id, HttpCallback callback) {
        // Headers are read at the moment of sending, so a token saved or cleared just before this
        // call is the one that goes out.
        OkHttpUtils.postString()
                .url(url)
                .content(signRequest(buildHeaders(context), params))
                .mediaType(JSON)
                .id(id)
                .build()
                .execute(callback);
    }

    /**
     * 请求头：已保存的 token、channel，系统与版本号
     */
    public static TreeMap<String, String> buildHeaders(Context context) {
        // The TreeMap keeps the keys sorted in the JSON: appSys, channel, token, versionCode.
        TreeMap<String, String> headers = new TreeMap<>();
        // A missing token or channel is sent as an empty string, because getEncrypted returns ""
        // instead of null.
        headers.put("token", PrefsStore.getEncrypted(context, "token"));
        headers.put("channel", PrefsStore.getEncrypted(context, "channel"));
        headers.put("appSys", "ANDROID");
        headers.put("versionCode", String.valueOf(PermissionUtils.getVersionCode(context)));
        return headers;
    }

    /**
     * 组装请求体 JSON；params 为 null 时 data 为空对象
     */
    public static String signRequest(TreeMap<String, String> headers, Map<String, ?> params) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("header", headers);
        body.put("data", params == null ? new TreeMap<String, Object>() : params);
        return new Gson().toJson(body);
    }

    public static String buildQuery(Map<String, ?> params) {
        return buildParamString(params);
    }

    /**
     * 按 key 排序、URL 编码后以 & 连接：a=1&b=2
     */
    public static String buildParamString(Map<String, ?> params) {
        StringBuilder sb = new StringBuilder();
        // Copying into a TreeMap sorts by key whatever the caller's map type, and a null key
        // throws here. For example, {b:"x y", a:"政策"} gives a=%E6%94%BF%E7%AD%96&b=x+y.
        for (Map.Entry<String, ?> entry : new TreeMap<String, Object>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            Object value = entry.getValue();
            sb.append(encode(entry.getKey())).append("=").append(encode(value == null ? "" : value.toString()));
        }
        return sb.toString();
    }

    public static String buildCommonQuery() {
        return getCommonParams();
    }

    /**
     * H5 页面读取的公共参数：appSys、channel、ticket（已保存的 token）
     */
    public static String getCommonParams() {
        Context context = MyApplication.getAppContext();
        Map<String, String> params = new TreeMap<>();
        // The token goes out under the name ticket, and the sort order gives
        // appSys=…&channel=…&ticket=….
        params.put("ticket", PrefsStore.getEncrypted(context, "token"));
        params.put("channel", PrefsStore.getEncrypted(context, "channel"));
        params.put("appSys", "ANDROID");
        return buildParamString(params);
    }

    /**
     * 拼接公共参数（按有无 ? 选择分隔符）；已有的公共参数就地换成当前值，不重复拼接
     */
    public static String appendCommonQuery(String url) {
        Context context = MyApplication.getAppContext();
        url = replaceParam(url, "appSys", "ANDROID");
        url = replaceParam(url, "channel", PrefsStore.getEncrypted(context, "channel"));
        return replaceParam(url, "ticket", PrefsStore.getEncrypted(context, "token"));
    }

    public static String replaceQueryParam(String url, String key, String value) {
        return replaceParam(url, key, value);
    }

    /**
     * 替换 url 中参数 key 的值，没有该参数时追加
     */
    public static String replaceParam(String url, String key, String value) {
        String encoded = encode(value == null ? "" : value);
        // The pattern matches key= only right after ? or &, so a name like xticket= is left alone.
        // Every match is replaced, not just the first.
        Matcher matcher = Pattern.compile("([?&]" + Pattern.quote(key) + "=)[^&]*").matcher(url);
        if (matcher.find()) {
            // $1 keeps the original ? or & and the key. quoteReplacement stops a $ or \ in the
            // value from being read as a group reference.
            return matcher.replaceAll("$1" + Matcher.quoteReplacement(encoded));
        }
        // The key is appended as given, without encoding, unlike in buildParamString.
        return url + (url.contains("?") ? "&" : "?") + key + "=" + encoded;
    }

    /**
     * 解析 ? 之后的参数（值保持原样，不解码）；没有 ? 时返回空 Map
     */
    public static Map<String, String> parseUrlParams(String url) {
        Map<String, String> params = new LinkedHashMap<>();
        int index = url.indexOf('?');
        if (index < 0) {
            return params;
        }
        for (String pair : url.substring(index + 1).split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            if (eq < 0) {
                params.put(pair, "");
            } else {
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return params;
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }
}
