/*
 * Checks the four-tab bottom bar shared by MainActivity and BankManagerMainActivity. assertTabs
 * clicks every tab in two rounds. Each click must leave exactly one visible fragment of the right
 * class, reused on the second round, with the right route for the two web tabs. Only the selected
 * tab may show a pressed icon and the theme colour. The tests run it on fresh and recreated
 * screens, and one checks that a click with no network warns but still switches.
 */
package com.fennoto.policy;

import static com.fennoto.policy.TestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fennoto.policy.page.MainActivity;
import com.fennoto.policy.page.WebViewFragment;
import com.fennoto.policy.page.bankManager.BankManagerMainActivity;
import com.fennoto.policy.page.bankManager.home.HomeBankFragment;
import com.fennoto.policy.page.home2.HomeFragment;
import com.fennoto.policy.page.mine.MineFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.stream.Collectors;

/** The four-tab shell of MainActivity (job 6) and of BankManagerMainActivity (job 12). */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    /**
     * The five arrays are parallel and indexed by tab position 0 to 3: the clickable tab, its
     * icon, its label, and the drawable ids expected when it is selected or not.
     */
    static final int[] TABS = {R.id.tab_index, R.id.tab_service, R.id.tab_release, R.id.tab_mine};
    static final int[] ICONS = {R.id.tab_index_img, R.id.tab_service_img, R.id.tab_release_img, R.id.tab_mine_img};
    static final int[] TEXTS = {R.id.tab_index_text, R.id.tab_service_text, R.id.tab_release_text, R.id.tab_mine_text};
    static final int[] PRESSED = {R.mipmap.tab_pressed_1, R.mipmap.tab_pressed_2, R.mipmap.tab_subscription_pressed, R.mipmap.tab_pressed_4};
    static final int[] NORMAL = {R.mipmap.tab_nomal_1, R.mipmap.tab_nomal_2, R.mipmap.tab_subsctiption_nomal, R.mipmap.tab_nomal_4};

    /** Clicks every tab twice round: one fragment shown, the same instance each time, the tab's icon and colour. */
    static void assertTabs(FragmentActivity main, Class<?> home, String webBase) {
        // Comparing the visible classes with a one-element list catches both a wrong home fragment
        // and extra visible fragments at launch.
        assertEquals("only home shows at launch", Collections.singletonList(home), main.getSupportFragmentManager().getFragments()
                .stream().filter(f -> !f.isHidden()).map(Object::getClass).collect(Collectors.toList()));
        // seen holds each tab's fragment from round 0, so round 1 can assert that the same
        // instance comes back rather than a new one.
        Fragment[] seen = new Fragment[4];
        for (int round = 0; round < 2; round++) {
            for (int tab = 0; tab < 4; tab++) {
                main.findViewById(TABS[tab]).performClick();
                // Fragment transactions are posted to the main looper; idling it applies the
                // switch before the manager is inspected.
                shadowOf(Looper.getMainLooper()).idle();
                java.util.List<Fragment> shown = main.getSupportFragmentManager().getFragments().stream()
                        .filter(f -> !f.isHidden()).collect(Collectors.toList());
                assertEquals(1, shown.size());
                Fragment f = shown.get(0);
                // Expected class per tab: the screen's home type, two web fragments, then the mine
                // fragment.
                assertEquals(new Class<?>[]{home, WebViewFragment.class, WebViewFragment.class, MineFragment.class}[tab], f.getClass());
                if (tab == 1 || tab == 2) {
                    // The two web tabs differ only in the route passed in their url argument,
                    // prefixed by the screen's web base.
                    assertEquals(webBase + (tab == 1 ? "/#/policyServerList?hideLeft=1" : "/#/policyBidSubscription?hideLeft=1"),
                            f.getArguments().getString("url"));
                }
                if (round == 0) seen[tab] = f;
                assertSame(seen[tab], f);
                for (int i = 0; i < 4; i++) {
                    ImageView icon = main.findViewById(ICONS[i]);
                    assertEquals(i == tab ? PRESSED[i] : NORMAL[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
                    int colour = main.getResources().getColor(i == tab ? R.color.themeColor : R.color.tab_bar_font);
                    assertEquals(colour, ((TextView) main.findViewById(TEXTS[i])).getCurrentTextColor());
                }
            }
        }
        // Exactly four fragments after two rounds means one per tab: no click added a second copy.
        assertEquals(4, main.getSupportFragmentManager().getFragments().size());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mainTabsShowOneFragmentEach() {
        server();
        assertTabs(Robolectric.buildActivity(MainActivity.class).setup().get(), HomeFragment.class, AppConfig.H5_BASE_URL);
    }

    @Test
    public void bankManagerTabsShowOneFragmentEach() {
        server();
        assertTabs(Robolectric.buildActivity(BankManagerMainActivity.class).setup().get(), HomeBankFragment.class, AppConfig.POLICY_URL);
    }

    @Test
    public void recreatedScreensBuildTheirTabsOnce() {
        server();
        // recreate() destroys and rebuilds the activity, so fragments restored by the manager must
        // not be added again; the count of four in assertTabs checks this.
        assertTabs(Robolectric.buildActivity(MainActivity.class).setup().recreate().get(), HomeFragment.class, AppConfig.H5_BASE_URL);
        assertTabs(Robolectric.buildActivity(BankManagerMainActivity.class).setup().recreate().get(), HomeBankFragment.class, AppConfig.POLICY_URL);
    }

    @Test
    public void offlineTabClickWarnsAndStillSwitches() {
        server();
        for (Class<? extends FragmentActivity> screen : new Class[]{MainActivity.class, BankManagerMainActivity.class}) {
            FragmentActivity main = Robolectric.buildActivity(screen).setup().get();
            // Clearing the active network info makes the screen see no connection.
            shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            main.findViewById(R.id.tab_mine).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The expected toast appears, yet the mine icon still turns to its pressed drawable.
            assertEquals("网络连接不可用,请稍候重试", ShadowToast.getTextOfLatestToast());
            assertEquals(PRESSED[3], shadowOf(((ImageView) main.findViewById(R.id.tab_mine_img)).getDrawable()).getCreatedFromResId());
            // The reset keeps the second screen's check from passing on the first screen's toast.
            ShadowToast.reset();
        }
    }
}
