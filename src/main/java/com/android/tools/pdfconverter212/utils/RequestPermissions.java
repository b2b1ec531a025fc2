package com.android.tools.pdfconverter212.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.android.tools.pdfconverter212.R;

/**
 * Re-checks the permissions the manifest asks for and, while one is still denied, offers
 * the app's settings screen.
 */
public class RequestPermissions {
    private static final String TAG = "RequestPermissions";

    /**
     * The settings screen is opened under this code; CommonActivity re-checks when it returns.
     */
    public static final int REQUEST_SETTINGS = 120;

    private static RequestPermissions instance;

    /**
     * The offer on screen, so the second re-check after the settings screen does not stack
     * another one on the same activity.
     */
    private AlertDialog dialog;

    public static synchronized RequestPermissions getInstance() {
        if (instance == null) {
            instance = new RequestPermissions();
        }
        return instance;
    }

    /**
     * grantResults may be null (an activity result carries none); the permissions are read again
     * from the system either way.
     */
    public void applyResultDispose(int requestCode, int[] grantResults, Activity activity) {
        if (!hasDeniedPermission(activity)) {
            return;
        }
        if (dialog != null && dialog.isShowing() && dialog.getOwnerActivity() == activity) {
            return;
        }
        dialog = new AlertDialog.Builder(activity)
                .setMessage(R.string.Permission_denied)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", activity.getPackageName(), null));
                    activity.startActivityForResult(intent, REQUEST_SETTINGS);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.setOwnerActivity(activity);
        dialog.setOnDismissListener(d -> {
            if (dialog == d) {
                dialog = null;
            }
        });
        dialog.show();
    }

    private boolean hasDeniedPermission(Activity activity) {
        PackageManager pm = activity.getPackageManager();
        String[] requested;
        try {
            PackageInfo info = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            requested = info.requestedPermissions;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "hasDeniedPermission: ", e);
            return false;
        }
        if (requested == null) {
            return false;
        }
        for (String permission : requested) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }
}
