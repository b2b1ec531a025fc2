/*
 * Shows how the size of a result file compares with the file it came from. The record id and the
 * source path arrive as intent extras. The record is loaded from the database on an io thread and
 * delivered on the main thread, where both files are measured in whole kilobytes and two labels
 * are filled: a percentage saved and a from/to size line. The loaded record is kept so the
 * open-file label can hand its link and name to the PDF viewer, and the back image finishes the
 * activity. The one subscription lives in a composite that onDestroy clears.
 */
package com.android.tools.pdfconverter212.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.tools.pdfconverter212.R;
import com.android.tools.pdfconverter212.db.FileDatabase;
import com.android.tools.pdfconverter212.db.entity.FileModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Locale;

public class ZipResultActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "ZipResultActivity";
    private String id;
    private String oldLink;

    /**
     * Set only once the lookup emits. The open-file click reads its link and name, and does
     * nothing before.
     */
    private FileModel result;
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chuyendoinenthanhcong);
        TextView mTxtPhanTram = findViewById(R.id.txtPhanTram);
        TextView mTxtGiam = findViewById(R.id.txtGiam);
        TextView mTxtMoTapTin = findViewById(R.id.txtMoTapTin);
        ImageView mImgBack = findViewById(R.id.imgBack);

        // Neither extra is checked for null: id drives the lookup, and oldLink is the path
        // measured as the "before" size.
        id = getIntent().getStringExtra("Id");
        oldLink = getIntent().getStringExtra("oldLink");
        // Adding the subscription to the composite lets onDestroy cancel it if the query is still
        // running. Because of observeOn, the callbacks run on the main thread, so they can set
        // views directly.
        compositeDisposable.add(
                FileDatabase.getInstance().fileDao().getDataById(id)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(fileModel -> {

                                    result = fileModel;

                                    // Integer division truncates each size to whole KB, so 1500
                                    // bytes counts as 1. File.length returns 0 for a path that
                                    // does not exist.
                                    long oldSize = new File(oldLink).length() / 1024;
                                    long newSize = new File(fileModel.getLink()).length() / 1024;

                                    // Example: 200 KB shrinking to 150 KB gives ratio = 0.75. Then
                                    // 0.75 * 1000 = 750, 750 / 10 = 75, and 100 - 75 shows "25%".
                                    double ratio = newSize * 1.0 / oldSize;
                                    // Percentage saved, truncated to a whole number
                                    mTxtPhanTram.setText(String.format(Locale.CHINA, "%d%%", 100 - Math.round(ratio * 100 * 10) / 10));
                                    // Builds a line such as "<giamtu> 200 <kb> <xuong> 150<kb>"
                                    // from string resources. The last unit follows its number with
                                    // no space. Locale.CHINA fixes how the numbers are formatted.
                                    mTxtGiam.setText(String.format(Locale.CHINA, "%s %d %s %s %d%s",
                                            getResources().getString(R.string.giamtu),
                                            oldSize,
                                            getResources().getString(R.string.kb),
                                            getResources().getString(R.string.xuong),
                                            newSize,
                                            getResources().getString(R.string.kb)
                                    ));
                                },
                                throwable -> {
                                    // A failed lookup is only logged, so result stays null and the
                                    // open-file label stays inert.
                                    Log.e(TAG, "onCreate: ", throwable);
                                }
                        )
        );


        mTxtMoTapTin.setOnClickListener(this);
        mImgBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // The null check drops taps that arrive before the lookup has emitted.
        if (viewId == R.id.txtMoTapTin && result != null) {
            Intent i = new Intent(getApplicationContext(), OpenPDFFileActivity.class);
            i.putExtra("Link", result.getLink());
            i.putExtra("name", result.getName());
            i.putExtra("id", id);
            startActivity(i);
        } else if (viewId == R.id.imgBack) {
            finish();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing disposes the pending lookup, so its callback cannot touch views after the
        // activity is destroyed.
        compositeDisposable.clear();
    }
}
