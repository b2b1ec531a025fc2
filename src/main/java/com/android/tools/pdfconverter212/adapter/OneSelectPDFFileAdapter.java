package com.android.tools.pdfconverter212.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import cn.gz3create.module_ad.adapter.AdPagingAdapter;

import com.android.tools.pdfconverter212.R;
import com.android.tools.pdfconverter212.db.entity.FileModel;

import java.io.File;
import java.util.Locale;

/**
 * Paged PDF list of the single-file picker. A tap on a row returns that file to the screen that
 * asked for one and closes the picker.
 */
public class OneSelectPDFFileAdapter extends AdPagingAdapter<FileModel> {
    private final Context context;

    /**
     * context is the picker Activity, which gets the result and is finished.
     */
    public OneSelectPDFFileAdapter(Context context) {
        super(new MyComparator());
        this.context = context;
    }

    @Override
    protected RecyclerView.ViewHolder setOthersViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_one_select_pdf, parent, false);
        return new ViewHolderOneSelect(view);
    }

    /**
     * The layout resource id doubles as the view type, like ChonTepsAdapter.
     */
    @Override
    protected int getOthersItemViewType(int position) {
        return R.layout.item_one_select_pdf;
    }

    @Override
    protected void onBindOthersViewHolder(FileModel model, RecyclerView.ViewHolder holder, int position) {
        ViewHolderOneSelect viewHolder = (ViewHolderOneSelect) holder;
        viewHolder.txtFileName.setText(model.getName());
        viewHolder.txtDate.setText(model.getDateCreate());
        // Whole kilobytes, truncated. A missing file shows 0.
        long size = new File(model.getLink()).length() / 1024;
        viewHolder.txtSize.setText(String.format(Locale.CHINA, "%d %s",
                size,
                context.getResources().getString(R.string.kb)));

        viewHolder.lnItemFile.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.putExtra("FileName", model.getName());
            intent.putExtra("Id", model.getId());
            intent.putExtra("Link", model.getLink());
            Activity activity = (Activity) context;
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        });
    }

    static class ViewHolderOneSelect extends RecyclerView.ViewHolder {

        LinearLayout lnItemFile;
        TextView txtFileName;
        TextView txtDate;
        TextView txtSize;

        ViewHolderOneSelect(View itemView) {
            super(itemView);
            lnItemFile = itemView.findViewById(R.id.lnItemFile);
            txtFileName = itemView.findViewById(R.id.txtFileName);
            txtDate = itemView.findViewById(R.id.txtDate);
            txtSize = itemView.findViewById(R.id.txtSize);
        }
    }

    private static class MyComparator extends DiffUtil.ItemCallback<FileModel> {

        @Override
        public boolean areItemsTheSame(FileModel oldItem, FileModel newItem) {
            // Id is unique.
            return oldItem.getId().equals(newItem.getId());
        }

        /**
         * The same when what the row shows is the same.
         */
        @Override
        public boolean areContentsTheSame(FileModel oldItem, FileModel newItem) {
            return TextUtils.equals(oldItem.getName(), newItem.getName())
                    && TextUtils.equals(oldItem.getDateCreate(), newItem.getDateCreate())
                    && TextUtils.equals(oldItem.getLink(), newItem.getLink());
        }
    }
}
