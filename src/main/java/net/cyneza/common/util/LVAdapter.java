/*
 * Serves a ListView from a list it does not copy: for each row getView gets a holder from
 * LVHolder, passing convertView along, and hands it with the item at that position to the
 * subclass's bindView.
 */
package net.cyneza.common.util;

import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * ListView adapter with one row layout over a caller-owned list; rows are recycled through
 * LVHolder.
 */
public abstract class LVAdapter<T> extends BaseAdapter {
    /**
     * Read on each call, so edits to the caller's list show after notifyDataSetChanged.
     */
    private final List<T> mData;
    private final int mLayoutResId;

    public LVAdapter(@NonNull List<T> data, @LayoutRes int layoutResId) {
        mData = data;
        mLayoutResId = layoutResId;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids follow places in the list, not items.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LVHolder holder = LVHolder.getHolder(position, convertView, parent, mLayoutResId);
        bindView(holder, getItem(position));
        return holder.getRootView();
    }

    public abstract void bindView(LVHolder holder, T item);
}
