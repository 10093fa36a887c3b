/*
 * Exercises the version check and the update download against PolicyServer. Each test sets the
 * latest version the server reports, opens MainActivity or runs CheckUpdateSyncTask, and then
 * inspects the dialogs Robolectric recorded. checkAgainst compares the count of /api/app/version
 * requests before and after, so it knows the new check was answered and not an earlier one. The
 * @After hook puts the server back to version 1, not forced, because the server is shared with
 * every other test.
 */
package com.fennoto.policy;

import static com.fennoto.policy.TestSupport.server;
import static com.fennoto.policy.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fennoto.policy.page.InformationPartActivity;
import com.fennoto.policy.page.MainActivity;
import com.fennoto.policy.update.CheckUpdateSyncTask;
import com.fennoto.policy.update.DownUtil;
import com.fennoto.policy.update.UpdateDialog;
import com.fennoto.policy.utils.PermissionUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    private MainActivity main;

    @After
    public void sameVersion() {
        server().setLatestVersion(1, false);
    }

    private static long versionRequests() {
        // Copies the request log first, so the stream reads a snapshot while the server may still
        // be appending to it.
        return new ArrayList<>(server().requests).stream().filter(r -> r.startsWith("/api/app/version")).count();
    }

    /** Opens the main screen (its home page checks the version); waits until the answer is handled. */
    private void checkAgainst(Integer latest, boolean forced) {
        server().setLatestVersion(latest, forced);
        long before = versionRequests();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both conditions are needed: a new version request reached the server, and okhttp has no
        // call running, so the reply was delivered and not just sent. The idle that follows runs
        // what that reply posted to the main thread.
        waitFor(() -> versionRequests() > before && OkHttpUtils.getOkHttpClient().dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The update dialog shown last, or null. */
    private static UpdateDialog updateDialog() {
        UpdateDialog last = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Keeps overwriting, so the UpdateDialog shown last wins; progress dialogs and alert
            // dialogs are skipped.
            last = d instanceof UpdateDialog ? (UpdateDialog) d : last;
        }
        return last;
    }

    @Test
    public void newerVersionAsksThenDownloadsWithProgressAndInstalls() {
        TestSupport.freshFileProvider();
        // Version 2 against the version 1 that sameVersion restores must bring up the optional
        // update dialog.
        checkAgainst(2, false);
        UpdateDialog dialog = updateDialog();
        assertTrue(dialog.isShowing());
        assertEquals(server().updateinf, ((TextView) dialog.findViewById(R.id.update_content)).getText().toString());
        dialog.findViewById(R.id.update_dialog_bnt).performClick();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());

        // The download runs off the main thread; the install intent being started is the sign that
        // it has finished.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.fennoto.policy.fileProvider", install.getData().getAuthority());
        // The APK is written to the private "szjfapk" dir, named after the app plus "_V" and the
        // latest version (2 here). Its length must equal the bytes the server serves.
        File apk = new File(main.getDir("szjfapk", 0), PermissionUtils.getAppName(main) + "_V2");
        assertEquals(server().apk.length, apk.length());
        assertEquals(100, progress.getProgress());
        assertFalse(progress.isShowing());
    }

    @Test
    public void sameVersionAsksNothingAndNoDataToasts() {
        checkAgainst(1, false);
        assertEquals(null, updateDialog());
        // null makes the server answer that it has no version data. That shows the toast asserted
        // below and no dialog.
        checkAgainst(null, false);
        assertEquals(null, updateDialog());
        assertTrue(ShadowToast.showedToast("版本更新表无数据"));
    }

    @Test
    public void closingAForcedUpdateOffersUpdateOrExit() {
        for (boolean forced : new boolean[]{false, true}) {
            checkAgainst(2, forced);
            UpdateDialog dialog = updateDialog();
            dialog.findViewById(R.id.close_img).performClick();
            // A non-forced dialog just closes. A forced one stays up and opens an alert whose
            // negative button finishes the activity.
            assertEquals(forced, dialog.isShowing());
            if (forced) {
                AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
                assertEquals("立即更新", choice.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
                choice.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                assertTrue(main.isFinishing());
            } else {
                assertEquals(dialog, ShadowDialog.getLatestDialog());
            }
        }
    }

    @Test
    public void taskChecksTheSameWayAndDownUtilWritesTheFile() throws Exception {
        InformationPartActivity host = Robolectric.buildActivity(InformationPartActivity.class).setup().get();
        for (Integer latest : new Integer[]{null, 2}) {
            server().setLatestVersion(latest, false);
            // get() blocks until the background part of the task ends; the idle then runs what the
            // task posted back to the main thread.
            new CheckUpdateSyncTask(host).execute().get();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The null round must have toasted and the version-2 round must have shown the update
        // dialog, the same outcomes as the MainActivity path.
        assertTrue(ShadowToast.showedToast("版本更新表无数据") && updateDialog().isShowing());

        File target = new File(host.getCacheDir(), "update.apk");
        // The download is synchronous here: the file is complete as soon as the call returns.
        new DownUtil().downloadUpdateFile(server().baseUrl() + "/download/policy.apk", target.getPath());
        assertEquals(server().apk.length, target.length());
    }
}
