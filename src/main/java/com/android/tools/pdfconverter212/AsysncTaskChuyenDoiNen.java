package com.android.tools.pdfconverter212;

import android.app.Activity;
import android.content.Intent;

import com.android.tools.pdfconverter212.activity.ZipResultActivity;
import com.android.tools.pdfconverter212.db.entity.FileModel;

/**
 * The compress progress: MyAsyncTask's timer in the activity's label, then ZipResultActivity
 * comparing the compressed file with its source.
 */
public class AsysncTaskChuyenDoiNen extends MyAsyncTask {
    private final String oldLink;

    /**
     * fileModel is the compressed file's row; oldLink the source's path.
     */
    public AsysncTaskChuyenDoiNen(Activity activity, FileModel fileModel, String oldLink) {
        super(activity, fileModel);
        this.oldLink = oldLink;
    }

    /**
     * Replaces MyAsyncTask's end: the result screen instead of the viewer.
     */
    @Override
    protected void onPostExecute(Void result) {
        Intent intent = new Intent(activity, ZipResultActivity.class);
        intent.putExtra("Id", fileModel.getId());
        intent.putExtra("oldLink", oldLink);
        activity.startActivity(intent);
    }
}
