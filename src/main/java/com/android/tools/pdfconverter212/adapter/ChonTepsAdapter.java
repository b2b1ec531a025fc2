/*
 * Paged list of file records, one row each with a checkbox. A row is checked when its record's
 * status string is "true". The adapter keeps a running list of checked ids, updates it on every
 * bind and every checkbox tap, and passes that same list instance to the ICheckBox callback each
 * time, so the host always sees the current selection. A tap flips the status on the record object
 * itself. Rows are matched by id when diffing, and their contents always count as changed.
 */
package com.android.tools.pdfconverter212.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import cn.gz3create.module_ad.adapter.AdPagingAdapter;

import com.android.tools.pdfconverter212.ICheckBox;
import com.android.tools.pdfconverter212.R;
import com.android.tools.pdfconverter212.db.entity.FileModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ChonTepsAdapter extends AdPagingAdapter<FileModel> {
    private final Context context;
    private final ICheckBox iCheckBox;
    private final int layout;

    /**
     * Ids of the checked records, in the order they were added. The same list object is handed to
     * iCheckBox on every call.
     */
    private final List<String> listTam;

    public ChonTepsAdapter(Context context, int layout, ICheckBox iCheckBox) {
        // MyComparator tells the paging diff which old and new records are the same row.
        super(new MyComparator());
        this.context = context;
        this.layout = layout;
        this.iCheckBox = iCheckBox;
        listTam = new ArrayList<>();
    }

    @Override
    protected RecyclerView.ViewHolder setOthersViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(layout, parent, false);
        return new ViewHolderChonTep(view);
    }

    @Override
    protected int getOthersItemViewType(int position) {
        // All rows share one view type, equal to the layout id given to the constructor.
        return layout;
    }

    @Override
    protected void onBindOthersViewHolder(FileModel model, RecyclerView.ViewHolder holder, int position) {
        if ("true".equals(model.getStatus())) {
            ((ViewHolderChonTep) holder).cbChon.setChecked(true);
            // A row is bound again on scrolling and diffing; its id is listed once.
            if (!listTam.contains(model.getId())) {
                listTam.add(model.getId());
            }
        } else {
            ((ViewHolderChonTep) holder).cbChon.setChecked(false);
            // remove(Object) deletes the first matching id and does nothing if the id is absent.
            listTam.remove(model.getId());
        }

        // This runs on every bind, not only on taps, so the host is told the selection whenever
        // rows are drawn.
        iCheckBox.checkList(listTam);

        ((ViewHolderChonTep) holder).cbChon.setOnClickListener(v -> {
            if ("true".equals(model.getStatus())) {
                model.setStatus("false");
                ((ViewHolderChonTep) holder).cbChon.setChecked(false);
                listTam.remove(model.getId());
            } else {
                model.setStatus("true");
                ((ViewHolderChonTep) holder).cbChon.setChecked(true);
                listTam.add(model.getId());
            }
            iCheckBox.checkList(listTam);
        });


        ((ViewHolderChonTep) holder).txtFileName.setText(model.getName());
        ((ViewHolderChonTep) holder).txtDate.setText(model.getDateCreate());
        ((ViewHolderChonTep) holder).txtSize.setText(model.getSize());

        // This overwrites the text set just above from getSize with the size on disk in whole KB.
        // For example, 2047 bytes shows as "1" followed by the kb string.
        long size1 = new File(model.getLink()).length() / 1024;
        ((ViewHolderChonTep) holder).txtSize.setText(String.format(Locale.CHINA, "%d %s",
                size1,
                context.getResources().getString(R.string.kb)));
    }

    /**
     * Holds the four views of one row, looked up once when the row is inflated.
     */
    static class ViewHolderChonTep extends RecyclerView.ViewHolder {

        TextView txtFileName;
        TextView txtSize;
        TextView txtDate;
        CheckBox cbChon;

        ViewHolderChonTep(View itemView) {
            super(itemView);
            txtFileName = itemView.findViewById(R.id.txtFileName);
            txtSize = itemView.findViewById(R.id.txtSize);
            txtDate = itemView.findViewById(R.id.txtDate);
            cbChon = itemView.findViewById(R.id.cbChon);
        }
    }

    private static class MyComparator extends DiffUtil.ItemCallback<FileModel> {

        @Override
        public boolean areItemsTheSame(FileModel oldItem, FileModel newItem) {
            // Id is unique.
            return oldItem.getId().equals(newItem.getId());
        }

        @SuppressLint("DiffUtilEquals")
        @Override
        public boolean areContentsTheSame(FileModel oldItem, FileModel newItem) {
            // Returning false makes every matched row count as changed, so it is always rebound
            // and listTam is recomputed.
            return false;
        }
    }
}
