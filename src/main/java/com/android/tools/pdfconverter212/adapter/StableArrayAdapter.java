package com.android.tools.pdfconverter212.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.tools.pdfconverter212.R;
import com.android.tools.pdfconverter212.db.entity.FileModel;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * Shows the files of a list in its order with name, date and size, like MergeAdapter, for
 * DynamicListView. Each row's id follows its file, so the ids stay stable when rows move.
 */
public class StableArrayAdapter extends BaseAdapter {
    private final Context context;
    private final int layout;
    private List<FileModel> list;

    public StableArrayAdapter(Context context, int layout) {
        this.context = context;
        this.layout = layout;
    }

    /**
     * Keeps the list itself, not a copy, so a reorder of it shows after notifyDataSetChanged.
     */
    public void setList(List<FileModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public FileModel getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return list.get(position).getId().hashCode();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(layout, parent, false);
        }
        FileModel model = list.get(position);
        TextView txtFileName = view.findViewById(R.id.txtFileName);
        TextView txtDate = view.findViewById(R.id.txtDate);
        TextView txtSize = view.findViewById(R.id.txtSize);
        txtFileName.setText(model.getName());
        txtDate.setText(model.getDateCreate());
        // Whole kilobytes, truncated. A missing file shows 0.
        long size = new File(model.getLink()).length() / 1024;
        txtSize.setText(String.format(Locale.CHINA, "%d %s",
                size,
                context.getResources().getString(R.string.kb)));
        return view;
    }
}
