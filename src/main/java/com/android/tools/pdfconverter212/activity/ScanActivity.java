/*
 * Turns one photo into a single-page PDF and hands it to AsyncTaskChuyenDoi as a new FileModel.
 * The photo comes from the camera, the gallery or the crop screen, and each result is loaded into
 * mImageConvert and sets hasImage. Convert reads the bitmap back from that view, so whatever it
 * shows is what gets written. convertPDF must fill link, name and size before the FileModel is
 * built from them. Dialogs and the shared CompositeDisposable are released in onDestroy.
 */
package com.android.tools.pdfconverter212.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import cn.gz3create.scyh_account.cropper.CropImage;

import com.android.tools.pdfconverter212.AsyncTaskChuyenDoi;
import com.android.tools.pdfconverter212.R;
import com.android.tools.pdfconverter212.db.entity.FileModel;
import com.android.tools.pdfconverter212.model.DateTimeUtils;
import com.android.tools.pdfconverter212.utils.FileUtil;
import com.bumptech.glide.Glide;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import io.reactivex.disposables.CompositeDisposable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ScanActivity extends AppCompatActivity implements View.OnClickListener {

    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    private static final String TAG = "ScanActivity";

    private String cameraFilePath;
    /**
     * Request code for the camera result; the gallery pick uses the literal 150 in showPhoto and
     * onActivityResult.
     */
    private static final int Image_Capture_Code = 1010;

    private ImageView mImageConvert;
    private Dialog mDialog;
    /**
     * Last image from the camera or gallery; the crop button does nothing while it is null.
     */
    private Uri uri;
    /**
     * Gate for the convert button; the three successful result branches set it to true and no
     * shown code sets it back to false.
     */
    private boolean hasImage = false;
    private Dialog mDialogChuyenDoi;
    private AsyncTaskChuyenDoi asyncTaskChuyenDoi;
    /**
     * Written by convertPDF and read right after it to build the FileModel; size is whole KiB as
     * text.
     */
    private String link, name, size;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        // The camera app may outlive this process; the photo's path comes back with the state.
        if (savedInstanceState != null) {
            cameraFilePath = savedInstanceState.getString("cameraFilePath");
        }

        ImageView mImageCamera = findViewById(R.id.imgCamera);
        ImageView mImagePicture = findViewById(R.id.imgPicture);
        mImageConvert = findViewById(R.id.imgConvert);
        TextView txtCat = findViewById(R.id.txtCat);
        ImageView mImageBack = findViewById(R.id.imgBack);
        ImageView imgCut = findViewById(R.id.imgCut);

        mImageBack.setOnClickListener(this);
        mImagePicture.setOnClickListener(this);
        mImageCamera.setOnClickListener(this);
        txtCat.setOnClickListener(this);
        imgCut.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Crop starts from uri, so tapping it before any camera or gallery result does nothing.
        if (id == R.id.imgCut) {
            if (uri != null) {
                CropImage.activity(uri)
                        .setMultiTouchEnabled(true)
                        .start(this);
            }

        } else if (id == R.id.imgCamera) {
            XXPermissions.with(this).permission(Manifest.permission.CAMERA)
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            if (all) {
                                captureFromCamera();
                            }
                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean never) {
                            // never means the user blocked the prompt for good, so the app's
                            // permission settings page is opened instead of a toast.
                            if (never) {
                                XXPermissions.startPermissionActivity(ScanActivity.this, permissions);
                            } else {
                                Toast.makeText(ScanActivity.this, R.string.Permission_denied, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        } else if (id == R.id.imgPicture) {
            showPhoto();
        } else if (id == R.id.txtCat) {
            if (hasImage) {
                xuLyChuyenDoi();
            } else {
                Toast.makeText(this, R.string.str_select_one_p, Toast.LENGTH_SHORT).show();
            }

        } else if (id == R.id.imgBack) {
            finish();
        }

    }


    private void xuLyChuyenDoi() {
        // A fresh quality dialog is built on each tap; mDialog keeps the latest one so onDestroy
        // can dismiss it.
        mDialog = new Dialog(this);
        mDialog.setContentView(R.layout.dialog_chatluong_pdf);
        TextView txtThoat = mDialog.findViewById(R.id.txtThoat);
        TextView txtOK = mDialog.findViewById(R.id.txtOK);
        txtThoat.setOnClickListener(v -> mDialog.cancel());
        txtOK.setOnClickListener(v -> {
            mDialogChuyenDoi = new Dialog(ScanActivity.this);
            mDialogChuyenDoi.setContentView(R.layout.dialog_chuyendoi);
            mDialogChuyenDoi.setCancelable(false);
            mDialogChuyenDoi.show();
            // Must run before the model is filled, because it is what sets link, name and size;
            // the model takes whatever those fields hold when it returns.
            convertPDF();
            FileModel fileModel = new FileModel();
            fileModel.setLink(link);
            fileModel.setLinkUpdate(link);
            fileModel.setName(name);
            fileModel.setDateCreate(DateTimeUtils.dateHere());
            fileModel.setSize(size);
            // The task gets the non-cancellable progress dialog and the activity's disposables,
            // which onDestroy clears.
            asyncTaskChuyenDoi = new AsyncTaskChuyenDoi(this, mDialogChuyenDoi, fileModel, compositeDisposable);
            asyncTaskChuyenDoi.execute();

        });
        mDialog.show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("cameraFilePath", cameraFilePath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == Image_Capture_Code) {
            if (resultCode == RESULT_OK) {
                // cameraFilePath may have come back through onCreate's saved state if the process
                // was recreated while the camera was open.
                uri = Uri.parse(cameraFilePath);
                Glide.with(getApplicationContext())
                        .load(uri).into(mImageConvert);
                hasImage = true;
            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(ScanActivity.this, getResources().getString(R.string.Cancelled), Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == 150) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    uri = data.getData();
                    Glide.with(getApplicationContext())
                            .load(uri).into(mImageConvert);
                    hasImage = true;
                }
            }

        }

        // Result of the crop screen
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // The crop screen's URI is loaded into the view but is not stored in uri, so a second
            // crop starts again from the uncropped image.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                if (result != null) {
                    Glide.with(getApplicationContext())
                            .load(result.getUri()).into(mImageConvert);
                    hasImage = true;
                }
            }
        }
    }

    private File createImageFile() throws IOException {
        // The second-resolution stamp names the file, and createTempFile adds random characters,
        // so two shots in the same second still get distinct files.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA)
                .format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // Photos go to the public DCIM/Camera folder, which is created first if it is missing.
        File path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        if (!path.exists()) {
            path.mkdirs();
        }
        File imageFile = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                path      /* directory */
        );
        cameraFilePath = "file://" + imageFile.getAbsolutePath();

        return imageFile;
    }

    private void captureFromCamera() {
        try {

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // createImageFile runs here as an argument, so cameraFilePath is set before the camera
            // starts. The camera app gets a FileProvider content URI for the same file, and the
            // authority has to match a provider the app declares.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(
                    this, "cn.g23c.pdfconverter.provider", createImageFile()));
            startActivityForResult(intent, Image_Capture_Code);

        } catch (IOException e) {
            // If the file cannot be created, the camera is not launched and the failure is only
            // logged.
            Log.e("KiemTra", "Camera  " + e.toString());
        }
    }

    private void showPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 150);
    }

    private void convertPDF() {
        mImageConvert.invalidate();
        // The bitmap is taken from what the view displays, so a cropped image is converted if
        // cropping was the last result.
        BitmapDrawable drawable = (BitmapDrawable) mImageConvert.getDrawable();
        Bitmap bitmap = drawable.getBitmap();
        if (bitmap != null) {
            PdfDocument document = new PdfDocument();
            // The page size equals the bitmap in pixels, for example a 1080×1920 bitmap gives a
            // 1080×1920 page numbered 1.
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(bitmap.getWidth(), bitmap.getHeight(), 1).create();
            PdfDocument.Page page = document.startPage(pageInfo);
            Canvas canvas = page.getCanvas();
            Paint paint = new Paint();
            // A white fill first, so transparent pixels come out white rather than transparent.
            paint.setColor(Color.WHITE);
            canvas.drawPaint(paint);
            bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
            canvas.drawBitmap(bitmap, 0, 0, null);
            document.finishPage(page);
            File root = FileUtil.getRootDirectory(getApplicationContext());
            // The file name is the current millisecond count plus ".pdf", placed in the app's root
            // directory.
            File file = new File(root, System.currentTimeMillis() + ".pdf");
            link = file.getPath();
            name = file.getName();


            try (FileOutputStream out = new FileOutputStream(file)) {
                document.writeTo(out);
                // Integer division gives whole KiB, so a 1500-byte file is stored as "1".
                size = String.valueOf(file.length() / 1024);
            } catch (IOException e) {
                Log.e(TAG, "convertPDF: ", e);
            }
            // The document is closed after the write attempt whether or not it succeeded.
            document.close();
        } else {
            Toast.makeText(this, getResources().getString(R.string.chuyen_doi_that_bai), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing disposes the task's pending subscriptions so their callbacks do not reach a
        // destroyed activity.
        compositeDisposable.clear();

        // Both dialogs are dismissed if they were ever built, so their windows are not leaked.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        if (mDialogChuyenDoi != null) {
            mDialogChuyenDoi.dismiss();
        }
    }
}
