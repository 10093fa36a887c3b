/*
 * Holds the process-wide Application instance, gives the shared OkHttpUtils client 10-second
 * connect and read timeouts, and tracks open activities so the whole app can be closed at once.
 * getInstance and getAppContext return null until onCreate has run.
 */
package com.fennoto.policy;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * 应用入口：保存实例、管理已打开的 Activity、初始化网络请求客户端。
 */
public class MyApplication extends Application {

    private static MyApplication instance;

    // 已打开的 Activity 集合
    private List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned in onCreate because ToastUtils and ApiHelper reach the application context only
        // through getAppContext.
        instance = this;
        OkHttpUtils.initClient(new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build());
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    /**
     * 添加 Activity，顺便移除已结束的
     */
    public void addActivity(Activity activity) {
        // Finishing activities are pruned through the iterator on every add, which avoids a
        // ConcurrentModificationException. Apart from exitApp, this is the only place the list
        // shrinks.
        Iterator<Activity> it = activities.iterator();
        while (it.hasNext()) {
            if (it.next().isFinishing()) {
                it.remove();
            }
        }
        activities.add(activity);
    }

    /**
     * 退出应用：结束所有 Activity
     */
    public void exitApp() {
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Cleared after the loop so that the next addActivity starts from an empty list.
        activities.clear();
    }
}
