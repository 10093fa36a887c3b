/*
 * Reports whether an active network is connected. It also resolves a colour resource and hands the
 * result to StatusBarUtils for the status bar.
 */
package com.fennoto.policy.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.core.content.ContextCompat;

/**
 * 网络状态；按颜色资源设置状态栏颜色
 */
public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and the absence of any active network both count as
        // offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void setStatusBarColor(Activity activity, int colorRes) {
        StatusBarUtils.setStatusBarColor(activity, ContextCompat.getColor(activity, colorRes));
    }
}
