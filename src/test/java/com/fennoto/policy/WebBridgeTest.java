/*
 * Tests WebViewNoTitleActivity, WebViewActivity and the service tab through the JsBridge
 * registered under "obj". It calls bridge methods the way page script would, then checks the
 * intents started, the prefs stored and the URLs the WebView loaded. open() fills the controller,
 * page, web and js fields that next(), call() and pref() rely on, so it must run first. Most tests
 * sign in first so URLs carry the token as a ticket; common() spells out the query the app
 * appends. The last test lists when that query is appended, when the ticket is replaced and when
 * the URL is left alone.
 */
package com.fennoto.policy;

import static com.fennoto.policy.TestSupport.server;
import static com.fennoto.policy.TestSupport.signIn;
import static com.fennoto.policy.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.fennoto.policy.page.JsBridge;
import com.fennoto.policy.page.MainActivity;
import com.fennoto.policy.page.WebViewActivity;
import com.fennoto.policy.page.WebViewNoTitleActivity;
import com.fennoto.policy.page.bean.MessageEvent;
import com.fennoto.policy.page.mine.activity.LoginActivity;
import com.fennoto.policy.utils.PrefsStore;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMMin;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<? extends WebViewNoTitleActivity> controller;
    private WebViewNoTitleActivity page;
    private ShadowWebView web;
    private JsBridge js;

    /** Opens the screen on that URL, titled "标题"; answers the URL its WebView loaded. */
    private String open(Class<? extends WebViewNoTitleActivity> screen, String url) {
        controller = Robolectric.buildActivity(screen, new Intent().putExtra("url", url).putExtra("jumpSource", "标题")).setup();
        page = controller.get();
        web = shadowOf((WebView) page.findViewById(R.id.webView));
        // Null if the screen registered no bridge under "obj".
        js = (JsBridge) web.getJavascriptInterface("obj");
        return web.getLastLoadedUrl();
    }

    private Intent next(Class<?> screen) {
        Intent next = shadowOf(page).getNextStartedActivity();
        // Each call takes the oldest unread started intent, so calls must follow the order of the
        // starts.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Calls a page-only bridge method through reflection, as the WebView does. */
    private void call(String method) throws Exception {
        // getMethod finds public methods only; setAccessible lets invoke work even when the
        // declaring class is not public.
        Method m = js.getClass().getMethod(method);
        m.setAccessible(true);
        m.invoke(js);
    }

    private String pref(String key) {
        return PrefsStore.getEncrypted(app, key);
    }

    private static String common(String token) {
        return "appSys=ANDROID&channel=app&ticket=" + token;
    }

    @Test
    public void pageLoadsWithTicketAndBridgeMethodsDoTheirWork() {
        String token = signIn(app, "13800000002");
        String url = AppConfig.POLICY_URL + "/#/policyDetail?id=7";
        // The URL already has a query after the fragment, so the common query is joined with &.
        assertEquals(url + "&" + common(token), open(WebViewNoTitleActivity.class, url));

        js.phoneCall("10086");
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:10086", dial.getAction() + " " + dial.getDataString());
        js.pushWebview("{\"url\":\"https://www.example.com/a\",\"title\":\"外链\"}");
        Intent titled = next(WebViewActivity.class);
        assertEquals("https://www.example.com/a 外链", titled.getStringExtra("url") + " " + titled.getStringExtra("jumpSource"));
        js.goMyDemandList();
        assertEquals(AppConfig.POLICY_URL + "/#/myNeedList?" + common(token), next(WebViewNoTitleActivity.class).getStringExtra("url"));
        js.goLogin();
        // The login intent carries "op-" plus the phone named by the jverify.phone property, or
        // 13800000002 when that property is unset.
        assertEquals("op-" + System.getProperty("jverify.phone", "13800000002"), next(LoginActivity.class).getStringExtra("JPushToken"));
        js.goLogin("N");
        IntentForResult login = shadowOf(page).getNextStartedActivityForResult();
        // With an argument, goLogin starts the login screen for a result with request code 1 and
        // passes the argument on as isBackHome.
        assertEquals("1 N", login.requestCode + " " + login.intent.getStringExtra("isBackHome"));
        js.goFinancingList("");
        next(MainActivity.class);
        // Jumping to MainActivity records which tab to select in the selectIndex pref.
        assertEquals("list", pref("selectIndex"));
        js.wxBindLogin("wx-token");
        assertEquals("wx-token", next(LoginActivity.class).getStringExtra("loginData"));
        assertEquals("mine", pref("selectIndex"));

        js.nativeSave("city", "杭州");
        // Page keys are stored with an h5_ prefix, so "city" becomes "h5_city".
        assertEquals("杭州", pref("h5_city"));
        js.nativeSave("token", "forged"); // page keys never overwrite the app's own
        assertEquals(token, pref("token"));
        js.refreshNotification();
        // refreshNotification makes the next resume reload once, after which the refresh_f flag
        // reads as empty.
        controller.pause().resume();
        assertEquals(1, web.getReloadInvocations());
        assertEquals("", pref("refresh_f"));
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // Back is consumed and handed to the page's navBack function instead of closing the
        // screen.
        assertEquals("javascript:navBack()", web.getLastEvaluatedJavascript());

        js.clearLoginToken();
        assertEquals("", pref("token"));
        js.web_goback();
        assertTrue(page.isFinishing());
    }

    @Test
    public void shareUploadsTheCountAndSharesThePageOrTheMiniProgram() {
        signIn(app, "13800000002");
        open(WebViewNoTitleActivity.class, AppConfig.POLICY_URL + "/#/share");
        // The share count before sharing, so the upload the share triggers can be seen.
        int before = server().user("13800000002").shareCount;
        String json = "{'pagePath':'pages/detail','title':'t','webpageUrl':'https://h.example/p?id=1','desc':'d','thumImage':'','userName':''}";
        js.appShare(json);
        // Item 0 shares a mini program to SHARE_MEDIA.WEIXIN. Its path gains channel=app and
        // shareId=102, and the empty userName falls back to the app's configured one.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        UMMin min = (UMMin) ShareAction.lastMedia;
        assertEquals("pages/detail?channel=app&shareId=102 YOUR_MINI_PROGRAM_ID", min.getPath() + " " + min.getUserName());
        assertEquals(SHARE_MEDIA.WEIXIN, ShareAction.lastPlatform);
        // The count upload is asynchronous, so the test waits for the server's counter to rise by
        // exactly one.
        waitFor(() -> server().user("13800000002").shareCount == before + 1);

        js.appShare(json);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        // Item 1 shares the web page to WEIXIN_CIRCLE, adding shareType=WF with & because the URL
        // already has a query.
        assertEquals("https://h.example/p?id=1&shareType=WF", ShareAction.lastMedia.toUrl());
        assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, ShareAction.lastPlatform);

        js.sharedMiniProgram("{\"pagePath\":\"pages/home\",\"title\":\"t\",\"userName\":\"gh_1\"}");
        min = (UMMin) ShareAction.lastMedia;
        // Here the page's own userName gh_1 is used as given.
        assertEquals("pages/home?channel=app&shareId=102 gh_1", min.getPath() + " " + min.getUserName());
    }

    @Test
    public void filesCaptureAndLogOut() throws Exception {
        TestSupport.freshFileProvider();
        String token = signIn(app, "13800000003");
        open(WebViewNoTitleActivity.class, AppConfig.POLICY_URL + "/#/files");
        // A URL of this form only produces the toast asserted below.
        js.openFiles("http://127.0.0.1/x.do?method=view", "");
        assertEquals("该附件暂不支持预览", ShadowToast.getTextOfLatestToast());
        // A server file is downloaded into the cache dir under its last path segment, then opened
        // through the FileProvider authority.
        js.openFiles(server().baseUrl() + "/download/policy.apk", "");
        waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent view = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " com.fennoto.policy.fileProvider", view.getAction() + " " + view.getData().getAuthority());
        assertEquals(server().apk.length, new File(page.getCacheDir(), "policy.apk").length());

        // ScreenCapture writes a non-empty JPEG to external storage and toasts on success.
        call("ScreenCapture");
        assertTrue(new File(Environment.getExternalStorageDirectory(), "webview_jietu.jpg").length() > 0);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        // loginOut ends the server session for the token, clears the local token and finishes the
        // page.
        call("loginOut");
        waitFor(page::isFinishing);
        assertNull(server().userOfToken(token));
        assertEquals("", pref("token"));
    }

    @Test
    public void refreshEventReloadsWithTheFreshTicketAndFileChooserAnswers() {
        String url = AppConfig.POLICY_URL + "/#/form";
        // Signed out, channel and ticket are empty but still appended, with ? because the URL had
        // no query.
        assertEquals(url + "?appSys=ANDROID&channel=&ticket=", open(WebViewNoTitleActivity.class, url));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, ((WebView) page.findViewById(R.id.webView)).getSettings().getMixedContentMode());
        String token = signIn(app, "13800000002");
        // A refresh event makes the page restart itself with the current token and then finish.
        EventBus.getDefault().post(new MessageEvent("refresh"));
        assertEquals(url + "?" + common(token), next(WebViewNoTitleActivity.class).getStringExtra("url"));
        assertTrue(page.isFinishing());

        // With camera and storage granted, the file chooser starts an ACTION_CHOOSER for a result,
        // and the picked Uri goes back to the page's callback as a one-element array.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Uri[][] answer = new Uri[1][];
        web.getWebChromeClient().onShowFileChooser((WebView) page.findViewById(R.id.webView), uris -> answer[0] = uris, null);
        IntentForResult chooser = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/1");
        shadowOf(page).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, answer[0]);
    }

    @Test
    public void debtPageKeepsItsStateOnFileChoicesAndRestartsOnceAfterLogin() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String url = AppConfig.POLICY_URL + "/#/debt";
        page = Robolectric.buildActivity(WebViewNoTitleActivity.class, new Intent().putExtra("url", url).putExtra("debtCreditId", "9")).setup().get();
        WebView view = page.findViewById(R.id.webView);
        js = (JsBridge) shadowOf(view).getJavascriptInterface("obj");
        Uri picked = Uri.parse("content://media/external/images/2");
        Uri[][] answer = new Uri[1][];
        for (int result : new int[]{Activity.RESULT_OK, Activity.RESULT_CANCELED}) {
            shadowOf(view).getWebChromeClient().onShowFileChooser(view, uris -> answer[0] = uris, null);
            IntentForResult chooser = shadowOf(page).getNextStartedActivityForResult();
            shadowOf(page).receiveResult(chooser.intent, result, result == Activity.RESULT_OK ? new Intent().setData(picked) : null);
            // In either case the page stays open.
            assertArrayEquals(result == Activity.RESULT_OK ? new Uri[]{picked} : null, answer[0]); // cancelled: null
            assertFalse(page.isFinishing());
        }
        // Drops the chooser intents, so next() below sees only what the login causes.
        shadowOf(page).clearNextStartedActivities();

        String token = signIn(app, "13800000002");
        js.goLogin("N");
        // Result code 1 from login makes the page restart with ticket=token placed right after the
        // ?.
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, 1, null);
        assertTrue(next(WebViewNoTitleActivity.class).getStringExtra("url").startsWith(url + "?ticket=" + token));
        next(LoginActivity.class); // the latest start comes first: one restart, after the login screen
        // Nothing further was started: the page restarted exactly once.
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void titledPageAndTabFragmentLoadTheirUrls() {
        String token = signIn(app, "13800000002");
        // WebViewActivity shows the jumpSource extra as its title.
        assertEquals("https://www.example.com/kf?" + common(token), open(WebViewActivity.class, "https://www.example.com/kf"));
        assertEquals("标题", ((TextView) page.findViewById(R.id.title)).getText().toString());

        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainController.get();
        main.findViewById(R.id.tab_service).performClick();
        // Idles so the tab click's fragment change is committed before the visible WebView is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        WebView service = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.isVisible() && f.getView().findViewById(R.id.webView) != null)
                .findFirst().get().getView().findViewById(R.id.webView);
        String base = AppConfig.H5_BASE_URL + "/#/policyServerList?hideLeft=1";
        // The service tab's first load carries no common query.
        assertEquals(base, shadowOf(service).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, service.getSettings().getMixedContentMode());
        mainController.pause().resume(); // each resume and refresh puts the common query in once
        EventBus.getDefault().post(new MessageEvent("refresh"));
        // After a resume and a refresh, the query is there exactly once, joined with & after
        // hideLeft=1.
        assertEquals(base + "&" + common(token), shadowOf(service).getLastLoadedUrl());
    }

    @Test
    public void bridgeAndPageBuildUrlsByIsNativePushTicketAndQuestionMark() {
        String token = signIn(app, "13800000002");
        // On the app's own server a URL with isNativePush gets its ticket replaced by the current
        // token; other hosts with isNativePush are left alone; every other URL gets the common
        // query with ? or &.
        String own = AppConfig.SERVER_URL + "/h5/p?isNativePush=1&ticket=";
        String[][] cases = {
                {own + "old", own + token},
                {"http://h.example/p?isNativePush=1&ticket=old", "http://h.example/p?isNativePush=1&ticket=old"}, // no token to other hosts
                {"http://h.example/p?isNativePush=1", "http://h.example/p?isNativePush=1"},
                {"http://h.example/p?a=1", "http://h.example/p?a=1&" + common(token)},
                {"http://h.example/p", "http://h.example/p?" + common(token)}};
        for (String[] c : cases) {
            // Each case must come out the same whether the page loads it or the bridge pushes it.
            assertEquals(c[1], open(WebViewNoTitleActivity.class, c[0]));
            js.pushNoTitleWebview(c[0]);
            assertEquals(c[1], next(WebViewNoTitleActivity.class).getStringExtra("url"));
        }
        // A relative path starts nothing.
        js.pushNoTitleWebview("/#/relative");
        assertNull(shadowOf(page).getNextStartedActivity());
    }
}
