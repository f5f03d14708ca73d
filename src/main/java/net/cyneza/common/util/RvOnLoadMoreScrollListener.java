/*
 * Tracks the direction of the last nonzero vertical scroll and, when scrolling comes to rest after
 * moving down, asks the layout manager for the last visible position and calls onLoadMore if it is
 * the final item.
 */
package net.cyneza.common.util;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * Calls onLoadMore when a downward scroll comes to rest with the last item visible. Works with
 * linear, grid and staggered grid layout managers.
 */
public abstract class RvOnLoadMoreScrollListener extends RecyclerView.OnScrollListener {
    private boolean mScrolledDown;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // A dy of zero keeps the last direction.
        if (dy != 0) {
            mScrolledDown = dy > 0;
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState != RecyclerView.SCROLL_STATE_IDLE || !mScrolledDown) {
            return;
        }
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        int count = manager == null ? 0 : manager.getItemCount();
        if (count > 0 && lastVisiblePosition(manager) >= count - 1) {
            // Cleared so that one rest fires once, and another downward scroll is needed before
            // the next call. With 20 items, a last visible position of 19 fires it.
            mScrolledDown = false;
            onLoadMore();
        }
    }

    private static int lastVisiblePosition(RecyclerView.LayoutManager manager) {
        int last = RecyclerView.NO_POSITION;
        // GridLayoutManager is a LinearLayoutManager, so this branch serves grids too; any other
        // manager leaves NO_POSITION, which never reaches count - 1.
        if (manager instanceof LinearLayoutManager) {
            last = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
        } else if (manager instanceof StaggeredGridLayoutManager) {
            for (int position : ((StaggeredGridLayoutManager) manager).findLastVisibleItemPositions(null)) {
                last = Math.max(last, position);
            }
        }
        return last;
    }

    public abstract void onLoadMore();
}
