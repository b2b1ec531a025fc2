/*
 * Drives the scan screen reached from the home screen's add dialog: pictures come from the camera
 * or the gallery, can be cropped, and are converted into a one-page PDF. openScan marks the user
 * as paid, grants storage and builds ScanActivity from the intent the dialog starts, keeping its
 * controller so a test can recreate it. answer delivers a result and waits for the image view to
 * show a new picture. Camera permission requests are read back as a started intent and answered
 * through the platform's request-permissions extras.
 */
package com.android.tools.pdfconverter212;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import cn.gz3create.module_ad.vip.VipHelper;

import com.android.tools.pdfconverter212.activity.MainActivity;
import com.android.tools.pdfconverter212.activity.ScanActivity;
import com.android.tools.pdfconverter212.activity.XuLyThanhCongActivity;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfReader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

public class ScanTest extends AppTest {
    /**
     * Kept so the camera test can recreate the activity while the camera is open.
     */
    private ActivityController<ScanActivity> controller;
    private Activity scan;

    /** The scan row of the PDF list's add dialog. */
    private void openScan() {
        VipHelper.setPaidForTest(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(home).clearNextStartedActivities(); // its request for the camera permission
        home.findViewById(R.id.imgAdd).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.lnQuetDuLieu).performClick();
        // Built from the intent the scan row started, so the activity sees the same extras it
        // would get from the add dialog.
        controller = Robolectric.buildActivity(ScanActivity.class, nextStarted(home)).setup();
        scan = controller.get();
    }

    private File copyPicture(File to) throws Exception {
        Files.copy(getClass().getResourceAsStream("/fixtures/picture.png"), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return to;
    }

    /** Answers the request with the data and waits for the picture it shows. */
    private void answer(Intent request, Intent data) {
        // The old drawable is kept so the wait needs a new picture, not just any picture; a null
        // drawable never passes.
        Drawable before = shown();
        shadowOf(scan).receiveResult(request, Activity.RESULT_OK, data);
        waitUntil(() -> shown() != null && shown() != before);
    }

    private Drawable shown() {
        return ((ImageView) scan.findViewById(R.id.imgConvert)).getDrawable();
    }

    /**
     * Presses the camera icon, checks that the request names the camera permission and answers it
     * with the given result. rationale decides whether a denial counts as temporary or as refused
     * for good, as the gallery test shows.
     */
    private void askCamera(int result, boolean rationale) {
        shadowOf(scan.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, rationale);
        scan.findViewById(R.id.imgCamera).performClick();
        Intent request = nextStarted(scan);
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertEquals(Manifest.permission.CAMERA, names[0]);
        shadowOf(scan).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result}));
    }

    /** Job 8: a camera picture (the screen made anew meanwhile), cropped, becomes a one-page PDF of its size, a row, the success screen. */
    @Test
    public void cameraPictureCroppedIsConverted() throws Exception {
        openScan();
        scan.findViewById(R.id.txtCat).performClick();
        // Converting with no picture only shows a toast.
        assertEquals(scan.getString(R.string.str_select_one_p), ShadowToast.getTextOfLatestToast());

        // DCIM in external storage, as on a device (Robolectric keeps them apart)
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        askCamera(PackageManager.PERMISSION_GRANTED, false);
        Intent camera = nextStarted(scan);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The screen is expected to have created one file in DCIM/Camera for the capture, and the
        // fixture picture is written into it before the result comes back.
        copyPicture(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera").listFiles()[0]);
        // the screen is made anew while the camera app is open
        controller.recreate();
        scan = controller.get();
        // A null data intent still must show the picture, so the capture file's path has to
        // survive the recreation above.
        answer(camera, null);

        scan.findViewById(R.id.imgCut).performClick();
        Intent crop = nextStarted(scan);
        Activity cropper = launch(crop);
        ArrayList<View> done = new ArrayList<>();
        // The cropper's confirm button is found by its visible text, and its result intent is
        // passed back as the crop answer.
        cropper.getWindow().getDecorView().findViewsWithText(done, "完成", View.FIND_VIEWS_WITH_TEXT);
        done.get(0).performClick();
        answer(crop, shadowOf(cropper).getResultIntent());

        scan.findViewById(R.id.txtCat).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtOK).performClick();
        // The dialog shown after OK must not be cancellable.
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
        Intent success = nextStarted(scan);
        assertEquals(XuLyThanhCongActivity.class.getName(), success.getComponent().getClassName());
        // The output name comes from the Name extra; Link must be its path in the test folder, and
        // Id must name a row with that name.
        File pdf = new File(folder(), success.getStringExtra("Name"));
        assertEquals(pdf.getPath(), success.getStringExtra("Link"));
        assertEquals(pdf.getName(), row(success.getStringExtra("Id")).getName());
        assertEquals(1, pdfPages(pdf).length);
        Rectangle page = new PdfReader(pdf.getPath()).getPageSize(1);
        // The page size must equal the shown picture's intrinsic width and height, compared
        // through Rectangle.toString.
        assertEquals(new Rectangle(shown().getIntrinsicWidth(), shown().getIntrinsicHeight()).toString(), page.toString());
    }

    /** A gallery picture shows; a refused camera permission toasts, refused for good opens settings. */
    @Test
    public void galleryPictureAndRefusedCamera() throws Exception {
        openScan();
        scan.findViewById(R.id.imgPicture).performClick();
        Intent gallery = nextStarted(scan);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        answer(gallery, new Intent().setData(Uri.fromFile(copyPicture(new File(scan.getCacheDir(), "picture.png")))));

        // Denied with a rationale: only a toast. Denied without a rationale: the app details
        // settings open.
        askCamera(PackageManager.PERMISSION_DENIED, true);
        assertEquals(scan.getString(R.string.Permission_denied), ShadowToast.getTextOfLatestToast());
        askCamera(PackageManager.PERMISSION_DENIED, false);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextStarted(scan).getAction());
    }
}
