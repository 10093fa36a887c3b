/*
 * Base for activities that share loading-dialog handling, status-bar styling, analytics lifecycle
 * calls and logout. onCreate registers the activity with MyApplication and creates the loading
 * dialog that showLoading and dismissLoading toggle. onPause and onResume report the page to
 * MobclickAgent. logout clears stored credentials only after the server answers.
 */
package com.fennoto.policy.page;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.fennoto.policy.AppConfig;
import com.fennoto.policy.MyApplication;
import com.fennoto.policy.utils.ApiHelper;
import com.fennoto.policy.utils.HttpCallback;
import com.fennoto.policy.utils.PrefsStore;
import com.fennoto.policy.utils.StatusBarUtils;
import com.fennoto.policy.utils.ToastUtils;
import com.fennoto.policy.view.ProgressDialog2;
import com.umeng.analytics.MobclickAgent;

import okhttp3.Call;

/**
 * 基础活动类
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Created in onCreate, so a subclass must not call showLoading or dismissLoading before
     * super.onCreate has run.
     */
    private ProgressDialog2 loadingDialog;

    /**
     * 通过资源ID设置状态栏颜色
     *
     * @param colorId 资源ID
     */
    public void setStatusBarColor(int colorId, boolean dark) {
        // Below API 21 nothing happens. Otherwise the bar takes the color resource, and dark icons
        // are requested through StatusBarUtils. If that call reports no support, a translucent
        // tint is applied instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(colorId));
            boolean darkModeStatusBarSupported = StatusBarUtils.trySetLightStatusBar(this, dark);
            if (!darkModeStatusBarSupported) {
                // 不支持时设置一个半透明颜色
                StatusBarUtils.applyStatusBarTint(this, 0x55000000);
            }
        }
    }

    /**
     * 设置状态栏背景为透明
     */
    public void setTransparentStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setSystemUiVisibility replaces the whole flag set. With layout-fullscreen and
            // layout-stable, content draws beneath the transparent bar, so layouts must pad for
            // it, for example with getStatusBarHeight.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * 保持布局稳定，系统状态栏会覆盖布局
     */
    public void setLayoutStable() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The flags are replaced, not added, so calling this after setTransparentStatusBar
            // drops the layout-fullscreen flag.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    /**
     * 状态栏着色
     *
     * @param dark 是否深色模式
     */
    public void setStatusBarTint(boolean dark) {
        // Same fallback as setStatusBarColor, but the bar color is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            boolean darkModeStatusBarSupported = StatusBarUtils.trySetLightStatusBar(this, dark);
            if (!darkModeStatusBarSupported) {
                // 不支持时设置一个半透明颜色
                StatusBarUtils.applyStatusBarTint(this, 0x55000000);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 将Activity对象添加进集合中
        MyApplication.getInstance().addActivity(this);
        // 加载Loading控件
        loadingDialog = new ProgressDialog2(this);
    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * 关闭正在加载的dialog
     */
    public void dismissLoading() {
        // The isShowing checks here and in showLoading turn a repeated call into a no-op.
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 展示正在加载的dialog
     */
    public void showLoading() {
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * 返回Status Bar的高度，单位是 px
     */
    public int getStatusBarHeight() {
        Resources resources = this.getResources();
        // Looks up the platform status_bar_height dimension by name; getDimensionPixelSize then
        // converts it to pixels for this device.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

    /**
     * 退出登录
     */
    public void logout() {
        // Null is sent as the body. Only on success are token and userType overwritten with empty
        // strings, which GuideActivity reads as logged out via TextUtils.isEmpty. An error only
        // shows a toast, and the activity stays open.
        ApiHelper.postJson(getApplicationContext(), AppConfig.LOGOUT_URL, null, new HttpCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.showErrorToast(getApplicationContext(), e);// 展示错误提示
            }

            @Override
            public void onResponse(String response, int id) {
                // 1.清除保存的信息
                PrefsStore.saveEncrypted(BaseActivity.this, "token", "");
                PrefsStore.saveEncrypted(BaseActivity.this, "userType", "");
                // 2.结束当前Activity
                finish();
            }
        });
    }
}
