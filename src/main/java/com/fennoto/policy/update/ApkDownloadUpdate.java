/*
 * Downloads an update APK behind a progress dialog and hands the file to the system installer. The
 * constructor checks a static mIsLoading flag shared by all instances, so a second request during
 * a download only shows a toast. Otherwise it sets the flag to "Y", builds the dialog and starts
 * the asynchronous download. The download callback drives the dialog's progress and installs the
 * file on success. In onAfter it closes the dialog and resets the flag to "N", whatever the
 * outcome.
 */
package com.fennoto.policy.update;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.content.FileProvider;

import com.fennoto.policy.R;
import com.fennoto.policy.utils.FileSizeFormatter;
import com.fennoto.policy.utils.LogUtils;
import com.fennoto.policy.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import okhttp3.Call;

import java.io.File;
import java.io.IOException;

public class ApkDownloadUpdate {
    private ProgressDialog mPdDialog;
    /**
     * Holds "Y" while a download runs and "N" or null otherwise; it is static so the value
     * outlives each instance.
     */
    private static String mIsLoading;
    /**
     *
     * @param downloadUrl
     * @param appName
     * @param isMustUpdata 是否强制更新
     */
    public ApkDownloadUpdate(final Context mContext, String downloadUrl, String appName, boolean isMustUpdata){
        if("Y".equals(mIsLoading)){
            ToastUtils.show(mContext,"正在下载更新中...");
        }else{
            mIsLoading="Y";
            // The dialog must exist before the download starts, because every callback writes to
            // mPdDialog.
            showDialog(mContext,isMustUpdata);
            downloadAPK(mContext,downloadUrl, appName);
        }
    }

    private  void downloadAPK(final Context mContext, final String url, final String appName) {
        // The file is saved as appName inside the app's private directory named "szjfapk", which
        // getDir creates if it is missing.
        final File sfPathFile = mContext.getDir("szjfapk", Context.MODE_PRIVATE);
        OkHttpUtils.get()
            .url(url)
            .build()
            .execute(new FileCallBack(sfPathFile.getPath(),
                appName) {
                @Override
                public void inProgress(float progress, long total, int id) {
                    // progress is a fraction from 0 to 1, so 0.37 shows as 37 on the dialog's bar.
                    mPdDialog.setProgress((int) (progress * 100));
                    mPdDialog.setProgressNumberFormat("总大小:" + FileSizeFormatter.format(total));
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    // Only a toast is shown here; onAfter still runs afterwards to close the
                    // dialog and clear the flag.
                    Toast.makeText(mContext,"更新失败！",Toast.LENGTH_SHORT).show();
                }

                @RequiresApi(api = Build.VERSION_CODES.O)
                @Override
                public void onResponse(File file, int id) {
                    LogUtils.d("czf", file.length()+"下载成功！"+file.toString());
                    if (!file.exists()) {
                        return;
                    }
                    //7.0以上通过FileProvider安装，低版本先设置文件权限再以file://方式安装
                    if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M){
                        installApp(mContext, file);
                    }else{
                        chmod("644",file.getPath());
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
                        intent.setDataAndType(Uri.parse("file://"+file.toString()), "application/vnd.android.package-archive");
                        mContext.startActivity(intent);
                        //强制结束虚拟机
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }

                @Override
                public void onAfter(int id) {
                    // 当更新完毕后，关闭Progress
                    mPdDialog.cancel();
                    mIsLoading="N";
                    super.onAfter(id);
                }
            });
    }


    /**
     * @param permission the permission
     * @param path       the path
     */
    private void chmod(String permission, String path) {
        try {
            // Builds a shell command such as "chmod 644 <path>"; an IOException from exec is only
            // printed.
            String command = "chmod " + permission + " " + path;
            Runtime runtime = Runtime.getRuntime();
            runtime.exec(command);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 安装应用
     * @param context
     * @param file
     */
    private static void installApp(final Context context, final File file) {
        if (null == file) return;
        if (!file.exists()) return;
        Intent installIntent = new Intent();
        installIntent.setAction(Intent.ACTION_VIEW);
        Uri uri;
        // 7.0+使用FileProvider
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // setFlags replaces any earlier flags, so on this branch the intent carries only the
            // read grant for the content uri.
            installIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The authority is the package name plus ".fileProvider", and it must match the
            // provider declared for this app.
            uri = FileProvider.getUriForFile(context,
                context.getPackageName() + ".fileProvider", file);
        } else {
            uri = Uri.fromFile(file);
            installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(installIntent);
    }

    private void showDialog(final Context mContext, boolean isMustUpdata){
        mPdDialog = new ProgressDialog(mContext);
        mPdDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // 设置ProgressDialog 标题
        mPdDialog.setTitle("应用更新");
        mPdDialog.setMessage("正在下载中……");
        // 设置ProgressDialog 标题图标
        mPdDialog.setIcon(R.mipmap.app_icon);
        // 设置ProgressDialog 的进度条是否不明确
        mPdDialog.setProgress(100);
        mPdDialog.setIndeterminate(false);
        //设置进度条是否可以按退回键取消
        if(isMustUpdata){
            mPdDialog.setCancelable(false);
        }else{
            mPdDialog.setCancelable(true);
            //后台下载
            mPdDialog.setButton("后台下载", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int i) {
                    // Cancelling only hides the dialog. The download keeps running, and its
                    // callbacks still update this dialog and finally cancel it.
                    dialog.cancel();
                }
            });
        }
        mPdDialog.show();
    }

}
