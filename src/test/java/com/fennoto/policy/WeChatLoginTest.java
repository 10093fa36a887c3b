/*
 * Covers WeChat sign-in against PolicyServer. The WeChat identity comes from the "wechat.unionid"
 * system property, which the @After hook clears. The first test walks the unbound path:
 * LoginActivity asks for a token by union id, goes to BindingActivity, binds a phone with the code
 * read back from the server, and returns through newIntent to reach MainActivity; a second login
 * then goes straight in. The second test checks the binding screen's own validation, confirms none
 * of it reaches the server, and checks that a wrong code opens nothing.
 */
package com.fennoto.policy;

import static com.fennoto.policy.TestSupport.server;
import static com.fennoto.policy.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.fennoto.policy.page.MainActivity;
import com.fennoto.policy.page.mine.activity.BindingActivity;
import com.fennoto.policy.page.mine.activity.LoginActivity;
import com.fennoto.policy.utils.PrefsStore;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.After;
import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WeChatLoginTest {

    @After
    public void clearIdentity() {
        System.clearProperty("wechat.unionid");
    }

    @Test
    public void unboundWeChatBindsAPhoneThenSignsIn() {
        // nanoTime makes the union id new, so the shared server never already has it bound from an
        // earlier test.
        String unionId = "wx-test-" + System.nanoTime();
        System.setProperty("wechat.unionid", unionId);
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        login.findViewById(R.id.wx_login).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent toBinding = shadowOf(login).getNextStartedActivity();
        assertEquals(BindingActivity.class.getName(), toBinding.getComponent().getClassName());
        // The token request carrying this union id is what sent the unbound user to binding.
        assertTrue(server().requests.stream().anyMatch(r -> r.startsWith("/api/user/token") && r.contains(unionId)));

        BindingActivity binding = Robolectric.buildActivity(BindingActivity.class, toBinding).setup().get();
        ((EditText) binding.findViewById(R.id.et_phoneNumber)).setText("13800000003");
        binding.findViewById(R.id.right_get_code).performClick();
        // The code request is asynchronous; the server keeps the last code for each phone, and
        // that code is typed back in.
        waitFor(() -> server().lastCode("13800000003") != null);
        ((EditText) binding.findViewById(R.id.et_code)).setText(server().lastCode("13800000003"));
        binding.findViewById(R.id.login_bnt).performClick();
        waitFor(() -> shadowOf(binding).peekNextStartedActivity() != null);
        Intent back = shadowOf(binding).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        // Binding links the union id to the user seeded for that phone.
        assertEquals(unionId, server().user("13800000003").unionid);

        controller.newIntent(back); // LoginActivity is singleTask: the waiting instance gets the reply
        assertTrue(login.isFinishing());
        String token = PrefsStore.getEncrypted(login, "token");
        // The phone 13800000003 is seeded as user id 103, with user type 3.
        assertEquals("103", server().userOfToken(token).id);
        assertEquals("3", PrefsStore.getEncrypted(login, "userType"));
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // now bound: WeChat login goes straight in
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        again.findViewById(R.id.wx_login).performClick();
        waitFor(again::isFinishing);
        assertEquals("103", server().userOfToken(PrefsStore.getEncrypted(again, "token")).id);
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bindingChecksPhoneAndCode() {
        // Remembers the log size, so only requests made by this test are checked later.
        int before = server().requests.size();
        Intent intent = new Intent().putExtra("unionId", "wx-checks").putExtra("nickname", "n");
        BindingActivity binding = Robolectric.buildActivity(BindingActivity.class, intent).setup().get();
        EditText phone = binding.findViewById(R.id.et_phoneNumber);
        EditText code = binding.findViewById(R.id.et_code);
        // Empty, ten digits, and eleven digits not starting with 1: each pair holds the input and
        // the warning text it must produce.
        String[][] badPhones = {{"", "请输入手机号码"}, {"1380000000", "请输入正确的手机号码"}, {"23800000002", "请输入正确的手机号码"}};
        for (String[] bad : badPhones) {
            phone.setText(bad[0]);
            binding.findViewById(R.id.right_get_code).performClick();
            assertEquals(bad[1], warning());
        }
        phone.setText("");
        code.setText("123456");
        binding.findViewById(R.id.login_bnt).performClick();
        assertEquals("请输入手机号码", warning());
        phone.setText("13800000004");
        code.setText("");
        binding.findViewById(R.id.login_bnt).performClick();
        assertEquals("请输入验证码", warning());
        okhttp3.Dispatcher calls = OkHttpUtils.getOkHttpClient().dispatcher();
        // Waits until okhttp has nothing running or queued, so any request that did go out is
        // already in the log.
        waitFor(() -> calls.runningCallsCount() + calls.queuedCallsCount() == 0);
        assertTrue(server().requests.stream().skip(before).noneMatch(r -> r.startsWith("/api/user/sendApplyCode") || r.startsWith("/api/user/bindWechat")));

        // Not the code the server sent, so binding fails.
        code.setText("000000x"); // wrong code: the server refuses, nothing opens
        binding.findViewById(R.id.login_bnt).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the loading dialog closes on the reply
        assertNull(shadowOf(binding).getNextStartedActivity());
        // The union id must not have been linked to this phone's user.
        assertFalse("wx-checks".equals(server().user("13800000004").unionid));
    }

    private static String warning() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog is dismissed before reading, so the next check finds a fresh one; its message
        // view still holds the text.
        assertTrue("a warning dialog is up", dialog instanceof AlertDialog && dialog.isShowing());
        dialog.dismiss();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
