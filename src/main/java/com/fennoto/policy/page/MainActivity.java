/*
 * Hosts the app's four bottom tabs in one container and switches between them by hiding and
 * showing fragments rather than replacing them. onCreate binds the tab views, wires one shared
 * click listener, selects the home tab, registers a push alias and opens any link the push
 * receiver left pending. selectTab is the single switch point: it resets every tab's style, hides
 * every existing fragment, then adds or shows the chosen one in one transaction. Activity results
 * turn a camera scan into a bind request, and a permission result decides whether to open the
 * scanner or point the user to settings.
 */
package com.fennoto.policy.page;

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
import com.fennoto.policy.page.home2.HomeFragment;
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

public class MainActivity extends BaseActivity {

    /**
     * The layouts receive the clicks; the images and texts are restyled by resetTabIcons and
     * selectTab.
     */
    private LinearLayout tabIndexLayout, tabServiceLayout, tabReleaseLayout, tabMineLayout;    //标签
    private ImageView tabIndexImage, tabServiceImage, tabReleaseImage, tabMineImage;    //标签图片
    private TextView tabIndexText, tabServiceText,tabReleaseText, tabMineText;    //标签文本

    /**
     * Each fragment is created once, on first need, and afterwards only hidden or shown, so a tab
     * keeps its page state while another tab is visible.
     */
    private HomeFragment indexFragment;                     //主页碎片
    private MineFragment mineFragment;                  //我的碎片
    /**
     * Both web fragments get an H5 URL whose query is built from hideLeft=1.
     */
    private WebViewFragment serverListFragment;     //查找服务
    private WebViewFragment subscriptionFragment;   //订阅碎片

    /**
     * Public and static, so it points at the most recently created MainActivity until another one
     * replaces it. onDestroy clears it when it still points at the destroyed screen.
     */
    public static MainActivity instance = null;



    //标签按钮点击监听
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A missing network only shows a toast; the tab still switches, so the chosen page may
            // fail to load.
            if(!NetworkUtils.isNetworkAvailable(MainActivity.this))
                ToastUtils.showToast(MainActivity.this, "网络连接不可用,请稍候重试");

