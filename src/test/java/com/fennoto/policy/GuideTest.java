/*
 * Walks through the first-run guide screen: the privacy agreement dialog it shows on start, the
 * three-page pager with its dot indicators, and the exit to login or to the main screen. The
 * agreement and first-run markers are read and written through PrefsStore's encrypted values.
 * Later launches within one test therefore see what earlier launches saved. The second test uses
 * this to show that the dialog comes back after a cancel and stays away after either button is
 * pressed.
 */
package com.fennoto.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.fennoto.policy.page.GuideActivity;
import com.fennoto.policy.page.MainActivity;
import com.fennoto.policy.page.mine.activity.LoginActivity;
import com.fennoto.policy.utils.PrefsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    @Test
    public void agreeThenPageThroughAndGoHomeToLogin() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement.isShowing());
        assertEquals("用户隐私保护协议", text(agreement.findViewById(R.id.dialog_title_tv)));
        assertEquals("同意", text(agreement.findViewById(R.id.umeng_update_id_ok)));
        agreement.findViewById(R.id.umeng_update_id_ok).performClick();
        assertFalse(agreement.isShowing());
        assertEquals("Y", PrefsStore.getEncrypted(guide, "isAgreeAgreement"));

        ViewPager pager = guide.findViewById(R.id.guide_viewpager);
        LinearLayout dots = guide.findViewById(R.id.item_home_picture_container_indicator);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, dots.getChildCount());
        // Pages are visited out of order, 0 then 2 then 1, so both a forward jump past a page and
        // a step back must move the blue dot. Each time, exactly one dot is blue: the one at the
        // current index.
        for (int page : new int[]{0, 2, 1}) {
            // Passing false turns the page without smooth scrolling, so the indicator updates at
            // once.
            pager.setCurrentItem(page, false);
            for (int j = 0; j < 3; j++) {
                ImageView dot = (ImageView) dots.getChildAt(j);
                int shape = j == page ? R.drawable.indicator_blue_shape : R.drawable.indicator_white_shape;
                // The resource id the drawable was created from tells which indicator shape the
                // dot holds.
                assertEquals(shape, shadowOf(dot.getDrawable()).getCreatedFromResId());
            }
        }

        // Pending main-thread work is run first, so anything posted while paging has taken effect
        // before the go-home button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        pager.findViewById(R.id.go_home_tv).performClick();
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // A first-time user goes to login and has isFirstIn stored as N, and the guide itself
        // finishes.
        assertEquals("N", PrefsStore.getEncrypted(guide, "isFirstIn"));
        assertTrue(guide.isFinishing());
    }

    @Test
    public void agreementReturnsUntilEitherButtonIsPressed() {
        Robolectric.buildActivity(GuideActivity.class).setup();
        Dialog first = ShadowDialog.getLatestDialog();
        // cancel leaves the dialog without pressing either button. No agreement is stored, so the
        // next launch must build a new dialog.
        first.cancel();
        assertEquals("", PrefsStore.getEncrypted(RuntimeEnvironment.getApplication(), "isAgreeAgreement"));

        Robolectric.buildActivity(GuideActivity.class).setup();
        Dialog again = ShadowDialog.getLatestDialog();
        assertNotSame(first, again);
        assertTrue(again.isShowing());
        assertEquals("仅浏览", text(again.findViewById(R.id.umeng_update_id_cancel)));
        again.findViewById(R.id.umeng_update_id_cancel).performClick();
        assertEquals("Y", PrefsStore.getEncrypted(RuntimeEnvironment.getApplication(), "isAgreeAgreement"));

        Robolectric.buildActivity(GuideActivity.class).setup();
        // The cancel button also stores Y, so a third launch shows no new dialog and the latest
        // dialog is still the earlier one.
        assertSame(again, ShadowDialog.getLatestDialog());
    }

    @Test
    public void signedInUserSkipsToMain() {
        Application app = RuntimeEnvironment.getApplication();
        // With the agreement and a token stored before launch, no dialog blocks the screen, and
        // the container_tv click leads to MainActivity instead of login.
        PrefsStore.saveEncrypted(app, "isAgreeAgreement", "Y");
        PrefsStore.saveEncrypted(app, "token", "guide-token");
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        guide.findViewById(R.id.container_tv).performClick();
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("N", PrefsStore.getEncrypted(app, "isFirstIn"));
        assertTrue(guide.isFinishing());
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }
}
