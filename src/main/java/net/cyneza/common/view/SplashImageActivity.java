/*
 * Shows three full-screen splash images in a swipeable pager with a tab indicator, and leaves for
 * MainActivity in one of two ways: the start button on the last page, or dragging past the last
 * page. Both paths end in toMainView, which saves the current splash version, forwards any
 * notification bundle and finishes this activity. The adapter builds each page once, caches it by
 * position and uses the Integer position itself as the page key, so all page lookups go through
 * that cache.
 */
package net.cyneza.common.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import net.cyneza.common.ClientHelper;
import net.cyneza.common.R;
import net.cyneza.common.contract.ISplashImage;
import net.cyneza.common.util.AndroidUtils;
import net.cyneza.common.util.L;
import net.cyneza.common.widget.ScrollViewPager;

/**
 * Splash界面activity
 *
 */

public class SplashImageActivity extends BaseActivity implements ViewPager.OnPageChangeListener, ISplashImage.View{

    private ScrollViewPager mViewPager;

    // data
    private List<Integer> mPagers = new ArrayList<>();

    private TabLayout mTabLayout;
    /**
     * Set by onPageSelected and read by onPageScrolled to tell whether the last page is showing.
     */
    int mCurPos = 0;
    /**
     * Last state from onPageScrollStateChanged, so onPageScrolled can tell a user drag from
     * settling.
     */
    int mCurPageScrollStatus;
    private int mMaxPos = 0;
    /**
     * Counts over-scroll callbacks on the last page (mMaxPos) so that only the first one navigates.
     */
    private int mTryCount = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_image);
        mViewPager = (ScrollViewPager)findViewById(R.id.vp_content);
        mTabLayout = (TabLayout) findViewById(R.id.tl_indicator);
        InitData();
        InitViewPager();
    }

    private void InitData() {
        mPagers.add(R.drawable.splash0);
        mPagers.add(R.drawable.splash1);
        mPagers.add(R.drawable.splash2);
        mMaxPos = mPagers.size() - 1;
    }


    private void InitViewPager() {
        // A limit of 3 is at least the page count minus one, so no page is destroyed while
        // swiping.
        mViewPager.setOffscreenPageLimit(3);
        mTabLayout.setupWithViewPager(mViewPager);
        mViewPager.setAdapter(new MyViewPagerAdapter(this, mPagers, this));
        mViewPager.addOnPageChangeListener(this);
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Last page, zero offset and an active drag means the user is pulling past the end; with
        // three pages this needs mCurPos == 2.
        if (mCurPos == mPagers.size() - 1 && positionOffsetPixels == 0 && mCurPageScrollStatus == ScrollViewPager.SCROLL_STATE_DRAGGING)
        {
            // One drag fires many callbacks, so later ones only bump the counter instead of
            // starting MainActivity again.
            if (mTryCount == 0)
                toMainView();
            mTryCount++;
        }
        if (mCurPos != mMaxPos)
            mTryCount = 0;
    }

    @Override
    public void onPageSelected(int position) {
        mCurPos = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        mCurPageScrollStatus = state;
    }

    private void toMainView() {
        ClientHelper.saveSplashVer(ClientHelper.client().getSplashVer());
        Intent intent = new Intent(SplashImageActivity.this, MainActivity.class);
        // Passes a notification payload on to MainActivity, so opening from a notification
        // survives the splash.
        Bundle bundle = getIntent().getBundleExtra("bundle_from_notification");
        if (bundle != null) {
            L.i("dev", "toMainView bundle is not null");
            intent.putExtra("bundle_from_notification", bundle);
        }
        startActivity(intent);
        // Finishing keeps Back from returning to the splash.
        finish();
    }

    /**
     * splash - viewPager Adapter类
     */
    private class MyViewPagerAdapter extends PagerAdapter {

        private List<Integer> mData;
        private SparseArray<View> mViews;
        private Context mContext;
        private ISplashImage.View mViewCallback;

        /**
         * Keeps the caller's list by reference, not a copy, and sizes the view cache to it.
         */
        public MyViewPagerAdapter(Context ctx, @NonNull List<Integer> data, ISplashImage.View viewCallback)
        {
            this.mContext = ctx;
            this.mData = data;
            this.mViews = new SparseArray<View>(mData.size());
            this.mViewCallback = viewCallback;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = getView(container, position);
            container.addView(view);
            // The position doubles as the key object; isViewFromObject casts it back to int to
            // find the cached view.
            return position;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaches the view but leaves it in mViews, so getView reuses it when the page comes
            // back.
            container.removeView(mViews.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Matches only the view stored for that position, so each key maps to exactly one
            // page.
            return view == mViews.get((int)object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Keeps the default answer that pages never move, so the pager keeps existing pages
            // when notified.
            return super.getItemPosition(object);
        }

        private View getView(ViewGroup container, int position)
        {
            View view = mViews.get(position);
            if (view == null)
            {
                // Only the last position gets the layout with the start button; earlier pages are
                // plain images.
                if (position == getCount() - 1) {
                    view = getFinalView(container, mData.get(position));
                } else {
                    view = getNormalView(container, mData.get(position));
                }
                mViews.put(position, view);
            }
            return view;
        }

        private View getNormalView(ViewGroup container, Integer data)
        {
            ImageView view = new ImageView(container.getContext());
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setLayoutParams(
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            view.setImageResource(data);
            return view;
        }

        private View getFinalView(ViewGroup container, Integer data)
        {
            FrameLayout view = new FrameLayout(container.getContext());
            view.setLayoutParams(
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewPager.LayoutParams.MATCH_PARENT,
                    ViewPager.LayoutParams.MATCH_PARENT);
            view.addView(imageView, lp);
            imageView.setImageResource(data);
            Button button = new Button(container.getContext());
            // Button is sized through AndroidUtils.toPx from 180 by 50 and pinned to the bottom
            // centre of the page.
            view.addView(button, new FrameLayout.LayoutParams((int)AndroidUtils.toPx(mContext, 180), (int)AndroidUtils.toPx(mContext, 50), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
            button.setText(getString(R.string.general_splash_start));
            button.setTextSize(20);
            button.setBackgroundResource(R.drawable.bg_button_splash_start);
            button.setTextColor(container.getContext().getResources().getColor(R.color.splash_button_color));
            // Reads back the params addView attached, so the bottom margin is added without losing
            // size and gravity.
            FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams)button.getLayoutParams();
            flp.bottomMargin = (int) AndroidUtils.toPx(mContext, 60);
            button.setLayoutParams(flp);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The callback is the activity, so a tap reaches OnSplashStartClick and then
                    // toMainView.
                    if (mViewCallback != null)
                        mViewCallback.OnSplashStartClick();
                }
            });
            return view;
        }
    }

    /**
     * Start-button path; it leaves the same way as an over-scroll past the last page.
     */
    @Override
    public void OnSplashStartClick() {
        toMainView();
    }
}
