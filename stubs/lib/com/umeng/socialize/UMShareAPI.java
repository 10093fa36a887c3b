// Stand-in for Umeng share's UMShareAPI: WeChat sign-in answers the identity in the system properties
// wechat.unionid / wechat.nickname instead of asking WeChat.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    /**
     * Ignores activity and platform and answers at once; Umeng opens the platform's app and
     * answers later.
     */
    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        String unionid = System.getProperty("wechat.unionid", "wx-union-0001");
        Map<String, String> data = new HashMap<>();
        data.put("uid", unionid);
        data.put("openid", "openid-" + unionid);
        data.put("unionid", unionid);
        data.put("name", System.getProperty("wechat.nickname", "微信用户"));
        data.put("iconurl", "");
        data.put("gender", "");
        listener.onComplete(platform, 0, data);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
