/*
 * Runs the bank manager's main screen, a four-tab bar that swaps fragments inside one container.
 * The home and mine tabs are native fragments, and the service list and bid subscription tabs are
 * web fragments loading policy pages with a hideLeft parameter. onCreate wires the tab views,
 * shows tab 0, sets the push alias from the stored user, and opens any URL the push receiver
 * stashed. The permission result for request code 2 either points the user to app settings or
 * starts the QR scanner. The scan result comes back through onActivityResult, which posts a bind
 * request and then opens the customer page.
 */
package com.fennoto.policy.page.bankManager;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentTransaction;

import cn.jpush.android.api.JPushInterface;

import com.fennoto.policy.AppConfig;
import com.fennoto.policy.R;
import com.fennoto.policy.page.BaseActivity;
import com.fennoto.policy.page.WebViewFragment;
import com.fennoto.policy.page.WebViewNoTitleActivity;
import com.fennoto.policy.page.bankManager.home.HomeBankFragment;
import com.fennoto.policy.page.mine.MineFragment;
import com.fennoto.policy.receiver.JPshuReceiver;
import com.fennoto.policy.utils.ApiHelper;
import com.fennoto.policy.utils.AppSettingsUtils;
import com.fennoto.policy.utils.HttpCallback;
import com.fennoto.policy.utils.LogUtils;
import com.fennoto.policy.utils.NetworkUtils;
import com.fennoto.policy.utils.PermissionUtils;
import com.fennoto.policy.utils.PrefsStore;
import com.fennoto.policy.utils.ToastUtils;
import com.fennoto.policy.view.DialogHelper;
import com.king.zxing.CaptureActivity;
import com.umeng.socialize.UMShareAPI;

import okhttp3.Call;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Keeps each tab's fragment once it is made and switches tabs by hiding and showing fragments in a
 * single transaction, so a tab's page is not rebuilt each time it is shown.
 */
public class BankManagerMainActivity extends BaseActivity {

    /**
     * Set in onCreate to the most recently created instance; onDestroy clears it when it still
     * points at the destroyed screen.
     */
    public static BankManagerMainActivity instance;

    /**
     * Each fragment field stays null until its tab or initFragments adds it; hideFragments and
     * selectTab use null to mean "not added yet".
     */
    private HomeBankFragment bankManagerFragment;
    private WebViewFragment serverListFragment, bidSubscriptionFragment;
    private MineFragment mineFragment;
    /**
     * The tab views are filled by initTabViews and are null before that, so resetTabs and
     * selectTab must not run earlier.
     */
    private LinearLayout tabIndexLayout, tabServiceLayout, tabReleaseLayout, tabMineLayout;
    private ImageView tabIndexIcon, tabServiceIcon, tabReleaseIcon, tabMineIcon;
    private TextView tabIndexText, tabServiceText, tabReleaseText, tabMineText;
    /**
     * Maps the clicked view's id to a tab position from 0 to 3; a view with any other id falls
     * through the switch and changes nothing.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // No network only raises a toast; the switch below still runs, so the tab changes
            // anyway.
            if (!NetworkUtils.isNetworkAvailable(BankManagerMainActivity.this)) {
                ToastUtils.showToast(BankManagerMainActivity.this, "网络连接不可用,请稍候重试");
            }
            switch (view.getId()) {
                case R.id.tab_index:
                    selectTab(0);
                    break;
                case R.id.tab_service:
                    selectTab(1);
                    break;
                case R.id.tab_release:
                    selectTab(2);
                    break;
                case R.id.tab_mine:
                    selectTab(3);
                    break;
            }
        }
    };

    /**
     * Needs the layout set by setContentView first; otherwise every lookup returns null.
     */
    private void initTabViews() {
        tabIndexLayout = (LinearLayout) findViewById(R.id.tab_index);
        tabServiceLayout = (LinearLayout) findViewById(R.id.tab_service);
        tabReleaseLayout = (LinearLayout) findViewById(R.id.tab_release);
        tabMineLayout = (LinearLayout) findViewById(R.id.tab_mine);
        tabIndexIcon = (ImageView) findViewById(R.id.tab_index_img);
        tabServiceIcon = (ImageView) findViewById(R.id.tab_service_img);
        tabReleaseIcon = (ImageView) findViewById(R.id.tab_release_img);
        tabMineIcon = (ImageView) findViewById(R.id.tab_mine_img);
        tabIndexText = (TextView) findViewById(R.id.tab_index_text);
        tabServiceText = (TextView) findViewById(R.id.tab_service_text);
        tabReleaseText = (TextView) findViewById(R.id.tab_release_text);
        tabMineText = (TextView) findViewById(R.id.tab_mine_text);
    }

