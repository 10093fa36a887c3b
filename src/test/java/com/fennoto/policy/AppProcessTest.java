/*
 * Checks the application object's process-wide setup and its exit call. The singleton and the app
 * context must both be Robolectric's application, and the shared HTTP client must use ten-second
 * connect and read timeouts. Three screens are started, and every one of them must be finishing
 * once exitApp has run.
 */
package com.fennoto.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fennoto.policy.page.InformationPartActivity;
import com.fennoto.policy.page.mine.activity.LoginActivity;
import com.fennoto.policy.page.mine.activity.TestActivity;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppProcessTest {

    @Test
    public void exitAppFinishesEveryScreenItKeeps() {
        MyApplication app = MyApplication.getInstance();
        assertSame(RuntimeEnvironment.getApplication(), app);
        assertSame(app, MyApplication.getAppContext());
        assertEquals(10_000, OkHttpUtils.getOkHttpClient().connectTimeoutMillis());
        assertEquals(10_000, OkHttpUtils.getOkHttpClient().readTimeoutMillis());

        Activity[] open = {
                Robolectric.buildActivity(InformationPartActivity.class).setup().get(),
                Robolectric.buildActivity(LoginActivity.class).setup().get(),
                Robolectric.buildActivity(TestActivity.class).setup().get()};
        for (Activity activity : open) {
            // If a screen were already finishing before exitApp, the later check would prove
            // nothing.
            assertFalse(activity.isFinishing());
        }
        app.exitApp();
        for (Activity activity : open) {
            // The failure message is the class's simple name, so it names the screen that exitApp
            // missed.
            assertTrue(activity.getClass().getSimpleName(), activity.isFinishing());
        }
    }
}
