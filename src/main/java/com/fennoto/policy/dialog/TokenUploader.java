/*
 * Posts the locally stored token to the share-count update address as soon as the class is
 * constructed. The token is read with PrefsStore.getEncrypted under the key "token" and sent as
 * the only JSON field. The response and any error are only logged, and the before and after hooks
 * just defer to HttpCallback.
 */
package com.fennoto.policy.dialog;

import android.content.Context;

import com.fennoto.policy.AppConfig;
import com.fennoto.policy.utils.ApiHelper;
import com.fennoto.policy.utils.HttpCallback;
import com.fennoto.policy.utils.LogUtils;
import com.fennoto.policy.utils.PrefsStore;

import okhttp3.Request;
import okhttp3.Call;

import java.util.HashMap;
import java.util.Map;

public class TokenUploader {
    public TokenUploader(Context context) {
        Map<String, Object> params = new HashMap<>();
        String fullToken = PrefsStore.getEncrypted(context, "token");
        params.put("token", fullToken);
        // Passes request id 0, which none of the callbacks reads.
        ApiHelper.postJsonWithId(context, AppConfig.UPDATE_SHARE_COUNT_URL, params, 0, new HttpCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.logInfo("czf", e.toString());
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.logInfo("czf", response);
            }
        });
    }
}
