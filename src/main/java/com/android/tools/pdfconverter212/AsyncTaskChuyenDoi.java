package com.android.tools.pdfconverter212;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.android.tools.pdfconverter212.activity.XuLyThanhCongActivity;
import com.android.tools.pdfconverter212.db.FileDatabase;
import com.android.tools.pdfconverter212.db.entity.FileModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Ends a conversion to PDF: saves the new file's row, then closes the waiting dialog and opens the
 * success screen on the file. A failed save closes the dialog and toasts.
 */
public class AsyncTaskChuyenDoi extends AsyncTask<Void, Void, Void> {
    private static final String TAG = "AsyncTaskChuyenDoi";
    private final Activity activity;
    private final Dialog dialog;
    private final FileModel fileModel;

    /**
     * The caller's container, so the save is dropped when the caller's screen goes.
     */
    private final CompositeDisposable compositeDisposable;

    public AsyncTaskChuyenDoi(Activity activity, Dialog dialog, FileModel fileModel, CompositeDisposable compositeDisposable) {
        this.activity = activity;
        this.dialog = dialog;
        this.fileModel = fileModel;
        this.compositeDisposable = compositeDisposable;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        compositeDisposable.add(FileDatabase.getInstance().fileDao().insert(fileModel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    dialog.dismiss();
                    openSuccessScreen(activity, fileModel);
                }, throwable -> {
                    Log.e(TAG, "doInBackground: ", throwable);
                    dialog.dismiss();
                    Toast.makeText(activity, activity.getResources().getString(R.string.chuyen_doi_that_bai), Toast.LENGTH_LONG).show();
                }));
        return null;
    }

    /**
     * XuLyThanhCongActivity on the file, with the extras "Link", "Name" and "Id" it reads.
     */
    static void openSuccessScreen(Activity activity, FileModel fileModel) {
        Intent intent = new Intent(activity, XuLyThanhCongActivity.class);
        intent.putExtra("Link", fileModel.getLink());
        intent.putExtra("Name", fileModel.getName());
        intent.putExtra("Id", fileModel.getId());
        activity.startActivity(intent);
    }
}
