/*
 * Prints what the app shows rather than asserting it. The splash's permission request is answered
 * as granted both in the shadow application and through onRequestPermissionsResult. The intent the
 * splash then started is built into a live activity, and printTexts walks that activity's view
 * tree recursively.
 */
package com.android.tools.pdfconverter212;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.tools.pdfconverter212.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The README's start command (not part of the test run): starts the app from its launcher
 * SplashActivity as a new user, grants the permissions the splash asks for, follows it to the next
 * screen and prints that screen's activity and the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        print(splash);
        // The splash must have asked for something, since getLastRequestedPermission gives null
        // when nothing was requested.
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        int[] granted = new int[request.requestedPermissions.length];
        for (int i = 0; i < granted.length; i++) granted[i] = PackageManager.PERMISSION_GRANTED;
        // Granting in the shadow application makes later checkSelfPermission calls pass; the
        // callback below only reports the answer.
        shadowOf(splash.getApplication()).grantPermissions(request.requestedPermissions);
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Passing the intent to buildActivity gives the next screen the same extras the splash put
        // in it.
        Activity screen = Robolectric.buildActivity(classOf(next), next).setup().get();
        // lets the file list load in the background and show
        for (int i = 0; i < 20; i++) {
            // idleFor runs main-looper tasks due within 50 ms of virtual time, and the sleep gives
            // background threads real time; 20 rounds give about one second of each.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        print(screen);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // The activity class is loaded by the component name the intent carries.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(Activity activity) {
        System.out.println("\nScreen: " + activity.getClass().getName());
        printTexts(activity.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        // An invisible or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty texts are left out of the output.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