    /**
     * Reads the URL that the push receiver keeps in a static field and opens it in a web screen
     * without a title.
     */
    private void openPendingWebUrl() {
        if (!TextUtils.isEmpty(JPshuReceiver.pushUrl)) {
            Intent intentUrl = new Intent(this, WebViewNoTitleActivity.class);
            intentUrl.putExtra("url", JPshuReceiver.pushUrl);
            startActivity(intentUrl);
            // Clearing the field after launching stops a later onCreate from opening the same push
            // URL again.
            JPshuReceiver.pushUrl = "";
        }
    }

    /**
     * The alias joins the stored user type and id with "&"; for example, type "2" and id "1001"
     * give "2&1001", sent with sequence 1.
     */
    private void setJPushAlias() {
        String userType = PrefsStore.getEncrypted(getApplicationContext(), "userType");
        String userId = PrefsStore.getEncrypted(getApplicationContext(), "id");
        String alias = userType + "&" + userId;
        LogUtils.logInfo("dev JPush 别名", alias);
        JPushInterface.setAlias(getApplicationContext(), 1, alias);
    }

    /**
     * Returns all four tabs to their normal icon and font color, so that selectTab then highlights
     * only the chosen one.
     */
    private void resetTabs() {
        tabIndexIcon.setImageResource(R.mipmap.tab_nomal_1);
        tabIndexText.setTextColor(getResources().getColor(R.color.tab_bar_font));
        tabServiceIcon.setImageResource(R.mipmap.tab_nomal_2);
        tabServiceText.setTextColor(getResources().getColor(R.color.tab_bar_font));
        tabReleaseIcon.setImageResource(R.mipmap.tab_subsctiption_nomal);
        tabReleaseText.setTextColor(getResources().getColor(R.color.tab_bar_font));
        tabMineIcon.setImageResource(R.mipmap.tab_nomal_4);
        tabMineText.setTextColor(getResources().getColor(R.color.tab_bar_font));
    }

    /**
     * Hides every fragment already created in the given transaction, so only the one that
     * selectTab shows or adds is visible after commit.
     */
    private void hideFragments(FragmentTransaction fragmentTransaction) {
        if (bankManagerFragment != null) {
            fragmentTransaction.hide(bankManagerFragment);
        }
        if (serverListFragment != null) {
            fragmentTransaction.hide(serverListFragment);
        }
        if (bidSubscriptionFragment != null) {
            fragmentTransaction.hide(bidSubscriptionFragment);
        }
        if (mineFragment != null) {
            fragmentTransaction.hide(mineFragment);
        }
    }

    /**
     * Adds both web fragments up front if they are not yet created, each hidden right away, so
     * only the home page shows.
     */
    private void initFragments(FragmentTransaction fragmentTransaction){
        // Builds the same URL as selectTab's case 1, so the two must be kept in step or the page
        // would change depending on which path created it.
        if (serverListFragment == null) {
            serverListFragment = new WebViewFragment();
            Bundle bundle = new Bundle();
            String url = AppConfig.POLICY_URL + "/#/policyServerList?";
            // A TreeMap keeps the keys in sorted order, so the query string comes out in a fixed
            // order each time.
            Map paramsMap = new TreeMap();
            paramsMap.put("hideLeft", "1");
            bundle.putString("url", url + ApiHelper.buildParamString(paramsMap));
            serverListFragment.setArguments(bundle);
            fragmentTransaction.add(R.id.container, serverListFragment);
            // Added and hidden in the same transaction, so the web page can start loading while
            // the home tab stays in front.
            fragmentTransaction.hide(serverListFragment);
        }
        // Mirrors selectTab's case 2 URL; a change to the path or parameters belongs in both
        // places.
        if (bidSubscriptionFragment == null) {
            bidSubscriptionFragment = new WebViewFragment();
            Bundle bundle = new Bundle();
            String url = AppConfig.POLICY_URL + "/#/policyBidSubscription?";
            Map paramsMap = new TreeMap();
            paramsMap.put("hideLeft", "1");
            bundle.putString("url", url + ApiHelper.buildParamString(paramsMap));
            bidSubscriptionFragment.setArguments(bundle);
            fragmentTransaction.add(R.id.container, bidSubscriptionFragment);
            fragmentTransaction.hide(bidSubscriptionFragment);
        }
    }

    /**
     * Every tab shares one listener, which tells the tabs apart by view id.
     */
    private void bindTabClicks() {
        tabIndexLayout.setOnClickListener(tabClickListener);
        tabServiceLayout.setOnClickListener(tabClickListener);
        tabReleaseLayout.setOnClickListener(tabClickListener);
        tabMineLayout.setOnClickListener(tabClickListener);
    }

