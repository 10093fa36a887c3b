/*
 * Checks the scan flow on both main screens. A scanned text of the form codeText=<id> binds the
 * signed-in user to that share id and opens the customer manager page. Other texts only show a
 * toast and send no bind request. The screens' answers to permission request code 2 are also
 * checked. start signs a user in, builds the screen and clears what it started at launch, and scan
 * fakes the scanner returning a text.
 */
package com.fennoto.policy;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static com.fennoto.policy.TestSupport.server;
import static com.fennoto.policy.TestSupport.signIn;
import static com.fennoto.policy.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.fennoto.policy.page.BaseActivity;
import com.fennoto.policy.page.MainActivity;
import com.fennoto.policy.page.WebViewNoTitleActivity;
import com.fennoto.policy.page.bankManager.BankManagerMainActivity;
import com.fennoto.policy.utils.PrefsStore;
import com.king.zxing.CaptureActivity;
import com.zhy.http.okhttp.OkHttpUtils;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScanBindTest {

    /**
     * The order matters: the result arrays below give camera first, then storage.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private static BaseActivity start(Class<? extends BaseActivity> screen, String mobile) {
        signIn(RuntimeEnvironment.getApplication(), mobile);
        BaseActivity activity = Robolectric.buildActivity(screen).setup().get();
        // Clearing drops any page the screen opened at start, so later checks see only what the
        // scan causes.
        shadowOf(activity).clearNextStartedActivities();
        return activity;
    }

    /** The scanner is started for REQUEST_CODE_SCAN (as the home page's scan button does) and answers the text. */
    private static void scan(BaseActivity screen, String text) {
        // receiveResult needs a started intent to answer, so the scanner is started first and its
        // intent taken back.
        screen.startActivityForResult(new Intent(screen, CaptureActivity.class), AppConfig.REQUEST_CODE_SCAN);
        Intent capture = shadowOf(screen).getNextStartedActivity();
        // The scanned text returns in the SCAN_RESULT extra with RESULT_OK, as the scanner would
        // deliver it.
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", text));
    }

    @Test
    public void scannedManagerCodeBindsAndOpensMyCustomerManager() {
        // Each row holds the screen, the phone, the bind call it must make and the base of the
        // page it opens; the enterprise user binds through bindShare, the customer manager through
        // bind.
        Object[][] cases = {
                {MainActivity.class, "13800000002", "/api/manager/bindShare", AppConfig.H5_BASE_URL},
                {BankManagerMainActivity.class, "13800000001", "/api/manager/bind", AppConfig.POLICY_URL}};
        for (Object[] c : cases) {
            @SuppressWarnings("unchecked")
            BaseActivity screen = start((Class<? extends BaseActivity>) c[0], (String) c[1]);
            // bind is reset so that each row starts unbound and the final check shows the change.
            server().user((String) c[1]).bind = "0";
            int before = server().requests.size();
            scan(screen, "codeText=101");
            waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
            Intent page = shadowOf(screen).getNextStartedActivity();
            assertEquals(WebViewNoTitleActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(c[3] + "/#/myCustomerMgr?isShowBindDialog=1", page.getStringExtra("url"));
            assertTrue(server().requests.stream().skip(before)
                    .anyMatch(r -> r.startsWith(c[2] + " ") && r.contains("\"shareId\":\"101\"")));
            assertEquals("1", server().user((String) c[1]).bind);
        }
    }

    @Test
    public void scanWithoutCodeTextIsInvalid() {
        for (Class<? extends BaseActivity> c : java.util.Arrays.asList(MainActivity.class, BankManagerMainActivity.class)) {
            BaseActivity screen = start(c, "13800000002");
            int before = server().requests.size();
            // A text without the key, the bare key, and the key with an empty value must all be
            // refused.
            for (String text : new String[]{"https://example.com/?id=101", "codeText", "codeText="}) {
                ShadowToast.reset();
                scan(screen, text);
                // The scanned text is the assertion message, so a failure names the case.
                assertEquals(text, "扫码无效", ShadowToast.getTextOfLatestToast());
            }
            okhttp3.Dispatcher calls = OkHttpUtils.getOkHttpClient().dispatcher();
            // Waiting until the HTTP client has no running or queued calls gives the noneMatch
            // below its meaning; otherwise a late bind request could arrive after the check.
            waitFor(() -> calls.runningCallsCount() + calls.queuedCallsCount() == 0);
            // The prefix covers both bind and bindShare.
            assertTrue(server().requests.stream().skip(before).noneMatch(r -> r.startsWith("/api/manager/bind")));
            assertNull(shadowOf(screen).getNextStartedActivity());
        }
    }

    @Test
    public void cameraAndStoragePermissionAnswers() {
        Application app = RuntimeEnvironment.getApplication();
        for (Class<? extends BaseActivity> c : java.util.Arrays.asList(MainActivity.class, BankManagerMainActivity.class)) {
            BaseActivity screen = start(c, "13800000002");
            // Both flags are blanked so that each screen starts as if nothing had been refused
            // before.
            PrefsStore.saveEncrypted(app, "permission_camera", "");
            PrefsStore.saveEncrypted(app, "permission_write_external_storage", "");
            ShadowDialog.reset();
            // Empty arrays stand for an interrupted request and must record nothing.
            screen.onRequestPermissionsResult(2, new String[0], new int[0]);
            assertEquals("interrupted: nothing recorded", "", PrefsStore.getEncrypted(app, "permission_camera"));
            // The first refusal of both only records camera as Y, with no dialog.
            screen.onRequestPermissionsResult(2, PERMISSIONS, new int[]{PERMISSION_DENIED, PERMISSION_DENIED});
            assertNull("first refusal: no dialog", ShadowDialog.getLatestDialog());
            assertEquals("Y", PrefsStore.getEncrypted(app, "permission_camera"));

            // Once flagged, a refusal raises a warning naming the camera; with camera granted but
            // storage refused, the warning names storage.
            screen.onRequestPermissionsResult(2, PERMISSIONS, new int[]{PERMISSION_DENIED, PERMISSION_DENIED});
            assertTrue(message().startsWith("相机权限"));
            screen.onRequestPermissionsResult(2, PERMISSIONS, new int[]{PERMISSION_GRANTED, PERMISSION_DENIED});
            assertTrue(message().startsWith("存储权限"));

            shadowOf(app).grantPermissions(PERMISSIONS);
            // Both permissions are granted on the application as well as in the result, and the
            // scanner then starts for REQUEST_CODE_SCAN.
            screen.onRequestPermissionsResult(2, PERMISSIONS, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
            ShadowActivity.IntentForResult scan = shadowOf(screen).getNextStartedActivityForResult();
            assertNotNull("scanner opened", scan);
            assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
            assertEquals(AppConfig.REQUEST_CODE_SCAN, scan.requestCode);
            // Denying again makes the next screen in the loop start without them.
            shadowOf(app).denyPermissions(PERMISSIONS);
        }
    }

    /**
     * Dismisses the latest dialog, so that the next answer's dialog is the one checked, then reads
     * its message from the dialog's view.
     */
    private static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("a warning dialog is up", dialog instanceof AlertDialog && dialog.isShowing());
        dialog.dismiss();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
