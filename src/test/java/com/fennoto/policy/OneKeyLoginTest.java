/*
 * Checks one-key login. The jverify.phone system property chooses the phone the operator token is
 * built from. The first tap hands LoginActivity an intent carrying that token, and delivering the
 * intent to the same screen signs in through /api/user/token. With no network, both the login
 * screen's button and JpushLoginHelper show a toast; only the helper then opens the code login,
 * and without a token.
 */
package com.fennoto.policy;

import static com.fennoto.policy.TestSupport.server;
import static com.fennoto.policy.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.fennoto.policy.page.MainActivity;
import com.fennoto.policy.page.mine.activity.LoginActivity;
import com.fennoto.policy.utils.PrefsStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OneKeyLoginTest {

    /**
     * Clearing after every test keeps a phone set here from leaking into other tests that read the
     * property.
     */
    @After
    public void clearPhone() {
        System.clearProperty("jverify.phone");
    }

    @Test
    public void oneKeyLoginSignsInWithTheOperatorToken() {
        System.setProperty("jverify.phone", "13800000003");
        server();
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        login.findViewById(R.id.phone_a_key_login_tv).performClick();
        Intent handOver = shadowOf(login).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), handOver.getComponent().getClassName());
        // The operator token is "op-" followed by the chosen phone.
        assertEquals("op-13800000003", handOver.getStringExtra("JPushToken"));

        controller.newIntent(handOver); // LoginActivity is singleTask: the same screen logs in
        waitFor(login::isFinishing);
        // The request body must carry the operator token as loginToken, proving the sign-in went
        // through the token call.
        assertTrue(server().requests.stream().anyMatch(r -> r.startsWith("/api/user/token") && r.contains("\"loginToken\":\"op-13800000003\"")));
        String token = PrefsStore.getEncrypted(login, "token");
        // User 103 with type 3 is the account the server keeps for that phone.
        assertEquals("103", server().userOfToken(token).id);
        assertEquals("3", PrefsStore.getEncrypted(login, "userType"));
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutANetworkOneKeyLoginFallsBackToTheCodeLogin() {
        server();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // No active network makes one-key login unavailable before any request is sent.
        shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        login.findViewById(R.id.phone_a_key_login_tv).performClick();
        assertEquals("当前网络环境不支持一键登录", ShadowToast.getTextOfLatestToast());
        // The login screen only warns and starts nothing.
        assertNull(shadowOf(login).getNextStartedActivity());

        ShadowToast.reset();
        // Constructing the helper starts the flow by itself; the instance is not kept.
        new JpushLoginHelper(login); // as the mine page and the JS bridge start it
        assertEquals("当前网络环境不支持一键登录", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The fallback opens the code login without a JPushToken extra.
        assertFalse(next.hasExtra("JPushToken"));
    }
}