            // Maps each tab layout id to index 0–3 for selectTab; a click from any other view
            // falls through and changes nothing.
            switch (v.getId()) {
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

    //绑定控件
    private void bindViews() {
        // Must run after setContentView, since the tab methods use these fields without null
        // checks.
        tabIndexLayout = (LinearLayout)findViewById(R.id.tab_index);
        tabServiceLayout = (LinearLayout)findViewById(R.id.tab_service);
        tabReleaseLayout = (LinearLayout)findViewById(R.id.tab_release);
        tabMineLayout = (LinearLayout)findViewById(R.id.tab_mine);

        tabIndexImage = (ImageView)findViewById(R.id.tab_index_img);
        tabServiceImage = (ImageView)findViewById(R.id.tab_service_img);
        tabReleaseImage = (ImageView)findViewById(R.id.tab_release_img);
        tabMineImage = (ImageView)findViewById(R.id.tab_mine_img);

        tabIndexText = (TextView)findViewById(R.id.tab_index_text);
        tabServiceText = (TextView)findViewById(R.id.tab_service_text);
        tabReleaseText = (TextView)findViewById(R.id.tab_release_text);
        tabMineText = (TextView)findViewById(R.id.tab_mine_text);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The identity check keeps a newer MainActivity's reference when an older one is destroyed
        // after it.
        if (instance == this) {
            instance = null;
        }
    }

    // 打开推送中待处理的链接
    private void openPendingUrl(){
        // The push receiver class holds the link statically; a null or empty value means nothing
        // is pending.
        if(!TextUtils.isEmpty(JPshuReceiver.pushUrl)){
            Intent intent = new Intent(MainActivity.this, WebViewNoTitleActivity.class);
            intent.putExtra("url", JPshuReceiver.pushUrl);
            startActivity(intent);
            // Clearing it after starting the page makes a push link open only once, even if
            // another MainActivity is created later.
            JPshuReceiver.pushUrl = "";

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Saved fragments are not restored: selectTab builds the tabs' fragments again.
        super.onCreate(null);
        setContentView(R.layout.activity_main);
        instance = this;
        setTransparentStatusBar();


        // Order matters: views are bound before listeners are attached and before selectTab(0)
        // restyles them and commits the home fragment.
        bindViews();//绑定控件
        bindClickListeners(); //绑定标签点击事件
        selectTab(0);  //默认配置
        setJPushAlias();//设置别名
        // Runs after selectTab(0), so the pushed page opens on top of a main screen already set to
        // the home tab.
        openPendingUrl();
    }

    /**
     * 设置极光推送别名
     */
    private void setJPushAlias(){
        // The alias joins the stored user type and id with '&'; for example userType "1" and id
        // "42" give "1&42".
        String userAlias = PrefsStore.getEncrypted(getApplicationContext(),"userType") + "&" + PrefsStore.getEncrypted(getApplicationContext(),"id");
        LogUtils.debug("xyz JPush 别名",userAlias);
        // The 1 is the sequence number passed along with the alias call.
        JPushInterface.setAlias(getApplicationContext(), 1, userAlias);
    }

    /**
     * 置标签图片
     */
    private void resetTabIcons() {
        //首页
        tabIndexImage.setImageResource(R.mipmap.tab_nomal_1);
        // Every tab gets its normal icon and the shared tab font color, so selectTab only has to
        // highlight the one it picks.
        tabIndexText.setTextColor(getResources().getColor(R.color.tab_bar_font));

        tabServiceImage.setImageResource(R.mipmap.tab_nomal_2);
        tabServiceText.setTextColor(getResources().getColor(R.color.tab_bar_font));

        tabReleaseImage.setImageResource(R.mipmap.tab_subsctiption_nomal);
        tabReleaseText.setTextColor(getResources().getColor(R.color.tab_bar_font));
        //我的
        tabMineImage.setImageResource(R.mipmap.tab_nomal_4);
        tabMineText.setTextColor(getResources().getColor(R.color.tab_bar_font));
    }

    /**
     * 隐藏所有fragment
     */
    private void hideAllFragments(FragmentTransaction tran) {
        // Null checks skip tabs whose fragment has not been created yet; there is nothing to hide
        // for them.
        if (indexFragment != null){
            tran.hide(indexFragment);
        }
        if (serverListFragment != null){
            tran.hide(serverListFragment);
        }
        if (subscriptionFragment != null){
            tran.hide(subscriptionFragment);
        }
        if (mineFragment != null){
            tran.hide(mineFragment);
        }
    }

    /**
     * 预先添加服务与订阅Fragments
     */
    private void addFragments(FragmentTransaction ft) {
        // Called only from the home branch of selectTab; on first use it adds the service and
        // subscription pages to the container and hides them at once, so both exist before their
        // tabs are chosen and later selections take the show branch.
        if (serverListFragment == null) {
            serverListFragment = new WebViewFragment();
            Bundle bundle = new Bundle();

            Map<String,String> params = new TreeMap<>();
            params.put("hideLeft","1");

            // The TreeMap keeps query keys sorted; here the URL is the H5 base, the
            // policyServerList route and the query built from hideLeft=1.
            bundle.putString("url", AppConfig.H5_BASE_URL + "/#/policyServerList?" + ApiHelper.buildQuery(params));
            serverListFragment.setArguments(bundle);
            ft.add(R.id.container, serverListFragment);
            ft.hide(serverListFragment);
        }
        if (subscriptionFragment == null) {
            subscriptionFragment = new WebViewFragment();
            Bundle bundle = new Bundle();

            Map<String,String> params = new TreeMap<>();
            params.put("hideLeft","1");

            bundle.putString("url", AppConfig.H5_BASE_URL + "/#/policyBidSubscription?" + ApiHelper.buildQuery(params));
            subscriptionFragment.setArguments(bundle);
            ft.add(R.id.container, subscriptionFragment);
            // Like the service fragment, it is hidden right after being added, so only the home
            // page shows.
            ft.hide(subscriptionFragment);
        }
    }

    /**
     * 绑定标签点击事件
     */
    private void bindClickListeners() {
        // All four layouts share one listener, which tells them apart by view id.
        tabIndexLayout.setOnClickListener(tabClickListener);
        tabServiceLayout.setOnClickListener(tabClickListener);
        tabReleaseLayout.setOnClickListener(tabClickListener);
        tabMineLayout.setOnClickListener(tabClickListener);
    }

    /**
     * 标签选择各项事件处理
     * @param index 选择标签的index（0,1,2,3）
     */
    public void selectTab(int index) {
        // The reset, the hide step and the chosen tab's add-or-reuse are all recorded on this one
        // transaction. The single transaction.commit() after the switch runs for every index.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        resetTabIcons();
        hideAllFragments(transaction);
        // Example: selectTab(1) after startup hides home, service and subscription, highlights the
        // service tab and shows the service fragment that addFragments created hidden. An index
        // outside 0–3 hits default, leaving every tab in normal style and every fragment hidden.
        switch (index) {
            case 0:
                // Home and mine use a transparent status bar over their content, while service and
                // subscription switch to a stable layout with a white status bar.
                setTransparentStatusBar();
                // addFragments runs after hideAllFragments, so on the first call the two pages it
                // adds are hidden by its own hide calls, not by hideAllFragments.
                addFragments(transaction);
                tabIndexImage.setImageResource(R.mipmap.tab_pressed_1);
                tabIndexText.setTextColor(getResources().getColor(R.color.themeColor));
                if (indexFragment == null) {
                    indexFragment = new HomeFragment();
                    transaction.add(R.id.container, indexFragment);
                } else {
                    transaction.show(indexFragment);
                }
                break;
            case 1:
                setLayoutStable();
                //画面顶部间隔
                setStatusBarColor(R.color.white,true);
                tabServiceImage.setImageResource(R.mipmap.tab_pressed_2);
                tabServiceText.setTextColor(getResources().getColor(R.color.themeColor));
                // Normally skipped, because selectTab(0) in onCreate already created this fragment
                // through addFragments; if it is still null, the same URL is built here and the
                // fragment is added visible.
                if (serverListFragment == null) {
                    serverListFragment = new WebViewFragment();
                    Bundle bundle = new Bundle();
                    Map<String,String> params = new TreeMap<>();
                    params.put("hideLeft","1");

                    bundle.putString("url", AppConfig.H5_BASE_URL + "/#/policyServerList?" + ApiHelper.buildQuery(params));
                    serverListFragment.setArguments(bundle);
                    transaction.add(R.id.container, serverListFragment);
                } else {
                    transaction.show(serverListFragment);
                }
                break;
            case 2:
                setLayoutStable();
                //画面顶部间隔
                setStatusBarColor(R.color.white,true);
                tabReleaseImage.setImageResource(R.mipmap.tab_subscription_pressed);
                tabReleaseText.setTextColor(getResources().getColor(R.color.themeColor));

                // Same fallback as the service tab, with the subscription route.
                if (subscriptionFragment == null) {
                    subscriptionFragment = new WebViewFragment();
                    Bundle bundle = new Bundle();

                    Map<String,String> params = new TreeMap<>();
                    params.put("hideLeft","1");

                    bundle.putString("url", AppConfig.H5_BASE_URL + "/#/policyBidSubscription?" + ApiHelper.buildQuery(params));
                    subscriptionFragment.setArguments(bundle);
                    transaction.add(R.id.container, subscriptionFragment);
                } else {
                    transaction.show(subscriptionFragment);
                }
                break;
            case 3:
                setTransparentStatusBar();
                tabMineImage.setImageResource(R.mipmap.tab_pressed_4);
                tabMineText.setTextColor(getResources().getColor(R.color.themeColor));
                // Unlike the two web fragments, the mine fragment is only created the first time
                // tab 3 is chosen.
                if (mineFragment == null) {
                    mineFragment = new MineFragment();
                    transaction.add(R.id.container, mineFragment);
                } else {
                    transaction.show(mineFragment);
                }
                break;
            default:
                break;
        }
        // commit() schedules the transaction, so fragment visibility changes after this method
        // returns, while the icon and color changes above apply at once.
        transaction.commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The share library sees every result first; handleScanResult then ignores any request
        // code other than the scan code.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        handleScanResult(requestCode,resultCode,data);
    }

    /**
     * 处理扫码返回结果
     */
    private void handleScanResult(int requestCode, int resultCode, Intent data){

        if (requestCode == AppConfig.REQUEST_CODE_SCAN) {
            // A cancelled scan or one without data does nothing.
            if(data != null && resultCode == RESULT_OK) {
                String result = data.getStringExtra("SCAN_RESULT");

                // Codes without "codeText", or without an id after '=', only show an invalid-scan toast.
                if(result.contains("codeText") && result.split("=").length > 1){
                    // Example: a result "x?codeText=abc" splits into "x?codeText" and "abc", so
                    // shareId is "abc"; with more than one '=', only the text between the first
                    // and second '=' is sent.
                    String shareId = result.split("=")[1];
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("shareId", shareId);
                    map.put("isCheckBind", "1");
                    // On success the response body is not read: the customer management page
                    // always opens with isShowBindDialog=1. Any failure is shown as an error
                    // toast.
                    ApiHelper.request(this, AppConfig.BIND_SHARE_URL, map, new HttpCallback() {
                        @Override
                        public void onResponse(String response, int id) {
                            Map<String,String> params = new TreeMap<>();
                            params.put("isShowBindDialog","1");

                            String url = AppConfig.H5_BASE_URL + "/#/myCustomerMgr?" + ApiHelper.buildQuery(params);
                            Intent intent = new Intent(MainActivity.this,WebViewNoTitleActivity.class);
                            intent.putExtra("url",url);
                            startActivity(intent);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            ToastUtils.showError(MainActivity.this, e);
                        }
                    });

                }else {
                    ToastUtils.showToast(this,"扫码无效");
                }
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults){
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 权限请求回调
        // An interrupted request delivers empty arrays and is ignored.
        if (requestCode == 2 && grantResults.length > 0) {
            // Both entries are read, so this handler expects a two-permission request with camera
            // at index 0 and storage at index 1, matching the rationale checks below. The scanner
            // opens only when both are granted and isCameraUsable also passes, and its result
            // comes back through onActivityResult to handleScanResult.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                if (PermissionUtils.isCameraUsable(this)) {
                    // 打开扫码界面
                    startActivityForResult(new Intent(this, CaptureActivity.class), AppConfig.REQUEST_CODE_SCAN);

                }
            }else{

                // The stored "Y" flags tell a first refusal from a later one; both empty means
                // this is the first refusal.
                String permission1 = PrefsStore.getEncrypted(this,"permission_camera");
                String permission2 = PrefsStore.getEncrypted(this,"permission_write_external_storage");

                // 首次请求权限
                if(permission1.isEmpty() && permission2.isEmpty()){

                    // A first refusal only records the flags and shows no dialog.
                    PrefsStore.saveEncrypted(this,"permission_camera","Y");
                    PrefsStore.saveEncrypted(this,"permission_write_external_storage","Y");

                }else{
                    // A refusal with no rationale to show means the system will not prompt again,
                    // so the dialog sends the user to app settings. Camera is checked before
                    // storage, so at most one dialog appears, and a refusal where a rationale can
                    // still be shown gets none. The refuse button only closes the dialog.
                    if(grantResults[0] != PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)){

                        //已拒绝
                        new DialogHelper().showCustomDialog(MainActivity.this,
                                "温馨提示",
                                "相机权限是该应用的必要权限，如拒绝将无法使用该应用，请您在应用设置中打开权限。",
                                "拒绝",
                                "去设置",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                    }
                                },
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                        new AppSettingsUtils(MainActivity.this).openSettings();
                                    }
                                });

                    }else if(grantResults[1] != PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)){

                        //已拒绝
                        new DialogHelper().showCustomDialog(MainActivity.this,
                                "温馨提示",
                                "存储权限是该应用的必要权限，如拒绝将无法使用该应用，请您在应用设置中打开权限。",
                                "拒绝",
                                "去设置",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                    }
                                },
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        new AppSettingsUtils(MainActivity.this).openSettings();
                                    }
                                });

                    }
                }
            }
        }
    }
}
