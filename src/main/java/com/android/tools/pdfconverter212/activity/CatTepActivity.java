/*
 * Splits a PDF chosen on ChosePDFOneFileActivity into new PDFs and records each output in the file
 * database. The picked file's name, path and id come back through onActivityResult. A mode dialog
 * sets check to one of three modes, and a second dialog takes the output name and runs the split.
 * Mode 0 writes one file per page next to the source on an io thread. Modes 1 and 2 copy a page
 * span into one file under the app's root directory, running splitPdfFile on the main thread and
 * then asyncSplit. Each path shows the processing row and starts MyAsyncTask, and onResume hides
 * that row again.
 */
package com.android.tools.pdfconverter212.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.tools.pdfconverter212.MyAsyncTask;
import com.android.tools.pdfconverter212.R;
import com.android.tools.pdfconverter212.ads.MyBaseActivityWithAds;
import com.android.tools.pdfconverter212.db.FileDatabase;
import com.android.tools.pdfconverter212.db.entity.FileModel;
import com.android.tools.pdfconverter212.model.DateTimeUtils;
import com.android.tools.pdfconverter212.utils.FileUtil;
import com.itextpdf.text.Document;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfCopy;
import com.itextpdf.text.pdf.PdfImportedPage;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class CatTepActivity extends MyBaseActivityWithAds implements View.OnClickListener {

    private static final String TAG = "CatTepActivity";

    /**
     * Request code for the file picker, matched again in onActivityResult.
     */
    private static final int request = 1212;

    private EditText edtTrangChiDinh, edtTu, edtDen, edtTapTinDauRa;
    private TextView mTxtViTriCat, txtFileName, txtTachTepNgay;
    private FileModel fileModel;

    private Dialog dialog, dialogTapTinDauRa;
    private CheckBox cbTatCaTrang, cbTrangChiDinh, cbPhamViChiDinh;
    /**
     * Label text for the chosen mode. It is copied to mTxtViTriCat only when the mode dialog's OK
     * is pressed.
     */
    private String sViTriCat;
    /**
     * Split mode set by the mode dialog: 0 puts each page in its own file, 1 copies from the given
     * page to the last, and 2 copies the inclusive range tu..den. It starts at 0, which matches
     * sViTriCat's default label.
     */
    private int check = 0;

    /**
     * link and fileName are set from the picker result. sNewFile is the output name, without
     * ".pdf" in mode 0 and with it in modes 1 and 2.
     */
    private String link, sNewFile, fileName;
    private LinearLayout lnPhamViChiDinh, lnTrangChiDinh, lnDangXuLy;
    private MyAsyncTask myAsyncTask;
    private Handler handler;

    /**
     * Holds the database insert subscriptions until onDestroy clears them.
     */
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cattep);
        mTxtViTriCat = findViewById(R.id.txtViTriCat);
        TextView btnChonTep = findViewById(R.id.btnChonTep);
        txtFileName = findViewById(R.id.txtFileName);
        txtTachTepNgay = findViewById(R.id.txtTachTepNgay);
        lnTrangChiDinh = findViewById(R.id.lnTrangDuocChiDinh);
        lnPhamViChiDinh = findViewById(R.id.lnPhamViChiDinh);
        ImageView imgBack = findViewById(R.id.imgBack);
        lnDangXuLy = findViewById(R.id.lnDangXuLy);
        edtTrangChiDinh = findViewById(R.id.edtTrangChiDinh);
        edtTu = findViewById(R.id.edtTu);
        edtDen = findViewById(R.id.edtDen);

        imgBack.setOnClickListener(this);
        txtTachTepNgay.setOnClickListener(this);
        mTxtViTriCat.setOnClickListener(this);
        btnChonTep.setOnClickListener(this);
        sViTriCat = getResources().getString(R.string.tat_ca_cac_trang);
        fileModel = new FileModel();
        handler = new Handler();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.txtViTriCat) {
            dialog = new Dialog(this);
            dialog.setContentView(R.layout.dialog_vitricat);
            addControls();
            dialog.show();
        } else if (id == R.id.btnChonTep) {
            Intent intent = new Intent(getApplicationContext(), ChosePDFOneFileActivity.class);
            startActivityForResult(intent, request);
        } else if (id == R.id.txtTachTepNgay) {
            // While the file label still shows the no-file text, the output dialog is not opened.
            if (txtFileName.getText().equals(getResources().getString(R.string.k_co_tep_dc_chon))) {
                Toast.makeText(this, getResources().getString(R.string.chua_chon_file_cat), Toast.LENGTH_LONG).show();
            } else {
                dialogTapTinDauRa = new Dialog(this);
                dialogTapTinDauRa.setContentView(R.layout.dialog_taptindaura);
                addControlsTapTin();
                dialogTapTinDauRa.show();
            }
        } else if (id == R.id.imgBack) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the processing row left visible by a split is
        // hidden and the split button comes back.
        lnDangXuLy.setVisibility(View.GONE);
        txtTachTepNgay.setVisibility(View.VISIBLE);
    }

    /**
     * Binds views inside dialogTapTinDauRa, so that dialog must be created and given its layout
     * before this call.
     */
    private void addControlsTapTin() {
        TextView txtHuy = dialogTapTinDauRa.findViewById(R.id.txtHuy);
        TextView txtOK = dialogTapTinDauRa.findViewById(R.id.txtOK);
        edtTapTinDauRa = dialogTapTinDauRa.findViewById(R.id.edtTapTinDauRa);
        CheckBox cbGiongTapTinDauRa = dialogTapTinDauRa.findViewById(R.id.cbGiongTapTinDauRa);
        cbGiongTapTinDauRa.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                // Fills in the source name without its last ".pdf", so "report.pdf" gives
                // "report".
                edtTapTinDauRa.setText(fileName.substring(0, fileName.lastIndexOf(".pdf")));
            } else {
                edtTapTinDauRa.setText("");
            }
        });
        txtHuy.setOnClickListener(v -> dialogTapTinDauRa.cancel());
        txtOK.setOnClickListener(v -> {
            if (edtTapTinDauRa.getText().toString().trim().isEmpty()) {
                Toast.makeText(this, getResources().getString(R.string.chua_chon_tap_tin_dau_ra), Toast.LENGTH_LONG).show();
            } else if (edtTapTinDauRa.getText().toString().length() >= 4) {
                switch (check) {
                    case 0:
                        // Mode 0 keeps the bare name, and splitPdf appends the page number and
                        // extension. For example, "book" on a two-page file gives book1.pdf and
                        // book2.pdf.
                        sNewFile = edtTapTinDauRa.getText().toString();
                        // The per-page split runs on an io thread one second later. The
                        // progress task below is a fixed timer and does not wait for it.
                        handler.postDelayed(() -> Schedulers.io().scheduleDirect(() -> splitPdf(link)), 1000);

                        myAsyncTask = new MyAsyncTask(this);
                        lnDangXuLy.setVisibility(View.VISIBLE);
                        txtTachTepNgay.setVisibility(View.GONE);
                        dialogTapTinDauRa.dismiss();
                        myAsyncTask.execute();
                        break;
                    case 1:
                        sNewFile = edtTapTinDauRa.getText().toString() + ".pdf";
                        // fileModel is filled in before the split runs, so a failed split leaves
                        // these fields changed but inserts nothing.
                        fileModel.setLink(FileUtil.getRootDirectory(getApplicationContext()) + File.separator + sNewFile);
                        fileModel.setName(sNewFile);
                        fileModel.setDateCreate(DateTimeUtils.dateHere());
                        try {
                            // An empty or bad page number fails here, with the toast below.
                            int trang = Integer.parseInt(edtTrangChiDinh.getText().toString());
                            PdfReader pdfReader = new PdfReader(link);
                            // The page count is used only as the end page, so mode 1 copies from
                            // trang through the last page. For example, trang 3 of 10 gives pages
                            // 3 to 10, and a trang above the count throws in splitPdfFile.
                            int page = pdfReader.getNumberOfPages();
                            pdfReader.close();
                            splitPdfFile(new FileInputStream(link), new FileOutputStream(FileUtil.getRootDirectory(getApplicationContext()) + File.separator + sNewFile), trang, page);
                            asyncSplit();
                        } catch (Exception e) {
                            Log.e(TAG, "addControlsTapTin: ", e);
                            Toast.makeText(this, "The pdf is failed to split.", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    // Copies the inclusive range tu..den. splitPdfFile throws when tu > den or den
                    // exceeds the page count.
                    case 2:
                        sNewFile = edtTapTinDauRa.getText().toString() + ".pdf";
                        fileModel.setLink(FileUtil.getRootDirectory(getApplicationContext()) + File.separator + sNewFile);
                        fileModel.setName(sNewFile);
                        fileModel.setDateCreate(DateTimeUtils.dateHere());
                        try {
                            int tu = Integer.parseInt(edtTu.getText().toString());
                            int den = Integer.parseInt(edtDen.getText().toString());
                            splitPdfFile(new FileInputStream(link), new FileOutputStream(FileUtil.getRootDirectory(getApplicationContext()) + File.separator + sNewFile), tu, den);
                            asyncSplit();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(this, "The pdf is failed to split.", Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.do_dai_bon), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Records the span output and starts the progress display. It is reached only after
     * splitPdfFile returns without throwing.
     */
    private void asyncSplit() {
        // The output gets an id of its own, so the picked file's row stays.
        fileModel.setId(UUID.randomUUID().toString());
        // The insert runs on an io thread, and its success callback does nothing; only an error is
        // logged.
        compositeDisposable.add(FileDatabase.getInstance().fileDao().insert(fileModel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {

                }, e -> Log.e(TAG, "asyncSplit: ", e)));
        // A new task is created for each run, followed by the same UI steps as mode 0.
        myAsyncTask = new MyAsyncTask(this);
        lnDangXuLy.setVisibility(View.VISIBLE);
        txtTachTepNgay.setVisibility(View.GONE);
        dialogTapTinDauRa.dismiss();
        myAsyncTask.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a null intent leaves the previously picked file in place.
        if (request == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    fileName = data.getStringExtra("FileName");
                    link = data.getStringExtra("Link");
                    String id = data.getStringExtra("Id");
                    // fileModel carries the picked file's id; the split modes later overwrite link,
                    // name and date, and asyncSplit gives the output a new id.
                    fileModel.setId(id);
                    fileModel.setLink(link);
                    fileModel.setName(fileName);
                    txtFileName.setText(fileName);
                }
            }
        }
    }

    /**
     * Binds the mode dialog, whose three checkboxes act as one choice. Each click unchecks the
     * other two, shows the activity's matching input row and sets check at once. Cancel therefore
     * closes the dialog with the new mode kept and only the label left unchanged.
     */
    private void addControls() {
        cbTatCaTrang = dialog.findViewById(R.id.cbTatCaTrang);
        cbTrangChiDinh = dialog.findViewById(R.id.cbTrangChiDinh);
        cbPhamViChiDinh = dialog.findViewById(R.id.cbPhamViChiDinh);
        TextView txtHuy = dialog.findViewById(R.id.txtHuy);
        TextView txtOK = dialog.findViewById(R.id.txtOK);
        cbTatCaTrang.setOnClickListener(v -> {
            sViTriCat = getResources().getString(R.string.tat_ca_cac_trang);
            cbPhamViChiDinh.setChecked(false);
            cbTrangChiDinh.setChecked(false);
            lnPhamViChiDinh.setVisibility(View.GONE);
            lnTrangChiDinh.setVisibility(View.GONE);
            check = 0;
        });
        cbTrangChiDinh.setOnClickListener(v -> {
            sViTriCat = getResources().getString(R.string.trang_chi_dinh);
            cbTatCaTrang.setChecked(false);
            cbPhamViChiDinh.setChecked(false);
            lnTrangChiDinh.setVisibility(View.VISIBLE);
            lnPhamViChiDinh.setVisibility(View.GONE);
            check = 1;
        });
        cbPhamViChiDinh.setOnClickListener(v -> {
            sViTriCat = getResources().getString(R.string.pham_vi_chi_dinh);
            cbTatCaTrang.setChecked(false);
            cbTrangChiDinh.setChecked(false);
            lnPhamViChiDinh.setVisibility(View.VISIBLE);
            lnTrangChiDinh.setVisibility(View.GONE);
            check = 2;
        });
        txtOK.setOnClickListener(v -> {
            mTxtViTriCat.setText(sViTriCat);
            dialog.dismiss();
        });
        txtHuy.setOnClickListener(v -> {
            dialog.dismiss();
        });
    }

    /**
     * Runs on an io thread posted from mode 0, so the failure toast goes through runOnUiThread.
     * Each page gets its own Document and PdfCopy, and closing the document closes that page's
     * output stream before the next one opens.
     */
    private void splitPdf(String filename) {
        try {
            PdfReader reader = new PdfReader(filename);
            // Outputs go in the source file's own directory, not the root directory that modes 1
            // and 2 use.
            File file = new File(filename);
            List<FileModel> models = new ArrayList<>();
            // iText numbers pages from 1, so the loop covers 1 through the page count inclusive.
            for (int i = 1; i <= reader.getNumberOfPages(); i++) {
                Document document = new Document();
                PdfCopy copy = new PdfCopy(document, new FileOutputStream(file.getParent() + "/" + sNewFile + i + ".pdf"));
                document.open();
                PdfImportedPage page = copy.getImportedPage(reader, i);
                copy.addPage(page);
                document.close();
                // This local shadows the field, so the field's record of the picked file is left
                // as it is.
                FileModel fileModel = new FileModel();
                fileModel.setLink(file.getParent() + "/" + sNewFile + i + ".pdf");
                fileModel.setName(sNewFile + i + ".pdf");
                fileModel.setDateCreate(DateTimeUtils.dateHere());
                models.add(fileModel);
            }
            reader.close();
            // All rows are inserted in one call after every page is written. A failure partway
            // through leaves the earlier page files on disk with no rows.
            compositeDisposable.add(FileDatabase.getInstance().fileDao().insert(models)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(() -> {

                    }, e -> Log.e(TAG, "splitPdf: ", e)));
        } catch (Exception e) {
            Log.e(TAG, "splitPdf: ", e);
            runOnUiThread(() -> Toast.makeText(this, "The pdf is failed to split.", Toast.LENGTH_SHORT).show());
        }
    }

    /**
     * Copies pages startPage..endPage inclusive, in order, one page per output page of the page's
     * own size and rotation. Each page is placed at the origin as an imported template. A range the
     * file doesn't hold throws, after the output stream is closed.
     */
    public void splitPdfFile(InputStream inputStream, OutputStream outputStream, int startPage, int endPage) throws Exception {
        Document document = new Document();
        PdfReader reader = new PdfReader(inputStream);
        int n = reader.getNumberOfPages();
        // The range is checked before the writer is created, so a rejected range writes nothing to
        // the output stream.
        if (startPage <= endPage && endPage <= n) {
            PdfWriter writer = PdfWriter.getInstance(document, outputStream);
            document.open();
            PdfContentByte cb = writer.getDirectContent();
            while (startPage <= endPage) {
                // The size has to be set before newPage, because iText gives the page that newPage
                // opens the size set last.
                document.setPageSize(reader.getPageSizeWithRotation(startPage));
                document.newPage();
                PdfImportedPage page = writer.getImportedPage(reader, startPage);
                cb.addTemplate(page, 0, 0);
                ++startPage;
            }
            outputStream.flush();
            // document.close writes the PDF's closing structures, so it must come after the last
            // page is added.
            document.close();
            outputStream.close();
        } else {
            Log.d("LOI", "");
            // The caller opened this stream and gets back only the exception, so it is closed
            // here, leaving an empty file at the output path.
            outputStream.close();
            throw new IllegalArgumentException("pages " + startPage + " to " + endPage + " of " + n);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposes every insert subscription still held, so no callback runs after the activity is
        // gone.
        compositeDisposable.clear();
    }
}
