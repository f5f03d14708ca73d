package net.cyneza.common.util;

import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * RecyclerView adapter with one item layout over a caller-owned list; changes to that list need
 * the matching notify calls from the caller.
 */
public abstract class RVAdapter<T> extends RecyclerView.Adapter<RVHolder> {
    private final List<T> mData;
    private final int mLayoutResId;
    /**
     * Handed to each holder when it is created, so it must be set before the items are shown.
     */
    private OnItemClickListener mItemClickListener;

    public RVAdapter(@NonNull List<T> data, @LayoutRes int layoutResId) {
        mData = data;
        mLayoutResId = layoutResId;
    }

    @Override
    public RVHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(mLayoutResId, parent, false);
        return new RVHolder(rootView, viewType, null, mItemClickListener);
    }

    @Override
    public void onBindViewHolder(RVHolder holder, int position) {
        bindView(holder.getHolder(), mData.get(position));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    public abstract void bindView(VHolder holder, T item);

    public interface OnItemClickListener {
        void onItemClick(@NonNull View v, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(@NonNull View v, int position);
    }
}
