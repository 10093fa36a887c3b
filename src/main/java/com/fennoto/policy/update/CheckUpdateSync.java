/*
 * Checks the server for a newer app version as soon as it is constructed and, if one exists,
 * offers the download. checkRequest posts the platform and the installed versionCode to the
 * version endpoint. The reply is first probed with org.json for data.appVersion, then mapped by
 * Gson onto UpdateBean. When status is "1" and the remote appVersion is above the installed code,
 * downloadApk shows an UpdateDialog whose buttons create an ApkDownloadUpdate. For a forced
 * update, the close button becomes a second choice between updating and exiting.
 */
package com.fennoto.policy.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.fennoto.policy.AppConfig;
import com.fennoto.policy.MyApplication;
import com.fennoto.policy.utils.ApiHelper;
import com.fennoto.policy.utils.HttpCallback;
import com.fennoto.policy.utils.LogUtils;
import com.fennoto.policy.utils.PermissionUtils;
import com.fennoto.policy.utils.ToastUtils;
import com.fennoto.policy.view.DialogHelper;

import okhttp3.Call;
import okhttp3.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckUpdateSync {
    private Context mContext;

    public CheckUpdateSync(Context context) {
        this.mContext = context;
        // The request starts here, so constructing the object is enough to run the whole check.
        checkRequest();
    }

    private void checkRequest() {
        Map<String, Object> params = new HashMap<>();
        params.put("appSys", "ANDROID");
        params.put("versionCode", String.valueOf(PermissionUtils.getVersionCode(mContext)));
        ApiHelper.postJson(mContext, AppConfig.VERSION_URL, params,
            new HttpCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    // Network failures are only logged, and the user sees nothing.
                    LogUtils.e("czf", "onError" + e.toString());
                }

                @Override
                public void onBefore(Request request, int id) {
                    //开始请求数据前进入
                    super.onBefore(request, id);
                }

                @Override
                public void onAfter(int id) {
                    //请求数据完成后进入
                    super.onAfter(id);
                }

                @Override
                public void onResponse(String response, int id) {
                    LogUtils.d("czf app_upload_url", response);
                    if (!TextUtils.isEmpty(response)) {
                        String appSys = null;
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // getString also accepts a numeric appVersion and returns it as text;
                            // a missing "data" or "appVersion" throws and leaves appSys null.
                            appSys = jsonObject.getJSONObject("data")
                                .getString("appVersion");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // An empty or missing appVersion ends the check with a toast before Gson
                        // parsing runs.
                        if (TextUtils.isEmpty(appSys)) {
                            ToastUtils.show(mContext, "版本更新表无数据");
                            return;
                        }
                        UpdateBean updateBean = new Gson()
                            .fromJson(response, UpdateBean.class);
                        if ("1".equals(updateBean.status)) {
                            final int localVersionCode = PermissionUtils.getVersionCode(mContext);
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
                            // An isTrue of "Y" marks a forced update; any other value, including
                            // null, makes the update optional.
                            boolean isTrue = "Y".equals(updateData.isTrue);
                            // Only a strictly larger remote code prompts the user: local 12
                            // against remote 13 offers a file named after the app plus "_V13",
                            // while equal codes do nothing.
                            if (localVersionCode < updateCode) {
                                final String appName = PermissionUtils.getAppName(mContext)+ "_V" + versionCode ;
                                downloadApk(updateContent, updateinfo, downloadUrl, appName, isTrue);
                            }
                        }
                    }
                }
            });
    }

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
                            // Starting the download again is guarded by ApkDownloadUpdate's shared
                            // flag, so if a download is already running this only shows a toast.
                            new ApkDownloadUpdate(mContext, downloadUrl, appName, isMustUpdata);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, int i) {
                            MyApplication.getInstance().exitApp();
                        }
                    });
                }
            }
        }, isMustUpdata);
        // Back cannot close the update dialog; only its own buttons can.
        updateDialog.setCancelable(false);
        updateDialog.show();
    }
}
