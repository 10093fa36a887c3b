/*
 * Runs the same version check as CheckUpdateSync on an AsyncTask. doInBackground performs a
 * blocking, signed POST off the main thread and returns the raw body or null. onPostExecute then
 * parses that body on the main thread and shows the update dialog when the server reports a higher
 * version. Unlike CheckUpdateSync, the request body is a signed string built from the common
 * headers and parameters, and the download file name uses the package name. The static helpers
 * read the installed version code, version name and package name from PackageManager, falling back
 * to -1 or an empty string when the lookup fails.
 */
package com.fennoto.policy.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.fennoto.policy.AppConfig;
import com.fennoto.policy.MyApplication;
import com.fennoto.policy.utils.ApiHelper;
import com.fennoto.policy.utils.LogUtils;
import com.fennoto.policy.utils.ToastUtils;
import com.fennoto.policy.view.DialogHelper;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.MediaType;
import okhttp3.Response;

import java.io.IOException;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckUpdateSyncTask extends AsyncTask<String, Void, String> {
    private Context mContext;

    public CheckUpdateSyncTask(Context context) {
        this.mContext = context;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... params) {
        TreeMap<String, String> headers = ApiHelper.buildHeaders(mContext);
        // TreeMap keeps its keys sorted, so the same parameters always reach signRequest in the
        // same order.
        TreeMap<String, Object> commonParams = new TreeMap<>();
        commonParams.put("appSys", "ANDROID");
        commonParams.put("versionCode", String.valueOf(getAppVersionCode(MyApplication.getAppContext())));

        // The signed string returned here is sent as the whole JSON body.
        String sign = ApiHelper.signRequest(headers, commonParams);
        try {
            // execute blocks until the reply arrives, which is why this call sits in
            // doInBackground rather than on the main thread.
            Response response = OkHttpUtils.postString()
                .url(AppConfig.VERSION_URL)
                .content(sign)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute();
            if (response.isSuccessful()) {
                // string() reads the whole body and closes it.
                return response.body().string();
            } else {
                LogUtils.d("czf UPDATE_URL", response.toString());
                response.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A null result, from a non-2xx status or an IOException, makes onPostExecute do nothing.
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // This runs on the main thread, so the toast and dialogs below are allowed; an empty or
        // null result skips all of it.
        if (!TextUtils.isEmpty(result)) {
            String appSys = null;
            try {
                JSONObject jsonObject = new JSONObject(result);
                appSys = jsonObject.getJSONObject("data").getString("appVersion");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // As in CheckUpdateSync, a missing data.appVersion stops the check with a toast before
            // Gson parsing.
            if (TextUtils.isEmpty(appSys)) {
                ToastUtils.show(mContext, "版本更新表无数据");
                return;
            }
            UpdateBean updateBean = new Gson().fromJson(result, UpdateBean.class);
            if ("1".equals(updateBean.status)) {
                final int localVersionCode = getAppVersionCode(mContext);
                String localPackageName = getAppPackageName(mContext);
                UpdateBean.ResultEntity updateData = updateBean.data;
                if (null == updateData) {
                    return;
                }
                int updateCode = updateData.appVersion;
                String versionCode = "" + updateCode;
                String appType = updateData.appNo;
                final String downloadUrl = updateData.appUrl;
                String updateinfo = updateData.msgInf;
                String updateContent = updateData.updateinf;
                boolean isTrue = "Y".equals(updateData.isTrue);
                // A failed version lookup returns -1, which is below any remote code, so in that
                // case the update is always offered.
                if (localVersionCode < updateCode) {
                    // The file name is the package name plus "_V" and the remote code, so code 13
                    // appends "_V13"; an empty package name leaves just "_V13".
                    final String appName = getAppPackageName(mContext) + "_V" + versionCode;
                    downloadApk(updateContent, updateinfo, downloadUrl, appName, isTrue);
                }
            }
        }
    }

    /**
     * Shows an UpdateDialog that back cannot close. Its update button, and for forced updates the
     * close prompt, both create an ApkDownloadUpdate, whose shared flag prevents a second
     * concurrent download.
     */
    public void downloadApk(String updateContent, String updateinfo, final String downloadUrl, final String appName, final boolean isMustUpdata) {
        AlertDialog updateDialog = new UpdateDialog(mContext, updateContent, new UpdateDialog.OnCustomDialogListener() {
            @Override
            public void executeDownload() {
                new ApkDownloadUpdate(mContext, downloadUrl, appName, isMustUpdata);
            }
        }, new UpdateDialog.OnCloseDialogListener() {
            @Override
            public void onCloseDialogListener() {
                //强制更新时关闭更新框，提示用户更新或退出应用
                if(isMustUpdata){
                    new DialogHelper().showCustomDialog(mContext, "温馨提示", "尊敬的用户您好，您目前的版本过低，须更新版本才能正常使用!", "立即更新", "退出应用", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, int i) {
                            new ApkDownloadUpdate(mContext, downloadUrl, appName, isMustUpdata);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, int i) {
                            // For a forced update, exiting is the only way out other than
                            // downloading.
                            MyApplication.getInstance().exitApp();
                        }
                    });
                }
            }
        }, isMustUpdata);
        updateDialog.setCancelable(false);
        updateDialog.show();
    }

    public static int getAppVersionCode(Context context) {
        // Returns -1 when the package lookup throws, which callers treat as older than any server
        // version.
        int code = -1;
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            code = info.versionCode;
        } catch (Exception e) {
            LogUtils.e("CheckUpdateSyncTask", e.toString());
        }
        return code;
    }

    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            LogUtils.e("CheckUpdateSyncTask", e.toString());
        }
        return versionName;
    }

    public static String getAppPackageName(Context context) {
        // Returns an empty string when the lookup throws.
        String packageName = "";
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            packageName = info.packageName;
        } catch (Exception e) {
            LogUtils.printException("CheckUpdateSyncTask", e);
        }
        return packageName;
    }
}
