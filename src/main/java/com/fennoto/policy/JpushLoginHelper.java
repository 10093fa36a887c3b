/*
 * Starts carrier one-key login as soon as the helper is constructed, and it always ends by opening
 * LoginActivity, with or without the operator token. The verify SDK answers through a listener,
 * and openLogin is the single exit for every outcome.
 */
package com.fennoto.policy;

import android.app.Activity;
import android.content.Intent;

import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.VerifyListener;

import com.fennoto.policy.page.mine.activity.LoginActivity;
import com.fennoto.policy.utils.LogUtils;
import com.fennoto.policy.utils.ToastUtils;

/**
 * 极光一键登录：构造即开始。
 * Success (code 6000) hands the operator token to LoginActivity as "JPushToken"; when one-key
 * login is unavailable or fails, LoginActivity opens for the phone-code login.
 */
public class JpushLoginHelper {

    private Activity activity;

    public JpushLoginHelper(Activity activity) {
        this.activity = activity;
        if (!JVerificationInterface.checkVerifyEnable(activity)) {
            ToastUtils.showToast(activity, "当前网络环境不支持一键登录");
            openLogin(null);
            // Returning here keeps loginAuth from running after the fallback login page has
            // already been opened.
            return;
        }
        JVerificationInterface.loginAuth(activity, new VerifyListener() {
            @Override
            public void onResult(int code, String content, String operator) {
                LogUtils.d("czf loginAuth", code + " " + operator);
                // Any code other than 6000 passes null, so a failed or cancelled authorisation
                // still opens the login page, only without the token extra.
                openLogin(code == 6000 ? content : null);
            }
        });
    }

    /**
     * 打开登录页，有 token 时由登录页自动完成运营商登录
     */
    private void openLogin(String token) {
        Intent intent = new Intent(activity, LoginActivity.class);
        if (token != null) {
            intent.putExtra("JPushToken", token);
        }
        activity.startActivity(intent);
    }
}
