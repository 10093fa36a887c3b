/*
 * Thin wrapper over MobclickAgent.onEvent. trackEvent is an alias that reaches the same call, so
 * both record an event by its id.
 */
package com.fennoto.policy.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * 友盟统计事件
 */
public class AnalyticsUtils {

    public static void onEvent(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }

    public static void trackEvent(Context context, String eventId) {
        onEvent(context, eventId);
    }
}
