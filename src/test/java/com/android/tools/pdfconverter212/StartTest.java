/*
 * Checks the launcher splash screen: its layout shows an image and then the app name, and it asks
 * for exactly three permissions in a fixed order. Once all three are answered as granted, it
 * starts MainActivity and finishes.
 */
package com.android.tools.pdfconverter212;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.tools.pdfconverter212.activity.MainActivity;
import com.android.tools.pdfconverter212.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

public class StartTest extends AppTest {
    /** Job 1: the splash shows name and icon, asks for its permissions, then opens MainActivity. */
    @Test
    public void splashAsksPermissionsThenOpensHome() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The first child of the content frame is the root the splash set, and its children are
        // compared by position.
        ViewGroup root = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(root.getChildAt(0) instanceof ImageView);
        assertEquals("PDF转换器", ((TextView) root.getChildAt(1)).getText().toString());

        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // Arrays.asList compares in sequence, so the order of the request matters, not just its
        // members.
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA),
                Arrays.asList(request.requestedPermissions));
        // There is one result per requested permission.
        int[] granted = new int[3];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // Only the callback is sent and the shadow application's permissions stay unchanged, so
        // the splash moves on from the answer alone.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
