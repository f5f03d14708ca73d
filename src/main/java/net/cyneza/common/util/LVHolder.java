/*
 * Reuses list row views through their holders. When convertView is null, getHolder inflates a new
 * row, and the constructor tags that row's root view with its holder. A recycled convertView gives
 * back the holder stored in its tag, and the position is then overwritten either way.
 */
package net.cyneza.common.util;

import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class LVHolder extends VHolder {

    private int mPosition;

    private LVHolder(int position, @NonNull ViewGroup parent, @LayoutRes int layoutResId) {

        super(LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false));

        mPosition = position;
        mRootView.setTag(this);
    }

    public int getPosition() {
        return mPosition;
    }

    static LVHolder getHolder(int position,
                                       View convertView,
                                       ViewGroup parent,
                                       @LayoutRes int layoutResId) {
        // A non-null convertView must carry an LVHolder tag; any other tag fails the cast, and a
        // null tag fails on the next line.
        LVHolder holder = convertView == null ? new LVHolder(position, parent, layoutResId) : (LVHolder) convertView.getTag();
        holder.mPosition = position;
        return holder;
    }
}
