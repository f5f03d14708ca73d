/*
 * Built by RVAdapter for each new item view: the root view is wrapped in a VHolder that bindView
 * fills, and each given listener is set on the root view only when it is not null.
 */
package net.cyneza.common.util;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView holder that wraps a VHolder and reports clicks on the item's root view with the
 * item's adapter position.
 */
public class RVHolder extends RecyclerView.ViewHolder {
    private final VHolder mHolder;

    public RVHolder(@NonNull View rootView,
                    int viewType,
                    final RVAdapter.OnItemLongClickListener longClickListener,
                    final RVAdapter.OnItemClickListener clickListener) {
        super(rootView);
        mHolder = new VHolder(rootView);
        if (clickListener != null) {
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION means the item was removed or the adapter change is not laid out
                    // yet, so the click is dropped instead of being reported for a stale place.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        clickListener.onItemClick(v, position);
                    }
                }
            });
        }
        if (longClickListener != null) {
            rootView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        longClickListener.onItemLongClick(v, position);
                        // true marks the long press as handled; false leaves it unhandled when the
                        // position is unknown.
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    public VHolder getHolder() {
        return mHolder;
    }
}
