/*
 * Plain RecyclerView adapter over a list of conversion entries. Each row shows the entry's two
 * image resources and its label. The list is stored by reference as passed in, so later changes to
 * it appear only after the caller notifies the adapter.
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
import com.android.tools.pdfconverter212.model.ChuyenDoiModel;

import java.util.List;

public class ChuyenDoiAdapter extends RecyclerView.Adapter<ChuyenDoiAdapter.ViewHolderChuyenDoi> {
    private Context context;
    private int layout;
    private List<ChuyenDoiModel> list;

    public ChuyenDoiAdapter(Context context, int layout, List<ChuyenDoiModel> list) {
        this.context = context;
        this.layout = layout;
        this.list = list;
    }

    @Override
    public ViewHolderChuyenDoi onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(layout, parent, false);
        return new ViewHolderChuyenDoi(view);
    }

    @Override
    public void onBindViewHolder(ViewHolderChuyenDoi holder, int position) {
        // position indexes straight into the list. A null list would fail here and in
        // getItemCount.
        ChuyenDoiModel model = list.get(position);

        // getImage1 and getImage2 are used as drawable resource ids.
        holder.imageView1.setImageResource(model.getImage1());
        holder.imageView2.setImageResource(model.getImage2());
        holder.txtChuyenDoi.setText(model.getTenChuyenDoi());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolderChuyenDoi extends RecyclerView.ViewHolder {
        ImageView imageView1, imageView2;
        TextView txtChuyenDoi;

        ViewHolderChuyenDoi(View itemView) {
            super(itemView);
            imageView1 = itemView.findViewById(R.id.img1);
            imageView2 = itemView.findViewById(R.id.img2);
            txtChuyenDoi = itemView.findViewById(R.id.txtChuyenDoi);
        }
    }
}
