/*
 * Decides where the app goes after the splash: it warns when an HTTP proxy is set, makes sure
 * storage write permission is granted, then after a one-second delay opens the guide or the main
 * screen. Each onStart reruns this check and each onStop drops a pending jump, so coming back from
 * app settings retries the whole flow. Permission refusals lead to dialogs whose refuse button
 * ends the process. Which main screen opens depends on the stored user type.
 */
package com.fennoto.policy.page;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Proxy;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.fennoto.policy.R;
import com.fennoto.policy.page.bankManager.BankManagerMainActivity;
import com.fennoto.policy.utils.AppSettingsUtils;
import com.fennoto.policy.utils.PrefsStore;
import com.fennoto.policy.view.DialogHelper;

public class SplashActivity extends BaseActivity {

    /**
     * Message codes the handler maps to goToMain and goToGuide; MSG_DELEY_TIME is the delay in
     * milliseconds.
     */
    private static final int MSG_GO_MAIN = 1000,
            MSG_GO_GUIDE = 1001;
    private static final long MSG_DELEY_TIME = 1000;

    /**
     * 跳转引导页或首页消息处理
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages with any other code are ignored.
            switch (msg.what) {
                case MSG_GO_MAIN:
                    goToMain();
                    break;
                case MSG_GO_GUIDE:
                    goToGuide();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 跳转引导页
     */
    private void goToGuide() {
        Intent i = new Intent(this, GuideActivity.class);
        startActivity(i);
        // Finishing here means back from the guide does not return to the splash.
        finish();
    }

    /**
     * 跳转首页
     */
    private void goToMain() {

        // A stored userType of "1" opens BankManagerMainActivity; any other value, empty included,
        // opens MainActivity.
        boolean bankManager = "1".equals(PrefsStore.getEncrypted(this,"userType"));

        Intent i = new Intent();
        i.setClass(this, bankManager ? BankManagerMainActivity.class : MainActivity.class);
        // NEW_TASK together with CLEAR_TASK starts the chosen screen as the root of a fresh task,
        // so back cannot lead to the splash or anything before it.
        startActivity(i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        overridePendingTransition(0, 0);// 取消界面切换动画
        finish();
    }

    /**
     * 检查环境
     */
    private void checkEnvironment() {

        if (isUsingProxy(getApplicationContext())) {
            // The proxy warning is only a toast; startup continues either way.
            Toast.makeText(getApplicationContext(), "您当前处于网络代理下，请确认网络环境是否安全!", Toast.LENGTH_SHORT).show();
        }

        // When the permission is missing, checkStoragePermission starts a request and returns
        // false, and the flow continues in onRequestPermissionsResult.
        if (checkStoragePermission()) {
            navigateNext();
        }
    }

    /**
     * 获得存储权限后,发送延迟消息,跳转下个页面
     */
    private void navigateNext() {
        // 延迟指定时间后，发送消息到跳转下一个页面
        if ("N".equals(PrefsStore.getEncrypted(this,"isFirstIn"))) {
            // "N" marks a returning user; a missing or other value shows the guide first.
            handler.sendEmptyMessageDelayed(MSG_GO_MAIN, MSG_DELEY_TIME);
        } else {
            handler.sendEmptyMessageDelayed(MSG_GO_GUIDE, MSG_DELEY_TIME);
        }
    }

    /**************************************requestPermission**************************************/

    private boolean checkStoragePermission() {

        // 检查权限
        int permission = ContextCompat.checkSelfPermission(getApplicationContext(), // 上下文
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {

            // 没有权限,弹窗提示申请权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 6);
            return false;
        } else {
            return true;

        }
    }

    /**************************************************************************************/


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        //去掉Activity上面的状态栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        initView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 权限请求回调；被中断的请求结果为空，不做处理
        if (requestCode == 6 && grantResults.length > 0) {

            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // Once granted, the flow continues as if the permission had been present at start.
                navigateNext();

            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                // No rationale to show covers both a first refusal and a blocked prompt; an empty
                // stored flag is taken as the first refusal, and saving "Y" sends every later one
                // to the else branch.
                String permission = PrefsStore.getEncrypted(this,"permission_write_external_storage");

                // 首次请求权限
                if (permission.isEmpty()) {

                    PrefsStore.saveEncrypted(this,"permission_write_external_storage","Y");

                    new DialogHelper().showCustomDialog(SplashActivity.this,
                            "温馨提示",
                            "存储权限是该应用的必要权限，如拒绝将无法使用该应用。",
                            "拒绝",
                            "去设置",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // System.exit(0) ends the whole process, not only this screen.
                                    System.exit(0);
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    new AppSettingsUtils(SplashActivity.this).openSettings();

                                }
                            });

                } else {

                    //被拒绝并且用户勾选了不再提示,引导用户去应用设置里面手动开启
                    new DialogHelper().showCustomDialog(SplashActivity.this,
                            "温馨提示",
                            "存储权限是该应用的必要权限，如拒绝将无法使用该应用，请您在应用设置中打开权限。",
                            "拒绝",
                            "去设置",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    System.exit(0);
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    new AppSettingsUtils(SplashActivity.this).openSettings();

                                }
                            });
                }

            } else {

                // 没有权限并且没有勾选不再提示,弹窗提示重新申请权限
                new DialogHelper().showCustomDialog(SplashActivity.this,
                        "温馨提示",
                        "存储权限是该应用的必要权限，如拒绝将无法使用该应用。",
                        "拒绝",
                        "去允许",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                System.exit(0);
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Asks again; the answer returns to this method under code 6.
                                checkStoragePermission();

                            }
                        });
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Running the check here rather than in onCreate lets it repeat when the user returns from
        // app settings, where the permission may now be granted.
        checkEnvironment();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A pending jump is dropped when the screen is left; onStart sends it again on return.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 初始化控件
     */
    private void initView() {

    }

    /**
     * 判断是否使用代理上网
     */
    private boolean isUsingProxy(Context context) {
        boolean isUsingProxy = false;
        String proxyAddress;
        int proxyPort;
        // From API 14 the proxy comes from the http.proxyHost and http.proxyPort system
        // properties; older releases use the android.net.Proxy getters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            proxyAddress = System.getProperty("http.proxyHost");
            String portStr = System.getProperty("http.proxyPort");
            // A missing port becomes -1, which counts as no proxy: a host with port "8080" gives
            // true, a host without a port gives false.
            proxyPort = Integer.parseInt((portStr != null ? portStr : "-1"));
        } else {
            proxyAddress = Proxy.getHost(context);
            proxyPort = Proxy.getPort(context);
        }
        isUsingProxy = (!TextUtils.isEmpty(proxyAddress)) && (proxyPort != -1);
        return isUsingProxy;
    }
}
