/*
 * Exercises the mine tab of the main screen for each user type against the test server. openMine
 * signs a phone in, builds the main screen, switches to the mine tab and waits for the header
 * name. open clicks an entry and returns the url extra of the page it started. route builds the
 * expected address, appending app system, channel and ticket when the route ends in '?'. The tests
 * cover the header and entries per type, the open-order badge, the bind and verification dialogs,
 * and the enterprise entry without a profile or token.
 */
package com.fennoto.policy;

import static com.fennoto.policy.TestSupport.server;
import static com.fennoto.policy.TestSupport.signIn;
import static com.fennoto.policy.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fennoto.policy.page.MainActivity;
import com.fennoto.policy.page.WebViewActivity;
import com.fennoto.policy.page.WebViewNoTitleActivity;
import com.fennoto.policy.page.mine.MineFragment;
import com.fennoto.policy.page.mine.activity.LoginActivity;
import com.fennoto.policy.server.PolicyServer;
import com.fennoto.policy.view.AdDialog;
import com.king.zxing.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MineTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The controller is kept so that a test can pause and resume the same screen.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private View mine;
    /**
     * The token is the ticket that route appends; it stays null when nobody is signed in.
     */
    private String token;

    @Before
    public void sameVersion() {
        // Runs before every test, so each starts with the same latest-version answer from the
        // server.
        server().setLatestVersion(1, false);
    }

    /** Signs that phone in (null: none), opens the mine tab of the main screen, waits for the header. */
    private void openMine(String mobile) {
        // signIn uses the application context and stores the session before the screen is built.
        token = mobile == null ? null : signIn(app, mobile);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        main.findViewById(R.id.tab_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The mine fragment is found by type among all fragments; its view is the root that every
        // later lookup uses.
        mine = main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MineFragment).findFirst().get().getView();
        if (mobile != null) {
            PolicyServer.User u = server().user(mobile);
            // The header shows the username, or the mobile when the server holds none, so a match
            // means the profile reply has been applied.
            waitFor(() -> text(R.id.tv_contacts).equals(u.username != null ? u.username : u.mobile));
        }
    }

    private String text(int id) {
        return ((TextView) mine.findViewById(id)).getText().toString();
    }

    private int shown(int id) {
        return mine.findViewById(id).getVisibility();
    }

    /** Clicks the entry; answers the URL of the page it opened. */
    private String open(int id, Class<?> screen) {
        mine.findViewById(id).performClick();
        // getNextStartedActivity also removes the intent, so each call sees only the page its own
        // click started.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next.getStringExtra("url");
    }

    private String route(String route) {
        // With token T, route("aboutMe?") gives POLICY_URL +
        // "/#/aboutMe?appSys=ANDROID&channel=app&ticket=T", while
        // serviceProvider?userId=103&userType=3 gets nothing appended.
        return AppConfig.POLICY_URL + "/#/" + route + (route.endsWith("?") ? "appSys=ANDROID&channel=app&ticket=" + token : "");
    }

    @Test
    public void serviceProviderPageFillsTheHeaderAndEveryEntryOpensItsRoute() {
        // Five open orders are set before sign-in, so the badge has a count to show once the page
        // loads.
        server().user("13800000003").openOrders = 5;
        openMine("13800000003");
        assertEquals("服务商", text(R.id.tv_entName));
        assertEquals(View.VISIBLE, shown(R.id.customer_end_manager_img));
        // The badge may fill in after the header, so it is waited for on its own.
        waitFor(() -> "5".equals(text(R.id.order_red_dot_tv)));

        // Each pair is an entry view and the route it must open in the titleless web page; routes
        // ending in '?' get the ticket, the others carry the user id 103 instead.
        Object[][] entries = {{R.id.mine_top_1, "myAppCollection?"}, {R.id.mine_top_2, "serviceProvider?userId=103&userType=3"},
                {R.id.mine_top_3, "comingSoon?"}, {R.id.customer_end_manager_img, "serveOrderList?"},
                {R.id.ent_1_rl, "EnterpriseInfo?"}, {R.id.ent_3_rl, "PolicyBidHistory?id=103&userId=103"},
                {R.id.icon_mine_fixed_1_rl, "QuestionFeedback?"}, {R.id.icon_mine_fixed_2_rl, "BankActivityList?"},
                {R.id.icon_mine_fixed_5_rl, "logOut?"}, {R.id.icon_mine_fixed_6_rl, "aboutMe?"}};
        for (Object[] e : entries) {
            assertEquals(route((String) e[1]), open((Integer) e[0], WebViewNoTitleActivity.class));
        }
        // Customer service opens the titled web page at its fixed address, with no ticket
        // appended.
        assertEquals(AppConfig.CUSTOMER_SERVICE_URL, open(R.id.icon_mine_fixed_3_rl, WebViewActivity.class));
        // With camera and storage already granted, the scan entry goes straight to the scanner for
        // a result.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        mine.findViewById(R.id.icon_mine_fixed_4_rl).performClick();
        IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        // Class name and request code are joined into one string, so a single assertion checks
        // both.
        assertEquals(CaptureActivity.class.getName() + AppConfig.REQUEST_CODE_SCAN, scan.intent.getComponent().getClassName() + scan.requestCode);
    }

    @Test
    public void headerAndEntriesFollowTheUserType() {
        // mobile, label, customer entry, enterprise entries, route of mine_top_1
        Object[][] types = {{"13800000001", "客户经理", View.VISIBLE, View.GONE, "myAppCollection?"},
                {"13800000002", "示例科技有限公司", View.GONE, View.VISIBLE, "usersOrders?"},
                {"13800000004", "企业用户", View.GONE, View.VISIBLE, "usersOrders?"}};
        // Each row opens a fresh screen for one user type; bind is set to 0 first so that the bind
        // dialog does not appear.
        for (Object[] t : types) {
            server().user((String) t[0]).bind = "0";
            openMine((String) t[0]);
            assertEquals(t[1], text(R.id.tv_entName));
            assertEquals(t[2], shown(R.id.customer_end_manager_img));
            assertEquals(t[3], shown(R.id.ent_part_entrance_container));
            // The first top entry depends on the type: the customer manager gets the collection
            // route, the other two the orders route.
            assertEquals(route((String) t[4]), open(R.id.mine_top_1, WebViewNoTitleActivity.class));
        }
    }

    @Test
    public void orderBadgeHidesZeroAndCapsAt99() {
        PolicyServer.User provider = server().user("13800000003");
        provider.openOrders = 150;
        openMine("13800000003");
        waitFor(() -> "99+".equals(text(R.id.order_red_dot_tv)));
        provider.openOrders = 0;
        // Pausing and resuming the same controller must refresh the badge from the changed count.
        controller.pause().resume();
        waitFor(() -> shown(R.id.order_red_dot_tv) == View.GONE);
        provider.openOrders = 7;
        controller.pause().resume();
        waitFor(() -> "7".equals(text(R.id.order_red_dot_tv)) && shown(R.id.order_red_dot_tv) == View.VISIBLE);
        // Leaves the shared user with five open orders again.
        provider.openOrders = 5;
    }

    @Test
    public void bindDialogButtonsClearTheTipOnTheServer() {
        PolicyServer.User u = server().user("13800000004");
        // bind 1 with bindTip 0 makes the screen show the bind dialog; the finally block restores
        // both because the user object is shared across tests.
        try {
            for (int button : new int[]{R.id.ad_img, R.id.ad_close_img}) {
                u.bind = "1";
                u.bindTip = "0";
                openMine("13800000004");
                // Once bound, the enterprise user also gets the customer entry, which stays hidden
                // when bind is 0.
                assertEquals(View.VISIBLE, shown(R.id.customer_end_manager_img));
                Dialog dialog = ShadowDialog.getLatestDialog();
                assertTrue(dialog instanceof AdDialog && dialog.isShowing());
                dialog.findViewById(button).performClick();
                // Either button sets bindTip to 1 on the server and closes the dialog; only the
                // image also opens the customer manager page.
                waitFor(() -> "1".equals(u.bindTip));
                assertFalse(dialog.isShowing());
                if (button == R.id.ad_img) {
                    assertEquals(route("myCustomerMgr?"), shadowOf(main).getNextStartedActivity().getStringExtra("url"));
                }
            }
        } finally {
            u.bind = "0";
            u.bindTip = "0";
        }
    }

    @Test
    public void verifyDialogFollowsVerificationAndMatch() {
        PolicyServer.User u = server().user("13800000004");
        // isVerify, companyName, dialog shown (null: none), route opened (by its confirm button)
        Object[][] cases = {{"0", null, "您还未完善信息", "EditEnterpriseInfo?"},
                {"1", "示例公司", null, "policyMatchResultList?"},
                {"1", null, "请先完善企业信息", "EditEnterpriseInfo?"}};
        try {
            // An unverified user, or a verified one without a company name, gets a dialog whose
            // confirm button opens the enterprise editor; a verified user with a company goes
            // straight to the match results.
            for (Object[] c : cases) {
                u.bind = "0";
                u.isVerify = (String) c[0];
                u.companyName = (String) c[1];
                openMine("13800000004");
                // The dialog already present is remembered, so the wait can tell when a new one
                // has appeared.
                Dialog before = ShadowDialog.getLatestDialog();
                mine.findViewById(R.id.mine_top_2).performClick();
                if (c[2] != null) {
                    waitFor(() -> ShadowDialog.getLatestDialog() != before);
                    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
                    assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().startsWith((String) c[2]));
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                }
                // peekNextStartedActivity leaves the intent queued so that the next line can take
                // it.
                waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
                assertEquals(route((String) c[3]), shadowOf(main).getNextStartedActivity().getStringExtra("url"));
            }
        } finally {
            // Puts back the fields this test changed on the shared user.
            u.isVerify = "0";
            u.companyName = null;
        }
    }

    /** A profile reply without data (an expired token) leaves the page, and the enterprise entry still opens. */
    @Test
    public void enterpriseEntryOpensWithoutAProfile() {
        // The profile call is answered with a code 401 reply, so the page receives no user data.
        TestSupport.answer("/api/user/info", "{\"code\":401,\"msg\":\"登录已过期\"}");
        String signedIn = signIn(app, "13800000002");
        // openMine(null) skips the header wait, which would never end without a profile; the token
        // is set afterwards so that route appends the real ticket.
        openMine(null);
        token = signedIn;
        HomeTest.settle();
        assertEquals(route("EditEnterpriseInfo?"), open(R.id.ent_1_rl, WebViewNoTitleActivity.class));
    }

    @Test
    public void withoutATokenTheEnterpriseEntryStartsOneKeyLogin() {
        // With nobody signed in, the entry starts one-key login: LoginActivity receives "op-" plus
        // the jverify.phone property, or the default number when the property is unset.
        openMine(null);
        mine.findViewById(R.id.ent_1_rl).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("op-" + System.getProperty("jverify.phone", "13800000002"), next.getStringExtra("JPushToken"));
    }
}
