/*
 * Checks both ways a logout from the titleless web screen can end. After a real sign-in, the
 * page's JavaScript bridge logs out: the server forgets the token and both stored values become
 * empty strings. With a token the server refuses, a toast appears and the stored session stays as
 * it was. page() builds that screen on the mine route under the H5 base URL.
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

import android.content.Intent;
import android.webkit.WebView;

import com.fennoto.policy.page.WebViewNoTitleActivity;
import com.fennoto.policy.utils.PrefsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    private WebViewNoTitleActivity page() {
        Intent intent = new Intent().putExtra("url", AppConfig.H5_BASE_URL + "/#/mine");
        return Robolectric.buildActivity(WebViewNoTitleActivity.class, intent).setup().get();
    }

    @Test
    public void pageLogOutEndsTheSession() throws Exception {
        WebViewNoTitleActivity page = page();
        String token = signIn(page, "13800000002");
        WebView web = page.findViewById(R.id.webView);
        // Robolectric's WebView shadow keeps the objects passed to addJavascriptInterface; this
        // screen registers its bridge under the name obj.
        Object bridge = shadowOf(web).getJavascriptInterface("obj");
        Method loginOut = bridge.getClass().getMethod("loginOut");
        // setAccessible lets the reflective call succeed even when the bridge class itself is not
        // public.
        loginOut.setAccessible(true);
        loginOut.invoke(bridge);
        waitFor(page::isFinishing);
        // Stored values are blanked to empty strings rather than removed, which the two equals
        // checks rely on.
        assertNull(server().userOfToken(token));
        assertEquals("", PrefsStore.getEncrypted(page, "token"));
        assertEquals("", PrefsStore.getEncrypted(page, "userType"));
    }

    @Test
    public void rejectedLogOutStaysLoggedIn() {
        WebViewNoTitleActivity page = page();
        // This is a token that signIn never produced; the test expects the server to refuse it.
        PrefsStore.saveEncrypted(page, "token", "stale-token");
        PrefsStore.saveEncrypted(page, "userType", "2");
        int before = server().requests.size();
        page.logout();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("网络请求失败"));
        // Skipping the earlier requests shows that the logout call was really sent and was not
        // blocked on the device.
        assertTrue(server().requests.stream().skip(before).anyMatch(r -> r.startsWith("/api/user/logout")));
        // A refused logout keeps the screen open and leaves both stored values untouched.
        assertFalse(page.isFinishing());
        assertEquals("stale-token", PrefsStore.getEncrypted(page, "token"));
        assertEquals("2", PrefsStore.getEncrypted(page, "userType"));
    }
}
