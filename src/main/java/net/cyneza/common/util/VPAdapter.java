package net.cyneza.common.util;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * ViewPager adapter over a caller-owned list, one page view per item. Pages are rebuilt on every
 * notifyDataSetChanged, since the list is changed in place.
 */
public abstract class VPAdapter<T> extends PagerAdapter {
    private final List<T> mData;

    public VPAdapter(@NonNull List<T> data) {
        mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = getView(container, mData.get(position));
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    /**
     * Builds the page for one item; the adapter adds it to the container.
     */
    @NonNull
    protected abstract View getView(ViewGroup container, T data);
}
