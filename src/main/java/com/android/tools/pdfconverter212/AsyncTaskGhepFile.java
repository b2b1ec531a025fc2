package com.android.tools.pdfconverter212;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.tools.pdfconverter212.db.entity.FileModel;

/**
 * The merge progress: MyAsyncTask's timer shown in the given layout, then the success screen on
 * the merged file.
 */
public class AsyncTaskGhepFile extends MyAsyncTask {
    private final LinearLayout lnDangXuLy;

    public AsyncTaskGhepFile(Activity activity, FileModel fileModel, LinearLayout lnDangXuLy) {
        super(activity, fileModel);
        this.lnDangXuLy = lnDangXuLy;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        lnDangXuLy.setVisibility(View.VISIBLE);
    }

    /**
     * The label inside the layout handed in.
     */
    @Override
    protected TextView findLabel() {
        return lnDangXuLy.findViewById(R.id.txtDangXuLy);
    }

    /**
     * Replaces MyAsyncTask's end: the success screen instead of the viewer.
     */
    @Override
    protected void onPostExecute(Void result) {
        AsyncTaskChuyenDoi.openSuccessScreen(activity, fileModel);
    }
}
