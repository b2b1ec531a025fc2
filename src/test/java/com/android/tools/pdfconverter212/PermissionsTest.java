/*
 * Checks how the home screen reacts to the answer to its permission request with code 111. A
 * denied answer must show a dialog whose positive button starts the app's details settings for
 * result with code 120. Returning from settings while still denied shows the offer again, and a
 * further dialog follows after that one is dismissed. The second test only checks that the request
 * is made when one of camera and storage is already granted.
 */
package com.android.tools.pdfconverter212;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.android.tools.pdfconverter212.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class PermissionsTest extends AppTest {
    /**
     * Job 22: the home screen, a CommonActivity, hands its permission answer to RequestPermissions:
     * denied, it offers the settings screen, again on return; granted, no offer.
     */
    @Test
    public void deniedPermissionOffersSettingsUntilGranted() {
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Setup itself makes the request, so the last recorded request is read instead of
        // triggering a new one.
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(111, asked.requestCode);
        screen.onRequestPermissionsResult(111, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult settings = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(120, settings.requestCode);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:" + screen.getPackageName(), settings.intent.getDataString());

        // A cancelled return from settings, still without permissions, must raise a new dialog
        // rather than show the old one again.
        shadowOf(screen).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        Dialog again = ShadowDialog.getLatestDialog();
        assertNotSame(offer, again);
        assertTrue(again.isShowing());
        again.dismiss();
        // After dismissing, another dialog is expected to appear later, so the test waits for it
        // instead of expecting it at once.
        waitUntil(() -> ShadowDialog.getLatestDialog() != again);
        Dialog delayed = ShadowDialog.getLatestDialog();
        assertTrue(delayed.isShowing());
        delayed.dismiss();

        // Permissions are granted in the app and reported as granted before the return from
        // settings, so no further dialog should appear.
        grantAppPermissions();
        screen.onRequestPermissionsResult(111, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        shadowOf(screen).receiveResult(settings.intent, Activity.RESULT_OK, null);
        // Waits a full second of wall-clock time, then checks that the latest dialog is still the
        // one dismissed above, meaning nothing new was shown.
        long end = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > end);
        assertSame(delayed, ShadowDialog.getLatestDialog());
    }

    /** The home screen asks again while one of camera and storage is still denied. */
    @Test
    public void oneDeniedPermissionIsAskedFor() {
        // Only camera is granted and storage stays denied, so the screen must still make its
        // request with code 111.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(111, shadowOf(screen).getLastRequestedPermission().requestCode);
    }
}
