/*
 * Exercises MainActivity's home page against the TestSupport server and provides the shared
 * helpers that BankManagerTest imports. start puts the account's bind value on the server, signs
 * in, launches the screen and settles. settle waits for the shared OkHttp client to go quiet and
 * for the main looper to drain. requested reads the server's recorded request lines, while page
 * and assertOpens drive banners and clicks. The tests cover what the home page loads, where each
 * view links, tab switching, value formatting with rewritten replies, the scan button, failed
 * replies, the order tip and the update dialog.
 */
package com.fennoto.policy;

import static com.fennoto.policy.TestSupport.server;
import static com.fennoto.policy.TestSupport.signIn;
import static com.fennoto.policy.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fennoto.policy.page.MainActivity;
import com.fennoto.policy.page.WebViewActivity;
import com.fennoto.policy.page.WebViewNoTitleActivity;
import com.fennoto.policy.page.bankManager.BankManagerMainActivity;
import com.fennoto.policy.page.bean.DataBean;
import com.fennoto.policy.page.home.BannerImageAdapter;
import com.fennoto.policy.page.home.HotPolicyBannerAdapter;
import com.fennoto.policy.page.home.SingleBannerAdapter;
import com.fennoto.policy.update.UpdateDialog;
import com.fennoto.policy.view.AdDialog;
import com.fennoto.policy.utils.PrefsStore;
import com.fennoto.policy.view.CheckboxLayoutCzf;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.umeng.analytics.MobclickAgent;
import com.youth.banner.Banner;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** HomeFragment inside MainActivity: its data (job 7), its routes (job 8) and its rules. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /** Waits until no request is in flight and every reply has been handed to the main thread. */
    static void settle() {
        // Both conditions must hold at the same moment. A reply handed to the main thread can
        // still be queued after its call has ended, and an idle looper says nothing about calls
        // still running.
        waitFor(() -> OkHttpUtils.getOkHttpClient().dispatcher().runningCallsCount() == 0
                && shadowOf(Looper.getMainLooper()).isIdle());
    }

    static <T extends Activity> ActivityController<T> start(Class<T> screen, String mobile, String bind) {
        // The bind value is set on the server's user record before sign-in and launch, so
        // everything the screen loads on start already sees it.
        server().user(mobile).bind = bind;
        signIn(RuntimeEnvironment.getApplication(), mobile);
        // setup moves the screen through create, start, resume and visible. settle then waits for
        // the requests it fired to finish and reach their views.
        ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
        settle();
        return controller;
    }

    /** The page of a banner at that adapter position, after the banner has been turned to it. */
    static View page(Activity a, int bannerId, int position) {
        Banner banner = a.findViewById(bannerId);
        // Turning without smooth scroll and then idling lets the inner RecyclerView of the
        // ViewPager2 lay out the target page. Without the idle, the holder lookup can return null
        // and the dereference fails.
        banner.setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
        return ((RecyclerView) banner.getViewPager2().getChildAt(0)).findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static boolean requested(String path, String token, String data) {
        // A request matches if its recorded line starts with the path and a space, which keeps a
        // longer path with the same start from matching. It must also contain both the token and
        // the data fragment; an empty fragment matches any request on that path.
        return server().requests.stream().anyMatch(r -> r.startsWith(path + " ") && r.contains(token) && r.contains(data));
    }

    static void assertOpens(View view, Class<?> screen, String urlStart) {
        view.performClick();
        // getNextStartedActivity takes the intent off the application's queue, so each call sees
        // only what this click started. A click that starts nothing leaves null and fails with a
        // NullPointerException.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(urlStart, screen.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("url"), next.getStringExtra("url").startsWith(urlStart));
    }

    @Test
    public void homeLoadsItsDataOnStart() {
        MainActivity main = start(MainActivity.class, "13800000002", "0").get();
        // The stored token must appear in each home request, which ties those requests to this
        // sign-in.
        String token = PrefsStore.getEncrypted(main, "token");
        for (String path : new String[]{"/api/home/selectByIndex", "/api/tender/newest", "/api/user/info"}) {
            assertTrue(path, requested(path, token, ""));
        }
        // The first recommend tab is index 0, so the initial product list asks for typeId 1 with
        // pushStatus 1.
        assertTrue(requested("/api/home/productList", token, "{\"pushStatus\":\"1\",\"typeId\":\"1\"}"));
        // This account gets no order-tip request. In serviceProviderGetsTheOrderTip, by contrast,
        // the server marks the user with isTip 1.
        assertFalse(requested("/api/order/tip", token, ""));

        Banner top = main.findViewById(R.id.banner);
        assertTrue(top.getAdapter() instanceof BannerImageAdapter);
        assertEquals(2, top.getRealCount());
        ViewGroup features = main.findViewById(R.id.horizontal_container_service_entrance);
        assertEquals(3, features.getChildCount());
        assertEquals("三天拿照 全程代办", text(features.getChildAt(0), R.id.live_des));
        assertEquals(3, ((ViewGroup) main.findViewById(R.id.horizontal_container_tool_entrance)).getChildCount());
        // The hot policy banner's adapter holds three pages, and page 0 shows the first policy
        // title.
        assertEquals(3, ((Banner) main.findViewById(R.id.banner_hot_policy)).getAdapter().getItemCount());
        assertEquals("高新技术企业认定奖励", text(page(main, R.id.banner_hot_policy, 0), R.id.policy_title));
        ListView college = main.findViewById(R.id.college_listView);
        assertEquals(3, college.getAdapter().getCount());
        View recycled = college.getAdapter().getView(2, college.getChildAt(1), college); // a reused row shows its own item
        assertEquals("高新技术企业申报十问", text(recycled, R.id.college_item_title));
        assertNull(((ImageView) recycled.findViewById(R.id.college_img)).getDrawable());
        assertEquals(0, new HotPolicyBannerAdapter(main, DataBean.getTestData()).getItemCount());
        ListView recommend = main.findViewById(R.id.recommend_listView);
        assertEquals(2, recommend.getAdapter().getCount());
        assertEquals(2, recommend.getChildCount()); // every row laid out inside the scrolling page
        ListView tenders = main.findViewById(R.id.tender_listView);
        assertEquals(3, tenders.getAdapter().getCount());
        // All three tender rows are laid out as well, so child 0 is the first tender.
        assertEquals(3, tenders.getChildCount());
        assertEquals("办公设备采购项目中标结果公示", text(tenders.getChildAt(0), R.id.item_policy_title));
        assertEquals(View.VISIBLE, main.findViewById(R.id.home_scan_img).getVisibility());
    }

    @Test
    public void everyEntranceBannerAndRowOpensItsWebRoute() {
        MainActivity main = start(MainActivity.class, "13800000002", "0").get();
        // Events are cleared after launch, so the later checks see only what the clicks recorded.
        MobclickAgent.events.clear();
        String p = AppConfig.POLICY_URL + "/#/", b = AppConfig.BID_URL + "/#/";
        // Pairs of view id and URL prefix, walked two at a time. Routes on MainActivity's home use
        // POLICY_URL and BID_URL.
        Object[] routes = {R.id.home_search_ll, p + "policySearch?", R.id.show_policy, p + "policyIndex?",
                R.id.home_bid_entrance, b + "bidIndex?", R.id.home_src_2_img, p + "SearchPolicyListSpecial?code=3002",
                R.id.policy_hot_zl_rl, p + "hotPolicyList?", R.id.tender_ent_rl, b + "searchTenderList?",
                R.id.content_college_rl, p + "popularArticles?", R.id.content_recommend_rl, p + "enterpriseServicesList?typeId=1&userType=2",
                R.id.home_entrance_banner_1, p + "businessServices?typeId=1&userType=2", R.id.home_entrance_banner_8, p + "policyLoanList?"};
        for (int i = 0; i < routes.length; i += 2) {
            assertOpens(main.findViewById((Integer) routes[i]), WebViewNoTitleActivity.class, (String) routes[i + 1]);
        }
        assertOpens(main.findViewById(R.id.home_znkf_img), WebViewActivity.class, AppConfig.CUSTOMER_SERVICE_URL);
        // Banner pages and tool entrances append a common query of appSys, channel and a ticket
        // equal to the stored token. A prefix built here therefore checks the start of the whole
        // query.
        String common = "appSys=ANDROID&channel=app&ticket=" + PrefsStore.getEncrypted(main, "token");
        // Banner page 1 opens the untitled web screen and page 2 opens the titled one, so the
        // screen class depends on the banner item.
        assertOpens(page(main, R.id.banner, 1), WebViewNoTitleActivity.class, AppConfig.POLICY_URL + "/#/policyIndex?" + common);
        assertOpens(page(main, R.id.banner, 2), WebViewActivity.class, "https://www.example.com/activity?" + common);
        ViewGroup tools = main.findViewById(R.id.horizontal_container_tool_entrance);
        assertOpens(tools.getChildAt(0), WebViewNoTitleActivity.class, AppConfig.MOBILE_URL + "/#/calculator?" + common);
        assertOpens(tools.getChildAt(2), WebViewActivity.class, "https://www.example.com/gov?" + common);
        assertOpens(((ViewGroup) main.findViewById(R.id.horizontal_container_service_entrance)).getChildAt(2),
                WebViewNoTitleActivity.class, p + "policyServerDetail?productId=13");
        assertOpens(page(main, R.id.banner_hot_policy, 1).findViewById(R.id.item_view), WebViewNoTitleActivity.class, p + "policyDetails?pid=P002");
        assertOpens(((ListView) main.findViewById(R.id.recommend_listView)).getChildAt(0), WebViewNoTitleActivity.class,
                p + "enterpriseServicesDetail?id=101&typeId=1&userType=2");
        assertOpens(((ListView) main.findViewById(R.id.tender_listView)).getChildAt(0), WebViewNoTitleActivity.class, b + "tenderDetail?uid=t-0002");
        assertOpens(((ListView) main.findViewById(R.id.college_listView)).getChildAt(1), WebViewNoTitleActivity.class, p + "qaDetail?id=W002");

        // Three of the clicks above must have recorded these analytics events; other events may be
        // present too.
        for (String event : new String[]{"企业慧点APP-首页-智能客服", "星桥APP-首页-工商服务入口点击", "星桥APP-首页-bannerPosition=1"}) {
            assertTrue(event, MobclickAgent.events.contains(event));
        }
    }

    @Test
    public void recommendTabsAreSingleSelectAndAskForIndexPlusOne() {
        MainActivity main = start(MainActivity.class, "13800000002", "0").get();
        List<CheckBox> tabs = ((CheckboxLayoutCzf) main.findViewById(R.id.recommend_checkbox)).getCheckBoxStateList();
        // Tab index 3 asks for typeId 4: the requested type is the tab index plus one.
        tabs.get(3).performClick();
        settle();
        assertTrue(requested("/api/home/productList", PrefsStore.getEncrypted(main, "token"), "\"typeId\":\"4\""));
        tabs.get(1).performClick();
        settle();
        // Reducing while keeping the right-hand element yields the last matching request, so the
        // check reads the request from the most recent tab click rather than an earlier one.
        String last = server().requests.stream().filter(r -> r.startsWith("/api/home/productList ")).reduce((x, y) -> y).get();
        assertTrue(last, last.contains("\"typeId\":\"2\""));
        for (int i = 0; i < 4; i++) {
            // Only tab 1 may be checked afterwards, which shows the earlier pick of tab 3 was
            // cleared.
            assertEquals(i == 1, tabs.get(i).isChecked());
        }
        assertEquals("小规模代理记账", text(((ListView) main.findViewById(R.id.recommend_listView)).getChildAt(0), R.id.item_recommend_title));
        assertTrue(MobclickAgent.events.contains("企业慧点APP-首页-企业慧点APP-首页-推荐内容切卡点击量-typeId=2"));
        assertOpens(main.findViewById(R.id.content_recommend_rl), WebViewNoTitleActivity.class,
                AppConfig.POLICY_URL + "/#/enterpriseServicesList?typeId=2");
    }

    /** The amount text, the feature price and the placeholder banner, on an index whose values the server was made to change. */
    @Test
    public void amountsPricesAndThePlaceholderBannerFollowTheirValues() {
        OkHttpClient plain = OkHttpUtils.getOkHttpClient();
        // The interceptor rewrites only selectByIndex replies: it empties bannerByHead and sets
        // the second hot policy's amount to 0.0. Replies on every other path pass through
        // unchanged.
        OkHttpUtils.initClient(plain.newBuilder().addInterceptor(chain -> {
            Response reply = chain.proceed(chain.request());
            if (!chain.request().url().encodedPath().endsWith("/selectByIndex")) return reply;
            // string() consumes the body, so the reply is rebuilt with a new body made from the
            // edited JSON and the original content type.
            JsonObject body = JsonParser.parseString(reply.body().string()).getAsJsonObject();
            JsonObject data = body.getAsJsonObject("data");
            data.add("bannerByHead", new com.google.gson.JsonArray());
            data.getAsJsonArray("hotPolicy").get(1).getAsJsonObject().addProperty("amount", "0.0");
            return reply.newBuilder().body(ResponseBody.create(body.toString(), reply.body().contentType())).build();
        }).build());
        try {
            MainActivity main = start(MainActivity.class, "13800000002", "0").get();
            Banner top = main.findViewById(R.id.banner);
            assertTrue(top.getAdapter() instanceof SingleBannerAdapter);
            // With no head banners, the top banner switches to SingleBannerAdapter with a single
            // placeholder item.
            assertEquals(1, top.getRealCount());
            // Page 1, rewritten to 0.0, now shows the same fallback text as page 2, while page 0
            // keeps a formatted amount.
            String[] amounts = {"50万", "以最终审批为准", "以最终审批为准"};
            for (int i = 0; i < 3; i++) {
                assertEquals(amounts[i], text(page(main, R.id.banner_hot_policy, i), R.id.money));
            }
            ViewGroup features = main.findViewById(R.id.horizontal_container_service_entrance);
            // The first two features show numeric prices with the currency sign and price
            // description visible. The third shows a text price, and both of those views are gone.
            String[] prices = {"1200", "2400", "面议"};
            for (int i = 0; i < 3; i++) {
                View feature = features.getChildAt(i);
                assertEquals(prices[i], text(feature, R.id.money_tv));
                assertEquals(i < 2 ? View.VISIBLE : View.GONE, feature.findViewById(R.id.rmb_text).getVisibility());
                assertEquals(i < 2 ? View.VISIBLE : View.GONE, feature.findViewById(R.id.money_des_tv).getVisibility());
            }
        } finally {
            // OkHttpUtils holds one client for the whole process, so the plain client is put back
            // even when a check fails. Otherwise later tests would get the rewriting interceptor.
            OkHttpUtils.initClient(plain);
        }
    }

    /** Shown only for userType 2 not bound; each return to the screen asks again. */
    @Test
    public void scanButtonFollowsUserTypeAndBinding() {
        ActivityController<MainActivity> controller = start(MainActivity.class, "13800000002", "0");
        View scan = controller.get().findViewById(R.id.home_scan_img);
        // Triples of mobile, bind value and expected visibility. The third case sets the binding
        // back to 0 to show the button returning, and the fourth switches to another account that
        // stays hidden while unbound.
        Object[] cases = {"13800000002", "0", View.VISIBLE, "13800000002", "1", View.GONE,
                "13800000002", "0", View.VISIBLE, "13800000001", "0", View.GONE};
        for (int i = 0; i < cases.length; i += 3) {
            server().user((String) cases[i]).bind = (String) cases[i + 1];
            signIn(controller.get(), (String) cases[i]);
            // After the lifecycle round trip, settle waits for the refreshed answer. The failure
            // message names the case by its index, i / 3.
            controller.pause().stop().restart().resume();
            settle();
            assertEquals("case " + i / 3, cases[i + 2], scan.getVisibility());
        }
    }

    /** Replies without data (a busy server, an expired token) leave both home pages as they were. */
    @Test
    public void repliesWithoutDataLeaveTheHomePages() {
        // Both overrides are set before either screen starts, so MainActivity and
        // BankManagerMainActivity each get a 500 for the index data and a 401 for the user info.
        TestSupport.answer("/api/home/selectByIndex", "{\"code\":500,\"msg\":\"系统繁忙\"}");
        TestSupport.answer("/api/user/info", "{\"code\":401,\"msg\":\"登录已过期\"}");
        for (Class<? extends FragmentActivity> screen : Arrays.asList(MainActivity.class, BankManagerMainActivity.class)) {
            FragmentActivity home = start(screen, "13800000002", "0").get();
            assertEquals(View.GONE, home.findViewById(R.id.home_scan_img).getVisibility());
            assertEquals(0, ((ListView) home.findViewById(R.id.college_listView)).getAdapter().getCount());
        }
    }

    @Test
    public void serviceProviderGetsTheOrderTip() {
        // Marking this account with isTip 1 before launch makes the screen request the order tip
        // and show an AdDialog.
        server().user("13800000003").isTip = "1";
        MainActivity main = start(MainActivity.class, "13800000003", "0").get();
        assertTrue(requested("/api/order/tip", PrefsStore.getEncrypted(main, "token"), ""));
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip instanceof AdDialog && tip.isShowing());
    }

    @Test
    public void updateDialogOnlyForANewerVersion() {
        try {
            for (int latest = 1; latest <= 2; latest++) {
                server().setLatestVersion(latest, false);
                // Resetting each round keeps a dialog from the first launch from satisfying the
                // second check.
                ShadowDialog.reset();
                start(MainActivity.class, "13800000002", "0");
                // Only the round whose latest version is 2 may have a showing UpdateDialog; round
                // 1 must have none.
                assertEquals(latest == 2, ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof UpdateDialog && d.isShowing()));
            }
        } finally {
            // The server's latest version is put back to 1, so other tests do not meet an update
            // dialog.
            server().setLatestVersion(1, false);
        }
    }
}
