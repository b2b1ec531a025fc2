package com.android.tools.pdfconverter212.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.tools.pdfconverter212.R;
import com.android.tools.pdfconverter212.adapter.ConverPDFAdapter;
import com.android.tools.pdfconverter212.ads.MyBaseActivityWithAds;
import com.android.tools.pdfconverter212.db.entity.FileModel;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

/**
 * History screen listing FileModel rows through ConverPDFAdapter.
 */
public class LichSuActivity extends MyBaseActivityWithAds implements View.OnClickListener {
    ImageView imgBack, imgSetting;
    RecyclerView recyclerLichSu;
    ConverPDFAdapter converPDFAdapter;
    List<FileModel> fileModelList;
    /**
     * Shared with the adapter so its subscriptions can be dropped together when the screen ends.
     */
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
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                finish();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // clear() disposes every subscription added so far while leaving the container usable; it
        // runs on each destroy, including configuration changes.
        compositeDisposable.clear();
    }
}
