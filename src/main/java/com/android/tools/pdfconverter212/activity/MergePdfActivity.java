/*
 * Lets the user order several stored PDFs and merge them into one new PDF whose row is then saved
 * to the database. onCreate reads the chosen row ids from the intent, and addList loads each row
 * asynchronously into fileModelList, which the list view shows. The merge button opens a name
 * dialog; OK builds the output model, and on Rx's single thread the inputs are opened,
 * concatenated by mergePdfFiles and the new row inserted. Only after that succeeds does
 * AsyncTaskGhepFile run on the main thread. All subscriptions share compositeDisposable, which
 * onDestroy clears.
 */
package com.android.tools.pdfconverter212.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.tools.pdfconverter212.AsyncTaskGhepFile;
import com.android.tools.pdfconverter212.R;
import com.android.tools.pdfconverter212.adapter.DynamicListView;
import com.android.tools.pdfconverter212.adapter.StableArrayAdapter;
import com.android.tools.pdfconverter212.db.FileDatabase;
import com.android.tools.pdfconverter212.db.entity.FileModel;
import com.android.tools.pdfconverter212.model.DateTimeUtils;
import com.android.tools.pdfconverter212.utils.FileUtil;
import com.itextpdf.text.Document;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfImportedPage;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;

import io.reactivex.Completable;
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

