/*
 * Covers the splash screen that the launcher opens. Once storage permission is in hand, it waits
 * one second and then opens either the guide or, after the guide has been seen, the main screen
 * for the stored user type. The file also checks the proxy warning, the permission request with
 * code 6, and the refusal dialogs that offer exit, settings or asking again. The tests step time
 * with idle(n) and steer the branch taken through values written by PrefsStore.
 */
package com.fennoto.policy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static com.fennoto.policy.TestSupport.idle;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.RuntimeEnvironment;

import com.fennoto.policy.page.GuideActivity;
import com.fennoto.policy.page.MainActivity;
import com.fennoto.policy.page.SplashActivity;
import com.fennoto.policy.page.bankManager.BankManagerMainActivity;
import com.fennoto.policy.utils.PrefsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    @Test
    public void launcherOpensGuideAfterOneSecond() {
        Application app = RuntimeEnvironment.getApplication();
        // Granting storage first lets the splash go straight to its timer instead of asking for
        // permission.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The package's launch intent must resolve to SplashActivity, so the manifest's launcher
        // entry is checked as well.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        idle(1000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Nothing marks the guide as seen, so the guide opens.
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void seenGuideOpensTheMainScreenOfTheUserType() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(STORAGE);
        PrefsStore.saveEncrypted(app, "isFirstIn", "N");
        Class<?>[] mainOf = {BankManagerMainActivity.class, MainActivity.class};
        for (String userType : new String[]{"1", "2"}) {
            PrefsStore.saveEncrypted(app, "userType", userType);
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // At 900 ms nothing has started, and after 100 ms more the main screen has, so the
            // delay is one second.
            idle(900);
            assertNull(shadowOf(splash).getNextStartedActivity());
            idle(100);
            Intent next = shadowOf(splash).getNextStartedActivity();
            // userType 1 leads to BankManagerMainActivity and userType 2 to MainActivity.
            assertEquals(mainOf[userType.equals("1") ? 0 : 1].getName(), next.getComponent().getClassName());
            // The clear-task flag makes the new screen start a fresh task, and the splash also
            // finishes.
            assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
            assertTrue(splash.isFinishing());
        }
    }

    @Test
    public void proxyIsReportedOnlyWithHostAndPort() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // The current proxy properties are saved so the finally block can restore or clear them.
        // They apply to the whole JVM and would otherwise leak into other tests.
        String host = System.getProperty("http.proxyHost");
        String port = System.getProperty("http.proxyPort");
        try {
            System.setProperty("http.proxyHost", "localhost");
            System.clearProperty("http.proxyPort");
            Robolectric.buildActivity(SplashActivity.class).setup();
            // A host without a port produces no toast. Once a port is also set, the next splash
            // shows the proxy warning.
            assertNull(ShadowToast.getTextOfLatestToast());
            System.setProperty("http.proxyPort", "8888");
            Robolectric.buildActivity(SplashActivity.class).setup();
            assertEquals("您当前处于网络代理下，请确认网络环境是否安全!", ShadowToast.getTextOfLatestToast());
        } finally {
            restore("http.proxyHost", host);
            restore("http.proxyPort", port);
        }
    }

    @Test
    public void storagePermissionIsAskedAndGrantingGoesOn() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        // Without a grant, the splash asks only for storage, using request code 6.
        assertEquals(6, asked.requestCode);
        assertArrayEquals(new String[]{STORAGE}, asked.requestedPermissions);
        shadowOf(splash).getNextStartedActivity(); // the system's permission screen
        // Two seconds pass with nothing started, so the timer waits for the permission.
        idle(2000);
        assertNull(shadowOf(splash).getNextStartedActivity());
        splash.onRequestPermissionsResult(6, new String[0], new int[0]); // an interrupted request: nothing happens
        idle(2000);
        assertNull(shadowOf(splash).getNextStartedActivity());

        // A grant for code 6 starts the one-second timer, after which the guide opens.
        splash.onRequestPermissionsResult(6, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle(1000);
        assertEquals(GuideActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusalDialogsOfferExitSettingsOrAskingAgain() {
        Application app = RuntimeEnvironment.getApplication();
        // Granting before launch skips the initial request, so getLastRequestedPermission stays
        // null until the rationale branch asks. Denying afterwards makes the later results read as
        // refused.
        shadowOf(app).grantPermissions(STORAGE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(app).denyPermissions(STORAGE);
        String[] permissions = {STORAGE};
        int[] refused = {PackageManager.PERMISSION_DENIED};

        // refused for good, first time: exit or settings, and the marker is set
        splash.onRequestPermissionsResult(6, permissions, refused);
        AlertDialog dialog = latest("拒绝", "去设置");
        assertEquals("存储权限是该应用的必要权限，如拒绝将无法使用该应用。", message(dialog));
        assertEquals("Y", PrefsStore.getEncrypted(app, "permission_write_external_storage"));
        // The negative button, labelled 去设置, opens this package's app details page in system
        // settings.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // idle(0) runs what the click posted without moving time forward.
        idle(0);
        Intent settings = shadowOf(splash).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.fennoto.policy", settings.getDataString());

        // refused for good again: the message points to the settings; 拒绝 ends the process
        splash.onRequestPermissionsResult(6, permissions, refused);
        dialog = latest("拒绝", "去设置");
        assertTrue(message(dialog).endsWith("请您在应用设置中打开权限。"));
        assertExits(dialog);

        // refused once with a rationale: ask again
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        splash.onRequestPermissionsResult(6, permissions, refused);
        dialog = latest("拒绝", "去允许");
        assertNull(shadowOf(splash).getLastRequestedPermission());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        // The negative button, 去允许, sends a new request with code 6.
        assertEquals(6, shadowOf(splash).getLastRequestedPermission().requestCode);
    }

    /**
     * Shared checks for the refusal dialogs. The dialog must be showing and must not be
     * cancelable, so back cannot skip the choice. The positive button holds the exit text and the
     * negative button holds the other action.
     */
    private static AlertDialog latest(String exitText, String otherText) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(exitText, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(otherText, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        return dialog;
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static void assertExits(AlertDialog dialog) {
        // System.exit cannot be caught directly, so a SecurityManager whose checkExit throws turns
        // the exit into an exception carrying its status. checkPermission is overridden to allow
        // everything else, and the previous manager is restored in finally.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle(0);
            // fail throws an AssertionError, which the SecurityException catch does not take, so a
            // click that never exits fails the test.
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
    }

    private static void restore(String key, String value) {
        // A null saved value means the property was absent before, so it is cleared rather than
        // set.
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }

}
