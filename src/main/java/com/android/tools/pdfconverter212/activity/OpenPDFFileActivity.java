/*
 * Shows one stored PDF with its page counter, the stored rotation applied, and options to delete
 * its row or share the file. onCreate takes the path, name and id from the intent, then loads the
 * row by id on an IO thread. Only when the row arrives is the PDF loaded from the intent path, and
 * the whole view is rotated by the row's rotation. The settings dialog leads either to a delete
 * confirmation, which removes the row by id and goes to MainActivity, or to a share chooser.
 */
package com.android.tools.pdfconverter212.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.android.tools.pdfconverter212.R;
import com.android.tools.pdfconverter212.ads.MyBaseActivityWithAds;
import com.android.tools.pdfconverter212.db.FileDatabase;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Locale;

public class OpenPDFFileActivity extends MyBaseActivityWithAds implements View.OnClickListener, OnPageChangeListener, OnLoadCompleteListener {

    private static final String TAG = "OpenFileActivity";
    private ImageView imgSetting, imgBack;
    private TextView txtPage;
    private TextView item_xoa, txtSendFile;
    private Dialog dialog_Xoa;
    /**
     * Both come from the launching intent ("Link", "id") and are used by the load, the delete and
     * the share.
     */
    private String link, id;

    private final CompositeDisposable compositeDisposable = new CompositeDisposable();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chitiet_file);

        imgSetting = findViewById(R.id.imgSetting);
        imgBack = findViewById(R.id.imgBack);
        PDFView pdfView = findViewById(R.id.pdfView);
        txtPage = findViewById(R.id.txtPageHere);
        TextView txtFileName = findViewById(R.id.txtFileName);

        imgBack.setOnClickListener(this);
        imgSetting.setOnClickListener(this);
        link = getIntent().getStringExtra("Link");
        String name = getIntent().getStringExtra("name");
        id = getIntent().getStringExtra("id");
        txtFileName.setText(name);

        // The file is not opened until the row is read, because the rotation is needed; if the
        // read fails, only a log entry is made and nothing is shown.
        compositeDisposable.add(FileDatabase.getInstance().fileDao().getDataById(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    int rotate = data.getRotate();
                    pdfView.fromFile(new File(link))
                            .defaultPage(0)
                            .enableAnnotationRendering(true)
                            .onPageChange(this)
                            .onLoad(this)
                            .spacing(10) // in dp
                            .load();
                    // The stored angle rotates the PDFView widget itself, not the pages inside the
                    // document.
                    pdfView.setRotation(rotate);
                }, throwable -> Log.e(TAG, "onCreate: ", throwable)));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.imgSetting:
                final Dialog dialog = new Dialog(this);
                dialog.setContentView(R.layout.item_setting_chitiet);
                item_xoa = dialog.findViewById(R.id.item_xoa);
                txtSendFile = dialog.findViewById(R.id.txtSendFile);
                // Delete needs two confirmations: the settings item opens a second dialog, and
                // only its OK button issues deleteById.
                item_xoa.setOnClickListener(view1 -> {
                    dialog_Xoa = new Dialog(this);
                    dialog_Xoa.setContentView(R.layout.dialog_xoa);
                    dialog_Xoa.show();
                    TextView txtHuy, txtOK;
                    txtHuy = dialog_Xoa.findViewById(R.id.txtHuyXoa);
                    txtOK = dialog_Xoa.findViewById(R.id.txtOKXoa);
                    txtHuy.setOnClickListener(view2 -> dialog_Xoa.cancel());
                    txtOK.setOnClickListener(view2 -> {
                        compositeDisposable.add(FileDatabase.getInstance().fileDao().deleteById(id)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(() -> {
                                    Toast.makeText(this, getResources().getString(R.string.xoa_thanh_cong), Toast.LENGTH_SHORT).show();
                                    startActivity(new Intent(this, MainActivity.class));
                                }, throwable -> {
                                    Log.e(TAG, "onClick: ", throwable);
                                    Toast.makeText(this, getResources().getString(R.string.xoa_that_bai), Toast.LENGTH_SHORT).show();
                                }));
                    });
                });
                txtSendFile.setOnClickListener(view1 -> {
                    shareTextUrl(link);
                });
                dialog.show();
                break;
            case R.id.imgBack:
                // Back starts MainActivity instead of finishing this screen.
                startActivity(new Intent(this, MainActivity.class));
                break;
        }
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        // The viewer's page index starts at 0, so the first page of five shows as "1/5".
        txtPage.setText(String.format(Locale.CHINA,"%d/%d", page + 1, pageCount));
    }
    @Override
    public void loadComplete(int nbPages) {}

    /**
     * Shares the file through a content URI from FileProvider under the given authority, with an
     * open MIME type and a chooser titled "Send to".
     */
    private void shareTextUrl(String pathToPdf) {
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_STREAM,
                FileProvider.getUriForFile(this, "cn.g23c.pdfconverter.provider",
                        new File(pathToPdf)));
        share.setType("*/*");
        startActivity(Intent.createChooser(share, "Send to"));
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposes the pending row load or delete, so late callbacks cannot reach a destroyed
        // activity.
        compositeDisposable.clear();
    }
}
