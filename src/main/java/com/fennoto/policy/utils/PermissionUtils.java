/*
 * Gathers camera checks and app identity lookups. Each camera check pairs a permission test with
 * either a runtime request or a trial open, while the version and name helpers read this package's
 * PackageManager record. getVersionCode supplies the versionCode header that ApiHelper sends.
 */
package com.fennoto.policy.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.List;

/**
 * 权限、相机与应用信息工具
 */
public class PermissionUtils {

    /**
     * 检查相机与存储权限；未全部授予时以请求码 2 申请，结果回到 Activity 的 onRequestPermissionsResult
     */
    public static boolean checkCameraPermission(Activity activity) {
        if (isCameraGranted(activity)
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // Both permissions are requested even if one is already granted. The false return tells
        // the caller to wait and repeat the check once the result arrives.
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
        return false;
    }

    public static boolean isCameraGranted(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 已授权且相机能打开
     */
    public static boolean isCameraUsable(Context context) {
        if (!isCameraGranted(context)) {
            return false;
        }
        try {
            // Camera.open returns null when there is no back-facing camera; release then throws,
            // and that case also counts as unusable. The camera is released at once so other code
            // can open it.
            Camera camera = Camera.open();
            camera.release();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 指定 Activity 是否在任务栈中
     */
    public static boolean isActivityRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 100 tasks are examined, and a match on either the top or the base
        // activity of a task counts.
        List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo task : tasks) {
            if (className.equals(task.topActivity.getClassName()) || className.equals(task.baseActivity.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // 0 stands for an unknown version when the package cannot be found.
            return 0;
        }
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
