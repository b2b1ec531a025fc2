/*
 * Stand-in for the ad module's paging adapter: a PagingDataAdapter whose rows are the submitted
 * PagingData only. There is no ad network here, so no ad rows are ever placed between them.
 */
package cn.gz3create.module_ad.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.paging.PagingDataAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class AdPagingAdapter<T> extends PagingDataAdapter<T, RecyclerView.ViewHolder> {

    public AdPagingAdapter(DiffUtil.ItemCallback<T> diffCallback) {
        super(diffCallback);
    }

    protected abstract RecyclerView.ViewHolder setOthersViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindOthersViewHolder(T model, RecyclerView.ViewHolder holder, int position);

    protected abstract int getOthersItemViewType(int position);

    /**
     * No ad network here: the ads are not placed, the list keeps only the file rows.
     */
    public void setAdObjects(List<?> ads, Activity activity) {
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return setOthersViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // A null item is a placeholder not loaded yet.
        T model = getItem(position);
        if (model != null) {
            onBindOthersViewHolder(model, holder, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return getOthersItemViewType(position);
    }
}
