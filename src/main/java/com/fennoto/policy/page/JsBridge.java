/*
 * Exposes native actions to scripts running in a WebView page: each @JavascriptInterface method
 * takes string arguments from JavaScript and turns them into Intents, encrypted preference writes
 * or share actions. Every method works through the single Context passed to the constructor.
 * Methods that finish a screen, start one for a result or open a share board need that Context to
 * be an Activity; otherwise they show a toast or do nothing. Some methods only leave flags in
 * PrefsStore for later readers, such as "refresh_f", which WebViewFragment.onResume checks. The
 * class is abstract so each host subclasses it and may add its own page callbacks.
 */
package com.fennoto.policy.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.fennoto.policy.AppConfig;
import com.fennoto.policy.JpushLoginHelper;
import com.fennoto.policy.MyApplication;
import com.fennoto.policy.R;
import com.fennoto.policy.dialog.TokenUploader;
import com.fennoto.policy.page.mine.activity.LoginActivity;
import com.fennoto.policy.utils.ApiHelper;
import com.fennoto.policy.utils.FileUtils;
import com.fennoto.policy.utils.LogUtils;
import com.fennoto.policy.utils.PermissionUtils;
import com.fennoto.policy.utils.PrefsStore;
import com.fennoto.policy.utils.ToastUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsBridge {


    /**
     * The only handle to the host; its type decides which branch each method takes, so a
     * non-Activity Context turns finish, startActivityForResult and share calls into a toast or a
     * no-op.
     */
    private Context context;

    public JsBridge(Context context){
        this.context = context;
    }


    @JavascriptInterface
    public void web_goback(){
        // Only an Activity can be finished; any other Context ignores the call without feedback.
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    @JavascriptInterface
    public void refreshNotification(){
        // Refreshes nothing directly: it leaves "Y" for WebViewFragment.onResume, which reloads a
        // URL containing "policyBidSubscription" and then resets the flag to "".
        PrefsStore.saveEncrypted(context, "refresh_f", "Y");
        LogUtils.log("dbg refreshNotification", "刷新");
    }


    @JavascriptInterface
    public void phoneCall(String phoneNum){
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
        context.startActivity(intent);
    }

    @JavascriptInterface
    public void pushNoTitleWebview(String url){
        // toUrl stays "" only if no branch assigns it, which cannot happen; every path below sets
        // it.
        String toUrl = "";
        // URLs marked "isNativePush" are used as given, except that a "ticket" value on this app's
        // server is swapped for the stored token; all other URLs get ApiHelper's common parameters
        // appended.
        if (url.contains("isNativePush")) {
            // 只有本应用服务器的页面才带上登录凭证
            if (url.contains("ticket") && url.startsWith(AppConfig.SERVER_URL + "/")) {
                String ticket = PrefsStore.getEncrypted(MyApplication.getAppContext(), "token");
                toUrl = ApiHelper.replaceParam(url, "ticket", ticket);
            } else {
                toUrl = url;
            }
        } else {
            if (url.contains("?")) {
                toUrl = url + "&" + ApiHelper.getCommonParams();
            } else {
                toUrl = url + "?" + ApiHelper.getCommonParams();
            }
        }

        // The check runs on the incoming url, not toUrl; a URL without "http" is dropped with no
        // message.
        if (url.contains("http")) {
            Intent intent = new Intent(context, WebViewNoTitleActivity.class);
            intent.putExtra("jumpSource", "");
            intent.putExtra("url", toUrl);
            context.startActivity(intent);
        }

    }

    @JavascriptInterface
    public void pushWebview(String data){
        try {
            // Expects JSON such as {"url":"...","title":"..."}; a missing "url" throws and is
            // caught below, so no screen opens, while a missing "title" leaves it "".
            JSONObject jsonObject = new JSONObject(data);
            String url = jsonObject.getString("url");
            String title = "";
            if (!jsonObject.has("title")) {
            } else {
                title = jsonObject.getString("title");
            }
            Intent intent = new Intent(context, WebViewActivity.class);
            // The title is passed under the extra name "jumpSource", not "title".
            intent.putExtra("jumpSource", title);
            intent.putExtra("url", url);
            context.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.log("dbg", e.toString());
        }
    }

    @JavascriptInterface
    public void goMyDemandList(){
        Intent intent = new Intent(context, WebViewNoTitleActivity.class);
        intent.putExtra("url", AppConfig.POLICY_URL + "/#/myNeedList" + "?" + ApiHelper.getCommonParams());
        context.startActivity(intent);
    }

    @JavascriptInterface
    public void goLogin(){
        if (context instanceof Activity) {
            // Constructing JpushLoginHelper with the Activity is the whole action; the string
            // overload below opens LoginActivity itself instead.
            new JpushLoginHelper((Activity)context);
        } else {
            ToastUtils.show(context, "mContext不是Activity");
        }
    }

    @JavascriptInterface
    public void goLogin(String isBackHome){
        // Does nothing while LoginActivity is already reported as running, so repeated calls do
        // not stack login screens.
        if (!PermissionUtils.isActivityRunning(context, LoginActivity.class.getName())) {
            Intent intent = new Intent(context, LoginActivity.class);
            // A null or empty argument defaults to "Y".
            if (TextUtils.isEmpty(isBackHome)) {
                intent.putExtra("isBackHome", "Y");
            } else {
                intent.putExtra("isBackHome", isBackHome);
            }

            // Request code 1 is the code WebViewFragment.onActivityResult checks before reloading
            // its URL with a fresh ticket.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, 1);
            } else {
                ToastUtils.show(context, "mContext不是Activity");
            }
        }
    }

    @JavascriptInterface
    public void goFinancingList(String token){
        // The literal string "null" is treated like an empty token. Both branches store
        // "selectIndex" as "list"; without a token MainActivity opens, with one LoginActivity gets
        // it as "loginData".
        if (TextUtils.isEmpty(token) || "null".equals(token)) {
            //首页切换到融资列表
            PrefsStore.saveEncrypted(context, "selectIndex", "list");
            Intent intent = new Intent(context, MainActivity.class);
            context.startActivity(intent);
        } else {
            PrefsStore.saveEncrypted(context, "selectIndex", "list");
            Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra("loginData", token);
            context.startActivity(intent);
        }
    }

    @JavascriptInterface
    public void clearLoginToken(){
        // Writes "" rather than removing the key, so code that reads "token" to fill a ticket gets
        // an empty value.
        PrefsStore.saveEncrypted(context, "token", "");
    }

    @JavascriptInterface
    public void watchWechat(){
    }

    @JavascriptInterface
    public void appShare(String shareJson) {
        try {
            // All six keys are read with getString, so any one missing throws before the board is
            // built and nothing is shown.
            JSONObject jsonObject = new JSONObject(shareJson);
            final String pagePath = jsonObject.getString("pagePath");
            final String title = jsonObject.getString("title");
            final String webpageUrl = jsonObject.getString("webpageUrl");
            String desc = jsonObject.getString("desc");
            String thumImage = jsonObject.getString("thumImage");
            final String userName = jsonObject.getString("userName");

            if (context instanceof Activity) {
                final ShareAction shareAction = new ShareAction((Activity) context);
                shareAction.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ);

                // shareListener only logs; the web-card branch below replaces it with null before
                // sharing.
                shareAction.setCallback(shareListener);

                    // The board only picks a target; the media is built here, after the user taps
                    // a platform.
                    shareAction.setShareboardclickCallback(new ShareBoardlistener(){
                        @Override
                        public void onclick(SnsPlatform snsPlatform, final SHARE_MEDIA share_media) {
                            new TokenUploader(context);
                            String url = "";
                            switch (snsPlatform.mPlatform) {
                                case WEIXIN:
                                    //分享到微信好友
                                    shareAction.setPlatform(SHARE_MEDIA.WEIXIN);
                                    url = webpageUrl + "&shareType=WD";
                                    break;

                                case WEIXIN_CIRCLE:
                                    //分享到朋友圈
                                    shareAction.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
                                    url = webpageUrl + "&shareType=WF";
                                    break;

                                case QQ:
                                    //分享QQ
                                    shareAction.setPlatform(SHARE_MEDIA.QQ);
                                    url = webpageUrl + "&shareType=QQ";
                                    break;
                            }

                            // A mini-program card is sent only for WEIXIN with a non-empty
                            // pagePath; WEIXIN_CIRCLE, QQ or an empty pagePath fall to the
                            // web-link card.
                            if (!TextUtils.isEmpty(pagePath) && !snsPlatform.mPlatform.equals(SHARE_MEDIA.WEIXIN_CIRCLE) && !snsPlatform.mPlatform.equals(SHARE_MEDIA.QQ)) {
                                String pagePathParam = pagePath;
                                //分享到好友，判断是否传递pathParam
                                UMMin umMin = new UMMin("https://www.sharelink.example");
                                umMin.setThumb(new UMImage(context, R.mipmap.share_icon));
                                umMin.setTitle(title);
                                umMin.setDescription("示例小程序");

                                HashMap<String, String> shareParam = new HashMap<>();
                                shareParam.put("shareId", PrefsStore.getEncrypted(context, "id"));
                                shareParam.put("channel", PrefsStore.getEncrypted(context, "channel"));
                                // Adds shareId and channel from PrefsStore, e.g. pagePath
                                // "pages/a" becomes "pages/a?" followed by ApiHelper.buildQuery of
                                // those two values.
                                pagePathParam += "?" + ApiHelper.buildQuery(shareParam);

                                umMin.setPath(pagePathParam);
                                // An empty userName from the page falls back to a fixed constant.
                                if (TextUtils.isEmpty(userName)) {
                                    umMin.setUserName("YOUR_MINI_PROGRAM_ID");
                                } else {
                                    umMin.setUserName(userName);
                                }
                                shareAction.withMedia(umMin);
                                shareAction.share();
                            } else {
                                // Uses the url carrying the shareType tag; thumImage is taken as
                                // an image address string.
                                UMWeb web = new UMWeb(url);
                                web.setTitle(title);
                                web.setThumb(new UMImage(context, thumImage));
                                web.setDescription(desc);

                                shareAction.withMedia(web)
                                        .setCallback(null)
                                        .share();
                            }
                        }

                });

                // Only shows the board; sharing starts in onclick above.
                shareAction.open();
            } else {
                ToastUtils.show(context, "mContext不是Activity");
            }

        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.log("dbg", e.toString());
        }
    }

    @JavascriptInterface
    public void sharedMiniProgram(String shareParams){
        try {
            // Builds the same mini-program card as appShare but sends it straight to WEIXIN with
            // no board; pagePath, title and userName are all required or the JSONException path
            // runs.
            JSONObject params = new JSONObject(shareParams);
            String pagePath = params.getString("pagePath");
            String title = params.getString("title");
            String userName = params.getString("userName");

            UMMin umMin = new UMMin("https://www.sharelink.example");
            umMin.setThumb(new UMImage(context, R.mipmap.share_icon));
            umMin.setTitle(title);
            umMin.setDescription("示例小程序");

            HashMap<String, String> shareParam = new HashMap<>();
            shareParam.put("shareId", PrefsStore.getEncrypted(context, "id"));
            shareParam.put("channel", PrefsStore.getEncrypted(context, "channel"));
            // Same query suffix as in appShare, so pagePath "pages/a" gets "?" plus shareId and
            // channel.
            pagePath += "?" + ApiHelper.buildQuery(shareParam);

            umMin.setPath(pagePath);
            if (TextUtils.isEmpty(userName)) {
                umMin.setUserName("YOUR_MINI_PROGRAM_ID");
            } else {
                umMin.setUserName(userName);
            }
            // The card is built before this check, so with a non-Activity Context that work is
            // discarded and only the toast appears.
            if (context instanceof Activity) {
                new ShareAction((Activity) context).withMedia(umMin)
                        .setPlatform(SHARE_MEDIA.WEIXIN)
                        .setCallback(null)
                        .share();
            } else {

                ToastUtils.show(context, "mContext不是Activity");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.log("dbg", e.toString());
        }
    }

    @JavascriptInterface
    public void openFiles(final String url, final String title){
        LogUtils.log("dbg openFiles",url);
        // The file name is the last path segment, e.g. ".../docs/report.pdf" gives "report.pdf"; a
        // URL ending in "/" gives an empty name.
        String[] stringTitle = url.split("/");
        String titleFront = stringTitle[stringTitle.length - 1];

        // Addresses containing ".do?method=" get a toast instead of a preview.
        if (url.contains(".do?method=")) {
            ToastUtils.show(context, "该附件暂不支持预览");
        } else {
            FileUtils fileUtils = new FileUtils();
            fileUtils.openFile(context, url, titleFront);
        }
    }

    @JavascriptInterface
    public void wxBindLogin(String token){
        //首页切换到我的模块
        PrefsStore.saveEncrypted(context, "selectIndex", "mine");

        // Like goFinancingList with a token, but "selectIndex" is set to "mine" first.
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("loginData", token);
        context.startActivity(intent);
    }

    /**
     * With the prefix, a page key "token" is stored as "h5_token", separate from the app's own
     * "token".
     */
    @JavascriptInterface
    public void nativeSave(String key, String values) {
        // 页面保存的键另存一处，不能覆盖应用自己的登录状态与设置
        PrefsStore.saveEncrypted(context, "h5_" + key, values);
    }

    @JavascriptInterface
    public void callCamera() {
    }

    /**
     * Only logs each share event.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            LogUtils.log("dbg", "onStart");
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            LogUtils.log("dbg", "onResult");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable throwable) {
            LogUtils.log("dbg", "onError");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            LogUtils.log("dbg", "onCancel");
        }
    };




}
