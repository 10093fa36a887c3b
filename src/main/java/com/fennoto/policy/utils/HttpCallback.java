package com.fennoto.policy.utils;

import com.zhy.http.okhttp.callback.StringCallback;

/**
 * 接口请求回调：应答体按字符串交给 onResponse，非 2xx 走 onError。
 * Callers override onBefore / onAfter / onError / onResponse as StringCallback declares them.
 */
public abstract class HttpCallback extends StringCallback {
}
