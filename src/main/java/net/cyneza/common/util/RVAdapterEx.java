/*
 * Generic RecyclerView adapter over a caller-owned list. Subclasses map each item to a view type
 * with getViewType and fill rows with bindView. onCreateViewHolder inflates the layout at index
 * viewType and hands the listeners current at that moment to each new RVHolder. Binding reads the
 * item at the position, recomputes its type and passes the holder's inner holder to bindView.
 */
package net.cyneza.common.util;

import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class RVAdapterEx<T> extends RecyclerView.Adapter<RVHolder> {

    /**
     * Kept by reference, not copied, so item count and binding always read the list as it is now,
     * and the caller must notify the adapter after changing it.
     */
    private final List<T> mData;
    private final int[] mLayoutResIds;

    public RVAdapterEx(@NonNull List<T> data,
                       @LayoutRes int[] layoutResIds) {
        mData = data;
        mLayoutResIds = layoutResIds;
    }

    private RVAdapter.OnItemLongClickListener mItemLongClickListener;
    private RVAdapter.OnItemClickListener mItemClickListener;

    @Override
    public final RVHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView ;
        // Types at or past the array length fall back to the first layout: with two layouts,
        // viewType 3 inflates mLayoutResIds[0]. A negative viewType or an empty array still
        // throws.
        if(viewType < mLayoutResIds.length){
            rootView = LayoutInflater.from(parent.getContext()).inflate(mLayoutResIds[viewType], parent, false);
        }else{
            rootView = LayoutInflater.from(parent.getContext()).inflate(mLayoutResIds[0], parent, false);
        }


        // Listeners are passed by value at creation, so a listener set later does not reach
        // holders that were already created.
        return new RVHolder(rootView,
                viewType,
                mItemLongClickListener,
                mItemClickListener);
    }

    @Override
    public final void onBindViewHolder(RVHolder holder, int position) {
        // The view type is recomputed from the item rather than taken from the holder, so bindView
        // sees the type for the item now at this position.
        bindView(holder.getHolder(), getItemViewType(position), mData.get(position));
    }

    @Override
    public int getItemViewType(int position) {
        return getViewType(mData.get(position));
    }

    @Override
    public final int getItemCount() {
        return mData.size();
    }

    public void setOnItemLongClickListener(RVAdapter.OnItemLongClickListener itemLongClickListener) {
        mItemLongClickListener = itemLongClickListener;
    }

    public void setOnItemClickListener(RVAdapter.OnItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    public abstract int getViewType(T item);
    public abstract void bindView(VHolder holder, int viewType, T item);

    public interface OnItemLongClickListener {
        void onItemLongClick(@NonNull View view, int position);
    }

    public interface OnItemClickListener {
        void onItemClick(@NonNull View view, int position);
    }
}
