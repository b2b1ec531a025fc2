package com.android.tools.pdfconverter212;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.widget.TextView;

import com.android.tools.pdfconverter212.activity.MainActivity;
import com.android.tools.pdfconverter212.activity.OpenPDFFileActivity;
import com.android.tools.pdfconverter212.db.entity.FileModel;

import java.util.Locale;

/**
 * Timer-only progress: 101 steps of 20 ms, about 2 seconds in total. It does not track any PDF
 * work.
 */
public class MyAsyncTask extends AsyncTask<Void, Integer, Void> {
    protected final Activity activity;

    /**
     * The file the work was done on, or null when the task ends on the home screen.
     */
    protected final FileModel fileModel;

    public MyAsyncTask(Activity activity) {
        this(activity, null);
    }

    public MyAsyncTask(Activity activity, FileModel fileModel) {
        this.activity = activity;
        this.fileModel = fileModel;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        for (int i = 0; i <= 100; i++) {
            SystemClock.sleep(20);
            publishProgress(i);
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        int progress = values[0];
        TextView txt = findLabel();
        // %% prints a literal percent sign, for example "<label> 42%".
        txt.setText(String.format(Locale.CHINA, "%s %d%%", activity.getResources().getString(R.string.dang_xu_ly), progress));
        super.onProgressUpdate(values);
    }

    /**
     * Looks up the progress label on every update, so the activity must still have
     * R.id.txtDangXuLy in its layout.
     */
    protected TextView findLabel() {
        return activity.findViewById(R.id.txtDangXuLy);
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // When the timer ends, whatever happened to the work: with a file, the viewer opens on
        // it; without, MainActivity opens on tab index 0.
        Intent intent;
        if (fileModel != null) {
            intent = new Intent(activity, OpenPDFFileActivity.class);
            intent.putExtra("Link", fileModel.getLink());
            intent.putExtra("name", fileModel.getName());
            intent.putExtra("id", fileModel.getId());
        } else {
            intent = new Intent(activity, MainActivity.class);
            intent.putExtra("index", 0);
        }
        activity.startActivity(intent);
    }
}
