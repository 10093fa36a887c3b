/*
 * Hosts one WebView that loads the "url" argument, exposes a JsBridge subclass to the page as
 * "obj", and drives the host BaseActivity's loading indicator from page events. The url field is
 * rebuilt and reloaded on three triggers: a "refresh" EventBus message, onResume, and
 * onActivityResult with request code 1. Each rebuild appends common query parameters to ordinary
 * URLs, or for "isNativePush" URLs replaces the ticket with the stored token. onCreateView must
 * run first: it sets context, registers with EventBus and calls initWebView, which assigns the url
 * and webView that every later callback uses. The host must be a BaseActivity, because the WebView
 * clients cast context to it.
 */
package com.fennoto.policy.page;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fennoto.policy.MyApplication;
import com.fennoto.policy.R;
import com.fennoto.policy.page.bean.MessageEvent;
import com.fennoto.policy.utils.ApiHelper;
import com.fennoto.policy.utils.LogUtils;
import com.fennoto.policy.utils.PrefsStore;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 承载网页的Fragment
 */

public class WebViewFragment extends Fragment {
    private Context context;
    private View titleLayout;
    private TextView titleView;
    private WebView webView;
    /**
     * Current address, rewritten in place by each refresh path, so every rewrite starts from the
     * previous result, not the original argument.
     */
    private String url;

    private void initWebView(View view) {
        // Arguments must carry "url"; without a Bundle this line throws.
        url = getArguments().getString("url");
        titleLayout = view.findViewById(R.id.title_include);
        titleLayout.setVisibility(View.VISIBLE);
        titleView = view.findViewById(R.id.title);
        webView = view.findViewById(R.id.webView);

        //允许js自动打开窗口
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        //禁止文件访问
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setSupportZoom(true); //support zoom
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
        //缩放至屏幕的大小
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setDomStorageEnabled(true);
        String ua = webView.getSettings().getUserAgentString();
        // The marker is appended with no separator, so it joins onto the last token of the default
        // user agent.
        webView.getSettings().setUserAgentString(ua + "policyandroid");

        // MIXED_CONTENT_NEVER_ALLOW blocks http resources on https pages; the call is skipped on
        // builds the SDK check excludes.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            //5.0以上禁止混合内容加载
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        //不使用缓存
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new PageClient());
        webView.setWebChromeClient(new ChromeClient());
        webView.loadUrl(url);
        // Logs the address that was just requested.
        LogUtils.log("dbg_Fragment",url);
        //js调用java：通过addJavascriptInterface（）方法将一个java对象绑定到一个js对象中
        webView.addJavascriptInterface(new NativeJsBridge(context), "obj");
    }

    /**
     * Links the page's load lifecycle to the host's loading dialog and keeps every navigation
     * inside this WebView.
     */
    private class PageClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            ((BaseActivity) context).dismissLoading();

            //加载完后移除方法
            webView.removeJavascriptInterface("web_goback");
            webView.removeJavascriptInterface("phoneCall");
            webView.removeJavascriptInterface("pushWebview");
            webView.removeJavascriptInterface("popToRootVC");
            webView.removeJavascriptInterface("startLoad");
            webView.removeJavascriptInterface("shareUrlNav");
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            ((BaseActivity) context).showLoading();
        }

        /**
         * Any certificate error cancels the load, with no prompt to continue.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            //证书错误时取消加载
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            //交由WebView自行加载
            LogUtils.print("dbg被拦截了");
            // Returning false lets the WebView load every link itself instead of handing it to
            // another app.
            return false;
        }
    }

    private class ChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The threshold gives, e.g., 80 → showLoading and 81 → dismissLoading, so the dialog
            // can close before onPageFinished runs, and that callback closes it again.
            if (newProgress <= 80) {
                ((BaseActivity) context).showLoading();
            } else {
                ((BaseActivity) context).dismissLoading();
            }
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);

            // Only these two page titles replace the header text; any other title leaves the
            // previous text.
            if ("订阅".equals(title)) {
                titleView.setText(title);
            } else if ("服务".equals(title)) {
                titleView.setText(title);
            }

        }
    }

    /**
     * Inherits every JsBridge action and adds startLoad and stopLoad as callable no-ops.
     */
    private class NativeJsBridge extends JsBridge {

        public NativeJsBridge(Context context) {
            super(context);
        }

        @JavascriptInterface
        public void startLoad() {
        }

        @JavascriptInterface
        public void stopLoad() {
        }

    }

    private void initView() {
    }

    private void initData() {
    }

    /**
     * Runs on the main thread because it reloads the WebView; messages other than "refresh" are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent messageEvent) {
        if ("refresh".equals(messageEvent.getMessage())){
            // Same rewrite as onResume: ordinary URLs get common parameters, and "isNativePush"
            // URLs with a ticket get the current token.
            if (!url.contains("isNativePush")) {
                url = ApiHelper.appendCommonQuery(url);
            }else{
                if (url.contains("ticket")){
                    String ticket = PrefsStore.getEncrypted(MyApplication.getAppContext(), "token");
                    url = ApiHelper.replaceParam(url, "ticket", ticket);
                }
            }
            LogUtils.log("dbg_Fragment", url);
            webView.loadUrl(url);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //解除事件绑定
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Relies on onCreateView having set url; onResume always follows it.
        if (!url.contains("isNativePush")) {
            url = ApiHelper.appendCommonQuery(url);
        }else{
            if (url.contains("ticket")){
                String ticket = PrefsStore.getEncrypted(MyApplication.getAppContext(), "token");
                url = ApiHelper.replaceParam(url, "ticket", ticket);
            }
        }
        LogUtils.log("dbg_Fragment", url);
        //订阅页带有刷新标记时重新加载
        if ("Y".equals(PrefsStore.getEncrypted(getActivity(), "refresh_f")) && url.contains("policyBidSubscription")){
            webView.reload();
            PrefsStore.saveEncrypted(getActivity(), "refresh_f", "");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.no_title_web_view, container, false);
        // Set before initWebView, because the bridge and both clients use it.
        context = getActivity();

        //注册事件，免得发过来接收不到事件
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        initWebView(view);
        initView();
        initData();
        return view;
    }

    //登录跳转回来，页面刷新
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Matches the code passed to startActivityForResult in JsBridge.goLogin; other codes are
        // ignored.
        if (requestCode == 1) {
            if (!url.contains("isNativePush")) {
                url = ApiHelper.appendCommonQuery(url);
            }else{
                if (url.contains("ticket")){
                    String ticket = PrefsStore.getEncrypted(MyApplication.getAppContext(), "token");
                    url = ApiHelper.replaceParam(url, "ticket", ticket);
                }
            }
            webView.loadUrl(url);
        }
    }
}
