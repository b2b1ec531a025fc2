/*
 * Lists conversion history as a paged list from FileDatabase. getFiles builds a Pager with page
 * size 20 whose source lists the files of the logged-in account, ordered as
 * FileDatabase.isSortByName() says. Paging data is produced on the io scheduler and delivered on
 * the main thread to ConverPDFAdapter.submitData, tied to this activity's lifecycle. The
 * subscription sits in compositeDisposable, which is also handed to the adapter and cleared in
 * onDestroy.
 */
package com.android.tools.pdfconverter212.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.paging.Pager;
import androidx.paging.PagingConfig;
import androidx.paging.rxjava2.PagingRx;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.gz3create.scyh_account.ScyhAccountLib;

import com.android.tools.pdfconverter212.R;
import com.android.tools.pdfconverter212.adapter.ConverPDFAdapter;
import com.android.tools.pdfconverter212.ads.MyBaseActivityWithAds;
import com.android.tools.pdfconverter212.db.FileDatabase;
import com.android.tools.pdfconverter212.db.entity.FileModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class LichSuActivity extends MyBaseActivityWithAds implements View.OnClickListener {
    ImageView imgBack, imgSetting;
    RecyclerView recyclerLichSu;
    ConverPDFAdapter converPDFAdapter;
    List<FileModel> fileModelList;
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lichsu);
        imgBack = findViewById(R.id.imgBack);
        imgSetting = findViewById(R.id.imgSetting);
        recyclerLichSu = findViewById(R.id.recyclerLichSu);
        fileModelList = new ArrayList<>();
        converPDFAdapter = new ConverPDFAdapter(this,compositeDisposable);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerLichSu.setLayoutManager(linearLayoutManager);
        recyclerLichSu.setAdapter(converPDFAdapter);
        imgBack.setOnClickListener(this);
        imgSetting.setOnClickListener(this);
        getFiles();
    }

    private void getFiles() {
        // The factory runs for each new PagingSource, so the account and sort order are read again
        // whenever the source is invalidated, not just once.
        Pager<Integer, FileModel> pager = new Pager<>(new PagingConfig(20), () -> {
            String acc = ScyhAccountLib.getInstance().getLoginAccountId();
            // TextUtils.isEmpty covers both null and empty ids, and both map to a fixed fallback
            // account key.
            return FileDatabase.getInstance().fileDao().getFilesByAccount(TextUtils.isEmpty(acc) ? "游客" : acc, FileDatabase.isSortByName());
        });
        compositeDisposable.add(PagingRx.getFlowable(pager).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> converPDFAdapter.submitData(getLifecycle(), data), e -> Log.e("LichSuActivity", "getFiles: ", e)));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                finish();
                break;
            case R.id.imgSetting:
                startActivity(new Intent(this, SettingActivity.class));
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // clear disposes the subscriptions, so no page is submitted after the activity is gone.
        compositeDisposable.clear();
    }
}
