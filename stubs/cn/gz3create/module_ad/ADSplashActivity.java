/*
 * Stand-in for the ad module's splash screen: no splash ad. It shows the icon and app name the
 * subclass gives, asks for the permissions it lists, then opens the screen named by the manifest
 * meta-data NEXT_ACTIVITY on this activity and finishes.
 */
package cn.gz3create.module_ad;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a centred vertical splash layout from the subclass's background, optional logo, icon and
 * app name, and fades it in when isAnimator is true. Permissions not yet granted are then
 * requested. Once that request is answered, or at once if none are missing, it starts the class
 * named in this activity's NEXT_ACTIVITY meta-data and finishes.
 */
public abstract class ADSplashActivity extends AppCompatActivity {
    private static final String TAG = "ADSplashActivity";
    private static final String NEXT_ACTIVITY = "cn.gz3create.module_ad.NEXT_ACTIVITY";
    private static final int REQUEST_PERMISSIONS = 100;

    public abstract int setLogoRes();

    public abstract String[] setPermissions();

    public abstract boolean isAnimator();

    public abstract String setAppName();

    public abstract int setIconRes();

    public abstract Drawable setRootBackground();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        Drawable background = setRootBackground();
        if (background != null) {
            root.setBackground(background);
        }
        if (setLogoRes() != 0) {
            ImageView logo = new ImageView(this);
            logo.setImageResource(setLogoRes());
            root.addView(logo);
        }
        ImageView icon = new ImageView(this);
        icon.setImageResource(setIconRes());
        root.addView(icon);
        TextView name = new TextView(this);
        name.setText(setAppName());
        root.addView(name);
        if (isAnimator()) {
            root.setAlpha(0f);
            root.animate().alpha(1f);
        }
        setContentView(root);

        // Only the permissions not granted yet are asked for.
        List<String> denied = new ArrayList<>();
        for (String permission : setPermissions()) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            openNext();
        } else {
            ActivityCompat.requestPermissions(this, denied.toArray(new String[0]), REQUEST_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Goes on whatever the answer; each screen checks what it needs itself.
        if (requestCode == REQUEST_PERMISSIONS) {
            openNext();
        }
    }

    private void openNext() {
        try {
            Bundle metaData = getPackageManager()
                    .getActivityInfo(getComponentName(), PackageManager.GET_META_DATA).metaData;
            String next = metaData == null ? null : metaData.getString(NEXT_ACTIVITY);
            if (next != null) {
                startActivity(new Intent().setClassName(this, next));
            } else {
                Log.e(TAG, "openNext: no " + NEXT_ACTIVITY + " meta-data");
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "openNext: ", e);
        }
        // Runs even when no next screen was found or the lookup failed, which leaves the user with
        // no screen from here.
        finish();
    }
}
