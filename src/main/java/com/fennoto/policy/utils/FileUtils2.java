/*
 * Resolves a picked image's Uri to a file path. A content URI is looked up in the MediaStore DATA
 * column; any other scheme, or a query that finds no row, falls back to the Uri's own path.
 */
package com.fennoto.policy.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Uri 转文件路径（相册选择图片时使用）
 */
public class FileUtils2 {

    public static String getPathFromUri(Context context, Uri uri) {
        if ("content".equals(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        return cursor.getString(0);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return uri.getPath();
    }
}
