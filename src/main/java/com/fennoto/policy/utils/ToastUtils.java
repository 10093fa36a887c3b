/*
 * Shows short toasts and converts between dp and px using the application context's display
 * density. The error variant prefixes the exception message with a fixed network-failure text.
 */
package com.fennoto.policy.utils;

import android.content.Context;
import android.widget.Toast;

import com.fennoto.policy.MyApplication;

/**
 * 提示与尺寸换算工具
 */
public class ToastUtils {

    public static Context getContext() {
        return MyApplication.getAppContext();
    }

    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String message) {
        show(context, message);
    }

    /**
     * 请求出错提示
     */
    public static void showError(Context context, Exception e) {
        show(context, "网络请求失败：" + e.getMessage());
    }

    public static void showErrorToast(Context context, Exception e) {
        showError(context, e);
    }

    public static int dp2px(float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 10 dp at density
        // 2.75 is 27.5, and adding 0.5 gives 28.
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(float dp) {
        return dp2px(dp);
    }

    public static int px2dp(float px) {
        return (int) (px / getContext().getResources().getDisplayMetrics().density + 0.5f);
    }
}
