/*
 * Reads this package's version name from PackageManager, returning "" when the package cannot be
 * found. getLatestVersionName always returns "", and the other two methods are aliases.
 */
package com.fennoto.policy.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 版本号工具
 */
public class VersionUtils {

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getVersion(Context context) {
        return getVersionName(context);
    }

    /**
     * 最新版本只有服务器知道（CheckUpdateSync 去查询），本地不保存，故返回 ""：
     * 首页每个实例都会做一次更新检查，是否需要更新由服务器返回的版本决定。
     */
    public static String getLatestVersionName() {
        return "";
    }

    public static String getLatestVersion() {
        return getLatestVersionName();
    }
}
