/*
 * Shows the signed-in account's PDF rows as a paged, multi-select list and sends the chosen
 * entries to MergePdfActivity. The adapter reports each change of selection through checkList,
 * which replaces listTam. The OK button reads listTam and starts the merge screen only when it
 * holds at least two entries.
 */
package com.android.tools.pdfconverter212.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.paging.Pager;
import androidx.paging.PagingConfig;
import androidx.paging.PagingData;
import androidx.paging.rxjava2.PagingRx;
import androidx.recyclerview.widget.RecyclerView;

import cn.gz3create.scyh_account.ScyhAccountLib;

import com.android.tools.pdfconverter212.ICheckBox;
import com.android.tools.pdfconverter212.R;
import com.android.tools.pdfconverter212.adapter.ChonTepsAdapter;
import com.android.tools.pdfconverter212.adapter.XLinearLayoutManager;
import com.android.tools.pdfconverter212.ads.MyBaseActivityWithAds;
import com.android.tools.pdfconverter212.db.FileDatabase;
import com.android.tools.pdfconverter212.db.entity.FileModel;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ChosePDFFileActivity extends MyBaseActivityWithAds implements View.OnClickListener, ICheckBox {

    private static final String TAG = "ChosePDFFileActivity";

    private RecyclerView recyclerFilePdf;
    /**
     * Chosen entries as last reported by the adapter. It starts empty, so pressing OK before any
     * selection shows the toast.
     */
    private List<String> listTam;

    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chose_pdf_file);
        recyclerFilePdf = findViewById(R.id.recyclerFilePdf);
        ImageView imgBack = findViewById(R.id.imgBack);
        TextView txtOK = findViewById(R.id.txtOK);
        updateAdapter();
        imgBack.setOnClickListener(this);
        txtOK.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void updateAdapter() {
        listTam = new ArrayList<>();
        XLinearLayoutManager myLayoutManager = new XLinearLayoutManager(this);
        ChonTepsAdapter chonTepsAdapter = new ChonTepsAdapter(this, R.layout.item_chonteps, this);
        recyclerFilePdf.setLayoutManager(myLayoutManager);
        recyclerFilePdf.setAdapter(chonTepsAdapter);
        // Loads pages of 20 rows. Paging calls the factory whenever it needs a new source, so the
        // account id and sort order are read again each time, and a fixed guest key is used when
        // no one is logged in.
        Pager<Integer, FileModel> pager = new Pager<>(new PagingConfig(20), () -> {
                    String acc = ScyhAccountLib.getInstance().getLoginAccountId();
                    return FileDatabase.getInstance().fileDao().getFilePDFByAccount(TextUtils.isEmpty(acc) ? "游客" : acc, FileDatabase.isSortByName());
                }
        );
        Flowable<PagingData<FileModel>> flowable = PagingRx.getFlowable(pager);
        // The query subscription runs on an io thread, and each PagingData is submitted on the
        // main thread, tied to this activity's lifecycle.
        compositeDisposable.add(flowable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(file -> chonTepsAdapter.submitData(getLifecycle(), file), e -> Log.e(TAG, "setData: ", e)));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.imgBack) {
            finish();
        } else if (id == R.id.txtOK) {
            Intent intent = new Intent(ChosePDFFileActivity.this, MergePdfActivity.class);
            // Two or more entries are required; with fewer, the chon_ghep_file toast is shown
            // instead.
            if (listTam.size() >= 2) {
                intent.putStringArrayListExtra("ListCheckBox", (ArrayList<String>) listTam);
                startActivity(intent);
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.chon_ghep_file), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void checkList(List<String> listTam) {
        // The adapter calls this because it got this activity as its ICheckBox in updateAdapter.
        // The list is kept by reference, not copied.
        this.listTam = listTam;
        Log.d("KiemTra", "" + listTam.size());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the paging subscription when the screen is destroyed.
        compositeDisposable.clear();
    }
}
