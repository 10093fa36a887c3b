/*
 * Opens the system details page for this app's own package so the user can grant permissions by
 * hand. openSettings is an alias of openAppSettings.
 */
package com.fennoto.policy.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * 打开本应用的系统设置页（用于手动授予权限）
 */
public class AppSettingsUtils {

    private Context context;

    public AppSettingsUtils(Context context) {
        this.context = context;
    }

    public void openSettings() {
        openAppSettings();
    }

    public void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(intent);
    }
}
