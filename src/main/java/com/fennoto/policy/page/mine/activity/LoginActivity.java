/*
 * Signs the user in through one of three routes and turns a successful token response into a
 * stored session. Phone login posts the number and a verification code. WeChat login first gets
 * the unionid and name from UMShareAPI. Carrier login posts a token received in the JPushToken
 * extra. All three post to the token endpoint. saveLoginAndEnter stores the token, channel, id and
 * userType encrypted, posts a refresh event, sets the push alias, then opens the guide page or
 * MainActivity and finishes. A WeChat account without data goes to BindingActivity, whose result
 * returns here as bindingResponseData.
 */
package com.fennoto.policy.page.mine.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jpush.android.api.JPushInterface;

import com.fennoto.policy.AppConfig;
import com.fennoto.policy.JpushLoginHelper;
import com.fennoto.policy.MyApplication;
import com.fennoto.policy.R;
import com.fennoto.policy.page.BaseAutoActivity;
import com.fennoto.policy.page.MainActivity;
import com.fennoto.policy.page.WebViewNoTitleActivity;
import com.fennoto.policy.page.bean.MessageEvent;
import com.fennoto.policy.utils.ApiHelper;
import com.fennoto.policy.utils.HttpCallback;
import com.fennoto.policy.utils.LogUtils;
import com.fennoto.policy.utils.NetworkUtils;
import com.fennoto.policy.utils.PrefsStore;
import com.fennoto.policy.utils.SoftKeyboardWatcher;
import com.fennoto.policy.utils.StatusBarUtils;
import com.fennoto.policy.utils.ToastUtils;
import com.fennoto.policy.view.DialogHelper;
import com.fennoto.policy.view.ProgressDialog2;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import okhttp3.Request;
import okhttp3.Call;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseAutoActivity {

    /**
     * Route tags passed to login, which uses them to choose the request fields and the response
     * handling.
     */
    private static final String WX_LOGIN_TYPE = "login_wx";
    private static final String OPERATOR_LOGIN_TYPE = "login_operator";
    private ImageView backButton;
    private EditText phoneInput;
    private EditText codeInput;
    private TextView getCodeButton;
    private TextView loginButton;
    private ImageView wxLoginButton;
    /**
     * Header image that is visible only while the soft keyboard is shown, as set by
     * keyboardListener.
     */
    private View loginImageTop;

    /**
     * Created on the first successful code request and reused afterwards; cancelled in onDestroy.
     */
    private LoginCountDownTimer countDownTimer;
    /**
     * Carrier token from the JPushToken extra, read in onCreate and replaced in onNewIntent; sent
     * as loginToken.
     */
    private String jpushToken;
    /**
     * Set by the WeChat authorization callback before login runs, and forwarded to BindingActivity
     * together with wxNickname when the server returns no data.
     */
    private String wxUnionId;

    private static Bundle cachedBundle = new Bundle();
    /**
     * Created in initViews. Every request callback shows and dismisses it, which is why onCreate
     * runs initViews before autoOperatorLogin.
     */
    private ProgressDialog2 loadingDialog;
    private String pendingToken;
    private String pendingUnionId;

    private TextView oneKeyLoginText;
    private TextView protocolText;
    private TextView loginHintText;
    private String wxNickname;

    /**
     * Registered in bindListeners; it shows the top image when the keyboard opens and hides it
     * when the keyboard closes.
     */
    private SoftKeyboardWatcher.KeyboardListener keyboardListener = new SoftKeyboardWatcher.KeyboardListener() {
        @Override
        public void onKeyboardShown(int keyboardHeight) {
            loginImageTop.setVisibility(View.VISIBLE);
        }

        @Override
        public void onKeyboardHidden(int keyboardHeight) {
            loginImageTop.setVisibility(View.GONE);
        }
    };
    
    /**
     * Shared handler for all six clickable views, dispatched by id. onKeyDown and
     * triggerWxLoginIfRequested also reach it through callOnClick.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    // The continue listener is empty, so choosing it keeps the user on this
                    // screen; only the exit choice leaves, through MyApplication.exitApp.
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    };
                    DialogInterface.OnClickListener exitAppListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MyApplication.getInstance().exitApp();
                        }
                    };
                    new DialogHelper().showCustomDialog(LoginActivity.this, "温馨提示", "应用需要登录才能使用,请继续完成登录", "继续登录", "退出应用", listener, exitAppListener);
                    break;
                case R.id.right_get_code:
                    requestCode();
                    break;
                case R.id.phone_a_key_login_tv:
                    // One-key login is offered only when the verification SDK reports it is
                    // usable; otherwise a toast explains and nothing else happens.
                    boolean checkResult = JVerificationInterface.checkVerifyEnable(LoginActivity.this);
                    if (!checkResult) {
                        ToastUtils.showToast(LoginActivity.this, "当前网络环境不支持一键登录");
                        return;
                    }
                    // The helper instance is created with this activity and not kept in a field.
                    new JpushLoginHelper(LoginActivity.this);
                    break;
                case R.id.login_bnt:
                    phoneLogin();
                    break;
                case R.id.wx_login:
                    wxLogin();
                    break;
                case R.id.protocol_tv:
                    // Opens the registration agreement page of the policy site, with the common
                    // query appended, in a title-less web view.
                    String registerUrl = AppConfig.POLICY_URL + "/#/registerAgreement?" + ApiHelper.buildCommonQuery();
                    Intent intent = new Intent(LoginActivity.this, WebViewNoTitleActivity.class);
                    intent.putExtra("url", registerUrl);
                    startActivity(intent);
            }
        }
    };

    /**
     * Requests the WeChat profile. Only unionid and name are stored, in fields, before login posts
     * them; failure or cancellation only shows a toast.
     */
    private void wxLogin() {
        UMShareAPI.get(this).getPlatformInfo(LoginActivity.this, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA platform, int i, Map<String, String> data) {
                Log.d("czf", "onComplete " + "授权完成");
                String uid = data.get("uid");
                String openid = data.get("openid");
                String unionid = data.get("unionid");
                String access_token = data.get("access_token");
                String refresh_token = data.get("refresh_token");
                String expires_in = data.get("expires_in");
                wxNickname = data.get("name");
                String gender = data.get("gender");
                String iconurl = data.get("iconurl");
                // Both fields must be set before login, which reads them when it builds the
                // request and again in its response callback.
                wxUnionId = unionid;
                login(WX_LOGIN_TYPE);
            }

            @Override
            public void onError(SHARE_MEDIA platform, int i, Throwable throwable) {
                ToastUtils.showToast(LoginActivity.this, "授权失败");
                Log.d("czf", "onError " + "授权失败");
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int i) {
                ToastUtils.showToast(LoginActivity.this, "授权取消");
                Log.d("czf", "onCancel " + "授权取消");
            }

            @Override
            public void onStart(SHARE_MEDIA platform) {
                Log.d("czf", "onStart " + "授权开始");
            }
        });
    }

    /**
     * Checks only that both inputs are non-empty and the network is up, then posts mobile and code
     * to the token endpoint; success goes straight to saveLoginAndEnter, and failure is only
     * logged.
     */
    private void phoneLogin() {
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
        ApiHelper.postJsonWithId(this, AppConfig.TOKEN_URL, params, 0, new HttpCallback() {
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
                saveLoginAndEnter(response);
            }
        });
    }

    /**
     * Runs only when a carrier token came in the launching intent; an empty or missing token skips
     * login.
     */
    private void autoOperatorLogin() {
        if (!TextUtils.isEmpty(jpushToken)) {
            login(OPERATOR_LOGIN_TYPE);
        }
    }

    /**
     * A bindingResponseData extra means BindingActivity already bound the account, so the response
     * is saved directly and this activity finishes without another request.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        jpushToken = intent.getStringExtra("JPushToken");
        String bindingData = intent.getStringExtra("bindingResponseData");
        if(!TextUtils.isEmpty(bindingData)){
            saveLoginAndEnter(bindingData);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NetworkUtils.setStatusBarColor(this, R.color.white);
        if (!StatusBarUtils.isStatusBarTinted(this, true)) {
            StatusBarUtils.setStatusBarColor(this, 0x55000000);
        }
        setContentView(R.layout.activity_login);
        // Order matters here. Extras are read first; views and the loading dialog must exist
        // before autoOperatorLogin sends a request; and listeners must be attached before
        // triggerWxLoginIfRequested clicks the WeChat button.
        readIntentExtras();
        initViews();
        autoOperatorLogin();
        bindListeners();
        triggerWxLoginIfRequested(getIntent());
    }

    private void initViews() {
        loadingDialog = new ProgressDialog2(this);
        ((TextView) findViewById(R.id.title)).setText("登录/注册");

        backButton = (ImageView) findViewById(R.id.back);
        backButton.setVisibility(View.VISIBLE);

        phoneInput = (EditText) findViewById(R.id.et_phoneNumber);
        codeInput = (EditText) findViewById(R.id.et_code);
        getCodeButton = (TextView) findViewById(R.id.right_get_code);
        loginButton = (TextView) findViewById(R.id.login_bnt);
        wxLoginButton = (ImageView) findViewById(R.id.wx_login);
        loginImageTop = findViewById(R.id.login_img_top);
        oneKeyLoginText = (TextView) findViewById(R.id.phone_a_key_login_tv);
        protocolText = (TextView) findViewById(R.id.protocol_tv);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // The back key is routed to the back button. callOnClick returns true when a listener
            // is attached, which consumes the key, so the exit dialog shows instead of the
            // activity closing.
            return backButton.callOnClick();
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 请求验证码
     */
    private void requestCode() {
        // Same acceptance rule as the binding screen: the trimmed input must be non-empty, 11
        // characters long and start with 1.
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
        // A failure is only logged; on success the countdown starts and disables the get-code
        // button.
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
                Toast.makeText(LoginActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
                // One timer is kept and started again on each later successful send.
                if (countDownTimer == null) {
                    countDownTimer = new LoginCountDownTimer(60 * 1000, 1000);
                }
                countDownTimer.start();
            }
        });
    }

    private void bindListeners() {
        backButton.setOnClickListener(clickListener);
        getCodeButton.setOnClickListener(clickListener);
        loginButton.setOnClickListener(clickListener);
        wxLoginButton.setOnClickListener(clickListener);
        oneKeyLoginText.setOnClickListener(clickListener);
        protocolText.setOnClickListener(clickListener);
        // Keyboard watching starts here, so keyboardListener reacts only after bindListeners has
        // run.
        SoftKeyboardWatcher.listenKeyboard(this, keyboardListener);
    }

    /**
     * Focuses the view before asking the input method to show the keyboard, since showSoftInput
     * acts on the focused view; it does nothing if the service is unavailable.
     */
    public void showKeyBoard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            view.requestFocus();
            imm.showSoftInput(view, 0);
        }
    }

    /**
     * Drives the get-code button: ticks disable it and show the remaining seconds, and onFinish
     * re-enables it with resend text.
     */
    private class LoginCountDownTimer extends CountDownTimer {
        public LoginCountDownTimer(long millisInFuture, long countDownInterval) {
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
            // Integer division truncates; for example, 12,900 ms left shows 12.
            long second = millisUntilFinished / 1000;
            getCodeButton.setText(String.format("%s秒后重发", String.valueOf(second)));
        }
    }

    /**
     * Builds the body from the route: loginToken for carrier login, unionId and nickname for
     * WeChat, and an empty map for any other tag. Every route posts to the token endpoint, and the
     * callback branches on the final loginType captured here.
     */
    private void login(final String loginType) {
        boolean connect = NetworkUtils.isNetworkAvailable(this);
        if (!connect) {
            Toast.makeText(this, "请检查网络是否连接", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        if (OPERATOR_LOGIN_TYPE.equals(loginType)) {//运营商登录
            params.put("loginToken", jpushToken);
        } else if (WX_LOGIN_TYPE.equals(loginType)) {//微信登录
            params.put("unionId", wxUnionId);
            params.put("nickname", wxNickname);
        }
        ApiHelper.postJsonWithId(this, AppConfig.TOKEN_URL, params, 0, new HttpCallback() {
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
                // Carrier responses are saved directly. WeChat responses are checked first,
                // because an account not yet bound comes back without data.
                if (OPERATOR_LOGIN_TYPE.equals(loginType)) {//运营商登录
                    saveLoginAndEnter(response);
                } else if (WX_LOGIN_TYPE.equals(loginType)) {//微信登录
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // isNull is true when data is missing or JSON null; for example, data null
                        // sends the user to BindingActivity with the WeChat identity, while any
                        // other data is saved as a login.
                        if (jsonObject.isNull("data")) {
                            Intent intent = new Intent(LoginActivity.this, BindingActivity.class);
                            intent.putExtra("unionId", wxUnionId);
                            intent.putExtra("nickname", wxNickname);
                            startActivity(intent);
                        } else {
                            saveLoginAndEnter(response);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 离开页面时停止倒计时
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The WeChat trigger is checked first. A non-empty JPushToken then starts carrier login
        // and returns, so a bindingResponseData in the same intent is not processed.
        triggerWxLoginIfRequested(intent);
        String token = intent.getStringExtra("JPushToken");
        if(!TextUtils.isEmpty(token)){
            jpushToken = token;
            login(OPERATOR_LOGIN_TYPE);
            return;
        }
        String bindingData = intent.getStringExtra("bindingResponseData");
        if(!TextUtils.isEmpty(bindingData)){
            saveLoginAndEnter(bindingData);
        }
    }

    /**
     * 判断是否需要触发微信登录
     */
    private void triggerWxLoginIfRequested(Intent intent) {
        // Only the exact string Y triggers it; the click goes through the shared handler as if the
        // button were tapped.
        String isCallWXLogin = intent.getStringExtra("isCallWXLogin");
        if ("Y".equals(isCallWXLogin)) {
            wxLoginButton.callOnClick();
        }
    }

    /**
     * Expects a JSON object whose data object holds token, channel, id, userType and isVerify.
     * getString throws if any of them is missing, the exception is only printed, and every later
     * step is skipped.
     */
    private void saveLoginAndEnter(String responseData) {
        try {
            JSONObject object = new JSONObject(responseData);
            JSONObject jsonObject = object.getJSONObject("data");
            PrefsStore.saveEncrypted(this, "token", jsonObject.getString("token"));
            PrefsStore.saveEncrypted(this, "channel", jsonObject.getString("channel"));
            PrefsStore.saveEncrypted(this, "id", jsonObject.getString("id"));
            PrefsStore.saveEncrypted(this, "userType", jsonObject.getString("userType"));
            //发送刷新事件
            EventBus.getDefault().post(new MessageEvent("refresh"));
            //设置极光别名
            String type = PrefsStore.getEncrypted(this, "userType");
            String id = PrefsStore.getEncrypted(this, "id");
            // The alias joins the stored userType and id with an ampersand; for example, userType
            // 2 and id 15 give 2&15. The 1 passed to setAlias is its sequence number.
            String alias = type + "&" + id;
            LogUtils.e("czf JPush 别名", alias);
            JPushInterface.setAlias(this, 1, alias);

            // isVerify is read only after the session is saved, so a response without it still
            // stores credentials, sends the event and sets the alias, but neither navigates nor
            // finishes.
            String isVerify = jsonObject.getString("isVerify");
            // userType 2 with isVerify 0 opens the guide page, whose query string is built from an
            // empty parameter map; every other combination opens MainActivity.
            if ("2".equals(type) && "0".equals(isVerify)) {
                TreeMap<String, Object> params = new TreeMap<String, Object>();
                String queryString = ApiHelper.buildParamString(params);
                String url = AppConfig.POLICY_URL + "/#/guidePage?" + queryString;
                Intent intent = new Intent(LoginActivity.this, WebViewNoTitleActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
            } else {
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
            }
            // Finishes after either branch, so going back from the next screen does not return to
            // login.
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
