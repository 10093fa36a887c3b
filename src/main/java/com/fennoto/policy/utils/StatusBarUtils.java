/*
 * Adjusts an activity's status bar. setStatusBarLightMode toggles the light-status-bar flag on the
 * decor view, setStatusBarColor sets the window colour, and the remaining methods are aliases of
 * those two.
 */
package com.fennoto.policy.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * 状态栏工具：亮色模式（深色图标）与背景色
 */
public class StatusBarUtils {

    /**
     * 设置状态栏图标深色(dark=true)或浅色；系统不支持(6.0 以下)时返回 false
     */
    public static boolean setStatusBarLightMode(Activity activity, boolean dark) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        View decorView = activity.getWindow().getDecorView();
        // Only the light-status-bar bit changes. The other system UI flags are read back here and
        // kept.
        int flags = decorView.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
        return true;
    }

    public static boolean trySetLightStatusBar(Activity activity, boolean dark) {
        return setStatusBarLightMode(activity, dark);
    }

    public static boolean isStatusBarTinted(Activity activity, boolean dark) {
        return setStatusBarLightMode(activity, dark);
    }

    public static void setStatusBarColor(Activity activity, int color) {
        // Below Lollipop the colour request is ignored without any signal to the caller.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(color);
        }
    }

    public static void applyStatusBarTint(Activity activity, int color) {
        setStatusBarColor(activity, color);
    }
}
