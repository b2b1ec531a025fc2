/*
 * Compresses a chosen PDF into a new file and records it. ChosePDFOneFileActivity returns an "Id",
 * and its FileModel is loaded from the database into fileModel. The output-name dialog then runs
 * zip on an io thread, which writes the compressed copy into the app's root directory, rewrites
 * fileModel for the new file and inserts it. Only after zip succeeds does AsysncTaskChuyenDoiNen
 * run with that same model. The level dialog only changes a label.
 */
package com.android.tools.pdfconverter212.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.tools.pdfconverter212.AsysncTaskChuyenDoiNen;
import com.android.tools.pdfconverter212.R;
import com.android.tools.pdfconverter212.ads.MyBaseActivityWithAds;
import com.android.tools.pdfconverter212.db.FileDatabase;
import com.android.tools.pdfconverter212.db.entity.FileModel;
import com.android.tools.pdfconverter212.model.DateTimeUtils;
import com.android.tools.pdfconverter212.utils.FileUtil;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfStream;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class ZipPdfActivity extends MyBaseActivityWithAds implements View.OnClickListener {
    private TextView mTxtMucDoNen, mTxtFileName, mTxtNenTepNgay;
    private LinearLayout lnDangXuLy;
    private Dialog dialogMucDoNen, dialogTenDauRa;
    private EditText edtTapTinDauRa;
    private CheckBox cbThap;
    private CheckBox cbBinhThuong;
    private CheckBox cbCao;
    /**
     * Null until a selection is loaded from the database; the OK handler and zip both stop when it
     * is null.
     */
    private FileModel fileModel;
    /**
     * Label text for the level dialog, starting as binh_thuong from onCreate.
     */
    private String sMucDoNen;
    private static final int REQUEST_NENTEP = 123;
    private static final String TAG = "ZipPdfActivity";
    private AsysncTaskChuyenDoiNen myAsyncTask;
    /**
     * Output name with ".pdf" appended; the OK handler sets it before zip copies it into the
     * model.
     */
    private String sNewFile;
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nentep);

        mTxtMucDoNen = findViewById(R.id.txtMucDoNen);
        mTxtFileName = findViewById(R.id.txtFileName);
        TextView txtChonTep = findViewById(R.id.txtChonTep);
        mTxtNenTepNgay = findViewById(R.id.txtNenTepNgay);
        lnDangXuLy = findViewById(R.id.lnDangXuLy);
        ImageView imgBack = findViewById(R.id.imgBack);

        mTxtMucDoNen.setOnClickListener(this);
        txtChonTep.setOnClickListener(this);
        mTxtNenTepNgay.setOnClickListener(this);
        imgBack.setOnClickListener(this);
        sMucDoNen = getResources().getString(R.string.binh_thuong);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.imgBack) {
            finish();
        } else if (id == R.id.txtMucDoNen) {
            dialogMucDoNen = new Dialog(ZipPdfActivity.this);
            dialogMucDoNen.setContentView(R.layout.dialog_mucdonen);
            addControls();
            dialogMucDoNen.show();
        } else if (id == R.id.txtChonTep) {
            Intent intent = new Intent(ZipPdfActivity.this, ChosePDFOneFileActivity.class);
            startActivityForResult(intent, REQUEST_NENTEP);

        } else if (id == R.id.txtNenTepNgay) {
            // The file label still showing the no-file placeholder text means nothing was chosen,
            // so only a toast is shown.
            if (mTxtFileName.getText().equals(getResources().getString(R.string.k_co_tep_dc_chon))) {
                Toast.makeText(this, getResources().getString(R.string.chua_chon_file_nen), Toast.LENGTH_LONG).show();
            } else {
                dialogTenDauRa = new Dialog(ZipPdfActivity.this);
                dialogTenDauRa.setContentView(R.layout.dialog_taptindaura);
                addControlsTapTin();
                dialogTenDauRa.show();
            }
        }
    }

    private void addControlsTapTin() {
        TextView txtHuy = dialogTenDauRa.findViewById(R.id.txtHuy);
        TextView txtOK = dialogTenDauRa.findViewById(R.id.txtOK);
        edtTapTinDauRa = dialogTenDauRa.findViewById(R.id.edtTapTinDauRa);
        CheckBox cbGiongTapTinDauRa = dialogTenDauRa.findViewById(R.id.cbGiongTapTinDauRa);

        txtHuy.setOnClickListener(v -> {
            dialogTenDauRa.cancel();
        });

        cbGiongTapTinDauRa.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                // Ticking the box copies the selected file's stored name into the field, and
                // unticking clears it.
                if (fileModel != null) {
                    edtTapTinDauRa.setText(fileModel.getName());
                }

            } else {
                edtTapTinDauRa.setText("");
            }
        });

        txtOK.setOnClickListener(v -> {
            // Without a loaded file, OK does nothing and the dialog stays open.
            if (fileModel == null) {
                return;
            }
            if (edtTapTinDauRa.getText().toString().isEmpty()) {
                Toast.makeText(ZipPdfActivity.this, getResources().getString(R.string.chua_chon_tap_tin_dau_ra), Toast.LENGTH_LONG).show();
            } else {
                // The length is checked before trimming, so "abcd" becomes "abcd.pdf", while "ab"
                // gets the do_dai_bon toast.
                if (edtTapTinDauRa.getText().toString().length() >= 4) {
                    sNewFile = edtTapTinDauRa.getText().toString().trim() + ".pdf";
                    File fileRoot = FileUtil.getRootDirectory(getApplicationContext());
                    String fileCu = fileModel.getLink();
                    // The output goes into the app root directory, and an existing file of the
                    // same name is overwritten by zip's FileOutputStream.
                    String fileMoi = fileRoot + File.separator + sNewFile;
                    // The task is built before zip runs but holds the same fileModel instance, so
                    // it sees the new id, link, name and size that zip writes.
                    myAsyncTask = new AsysncTaskChuyenDoiNen(ZipPdfActivity.this, fileModel, fileCu);
                    // Progress is shown and the button hidden until the result arrives; onResume
                    // also resets both.
                    lnDangXuLy.setVisibility(View.VISIBLE);
                    mTxtNenTepNgay.setVisibility(View.GONE);
                    dialogTenDauRa.dismiss();
                    // zip runs on an io thread and mutates fileModel; the task starts once the
                    // file is written, and a failure shows the toast and the button again.
                    compositeDisposable.add(Single.fromCallable(() -> zip(fileCu, fileMoi, true))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(zipped -> {
                                if (zipped) {
                                    // Runs on the main thread only after the compressed file was
                                    // written and its insert was queued.
                                    myAsyncTask.execute();
                                } else {
                                    lnDangXuLy.setVisibility(View.GONE);
                                    mTxtNenTepNgay.setVisibility(View.VISIBLE);
                                    Toast.makeText(ZipPdfActivity.this, getResources().getString(R.string.chuyen_doi_that_bai), Toast.LENGTH_LONG).show();
                                }
                            }));

                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.do_dai_bon), Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_NENTEP) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // The chooser returns the record id, which is loaded from the database before
                    // it can be compressed.
                    String id = data.getStringExtra("Id");
                    compositeDisposable.add(FileDatabase.getInstance().fileDao().getDataById(id)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(selected -> {
                                // The loaded record replaces any earlier choice, and its name goes
                                // into the label that onClick compares with the placeholder.
                                fileModel = selected;
                                mTxtFileName.setText(selected.getName());
                            }, throwable -> {
                                Log.e(TAG, "onActivityResult: ", throwable);
                            }));
                }
            }
        }
    }


    /**
     * Rewrites every page's content stream with best compression and enables full compression,
     * writing to dest. With ghiFile the model gets a fresh id, date, link and name, and either way
     * it is inserted. Errors are logged, not thrown: false then, and without a selected file.
     */
    public boolean zip(String src, String dest, boolean ghiFile) {
        if (fileModel == null) {
            return false;
        }
        PdfStamper stamper = null;

        try {
            PdfReader reader = new PdfReader(new FileInputStream(src));
            stamper = new PdfStamper(reader, new FileOutputStream(dest));
            int n = reader.getNumberOfPages();
            // PDF pages are numbered from 1, so with n = 3 the loop visits pages 1, 2 and 3.
            for (int i = 1; i < n + 1; i++) {
                // Each page's content stream is written back with BEST_COMPRESSION, so its content
                // is deflated again at the strongest level.
                reader.setPageContent(i, reader.getPageContent(i), PdfStream.BEST_COMPRESSION, true);

            }
            // Full compression has iText also pack objects and the cross-reference table into
            // compressed streams.
            stamper.setFullCompression();
            // Closing the stamper writes the output, so the size is read after it.
            stamper.close();
            // Set to null so the finally block does not close the stamper a second time.
            stamper = null;
            File file = new File(dest);
            if (file.exists()) {
                // The size is in whole KiB, for example 250000 bytes becomes "244".
                fileModel.setSize(String.valueOf(file.length() / 1024));
            }


            if (ghiFile) {
                // A fresh UUID makes the insert a new record instead of reusing the source file's
                // id.
                fileModel.setId(UUID.randomUUID().toString());
                fileModel.setDateCreate(DateTimeUtils.dateHere());
                fileModel.setLink(dest);
                fileModel.setName(sNewFile);

            }

            // The insert is started but not awaited, so zip returns true before it finishes, and
            // insert errors are only logged.
            compositeDisposable.add(FileDatabase.getInstance().fileDao().insert(fileModel)
                    .subscribeOn(Schedulers.io())
                    .subscribe(() -> {
                    }, throwable -> {
                        Log.e(TAG, "zip: ", throwable);
                    }));

        } catch (IOException | DocumentException e) {
            Log.e(TAG, "nen: ", e);
            return false;
        } finally {
            // After an error, the stamper is still closed.
            if (stamper != null) {
                try {
                    stamper.close();
                } catch (DocumentException | IOException e) {
                    Log.e(TAG, "nen: ", e);
                }

            }
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on first display too, so the screen always returns with the button visible and
        // progress hidden.
        lnDangXuLy.setVisibility(View.GONE);
        mTxtNenTepNgay.setVisibility(View.VISIBLE);
    }

    private void addControls() {
        cbThap = dialogMucDoNen.findViewById(R.id.cbThap);
        cbBinhThuong = dialogMucDoNen.findViewById(R.id.cbBinhThuong);
        cbCao = dialogMucDoNen.findViewById(R.id.cbCao);
        TextView txtHuy = dialogMucDoNen.findViewById(R.id.txtHuy);
        TextView txtOK = dialogMucDoNen.findViewById(R.id.txtOK);

        // The three boxes act as one choice by unchecking the other two by hand. Tapping a checked
        // box again unchecks it but still sets its level.
        cbThap.setOnClickListener(v -> {
            cbBinhThuong.setChecked(false);
            cbCao.setChecked(false);
            sMucDoNen = getResources().getString(R.string.thap);

        });

        cbBinhThuong.setOnClickListener(v -> {
            cbCao.setChecked(false);
            cbThap.setChecked(false);
            sMucDoNen = getResources().getString(R.string.binh_thuong);


        });

        cbCao.setOnClickListener(v -> {
            cbThap.setChecked(false);
            cbBinhThuong.setChecked(false);
            // Unlike the other two boxes, this one also updates the label at once, before OK.
            mTxtMucDoNen.setText(cbCao.getText().toString());
            sMucDoNen = getResources().getString(R.string.cao);

        });

        // Dismissing keeps whatever level was tapped in sMucDoNen, so a later OK shows it even
        // though the label was not updated here.
        txtHuy.setOnClickListener(v -> dialogMucDoNen.dismiss());

        txtOK.setOnClickListener(v -> {
            // With no box clicked, sMucDoNen is the label's first value. The level only changes
            // this label, and zip always uses the same compression.
            mTxtMucDoNen.setText(sMucDoNen);
            dialogMucDoNen.cancel();

        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing disposes a pending lookup, zip or insert subscription when the screen is
        // destroyed.
        compositeDisposable.clear();
    }
}
