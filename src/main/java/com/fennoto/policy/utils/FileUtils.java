/*
 * Previews an attachment in two steps. openFile downloads the URL into the app cache directory
 * under the given name, and on success viewFile shares the file through the app's FileProvider and
 * asks the system for a viewer. A download error and a missing viewer both end in a toast rather
 * than an exception.
 */
package com.fennoto.policy.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import okhttp3.Call;

/**
 * 附件预览：先下载到缓存目录，再交给能查看该类型的应用打开。
 */
public class FileUtils {

    public void openFile(final Context context, String url, String fileName) {
        ToastUtils.show(context, "正在打开附件...");
        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(new FileCallBack(context.getCacheDir().getPath(), fileName) {
                    @Override
                    public void inProgress(float progress, long total, int id) {
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showErrorToast(context, e);
                    }

                    @Override
                    public void onResponse(File file, int id) {
                        viewFile(context, file);
                    }
                });
    }

    private void viewFile(Context context, File file) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        // The authority is the package name plus ".fileProvider". The viewer can read this content
        // URI only because of the grant flag added below.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType == null ? "*/*" : mimeType);
        // NEW_TASK lets the start succeed when the context is not an Activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.show(context, "没有可以打开该文件的应用");
        }
    }
}
