/*
 * Drives the bank manager's main screen through its home page, signed in with an account whose
 * bind value is 0. It checks that the home requests carry the stored token, how many items the
 * banners and lists show, and which web screen and URL prefix each tapped view opens. It relies on
 * HomeTest's helpers: start signs in and waits for replies, requested searches the server's
 * recorded requests, page turns a banner, and assertOpens clicks and inspects the next started
 * screen.
 */
package com.fennoto.policy;

import static com.fennoto.policy.HomeTest.assertOpens;
import static com.fennoto.policy.HomeTest.page;
import static com.fennoto.policy.HomeTest.requested;
import static com.fennoto.policy.HomeTest.settle;
import static com.fennoto.policy.HomeTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.FragmentManager;

import com.fennoto.policy.page.WebViewActivity;
import com.fennoto.policy.page.WebViewNoTitleActivity;
import com.fennoto.policy.page.bankManager.BankManagerMainActivity;
import com.fennoto.policy.page.bankManager.home.HomeBankFragment;
import com.fennoto.policy.utils.PrefsStore;
import com.fennoto.policy.view.CheckboxLayoutCzf;
import com.youth.banner.Banner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** BankManagerMainActivity's home page, HomeBankFragment (job 12; its tab shell is in MainTabsTest). */
@RunWith(RobolectricTestRunner.class)
public class BankManagerTest {

    @Test
    public void bankHomeLoadsItsDataAndOpensItsRoutes() {
        BankManagerMainActivity bank = HomeTest.start(BankManagerMainActivity.class, "13800000001", "0").get();
        ViewGroup container = bank.findViewById(R.id.container);
        View top = null;
        // The loop keeps the last visible child of the container in child order, and the fragment
        // that owns that view is then looked up from it.
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i).getVisibility() == View.VISIBLE) top = container.getChildAt(i);
        }
        assertTrue(FragmentManager.findFragment(top) instanceof HomeBankFragment); // the home page lies on top at launch
        String token = PrefsStore.getEncrypted(bank, "token");
        for (String path : new String[]{"/api/home/selectByIndex", "/api/home/productList", "/api/tender/newest", "/api/user/info"}) {
            assertTrue(path, requested(path, token, ""));
        }
        assertEquals(2, ((Banner) bank.findViewById(R.id.banner)).getRealCount());
        assertEquals("以最终审批为准", text(page(bank, R.id.banner_hot_policy, 2), R.id.money));
        assertEquals(3, ((ListView) bank.findViewById(R.id.college_listView)).getAdapter().getCount());
        assertEquals(3, ((ListView) bank.findViewById(R.id.tender_listView)).getAdapter().getCount());
        assertEquals(View.GONE, bank.findViewById(R.id.home_scan_img).getVisibility());

        // The bank home builds its policy and tender routes on POLICY_WEB_URL and TENDER_WEB_URL,
        // whereas MainActivity's home uses POLICY_URL and BID_URL.
        String p = AppConfig.POLICY_WEB_URL + "/#/", t = AppConfig.TENDER_WEB_URL + "/#/";
        // Pairs of view id and expected URL prefix. The loop below steps by two, so an array of
        // odd length would fail with an index error.
        Object[] routes = {R.id.home_search_ll, p + "policySearch?", R.id.show_policy, p + "policyIndex?",
                R.id.home_bid_entrance, t + "bidIndex?", R.id.home_src_1_img, p + "SearchPolicyListSpecial?code=4001",
                R.id.policy_hot_zl_rl, p + "hotPolicyList?", R.id.tender_ent_rl, t + "searchTenderList?",
                R.id.home_title, AppConfig.H5_BASE_URL + "/#/XinYeBanks?",
                R.id.home_entrance_banner_2, AppConfig.POLICY_URL + "/#/bookkeeping?typeId=2&userType=1"};
        for (int i = 0; i < routes.length; i += 2) {
            // Each check only needs the URL to start with the prefix, so query parameters added
            // after it, such as a ticket, do not affect the result.
            assertOpens(bank.findViewById((Integer) routes[i]), WebViewNoTitleActivity.class, (String) routes[i + 1]);
        }
        assertOpens(bank.findViewById(R.id.home_znkf_img), WebViewActivity.class, AppConfig.CUSTOMER_SERVICE_URL);
        ViewGroup tools = bank.findViewById(R.id.horizontal_container_tool_entrance);
        // Tool entrances are checked by child index: child 1 opens the bid page with
        // appSys=ANDROID, and child 2 opens an external address in the titled web screen.
        assertOpens(tools.getChildAt(1), WebViewNoTitleActivity.class, AppConfig.BID_URL + "/#/bidIndex?appSys=ANDROID");
        assertOpens(tools.getChildAt(2), WebViewActivity.class, "https://www.example.com/gov?");
        ViewGroup features = bank.findViewById(R.id.horizontal_container_service_entrance);
        assertOpens(features.getChildAt(0), WebViewNoTitleActivity.class, p + "policyServerDetail?productId=11");
        assertOpens(page(bank, R.id.banner, 2), WebViewActivity.class, "https://www.example.com/activity?");

        ((CheckboxLayoutCzf) bank.findViewById(R.id.recommend_checkbox)).getCheckBoxStateList().get(2).performClick();
        // Tab index 2 must send typeId 3, one more than its index. settle waits until that request
        // and its reply have reached the list before the checks run.
        settle();
        assertTrue(requested("/api/home/productList", token, "\"typeId\":\"3\""));
        assertEquals("合同审查", text(((ListView) bank.findViewById(R.id.recommend_listView)).getChildAt(0), R.id.item_recommend_title));
        // After the tab switch, the recommend link carries typeId=3 with userType=1, so the link
        // follows the chosen tab.
        assertOpens(bank.findViewById(R.id.content_recommend_rl), WebViewNoTitleActivity.class, p + "enterpriseServicesList?typeId=3&userType=1");
    }
}
