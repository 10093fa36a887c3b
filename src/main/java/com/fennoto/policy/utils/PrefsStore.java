/*
 * Persists strings in the private "policy_prefs" SharedPreferences file. The UTF-8 bytes are
 * Base64-encoded on save and decoded on read, and ApiHelper reads the token and channel through
 * this class.
 */
package com.fennoto.policy.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.Charset;

/**
 * 本地存储（SharedPreferences），值以 Base64 编码保存。
 */
public class PrefsStore {

    private static final String PREFS_NAME = "policy_prefs";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void saveEncrypted(Context context, String key, String value) {
        String encoded = Base64.encodeToString(value.getBytes(UTF_8), Base64.NO_WRAP);
        // apply updates the in-memory map at once, so an immediate getEncrypted already sees the
        // new value.
        prefs(context).edit().putString(key, encoded).apply();
    }

    /**
     * 读取并解码；没有该 key 时返回 ""
     */
    public static String getEncrypted(Context context, String key) {
        String encoded = prefs(context).getString(key, null);
        if (encoded == null) {
            return "";
        }
        return new String(Base64.decode(encoded, Base64.NO_WRAP), UTF_8);
    }
}
