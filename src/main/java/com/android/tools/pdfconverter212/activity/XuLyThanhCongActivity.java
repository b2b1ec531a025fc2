/*
 * Shows the success screen after a conversion and opens the resulting PDF in OpenPDFFileActivity.
 * It reads the file's link, name and id from the intent, and when the id is absent it looks the
 * record up by link on an io thread. The lookup writes the id field that the open button later
 * forwards.
 */
package com.android.tools.pdfconverter212.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.tools.pdfconverter212.R;
import com.android.tools.pdfconverter212.ads.MyBaseActivityWithAds;
import com.android.tools.pdfconverter212.db.FileDatabase;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

public class XuLyThanhCongActivity extends MyBaseActivityWithAds implements View.OnClickListener {

    private final CompositeDisposable compositeDisposable = new CompositeDisposable();
    private static final String TAG = "XuLyThanhCongActivity";

    private String link, fileName, id;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xulythanhcong);
        ImageView mImageBack = findViewById(R.id.imgBack);
        TextView mTxtMoTapTin = findViewById(R.id.txtMoTapTin);

        mImageBack.setOnClickListener(this);
        mTxtMoTapTin.setOnClickListener(this);

        // The incoming keys are capitalised ("Link", "Name", "Id"), while the ones forwarded to
        // OpenPDFFileActivity are "Link", "name" and "id".
        link = getIntent().getStringExtra("Link");
        fileName = getIntent().getStringExtra("Name");
        id = getIntent().getStringExtra("Id");
        if (id == null) {
            compositeDisposable.add(FileDatabase.getInstance().fileDao().getDataByLink(link)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(fileModel -> {
                        // The id arrives on the main thread and replaces the missing intent value;
                        // until then the field stays null.
                        id = fileModel.getId();
                    }, throwable -> {
                        Log.e(TAG, "onCreate: ", throwable);
                    }));
        }

    }

    @Override
    public void onClick(View v) {
        // This local id shadows the field, so the forwarded value below is read through this.id.
        int id = v.getId();
        if (id == R.id.imgBack) {
            finish();
        } else if (id == R.id.txtMoTapTin) {
            Intent intent = new Intent(getApplicationContext(), OpenPDFFileActivity.class);
            intent.putExtra("Link", link);
            intent.putExtra("name", fileName);
            // This is the intent id or the one found by link; a tap before the lookup emits sends
            // null.
            intent.putExtra("id", this.id);
            startActivity(intent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing disposes a lookup that is still pending so it cannot write to a finished
        // activity.
        compositeDisposable.clear();
    }
}