public class MergePdfActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "MergePdfActivity";
    private ImageView imgBack;
    private TextView txtGhep, tips;
    private Dialog dialog;
    private TextView txtHuy, txtOK;
    private EditText edtTapTinDauRa;
    private StableArrayAdapter stableArrayAdapter;
    private List<FileModel> fileModelList;
    private FileModel fileModel;
    /**
     * Output path of the latest merge, built in the OK handler from the root directory and the
     * typed name.
     */
    private String link = "";
    private String nameFile;
    private LinearLayout lnDangXuLy;
    private AsyncTaskGhepFile myAsyncTask;
    /**
     * Streams for the current merge, refilled from fileModelList at the start of each merge, so
     * merges must not overlap.
     */
    private List<InputStream> inputPdfList;
    /**
     * Default output name built in addList from the input names, filled in when the dialog's "same
     * name" box is checked.
     */
    private String tenMacDinh = "";

    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thutuhienthi);
        imgBack = findViewById(R.id.imgBack);
        txtGhep = findViewById(R.id.txtGhep);
        lnDangXuLy = findViewById(R.id.lnDangXuLy);
        DynamicListView listView = findViewById(R.id.listviewThuTuHienThi);
        fileModel = new FileModel();
        fileModelList = new ArrayList<>();
        inputPdfList = new ArrayList<>();
        tips = findViewById(R.id.tips);
        // addList runs before the adapter exists, but its results come back through the
        // main-thread scheduler and so arrive after onCreate has assigned stableArrayAdapter.
        addList();
        stableArrayAdapter = new StableArrayAdapter(this, R.layout.item_thutuhienthi);
        listView.setAdapter(stableArrayAdapter);
        // The list view gets the same list object that addList fills and the merge reads, so both
        // work on one shared list.
        listView.setCheeseList((ArrayList<FileModel>) fileModelList);
        imgBack.setOnClickListener(this);
        txtGhep.setOnClickListener(this);
    }
    private void addList() {
        // Ids come from the "ListCheckBox" string-array extra; each gets its own database lookup.
        List<String> listStringID = getIntent().getStringArrayListExtra("ListCheckBox");
        if (listStringID.size() > 0){
            for (int i = 0; i < listStringID.size(); i++) {
                compositeDisposable.add(FileDatabase.getInstance().fileDao().getDataById(listStringID.get(i))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(data -> {
                            // Rows are appended in arrival order, and that order is the merge
                            // order.
                            fileModelList.add(data);
                            // Drops the last four characters, the extension, so "a.pdf" then
                            // "b.pdf" yield the default name "ab".
                            tenMacDinh = tenMacDinh + data.getName().substring(0, data.getName().length() - 4);
                            // The list goes to the adapter once every row has arrived.
                            if (fileModelList.size() == listStringID.size()){
                                stableArrayAdapter.setList(fileModelList);
                                tips.setVisibility(View.VISIBLE);
                            }
                        }, throwable -> {
                            Log.e(TAG, "addList: ", throwable);
                            // If any row fails to load, the hint is hidden and the list is never
                            // handed to the adapter, since the size check can no longer match.
                            tips.setVisibility(View.GONE);
                        }));
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.imgBack:
                finish();
                break;
            case R.id.txtGhep:
                // A new dialog is built on every tap, and addControls rebinds the fields to its
                // views.
                dialog = new Dialog(this);
                dialog.setContentView(R.layout.dialog_taptindaura_ghep);
                addControls();
                dialog.show();
                break;
        }
    }

    private void addControls() {
        txtHuy = dialog.findViewById(R.id.txtHuy);
        txtOK = dialog.findViewById(R.id.txtOK);
        edtTapTinDauRa = dialog.findViewById(R.id.edtTapTinDauRa);
        CheckBox cbGiongTapTinDauMoi = dialog.findViewById(R.id.cbGiongTapTinDauRa);
        // Checking the box fills in the default name; unchecking clears the field.
        cbGiongTapTinDauMoi.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b){
                edtTapTinDauRa.setText(tenMacDinh);
            } else {
                edtTapTinDauRa.setText("");
            }
        });
        txtHuy.setOnClickListener(view -> dialog.cancel());
        txtOK.setOnClickListener(view -> {
            if (edtTapTinDauRa.getText().toString().isEmpty()){
                Toast.makeText(MergePdfActivity.this, getResources().getString(R.string.chua_chon_tap_tin_dau_ra), Toast.LENGTH_SHORT).show();
            } else {
                // Names shorter than four characters are refused; for example, "abcd" is accepted
                // and becomes "abcd.pdf".
                if (edtTapTinDauRa.getText().toString().length() >= 4){
                    dialog.cancel();
                    // Each merge is a file and a row of its own.
                    fileModel = new FileModel();
                    nameFile = edtTapTinDauRa.getText().toString() + ".pdf";
                    link = FileUtil.getRootDirectory(getApplicationContext()) + File.separator + nameFile;
                    fileModel.setLink(link);
                    fileModel.setName(nameFile);
                    fileModel.setDateCreate(DateTimeUtils.dateHere());
                    myAsyncTask = new AsyncTaskGhepFile(this, fileModel, lnDangXuLy);
                    // The merge and its row are done off the main thread; the progress starts once
                    // they are, and a failed merge shows the failure toast instead. Merges share
                    // inputPdfList, so they run one after another on Rx's single thread; a merge
                    // started meanwhile has a model, output and task of its own.
                    FileModel merged = fileModel;
                    String output = link;
                    AsyncTaskGhepFile task = myAsyncTask;
                    compositeDisposable.add(Completable.fromAction(() -> {
                        // Ghép PDF
                        inputPdfList.clear();
                        for(int i = 0; i< fileModelList.size(); i++){
                            inputPdfList.add(new FileInputStream((fileModelList.get(i).getLink())));
                        }
                        FileOutputStream outputStream = new FileOutputStream(output);
                        mergePdfFiles(inputPdfList, outputStream);
                        // set size file
                        File myFile = new File(output);
                        if(myFile.exists()){
                            // Size is stored as whole kilobytes by integer division, so a file of
                            // 2560 bytes is stored as "2".
                            merged.setSize(String.valueOf(myFile.length() / 1024));
                        }
                    }).andThen(FileDatabase.getInstance().fileDao().insert(merged)) // lưu database
                            .subscribeOn(Schedulers.single())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(() -> task.execute(), e -> {
                                Log.e(TAG, "addControls: ", e);
                                Toast.makeText(MergePdfActivity.this, getResources().getString(R.string.chuyen_doi_that_bai), Toast.LENGTH_LONG).show();
                            }));
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.do_dai_bon), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        lnDangXuLy.setVisibility(View.GONE);
    }

    private void mergePdfFiles(List<InputStream> pdfFiles, OutputStream outputStream) throws Exception {
        // Concatenates every page of every input in list order, so a 3-page and a 2-page input
        // give a 5-page output. All readers are built before the writer is opened, so an
        // unreadable input throws before the output is started.
        Document document = new Document();
        List<PdfReader> pdfReadersList = new ArrayList<PdfReader>();
        for (InputStream pdf : pdfFiles) {
            PdfReader pdfReader = new PdfReader(pdf);
            pdfReadersList.add(pdfReader);
        }
        PdfWriter writer = PdfWriter.getInstance(document, outputStream);
        document.open();
        PdfContentByte cb = writer.getDirectContent();

        for (PdfReader pdfReader : pdfReadersList) {
            // PdfReader page numbers start at 1, hence the inclusive bound.
            for (int i = 1; i <= pdfReader.getNumberOfPages(); i++) {
                // Each imported page gets its own fresh page, of the imported page's size and
                // rotation. It is drawn at the origin, unscaled.
                document.setPageSize(pdfReader.getPageSizeWithRotation(i));
                document.newPage();
                PdfImportedPage page = writer.getImportedPage(pdfReader, i);
                cb.addTemplate(page, 0, 0);
            }
        }

        outputStream.flush();
        // Closing the document writes out the finished PDF; the stream is closed only after that.
        document.close();
        outputStream.close();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes pending loads and merges, so their callbacks never touch views of a destroyed
        // activity.
        compositeDisposable.clear();
    }
}
