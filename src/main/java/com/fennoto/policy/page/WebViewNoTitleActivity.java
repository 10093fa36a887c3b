/*
 * Hosts a full-screen WebView page whose address comes from the launching intent, and connects
 * that page to native features: a camera or gallery picker, fullscreen video, a JavaScript bridge
 * and a Back key that asks the page to navigate. onCreate reads the extras and configures the
 * view, then onResume adds the common query parameters, or swaps the stored token into ticket,
 * before loading. Many flows end by starting a new instance of this same activity with a rebuilt
 * url and finishing the current one: an EventBus refresh, permission outcomes, request 1's result
 * and the debt-credit branch. The file chooser runs through onShowFileChooser, a permission
 * request with code 2, openImageChooser and onActivityResult, and these share the callback fields
 * and cameraImageUri.
 */
package com.fennoto.policy.page;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.fennoto.policy.AppConfig;
import com.fennoto.policy.MyApplication;
import com.fennoto.policy.R;
import com.fennoto.policy.page.bean.MessageEvent;
import com.fennoto.policy.utils.ToastUtils;
import com.fennoto.policy.utils.NetworkUtils;
import com.fennoto.policy.utils.LogUtils;
import com.fennoto.policy.utils.ApiHelper;
import com.fennoto.policy.utils.AppSettingsUtils;
import com.fennoto.policy.utils.FileUtils2;
import com.fennoto.policy.utils.PrefsStore;
import com.fennoto.policy.utils.StatusBarUtils;
import com.fennoto.policy.view.DialogHelper;
import com.fennoto.policy.view.ProgressDialog2;
import com.umeng.socialize.UMShareAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WebViewNoTitleActivity extends BaseActivity {

    private WebView webView;
    private TextView titleView;
    private FrameLayout playFrame;
    /**
     * String flag that holds "N" or "Y". The client callbacks only ever set it to "Y" and nothing
     * resets it, so after one failed load Back falls through to the default behaviour for the rest
     * of this instance.
     */
    private String loadFailed = "N";
    /**
     * Current page address. It is decorated in place by onResume and Event, and relaunches pass it
     * on, so the next instance starts from the already decorated string.
     */
    private String url;
    private RelativeLayout rootLayout;
    private String jumpSource;
    private String debtCreditId;
    private ProgressDialog2 progressDialog;
    /**
     * The same value is passed as the literal 2 to requestPermissions, so
     * onRequestPermissionsResult's branch for 2 and onActivityResult's check against this constant
     * both belong to the chooser flow.
     */
    private static final int FILE_CHOOSER_REQUEST_CODE = 2; // 请求码，与登录页的 1 分开

    // Android 5.0 以下使用的回调
    private ValueCallback<Uri> filePathCallback;
    // Android 5.0+ 使用的回调，支持多文件
    private ValueCallback<Uri[]> filePathCallbackArray;
    // 用于拍照的临时 URI
    private Uri cameraImageUri;



    /**
     * setContentView must run before initWebView, because initWebView looks up the views and fills
     * url, and onResume, which runs after onCreate, dereferences url.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NetworkUtils.setStatusBarColor(this, R.color.white);
        // When the light status bar mode cannot be applied, the bar falls back to translucent
        // black (alpha 85 of 255) instead of staying white.
        if (!StatusBarUtils.setStatusBarLightMode(this, true)) {
            StatusBarUtils.setStatusBarColor(this, Color.argb(85, 0, 0, 0));
        }
        setContentView(R.layout.no_title_web_view);
        // The isRegistered guard keeps a second register call from throwing if this instance is
        // already subscribed.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }

        initWebView();
        initData();
        initListeners();
    }

    /**
     * Unregistering stops EventBus from delivering refresh events to a destroyed activity. The
     * WebView is destroyed last, after the activity's own teardown.
     */
    protected void onDestroy() {
        super.onDestroy();
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        webView.destroy();
    }

    /**
     * Runs on the main thread for every posted MessageEvent but reacts only to "refresh". It
     * decorates url like onResume does, except that it always uses appendCommonQuery, then
     * relaunches with only the url extra, so jumpSource and debtCreditId are not carried over.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent event){
        if ("refresh".equals(event.getMessage())){
            if (!url.contains("isNativePush")){
                url = ApiHelper.appendCommonQuery(url);
            }else {
                // The "/" after SERVER_URL means only paths on that exact server get the token. An
                // address that starts with the same text but continues with other host characters
                // keeps its original ticket.
                if (url.contains("ticket") && url.startsWith(AppConfig.SERVER_URL + "/")){
                    String token = PrefsStore.getEncrypted(MyApplication.getAppContext(), "token");
                    url = ApiHelper.replaceQueryParam(url, "ticket", token);
                }
            }
            LogUtils.debug("czf_WebViewNoTitleActivity Event", url);
            Intent intent = new Intent(WebViewNoTitleActivity.this, WebViewNoTitleActivity.class);
            intent.putExtra("url", url);
            startActivity(intent);
            finish();
        }
    }

    private void initData() {
    }

    private void initListeners() {

    }

    /**
     * The first onResume follows initWebView's load of the raw intent url, so the page is loaded
     * again here with the decorated address. Every later resume decorates url again before
     * loading.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (!url.contains("isNativePush")){
            // With no "?" there is no query yet, so the common parameters start one. For example,
            // ".../page" becomes ".../page?" followed by getCommonParams(). Otherwise
            // appendCommonQuery merges them into the existing query.
            if (!url.contains("?")){
                url = url + "?" + ApiHelper.getCommonParams();
            }else {
                url = ApiHelper.appendCommonQuery(url);
            }
        }else {
            // 登录凭证只填入本应用服务器的页面
            if (url.contains("ticket") && url.startsWith(AppConfig.SERVER_URL + "/")){
                String token = PrefsStore.getEncrypted(MyApplication.getAppContext(), "token");
                url = ApiHelper.replaceQueryParam(url, "ticket", token);
            }
        }

        // 每次回到本页面都会执行
        String refreshFlag = PrefsStore.getEncrypted(this, "refresh_f");
        // A stored "Y" makes this resume reload whatever page is currently shown instead of
        // loading url. The flag is then cleared to an empty string, so the next resume goes back
        // to loadUrl.
        if ("Y".equals(refreshFlag)) {
            LogUtils.debug("czf_refresh_f", url);
            // 重新加载页面
            webView.reload();
            PrefsStore.saveEncrypted(this, "refresh_f", "");
        } else {
            webView.loadUrl(url);
        }
    }

    /**
     * While no load has failed, Back is consumed and the page's navBack() script decides what
     * happens. Once loadFailed is "Y", the superclass handles the key.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!"Y".equals(this.loadFailed) && keyCode == KeyEvent.KEYCODE_BACK) {
            // evaluateJavascript exists only from KITKAT on. Older versions run the same script
            // through a javascript: URL, with no return value.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                this.webView.loadUrl("javascript:navBack()");
            } else {
                this.webView.evaluateJavascript("javascript:navBack()", new ValueCallback<String>() {
                    public void onReceiveValue(String value) {
                        LogUtils.debug("czf onReceiveValue", "onReceiveValue" + value);
                    }
                });
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Request 1 handles a storage-only result. Request 2 comes from
     * checkCameraAndStoragePermission and expects two results, for camera then storage. Stored "Y"
     * prefs mark that a denial has already happened once.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 处理权限申请结果

        if (requestCode == 1 && grantResults.length > 0) {
            // 检查授予结果
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // 权限被拒绝，检查是否选择了不再询问
                boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // Right after a denial, a false rationale means the system will no longer show the
                // prompt. The first such denial is only recorded; a later one shows the dialog
                // that points to app settings.
                if (!showRationale) {
                    String savePermission = PrefsStore.getEncrypted(this, "permission_write_external_storage");
                    if (savePermission.isEmpty()){
                        //首次禁止
                        PrefsStore.saveEncrypted(this, "permission_write_external_storage", "Y");
                    }else {
                        //再次禁止
                        DialogHelper dialogHelper = new DialogHelper();
                        // The "refuse" button does nothing. "Go to settings" opens this app's
                        // settings page.
                        dialogHelper.showCustomDialog(this, "温馨提示", "未取存储空间的使用权限，无法正常使用SD卡存储功能。请您在应用设置中打开权限。",
                                "拒绝", "去设置", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        //来到app settings
                                        AppSettingsUtils settingsUtils = new AppSettingsUtils(WebViewNoTitleActivity.this);
                                        settingsUtils.openAppSettings();
                                    }
                                });
                    }
                }
            }
        } else if (requestCode == 2 && grantResults.length > 0) {
            // 检查授予结果
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                // 权限被授予
                openImageChooser();
            } else {
                // 权限被拒绝，检查是否选择了不再询问
                boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA);
                boolean showRationaleStroge = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // Enters when at least one of the two permissions can no longer be prompted for.
                // When both can still be prompted, the page is simply restarted.
                if (!showRationale || !showRationaleStroge) {
                    String saveCamera = PrefsStore.getEncrypted(this, "permission_camera");
                    String savePermission = PrefsStore.getEncrypted(this, "permission_write_external_storage");
                    // Both prefs empty means this is the first permanent denial. Both are marked,
                    // and the restarted page can ask again.
                    if (saveCamera.isEmpty() && savePermission.isEmpty()) {
                        //首次禁止
                        PrefsStore.saveEncrypted(this, "permission_camera", "Y");
                        PrefsStore.saveEncrypted(this, "permission_write_external_storage", "Y");
                        restartActivity();//重启页面，因为有可能二次申请权限
                    } else if(grantResults[0] == PackageManager.PERMISSION_GRANTED || showRationale){
                        //相机权限没有被禁止
                        if (grantResults[1] == PackageManager.PERMISSION_GRANTED || showRationaleStroge){
                            //存储空间权限也没被禁止
                            restartActivity();
                        }else {
                            //存储空间被禁止
                            showCameraPermissionDeniedDialog();
                        }
                    } else {
                        showCameraPermissionDeniedDialog();
                    }
                } else {
                    restartActivity();
                }
            }

        }
    }

    /**
     * The intent extras are read first, because url is needed for the first load and by onResume.
     */
    private void initWebView() {
        Intent intent = this.getIntent();
        this.jumpSource = intent.getStringExtra("jumpSource");
        this.debtCreditId = intent.getStringExtra("debtCreditId");
        this.url = intent.getStringExtra("url");
        //不需要此app已有的标题栏
        findViewById(R.id.title_include).setVisibility(View.GONE);
        this.webView = findViewById(R.id.webView);
        this.playFrame = findViewById(R.id.play_fl);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setDomStorageEnabled(true);
        String userAgentString = webView.getSettings().getUserAgentString();
        // The suffix is appended with no separator. For example, "...Safari/537.36" becomes
        // "...Safari/537.36policyandroid".
        webView.getSettings().setUserAgentString(userAgentString + "policyandroid");
        // The check is strictly greater than LOLLIPOP, so on API 21 the WebView keeps its default
        // mixed-content mode.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        webView.getSettings().setBlockNetworkImage(false);
        webView.setWebViewClient(new WebViewClientImpl());
        webView.setWebChromeClient(new WebChromeClientImpl());
        // This first load uses the raw url from the intent. onResume loads it again after adding
        // the query parameters.
        this.webView.loadUrl(this.url);
        LogUtils.debug("czf_WebViewNoTitleActivity", url);

        // Page scripts reach ScreenCapture and loginOut, plus whatever JsBridge itself exposes,
        // through the "obj" name.
        this.webView.addJavascriptInterface(new JsInterface(this), "obj");
    }

    /**
     * Both buttons restart the activity. "Go to settings" also opens app settings after the
     * restart has been started.
     */
    private void showCameraPermissionDeniedDialog(){
        DialogHelper dialogHelper = new DialogHelper();
        dialogHelper.showCustomDialog(this, "温馨提示", "未取得相机、存储空间的使用权限，无法正常使用拍照及SD卡存储功能。请您在应用设置中打开权限。",
                "拒绝", "去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        restartActivity();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        restartActivity();
                        //来到app settings
                        AppSettingsUtils settingsUtils = new AppSettingsUtils(WebViewNoTitleActivity.this);
                        settingsUtils.openAppSettings();
                    }
                });
    }

    /**
     * Relaunches with the current, already decorated url, an empty jumpSource and no debtCreditId.
     * overridePendingTransition runs after finish so that the swap to the new instance is not
     * animated.
     */
    private void restartActivity(){
        Intent intent = new Intent(WebViewNoTitleActivity.this, WebViewNoTitleActivity.class);
        intent.putExtra("jumpSource", "");
        intent.putExtra("url", this.url);
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);//不设置进入退出动画
    }

    // 打开图片选择器
    private void openImageChooser() {
        // 1. 创建存储目录（如果不存在）
        File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MyApp");
        // The result of mkdirs is not checked.
        if(!storageDir.exists()){
            storageDir.mkdirs();
        }

        // 2. 创建拍照输出文件
        cameraImageUri = Uri.fromFile(new File(storageDir + File.separator +
                "IMG_" + String.valueOf(System.currentTimeMillis()) + ".jpg"));

        // 3. 分别构建相机和文件选择的 Intent
        List<Intent> targetIntents = new ArrayList<>();

        // （a）拍照的 Intent
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // One explicit intent is built for each installed camera app, and each carries
        // EXTRA_OUTPUT pointing at cameraImageUri. The photo is written to that file, so
        // handleFileChooserResult treats an OK result with no data as a camera shot.
        List<ResolveInfo> listCam = getPackageManager().queryIntentActivities(captureIntent, 0);
        for (ResolveInfo res : listCam) {
            String packageName = res.activityInfo.packageName;
            Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
            targetIntents.add(intent);
        }


        // （b）选文件的 Intent
        Intent fileIntent = new Intent(Intent.ACTION_GET_CONTENT);
        fileIntent.addCategory(Intent.CATEGORY_OPENABLE);
        fileIntent.setType("image/*");

        // The gallery intent is the chooser's main target, and the camera intents are added as
        // extra initial entries, so both sources appear in one list.
        Intent chooserIntent = Intent.createChooser(fileIntent, "请选择图片来源");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetIntents.toArray(new Parcelable[0]));


        // The result comes back to onActivityResult under FILE_CHOOSER_REQUEST_CODE.
        startActivityForResult(chooserIntent, FILE_CHOOSER_REQUEST_CODE);

    }

    /**
     * Returns true only when both permissions are already held. Otherwise it starts an
     * asynchronous request with code 2 and returns false, and onRequestPermissionsResult opens the
     * chooser if both are granted.
     */
    private boolean checkCameraAndStoragePermission(){
        // 检查相机权限和存储权限
        boolean hasCameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        boolean hasStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

        if (!hasCameraPermission || !hasStoragePermission) {
            // 请求必要的权限
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{
                            Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    },
                    2
            );
            return false;
        }
        return true;
    }

    private class WebViewClientImpl extends WebViewClient {

        /**
         * Returning false keeps every navigation inside this WebView.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }

        /**
         * Every page start shows the loading indicator. onPageFinished and onProgressChanged
         * dismiss it.
         */
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            WebViewNoTitleActivity.this.showLoading();
        }

        public void onPageFinished(WebView view, String url) {
            WebViewNoTitleActivity.this.dismissLoading();
            // Runs after every page finishes. "obj" is not in this list, so the bridge added in
            // initWebView stays available across navigations.
            WebViewNoTitleActivity.this.webView.removeJavascriptInterface("web_goback");
            WebViewNoTitleActivity.this.webView.removeJavascriptInterface("phoneCall");
            WebViewNoTitleActivity.this.webView.removeJavascriptInterface("pushWebview");
            WebViewNoTitleActivity.this.webView.removeJavascriptInterface("popToRootVC");
            WebViewNoTitleActivity.this.webView.removeJavascriptInterface("startLoad");
            WebViewNoTitleActivity.this.webView.removeJavascriptInterface("shareUrlNav");
        }

        /**
         * Fires for subresource errors too, so one failed image or script is enough to mark the
         * page as failed. This changes how Back behaves.
         */
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            WebViewNoTitleActivity.this.loadFailed = "Y";
        }

        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            WebViewNoTitleActivity.this.loadFailed = "Y";
        }

        /**
         * Every certificate error is cancelled, so the affected load stops instead of going on.
         */
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();
        }
    }

    private class WebChromeClientImpl extends WebChromeClient {
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        /**
         * Called repeatedly as a page loads. Progress 80 or below shows the indicator, and 81 or
         * above dismisses it, so showLoading may be called many times for one page.
         */
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress <= 80) {
                WebViewNoTitleActivity.this.showLoading();
            } else {
                WebViewNoTitleActivity.this.dismissLoading();
            }
        }

        /**
         * Fullscreen video is moved into play_fl and the screen is forced to landscape.
         * onHideCustomView undoes this and always forces portrait, not the orientation used
         * before.
         */
        public void onShowCustomView(View view, CustomViewCallback callback) {
            WebViewNoTitleActivity.this.webView.setVisibility(View.GONE);
            WebViewNoTitleActivity.this.playFrame.addView(view);
            WebViewNoTitleActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            super.onShowCustomView(view, callback);
        }

        public void onHideCustomView() {
            super.onHideCustomView();
            WebViewNoTitleActivity.this.webView.setVisibility(View.VISIBLE);
            WebViewNoTitleActivity.this.playFrame.removeAllViews();
            WebViewNoTitleActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            LogUtils.debug("czf onReceivedTitle", title);
            // Three title tests count as a failed load: a title containing "404", a title
            // containing the "page cannot be opened" text, or a title exactly equal to the
            // decorated url field.
            if (title.contains("404")
                    || title.contains("网页无法打开")
                    || WebViewNoTitleActivity.this.url.equals(title)) {
                WebViewNoTitleActivity.this.loadFailed = "Y";
            }
        }

        // Android 5.0 及以上版本调用
        @Override
        public boolean onShowFileChooser(WebView webView,
                                         ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            filePathCallbackArray = filePathCallback;


            boolean hasCameraPermission = checkCameraAndStoragePermission();

            if (hasCameraPermission)
                openImageChooser();
            return true;
        }

    }


    /**
     * Every result is forwarded to UMShareAPI first, whatever its request code.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

        if (requestCode == FILE_CHOOSER_REQUEST_CODE) {
            // A result with no pending callback is ignored.
            if (filePathCallback == null && filePathCallbackArray == null) return;

            Uri result = null;
            if (data != null && resultCode == Activity.RESULT_OK) {
                result = data.getData(); // 相册返回的 URI
            }

            // The array callback takes precedence. For the single-Uri callback, a gallery Uri is
            // turned into a file path, and when no data Uri is present, cameraImageUri is
            // delivered.
            if (filePathCallbackArray != null) {
                handleFileChooserResult(requestCode, resultCode, data);
            }else if (filePathCallback != null) {
                if (result != null) {
                    // 选择相册图片
                    String path = FileUtils2.getPathFromUri(getApplicationContext(), result);
                    Uri uri = Uri.fromFile(new File(path));
                    filePathCallback.onReceiveValue(uri);
                } else {
                    // 拍照返回
                    filePathCallback.onReceiveValue(cameraImageUri);
                }

                // 重置回调
                filePathCallback = null;
            }

        }

        // For request 1 with result code 1 and no ticket in url, the address is rebuilt with
        // ticket first. For example, "base?a=1&b=2" becomes "base?ticket=T&a=1&b=2&", and the last
        // "&" is then cut. With no existing parameters, "base?ticket=T&" becomes "base?ticket=T".
        if (requestCode == 1) {
            if (resultCode == 1){
                // 只有当不存在 ticket 参数时才拼接
                Map<String, String> urlParams = ApiHelper.parseUrlParams(url);
                String ticketValue = urlParams.get("ticket");
                String[] beforSplit = url.split("\\?");
                if (TextUtils.isEmpty(ticketValue)) {
                    StringBuilder urlBuilder = new StringBuilder(beforSplit[0]);
                    String token = PrefsStore.getEncrypted(MyApplication.getAppContext(), "token");
                    urlBuilder.append("?ticket=" + token).append("&");
                    for (Map.Entry<String, String> entry : urlParams.entrySet()) {
                        String encodedKey = entry.getKey();
                        String encodedValue = entry.getValue();
                        urlBuilder.append(encodedKey).append("=").append(encodedValue).append("&");
                    }
                    url = urlBuilder.toString();
                    url = url.substring(0, url.lastIndexOf("&"));
                    Intent intent = new Intent(this, WebViewNoTitleActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                    finish();
                    return;
                }
            }

            // Any other outcome of request 1, including a url that already has a ticket, lands
            // here. With a debtCreditId, the page is relaunched at url's path with only
            // matchType=0 and id; the TreeMap keeps the keys in sorted order, id before matchType.
            if (TextUtils.isEmpty(debtCreditId)) return;
            Intent intent = new Intent(this, WebViewNoTitleActivity.class);
            intent.putExtra("jumpSource", "");
            intent.putExtra("debtCreditId", debtCreditId);
            String[] beforSplit = url.split("\\?");
            Map<String, String> params  = new TreeMap<String, String>();
            params.put("matchType", "0");
            params.put("id", debtCreditId);
            intent.putExtra("url", beforSplit[0] + "?" + ApiHelper.buildQuery(params));
            startActivity(intent);
            finish();
        }

    }

    /**
     * 处理文件选择结果
     * @param requestCode 请求码
     * @param resultCode 结果码
     * @param data 返回意图，可能包含文件URI
     */
    @TargetApi(Build.VERSION_CODES.BASE)
    private void handleFileChooserResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FILE_CHOOSER_REQUEST_CODE) {
            if (filePathCallbackArray == null) return;

            Uri[] results = null;
            if (resultCode == Activity.RESULT_OK) {
                // An OK result with no Intent is treated as a camera shot, because EXTRA_OUTPUT
                // wrote the photo to cameraImageUri.
                if (data == null) {
                    // 拍照返回：使用之前保存的拍照 URI
                    results = new Uri[]{cameraImageUri};
                } else {
                    String dataString = data.getDataString();
                    ClipData clipData = data.getClipData();
                    if (clipData != null) {
                        // 多选文件：逐个获取 URI
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            results[i] = clipData.getItemAt(i).getUri();
                        }
                    }
                    // 单选文件：直接解析结果字符串为 URI
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }
            // The callback is cleared on both branches, so the WebView can open the chooser again.
            // An OK result with no usable Uri falls back to cameraImageUri, and a cancel sends
            // null.
            if (results != null) {
                filePathCallbackArray.onReceiveValue(results);
                filePathCallbackArray = null;
            } else {
                // 取消选择时回传 null，不给页面一个不存在的拍照文件
                results = resultCode == Activity.RESULT_OK ? new Uri[]{cameraImageUri} : null;
                filePathCallbackArray.onReceiveValue(results);
                filePathCallbackArray = null;
            }

        }
    }

    private class JsInterface extends JsBridge {
        public JsInterface(Context context) {
            super(context);
        }

        @JavascriptInterface
        public void ScreenCapture(){
            WebViewNoTitleActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //截取当前View
                    View view = WebViewNoTitleActivity.this.getWindow().getDecorView();
                    Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                    view.draw(new Canvas(bitmap));
                    try {
                        String filePath = Environment.getExternalStorageDirectory().getPath()+"/webview_jietu.jpg";
                        //使用bitmap 创建文件输出流
                        FileOutputStream fos = new FileOutputStream(filePath);
                        //使用compress方法将图片保存至文件
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
                        //回收图片所占资源
                        bitmap.recycle();
                        //关闭数据流
                        fos.close();
                        ToastUtils.showToast(WebViewNoTitleActivity.this,"保存成功");
                    } catch (Exception e) {
                        // 保存失败时不提示
                    } finally {
                        if (bitmap != null) {
                            bitmap.recycle();
                        }
                    }

                }
            });

        }

        @JavascriptInterface
        public void loginOut(){
            WebViewNoTitleActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WebViewNoTitleActivity.this.logout();
                }
            });
        }
    }
}
