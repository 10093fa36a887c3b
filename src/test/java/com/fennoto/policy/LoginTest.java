/*
 * Drives the login screen under Robolectric against the shared test server from TestSupport. One
 * test requests a code by SMS, types the code back, and checks that the token, the user type and
 * the push alias are stored and that the main screen opens. The other checks that malformed phone
 * numbers, or a missing code, only raise a warning dialog and leave the server's request list
 * unchanged.
 */
package com.fennoto.policy;

import static com.fennoto.policy.TestSupport.server;
import static com.fennoto.policy.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.fennoto.policy.page.MainActivity;
import com.fennoto.policy.page.mine.activity.LoginActivity;
import com.fennoto.policy.utils.PrefsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void phoneCodeLoginSavesTheSessionAndOpensMain() {
        server();
        // setup() runs the activity through create, start and resume, so the views exist before
        // they are filled in.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phoneNumber)).setText("13800000002");
        TextView getCode = login.findViewById(R.id.right_get_code);
        getCode.performClick();
        // Both conditions must hold before the code is read back: the server has issued a code and
        // the get-code label shows the expected suffix, so neither can race the other.
        waitFor(() -> server().lastCode("13800000002") != null && getCode.getText().toString().contains("秒后重发"));

        ((EditText) login.findViewById(R.id.et_code)).setText(server().lastCode("13800000002"));
        login.findViewById(R.id.login_bnt).performClick();
        // A successful login finishes the activity, so isFinishing marks the end of the
        // asynchronous exchange.
        waitFor(login::isFinishing);

        String token = PrefsStore.getEncrypted(login, "token");
        // The stored token must map back to user 102, the account the server keeps for this phone.
        assertEquals("102", server().userOfToken(token).id);
        assertEquals("2", PrefsStore.getEncrypted(login, "userType"));
        // The alias joins user type and user id with '&': type 2 and id 102 give 2&102.
        assertEquals("2&102", JPushInterface.alias);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void badPhoneNumbersWarnWithoutARequest() {
        int before = server().requests.size();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText phone = login.findViewById(R.id.et_phoneNumber);
        // An empty field, ten digits, and eleven digits whose first digit is 2 must each raise a
        // dialog.
        for (String bad : new String[]{"", "1380000000", "23800000002"}) {
            phone.setText(bad);
            login.findViewById(R.id.right_get_code).performClick();
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            // Dismissing matters because getLatestDialog would otherwise still report the previous
            // case's dialog as showing.
            ShadowDialog.getLatestDialog().dismiss();
        }
        phone.setText("13800000002");
        // The code field was never filled, so a valid number alone must also be stopped before any
        // request.
        login.findViewById(R.id.login_bnt).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The count was taken before the screen opened, so an equal count proves that no click
        // reached the server.
        assertEquals(before, server().requests.size());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
