/*
 * Follows a tapped push notification from the receiver through the splash screen to the user's
 * main screen and the page it opens. For each user type, the receiver starts the splash and the
 * splash forwards the intent to the matching main screen after a delay. That screen opens the
 * notification's url once, with the ticket appended. A second main screen built from the same
 * intent opens nothing.
 */
package com.fennoto.policy;

import static com.fennoto.policy.TestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.fennoto.policy.page.MainActivity;
import com.fennoto.policy.page.SplashActivity;
import com.fennoto.policy.page.WebViewNoTitleActivity;
import com.fennoto.policy.page.bankManager.BankManagerMainActivity;
import com.fennoto.policy.receiver.JPshuReceiver;
import com.fennoto.policy.utils.PrefsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import cn.jpush.android.api.NotificationMessage;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void openedNotificationShowsItsPageOnceTheMainScreenIsUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Storage permission and isFirstIn N are set up front; with them, the test expects the
        // splash to forward straight to a main screen.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PrefsStore.saveEncrypted(app, "isFirstIn", "N");
        // enterprise user -> MainActivity, URL with a query; customer manager -> BankManagerMainActivity, without
        Object[][] cases = {
                {"13800000002", MainActivity.class, AppConfig.H5_BASE_URL + "/#/policyDetail?id=7", "&"},
                {"13800000001", BankManagerMainActivity.class, AppConfig.H5_BASE_URL + "/#/notice", "?"}};
        // Each row holds the phone, the expected main screen, the url sent in the extras, and the
        // separator placed before the ticket: '&' when the url already has a query, '?' when it
        // has none.
        for (Object[] c : cases) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> mainClass = (Class<? extends Activity>) c[1];
            String token = signIn(app, (String) c[0]);
            NotificationMessage message = new NotificationMessage();
            message.notificationTitle = "title";
            // The extras are a JSON object whose url field carries the target page.
            message.notificationExtras = "{\"url\":\"" + c[2] + "\"}";
            new JPshuReceiver().onNotifyMessageOpened(app, message);

            Intent toSplash = shadowOf(app).getNextStartedActivity();
            assertEquals(SplashActivity.class.getName(), toSplash.getComponent().getClassName());
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, toSplash).setup().get();
            // Advancing the main looper by one second lets the splash's delayed start run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            Intent toMain = shadowOf(splash).getNextStartedActivity();
            assertEquals(mainClass.getName(), toMain.getComponent().getClassName());

            Activity main = Robolectric.buildActivity(mainClass, toMain).setup().get();
            Intent page = shadowOf(main).getNextStartedActivity();
            assertEquals(WebViewNoTitleActivity.class.getName(), page.getComponent().getClassName());
            // For the first row with token T this is the policyDetail url followed by
            // "&appSys=ANDROID&channel=app&ticket=T".
            assertEquals((String) c[2] + c[3] + "appSys=ANDROID&channel=app&ticket=" + token, page.getStringExtra("url"));

            Activity later = Robolectric.buildActivity(mainClass, toMain).setup().get();
            // A second main screen built from the same intent must not open the page again.
            assertNull("opened once", shadowOf(later).getNextStartedActivity());
        }
    }
}
