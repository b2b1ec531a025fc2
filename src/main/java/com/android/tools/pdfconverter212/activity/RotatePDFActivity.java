/*
 * Lets the user pick one stored PDF and a rotation angle, then saves that angle to the file's
 * database row. The picker activity returns the file's name, id and path, which fill fileModel and
 * id. The angle dialog sets rotate to 90, 180 or 270, and its OK copies the angle label onto the
 * screen. The rotate button writes the angle with updateRotate and, once that succeeds, starts
 * MyAsyncTask with fileModel and shows the progress layout. onResume restores the idle screen.
 */
package com.android.tools.pdfconverter212.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.android.tools.pdfconverter212.MyAsyncTask;
import com.android.tools.pdfconverter212.R;
import com.android.tools.pdfconverter212.ads.MyBaseActivityWithAds;
import com.android.tools.pdfconverter212.db.FileDatabase;
import com.android.tools.pdfconverter212.db.entity.FileModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class RotatePDFActivity extends MyBaseActivityWithAds implements View.OnClickListener{
    private static final String TAG = "RotatePDFActivity";
    /**
     * Result extra keys that must match the ones the picker activity puts into its result.
     */
    private static final String FILE_NAME = "FileName";
    private static final String ID = "Id";
    private static final String LINK = "Link";
    private TextView mTxtFileName;
    private TextView mTxtChonGocXoay;
    private TextView mTxtXoayTep;
    private LinearLayout lnDangXuLy;
    private CheckBox cb90, cb180, cb270;
    private TextView txtHuy, txtOK;
    private Dialog mDialogChonGocXoay;
    private String sGocXoay;
    /**
     * Request code that onActivityResult checks before trusting the returned extras.
     */
    public static final int REQUEST_XOAYTEP = 118;

    /**
     * Starts at 90 to match the default label chin_muoi_do set in onCreate.
     */
    private int rotate = 90;
    /**
     * Row id of the chosen file; it stays null until onActivityResult fills it.
     */
    private String id;
    private FileModel fileModel;

    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xoaytep);
        mTxtChonGocXoay = findViewById(R.id.txtChonGocXoay);
        ImageView mImgBack = findViewById(R.id.imgBack);
        TextView mTxtChonTep = findViewById(R.id.txtChonTep);
        mTxtFileName = findViewById(R.id.txtFileName);
        mTxtXoayTep = findViewById(R.id.txtXoayTep);
        lnDangXuLy = findViewById(R.id.lnDangXuLy);

        mTxtChonGocXoay.setOnClickListener(this);
        mImgBack.setOnClickListener(this);
        mTxtChonTep.setOnClickListener(this);
        mTxtXoayTep.setOnClickListener(this);

        fileModel = new FileModel();
        sGocXoay = getResources().getString(R.string.chin_muoi_do);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.imgBack:
                finish();
                break;
            case R.id.txtChonGocXoay:
                mDialogChonGocXoay = new Dialog(this);
                mDialogChonGocXoay.setContentView(R.layout.dialog_chongocxoay);
                addControls();
                mDialogChonGocXoay.show();
                break;
            case R.id.txtChonTep:
                startActivityForResult(new Intent(getApplicationContext(), ChosePDFOneFileActivity.class), REQUEST_XOAYTEP);
                break;
            case R.id.txtXoayTep:
                // A file counts as chosen once onActivityResult has replaced the label; while the
                // label still equals the k_co_tep_dc_chon text, rotating is refused.
                if (mTxtFileName.getText().equals(getResources().getString(R.string.k_co_tep_dc_chon))){
                    Toast.makeText(RotatePDFActivity.this, getResources().getString(R.string.chua_chon_tep_xoay), Toast.LENGTH_LONG).show();
                } else {
                        // The angle is saved before any other work, and the task and progress
                        // start only if the update succeeds; a failure is only logged.
                        compositeDisposable.add(FileDatabase.getInstance().fileDao().updateRotate(id, rotate)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(() -> {

                                    new MyAsyncTask(this, fileModel).execute();
                                    lnDangXuLy.setVisibility(View.VISIBLE);
                                    mTxtXoayTep.setVisibility(View.GONE);

                                }, throwable -> {
                                    Log.e(TAG, "onClick: ", throwable);
                                }));
                }
                break;
        }
    }
    /**
     * Copies src to dst in one channel transfer; try-with-resources closes both streams even if
     * the transfer throws.
     */
    public void copy(File src, File dst) throws IOException {
        try (FileInputStream inStream = new FileInputStream(src);
             FileOutputStream outStream = new FileOutputStream(dst)) {
            FileChannel inChannel = inStream.getChannel();
            FileChannel outChannel = outStream.getChannel();
            inChannel.transferTo(0, inChannel.size(), outChannel);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Resets what a started rotation left: progress hidden and the rotate button shown again.
        lnDangXuLy.setVisibility(View.GONE);
        mTxtXoayTep.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled picks and results without data are ignored, keeping any earlier choice.
        if (requestCode == REQUEST_XOAYTEP && resultCode == Activity.RESULT_OK && data != null){
            String name = data.getStringExtra(FILE_NAME);
            id = data.getStringExtra(ID);
            String Link = data.getStringExtra(LINK);
            fileModel.setLink(Link);
            fileModel.setName(name);
            fileModel.setId(id);
            mTxtFileName.setText(name);
            // The blue color marks the label as an actual chosen file rather than the placeholder
            // text.
            mTxtFileName.setTextColor(getResources().getColor(R.color.color_blue));
        }
    }
    private void addControls() {
        cb90 = mDialogChonGocXoay.findViewById(R.id.cb90);
        cb180 = mDialogChonGocXoay.findViewById(R.id.cb180);
        cb270 = mDialogChonGocXoay.findViewById(R.id.cb270);
        txtHuy = mDialogChonGocXoay.findViewById(R.id.txtHuy);
        txtOK = mDialogChonGocXoay.findViewById(R.id.txtOK);
        // The three boxes behave as a radio group: each click unchecks the other two and sets
        // rotate at once, for example cb180 sets it to 180.
        cb90.setOnClickListener(view -> {
            cb180.setChecked(false);
            cb270.setChecked(false);
            sGocXoay = getResources().getString(R.string.chin_muoi_do);
            rotate = 90;
        });
        cb180.setOnClickListener(view -> {
            cb90.setChecked(false);
            cb270.setChecked(false);
            sGocXoay = getResources().getString(R.string.mot_tram_80_do);
            rotate = 180;
        });
        cb270.setOnClickListener(view -> {
            cb90.setChecked(false);
            cb180.setChecked(false);
            sGocXoay = getResources().getString(R.string.hai_tram_70_do);
            rotate = 270;
        });
        txtHuy.setOnClickListener(view -> mDialogChonGocXoay.cancel());
        txtOK.setOnClickListener(view -> {
            // Only OK copies the chosen angle's label to the screen; Cancel just closes the
            // dialog.
            mTxtChonGocXoay.setText(sGocXoay);
            mDialogChonGocXoay.cancel();
        });
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposes a pending rotate update, so its callback cannot start the task after
        // destruction.
        compositeDisposable.clear();
    }
}