    /**
     * Makes one transaction per call: reset all tabs, hide all fragments, highlight and show or
     * add the chosen one, then commit. A position outside 0 to 3 only resets and hides, which
     * leaves the container empty.
     */
    public void selectTab(int position){
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        resetTabs();
        hideFragments(fragmentTransaction);
        switch (position) {
            case 0:
                // Tabs 0 and 3 use a transparent status bar, while tabs 1 and 2 use a stable
                // layout with a white status bar.
                setTransparentStatusBar();
                tabIndexIcon.setImageResource(R.mipmap.tab_pressed_1);
                tabIndexText.setTextColor(getResources().getColor(R.color.themeColor));
                // The first selection of tab 0 also calls initFragments, so both web fragments are
                // added, hidden, in the same transaction as the home fragment.
                if (bankManagerFragment == null) {
                    initFragments(fragmentTransaction);
                    bankManagerFragment = new HomeBankFragment();
                    fragmentTransaction.add(R.id.container, bankManagerFragment);
                } else {
                    fragmentTransaction.show(bankManagerFragment);
                }
                break;
            case 1:
                setLayoutStable();
                setStatusBarColor(R.color.white, true);
                tabServiceIcon.setImageResource(R.mipmap.tab_pressed_2);
                tabServiceText.setTextColor(getResources().getColor(R.color.themeColor));
                // This add branch runs only if initFragments has not already created the service
                // list fragment.
                if (serverListFragment == null) {
                    serverListFragment = new WebViewFragment();
                    Bundle bundle = new Bundle();
                    String url = AppConfig.POLICY_URL + "/#/policyServerList?";
                    Map paramsMap = new TreeMap();
                    paramsMap.put("hideLeft", "1");
                    bundle.putString("url", url + ApiHelper.buildParamString(paramsMap));
                    serverListFragment.setArguments(bundle);
                    fragmentTransaction.add(R.id.container, serverListFragment);
                } else {
                    fragmentTransaction.show(serverListFragment);
                }
                break;
            case 2:
                setLayoutStable();
                setStatusBarColor(R.color.white, true);
                tabReleaseIcon.setImageResource(R.mipmap.tab_subscription_pressed);
                tabReleaseText.setTextColor(getResources().getColor(R.color.themeColor));
                // As with case 1, this creates the bid subscription fragment only when
                // initFragments has not added it before.
                if (bidSubscriptionFragment == null) {
                    bidSubscriptionFragment = new WebViewFragment();
                    Bundle bundle = new Bundle();
                    String url = AppConfig.POLICY_URL + "/#/policyBidSubscription?";
                    Map paramsMap = new TreeMap();
                    paramsMap.put("hideLeft", "1");
                    bundle.putString("url", url + ApiHelper.buildParamString(paramsMap));
                    bidSubscriptionFragment.setArguments(bundle);
                    fragmentTransaction.add(R.id.container, bidSubscriptionFragment);
                } else {
                    fragmentTransaction.show(bidSubscriptionFragment);
                }
                break;
            case 3:
                setTransparentStatusBar();
                tabMineIcon.setImageResource(R.mipmap.tab_pressed_4);
                tabMineText.setTextColor(getResources().getColor(R.color.themeColor));
                // The mine fragment is never pre-added, so it is built the first time tab 3 is
                // chosen.
                if (mineFragment == null) {
                    mineFragment = new MineFragment();
                    fragmentTransaction.add(R.id.container, mineFragment);
                } else {
                    fragmentTransaction.show(mineFragment);
                }
                break;
        }
        // commit is queued rather than run at once, so the fragment changes appear after this
        // method returns.
        fragmentTransaction.commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The share SDK sees every result first, and the scan handler then acts only on its own
        // request code.
        UMShareAPI.get(BankManagerMainActivity.this).onActivityResult(requestCode, resultCode, data);
        handleScanResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Saved fragments are not restored: selectTab builds the tabs' fragments again.
        super.onCreate(null);
        setContentView(R.layout.activity_main_bank__manager);
        // Set before selectTab runs, so code that reaches the static instance during setup already
        // finds this screen.
        instance = this;
        setTransparentStatusBar();
        // Views must be found before bindTabClicks and selectTab use them.
        initTabViews();
        bindTabClicks();
        // Shows the home tab first, which also pre-adds the two hidden web fragments.
        selectTab(0);
        setJPushAlias();
        // Runs after the tabs are built, so the pushed page opens on top of the main screen.
        openPendingWebUrl();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the field only if it still holds this screen, so a newer instance created before
        // this one is destroyed keeps its reference.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull  int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            // camera and storage permissions requested before scanning
            case 2:
                // An interrupted request delivers empty arrays and is ignored.
                if (grantResults.length == 0) {
                    break;
                }
                // Index 0 is the camera result and index 1 the storage result; a denial of either
                // goes to the denial branch.
                if(grantResults[0] == PackageManager.PERMISSION_DENIED||grantResults[1] == PackageManager.PERMISSION_DENIED){

                    // Both flags empty means this is the first denial: the flags are set to "Y"
                    // and no dialog is shown. Later denials may show a settings dialog.
                    String per = PrefsStore.getEncrypted(this, "permission_camera");
                    String pr = PrefsStore.getEncrypted(this, "permission_write_external_storage");
                    if (per.isEmpty() && pr.isEmpty()) {
                        PrefsStore.saveEncrypted(this, "permission_camera", "Y");
                        PrefsStore.saveEncrypted(this, "permission_write_external_storage", "Y");
                    } else {
                        // shouldShowRequestPermissionRationale returning false after a denial
                        // means the system will not ask again, so the dialog sends the user to app
                        // settings instead. The camera is checked first, so at most one dialog
                        // appears.
                        if (grantResults[0] == PackageManager.PERMISSION_DENIED && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                            // The "拒绝" button's listener does nothing; only the "去设置" button opens
                            // app settings.
                            new DialogHelper().showCustomDialog(this, "温馨提示","相机权限是该应用的必要权限，如拒绝将无法使用该应用，请您在应用设置中打开权限。", "拒绝","去设置",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            }, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                    new AppSettingsUtils(BankManagerMainActivity.this).openAppSettings();
                                                }
                                            });
                        } else if (grantResults[1] == PackageManager.PERMISSION_DENIED && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            // Same flow as the camera dialog, used only when the camera was not
                            // the denied permission that blocks prompts.
                            new DialogHelper().showCustomDialog(this, "温馨提示","存储权限是该应用的必要权限，如拒绝将无法使用该应用，请您在应用设置中打开权限。", "拒绝","去设置",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                }
                                            }, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    new AppSettingsUtils(BankManagerMainActivity.this).openAppSettings();
                                                }
                                            });
                        }
                    }
                }else {
                    // Both permissions were granted; the camera is checked again before starting
                    // the scanner with request code CURRENT_MODE, which handleScanResult then
                    // matches.
                    if(PermissionUtils.isCameraGranted(this)){
                        Intent qrIntent = new Intent(BankManagerMainActivity.this, CaptureActivity.class);
                        startActivityForResult(qrIntent, AppConfig.CURRENT_MODE);
                    }
                }
                break;
        }
    }

    private void handleScanResult(int requestCode, int resultCode, Intent data) {
        // A cancelled scan or any other request code falls through silently.
        if (requestCode == AppConfig.CURRENT_MODE && resultCode == RESULT_OK) {
            if (data != null) {
                String result = data.getStringExtra("SCAN_RESULT");
                // Scan text without "codeText" (case-sensitive), or without an id after "=", is
                // rejected with a toast, and no request is sent.
                if (result.contains("codeText") && result.split("=").length > 1) {
                    // Only the text between the first and second "=" becomes the id; for example,
                    // "codeText=42&x=1" splits into "codeText", "42&x" and "1", giving shareId
                    // "42&x".
                    String[] temp = result.split("=");
                    String shareId = temp[1];
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("shareId", shareId);
                    // The bind request sends the scanned shareId together with isCheckBind set to
                    // "1".
                    map.put("isCheckBind", "1");
                    // The customer page below opens for a response of any content; a failed bind
                    // opens nothing and shows the request error.
                    ApiHelper.postJson(BankManagerMainActivity.this, AppConfig.BIND_URL, map, new HttpCallback() {
                        @Override
                        public void onResponse(String response, int id) {
                            Map paramsMap = new TreeMap();
                            paramsMap.put("isShowBindDialog", "1");
                            // The customer page opens with isShowBindDialog set to "1" in its
                            // query string.
                            String url = AppConfig.POLICY_URL + "/#/myCustomerMgr?" + ApiHelper.buildParamString(paramsMap);
                            Intent intentUrl = new Intent(BankManagerMainActivity.this, WebViewNoTitleActivity.class);
                            intentUrl.putExtra("url", url);
                            startActivity(intentUrl);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // A failed request leaves the user on this screen with only the error
                            // toast.
                            ToastUtils.showError(BankManagerMainActivity.this, e);
                        }
                    });
                } else {
                    // Shown for any scan text that fails the codeText and "=" check.
                    ToastUtils.showToast(this, "扫码无效");
                }
            }
        }
    }
}
