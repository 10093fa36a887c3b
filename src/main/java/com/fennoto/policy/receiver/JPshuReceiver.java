/*
 * Handles a tap on a JPush notification by reading a "url" field from the notification's JSON
 * extras. When that url looks like a web link, it is stored with the app's common query appended
 * in a static field that other code can read. In every case the app is relaunched at
 * SplashActivity, with the notification title and content passed as extras.
 */
package com.fennoto.policy.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.fennoto.policy.page.SplashActivity;
import com.fennoto.policy.utils.ApiHelper;
import com.fennoto.policy.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JPshuReceiver extends JPushMessageReceiver {
    private String logTag = "czf";
    /**
     * Shared across the process; it is written only when a tapped notification carries a url
     * containing "http", and otherwise keeps its earlier value.
     */
    public static String pushUrl;

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
        LogUtils.e(logTag, "[onNotifyMessageOpened] " + message);
        String mExtra=message.notificationExtras;
        String url=null;
        try {
            JSONObject jsonObject=new JSONObject(mExtra);
            url=jsonObject.getString("url");
            LogUtils.d("czf url",url);
            if(url.contains("http")) {
                // A url that already has a query string gets the common query joined with "&", and
                // otherwise "?" starts one, so "a?b=1" becomes "a?b=1&" plus the common query.
                if(url.contains("?")){
                    pushUrl=url+"&" + ApiHelper.buildCommonQuery();
                }else{
                    pushUrl=url+"?"+ApiHelper.buildCommonQuery();
                }
            }
            // 没有网页链接时也打开应用
            Intent intent = new Intent(context, SplashActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", message.notificationTitle);// 标题
            bundle.putString("cn.jpush.android.ALERT", message.notificationContent);// 内容
            intent.putExtras(bundle);
            // NEW_TASK is needed because a receiver's context is not an activity; CLEAR_TOP
            // removes any activities above an existing SplashActivity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
            Intent intent = new Intent(context, SplashActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", message.notificationTitle);// 标题
            bundle.putString("cn.jpush.android.ALERT", message.notificationContent);// 内容
            intent.putExtras(bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    }
}
