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

import com.android.tools.pdfconverter212.activity.CommonActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class PermissionsTest extends AppTest {
    public static class Screen extends CommonActivity {
        @Override
        public Activity getInstance() {
            return this;
        }
    }

    /** Job 22: a denied permission offers the settings screen, again on return; granted, no offer. */
    @Test
    public void deniedPermissionOffersSettingsUntilGranted() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        String[] camera = {Manifest.permission.CAMERA};
        screen.onRequestPermissionsResult(1, camera, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult settings = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(120, settings.requestCode);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:" + screen.getPackageName(), settings.intent.getDataString());

        shadowOf(screen).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        Dialog again = ShadowDialog.getLatestDialog();
        assertNotSame(offer, again);
        assertTrue(again.isShowing());
        again.dismiss();
        waitUntil(() -> ShadowDialog.getLatestDialog() != again);
        Dialog delayed = ShadowDialog.getLatestDialog();
        assertTrue(delayed.isShowing());
        delayed.dismiss();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        screen.onRequestPermissionsResult(1, camera, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(screen).receiveResult(settings.intent, Activity.RESULT_OK, null);
        long end = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > end);
        assertSame(delayed, ShadowDialog.getLatestDialog());
    }
}
