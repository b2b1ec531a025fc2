/*
 * Lists file records with their name, creation date and size on disk in whole KB. The list may be
 * null, in which case the adapter reports zero rows. setList swaps in a whole new list and redraws
 * every row. Each row's views are looked up once in its holder.
 */
package com.android.tools.pdfconverter212.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.tools.pdfconverter212.R;
import com.android.tools.pdfconverter212.db.entity.FileModel;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class MergeAdapter extends RecyclerView.Adapter<MergeAdapter.ViewHolderThuTuHienThi> {
    private final Context context;
    private final int layout;
    private List<FileModel> list;

    public MergeAdapter(Context context, int layout, List<FileModel> list) {
        this.context = context;
        this.layout = layout;
        this.list = list;
    }

    @Override
    public ViewHolderThuTuHienThi onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(layout, parent, false);
        return new ViewHolderThuTuHienThi(view);
    }

    @Override
    public void onBindViewHolder(ViewHolderThuTuHienThi holder, int position) {
        // getItemCount returns 0 for a null list, so in practice this guard only covers a bind
        // that arrives after the list was set to null.
        if (this.list == null) return;
        FileModel model = list.get(position);

        holder.txtFileName.setText(model.getName());
        holder.txtDate.setText(model.getDateCreate());
        // A missing file has length 0, and integer division truncates, so 3000 bytes shows as "2"
        // followed by the kb string.
        long size1 = new File(model.getLink()).length() / 1024;

        holder.txtSize.setText(String.format(Locale.CHINA, "%d %s",
                size1,
                context.getResources().getString(R.string.kb)));
    }

    @Override
    public int getItemCount() {
        return this.list != null ? list.size() : 0;
    }


    /**
     * Stores the given list by reference. notifyDataSetChanged then rebinds all rows, since no
     * per-item changes are reported.
     */
    public void setList(List<FileModel> mList) {
        list = mList;
        notifyDataSetChanged();
    }

    static class ViewHolderThuTuHienThi extends RecyclerView.ViewHolder {

        TextView txtFileName;
        TextView txtSize;
        TextView txtDate;
        ImageView imgDiChuyen;

        ViewHolderThuTuHienThi(View itemView) {
            super(itemView);
            txtFileName = itemView.findViewById(R.id.txtFileName);
            txtSize = itemView.findViewById(R.id.txtSize);
            txtDate = itemView.findViewById(R.id.txtDate);

            imgDiChuyen = itemView.findViewById(R.id.imgDiChuyen);
        }
    }
}
