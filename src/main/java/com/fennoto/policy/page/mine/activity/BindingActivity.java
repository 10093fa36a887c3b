/*
 * Links a WeChat identity to a phone number. The unionId and nickname arrive as intent extras; the
 * user requests a verification code, enters it, and both are posted with the identity to the bind
 * endpoint. Requesting a code posts the mobile number to the send-code endpoint and, on success,
 * starts a 60-second countdown that disables the resend button. A successful bind forwards the raw
 * response to LoginActivity in the bindingResponseData extra, where it is parsed and stored as the
 * session.
 */
package com.fennoto.policy.page.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennoto.policy.AppConfig;
import com.fennoto.policy.R;
import com.fennoto.policy.page.BaseActivity;
import com.fennoto.policy.utils.ApiHelper;
import com.fennoto.policy.utils.HttpCallback;
import com.fennoto.policy.utils.LogUtils;
import com.fennoto.policy.utils.NetworkUtils;
import com.fennoto.policy.utils.StatusBarUtils;
import com.fennoto.policy.utils.ToastUtils;
import com.fennoto.policy.view.DialogHelper;
import com.fennoto.policy.view.ProgressDialog2;

import okhttp3.Request;
import okhttp3.Call;

import java.util.HashMap;
import java.util.Map;

public class BindingActivity extends BaseActivity {
    private ImageView backButton;
    private EditText phoneInput;
    private EditText codeInput;
    private TextView getCodeButton;
    private TextView loginButton;
    /**
     * Created on the first successful code request and then reused, so later sends restart this
     * same timer.
     */
    private BindingCountDownTimer countDownTimer;

    /**
     * Identity taken from the launching intent and sent unchanged with the bind request; it is
     * null if the extra is absent.
     */
    private String unionId;
    private String nickname;
    /**
     * Created in initViews and shown and dismissed by every request callback, so initViews must
     * run before any request.
     */
    private ProgressDialog2 loadingDialog;

    /**
     * One handler serves the back, get-code and bind buttons, dispatching on view id;
     * bindListeners attaches it.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    finish();
                    break;
                case R.id.right_get_code:
                    requestCode();
                    break;
                case R.id.login_bnt:
                    bindAccount();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NetworkUtils.setStatusBarColor(this, R.color.white);
        if (!StatusBarUtils.isStatusBarTinted(this, true)) {
            StatusBarUtils.setStatusBarColor(this, 0x55000000);
        }
        setContentView(R.layout.activity_binding);
        Intent intent = getIntent();
        unionId = intent.getStringExtra("unionId");
        nickname = intent.getStringExtra("nickname");
        LogUtils.e("czf", "unionId=" + unionId);
        // initViews must come before bindListeners, because the listeners are attached to the
        // views it looks up.
        initViews();
        initData();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 离开页面时停止倒计时
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    private void initData() {

    }

    private void initViews() {
        loadingDialog = new ProgressDialog2(this);
        ((TextView) findViewById(R.id.title)).setText("绑定手机号");

        backButton = (ImageView) findViewById(R.id.back);
        backButton.setVisibility(View.VISIBLE);

        phoneInput = (EditText) findViewById(R.id.et_phoneNumber);
        codeInput = (EditText) findViewById(R.id.et_code);
        getCodeButton = (TextView) findViewById(R.id.right_get_code);
        loginButton = (TextView) findViewById(R.id.login_bnt);
    }

    /**
     * 请求验证码
     */
    private void requestCode() {
        // The trimmed input is accepted only if it is non-empty, exactly 11 characters long and
        // starts with 1; for example, a 10-character entry or one starting with 2 shows the
        // warning and sends nothing.
        String mobile = phoneInput.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            new DialogHelper().showWarningDialog(this, "请输入手机号码", null);
            return;
        }
        if(mobile.length() != 11){
            new DialogHelper().showWarningDialog(this, "请输入正确的手机号码", null);
            return;
        }

        if(!"1".equals(mobile.substring(0,1))){
            new DialogHelper().showWarningDialog(this, "请输入正确的手机号码", null);
            return;
        }

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("mobile", mobile);
        // Request id 0 is passed through to the callbacks. The dialog is shown in onBefore and
        // dismissed in onAfter, and a failure is only logged, so the button stays enabled for
        // another try.
        ApiHelper.postJsonWithId(this, AppConfig.SEND_APPLY_CODE_URL, params, 0, new HttpCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                loadingDialog.show();
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                loadingDialog.dismiss();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.e("czf", e.toString());
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.e("czf onResponse", response);
                Toast.makeText(BindingActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
                // One timer instance is kept; each successful send calls start on it again with
                // the 60,000 ms total and 1,000 ms interval set at creation.
                if (countDownTimer == null) {
                    countDownTimer = new BindingCountDownTimer(60 * 1000, 1000);
                }
                countDownTimer.start();
            }
        });
    }

    private void bindListeners() {
        backButton.setOnClickListener(clickListener);
        getCodeButton.setOnClickListener(clickListener);
        loginButton.setOnClickListener(clickListener);
    }

    private void bindAccount() {
        // Only emptiness is checked here, not requestCode's length and prefix rules, and the
        // network check follows.
        String phoneNumber = phoneInput.getText().toString().trim();
        String code = codeInput.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNumber)) {
            new DialogHelper().showWarningDialog(this, "请输入手机号码", null);
            return;
        }
        if (TextUtils.isEmpty(code)) {
            new DialogHelper().showWarningDialog(this, "请输入验证码", null);
            return;
        }
        boolean connect = NetworkUtils.isNetworkAvailable(this);
        if (!connect) {
            Toast.makeText(this, "请检查网络是否连接", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("mobile", phoneNumber);
        params.put("code", code);
        // The identity from the intent extras goes with the phone and code, so the server can
        // attach this number to that WeChat account.
        params.put("unionId", unionId);
        params.put("nickname", nickname);
        ApiHelper.postJsonWithId(this, AppConfig.BIND_WECHAT_URL, params, 0, new HttpCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                loadingDialog.show();
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                loadingDialog.dismiss();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.e("czf", e.toString());
                // Unlike the code request, a bind failure also shows an error toast built from the
                // exception.
                ToastUtils.showError(BindingActivity.this, e);
            }

            @Override
            public void onResponse(String response, int id) {
                // The raw response is handed to LoginActivity, whose readIntentExtras or
                // onNewIntent parses it and saves the session.
                Intent intent = new Intent(BindingActivity.this, LoginActivity.class);
                intent.putExtra("bindingResponseData",response);
                startActivity(intent);
            }
        });
    }

    /**
     * Drives the get-code button: each tick disables it and shows the remaining seconds, and
     * onFinish re-enables it with resend text.
     */
    private class BindingCountDownTimer extends CountDownTimer {
        public BindingCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            getCodeButton.setText("重新发送");
            getCodeButton.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            getCodeButton.setEnabled(false);
            // Integer division truncates; for example, 45,700 ms left shows 45.
            long second = millisUntilFinished / 1000;
            getCodeButton.setText(String.format("%s秒后重发", String.valueOf(second)));
        }
    }
}
