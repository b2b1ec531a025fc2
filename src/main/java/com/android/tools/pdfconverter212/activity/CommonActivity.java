/*
 * Base activity that sends permission results and activity results to the RequestPermissions
 * singleton, naming the screen through the subclass's getInstance(). When a result comes back
 * under the settings request code, a background ThreadA waits half a second and then posts to
 * handler. MyHandler then re-runs the same check with REQUEST_SETTINGS on the handler's thread,
 * which gives the settings change time to take effect before it is read again.
 */
package com.android.tools.pdfconverter212.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.tools.pdfconverter212.utils.RequestPermissions;

import java.lang.ref.WeakReference;

public abstract class CommonActivity extends AppCompatActivity {
    /**
     * Built while the object is being constructed, so getInstance() runs before the subclass's own
     * field initializers. The no-looper Handler constructor binds to the looper of the thread that
     * constructs the activity.
     */
    protected Handler handler = new MyHandler(getInstance());

    public abstract Activity getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        RequestPermissions.getInstance().applyResultDispose(requestCode, grantResults, getInstance());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result goes through the check, with null grant results because no
        // permission dialog produced them.
        RequestPermissions.getInstance().applyResultDispose(requestCode, null, getInstance());
        // Re-check the permission shortly after returning from the settings screen
        if (requestCode == RequestPermissions.REQUEST_SETTINGS) {
            ThreadA threadA = new ThreadA();
            threadA.start();
        }

    }


    /**
     * Static and holding only a weak reference, so a pending message does not keep the activity
     * alive. Once the activity is collected, messages are dropped.
     */
    static class MyHandler extends Handler {
        private WeakReference<Activity> activityWeakReference;

        public MyHandler(Activity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        public MyHandler(@NonNull Looper looper, Activity activity) {
            super(looper);
            activityWeakReference = new WeakReference<>(activity);
        }

        public MyHandler(Callback callback, Activity activity) {
            super(callback);
            activityWeakReference = new WeakReference<>(activity);
        }

        public MyHandler(@NonNull Looper looper, Callback callback, Activity activity) {
            super(looper, callback);
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            Activity activity = activityWeakReference.get();
            if (activity != null) {
                // Message contents are ignored; every message re-runs the check under request code
                // REQUEST_SETTINGS.
                RequestPermissions.getInstance().applyResultDispose(RequestPermissions.REQUEST_SETTINGS, null, activity);
            }
        }
    }

    class ThreadA extends Thread {
        @Override
        public void run() {
            super.run();
            try {
                // If interrupted, the stack trace is printed and the message is still sent, only
                // sooner.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            handler.sendEmptyMessage(0);
        }
    }
}
