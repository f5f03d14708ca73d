/*
 * Keeps the titles in mTexts and the shown position in mIndex. The mNext runnable moves to the
 * next title and then calls schedule again. schedule is the single place that posts mNext, and it
 * first removes any earlier post. setData, enableAutoLoop and attaching to a window each call it,
 * and detaching cancels the post.
 */
package net.cyneza.common.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.ArrayList;
import java.util.List;

import net.cyneza.common.model.bean.Notification;

/**
 * A one-line ticker of notice titles: while auto loop is on, the next title slides up every
 * {@link #INTERVAL} ms. One title (or none) does not move.
 */
public class TextSwitcherView extends TextSwitcher implements ViewSwitcher.ViewFactory {
    /**
     * Delay, in milliseconds, between two slides.
     */
    private static final long INTERVAL = 3000;

    private final List<String> mTexts = new ArrayList<>();
    private int mIndex;
    private boolean mAutoLoop;
    /**
     * Example: with three titles, mIndex goes 0, 1, 2, 0, and so on. Each run arms the next one
     * through schedule.
     */
    private final Runnable mNext = new Runnable() {
        @Override
        public void run() {
            // Guards against the list having shrunk to one title or none after this run was
            // posted.
            if (mTexts.size() > 1) {
                mIndex = (mIndex + 1) % mTexts.size();
                setText(mTexts.get(mIndex));
            }
            schedule();
        }
    };

    public TextSwitcherView(Context context) {
        this(context, null);
    }

    public TextSwitcherView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFactory(this);
        // The new title enters from one view height below and the old one leaves to one height
        // above, so the text moves upward.
        setInAnimation(slide(1f, 0f));
        setOutAnimation(slide(0f, -1f));
    }

    private static Animation slide(float fromY, float toY) {
        Animation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        // A 300 ms slide, well inside the 3000 ms interval.
        a.setDuration(300);
        return a;
    }

    @Override
    public View makeView() {
        TextView tv = new TextView(getContext());
        tv.setSingleLine(true);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return tv;
    }

    /**
     * Replaces the titles and shows the first one at once.
     */
    public void setData(List<Notification> notifications) {
        mTexts.clear();
        if (notifications != null) {
            for (Notification n : notifications) {
                // A null title becomes an empty string, so mTexts never holds null.
                mTexts.add(n.getTitle() == null ? "" : n.getTitle());
            }
        }
        mIndex = 0;
        // setCurrentText changes the text without the slide animation.
        setCurrentText(mTexts.isEmpty() ? "" : mTexts.get(0));
        // Restarts the countdown, so the first title stays for a full INTERVAL.
        schedule();
    }

    public void enableAutoLoop(boolean enable) {
        mAutoLoop = enable;
        schedule();
    }

    private void schedule() {
        // Removing first keeps at most one pending mNext, so repeated calls do not speed up the
        // ticker.
        removeCallbacks(mNext);
        if (mAutoLoop && mTexts.size() > 1) {
            postDelayed(mNext, INTERVAL);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the ticker after reattaching, because onDetachedFromWindow removed the pending
        // post.
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mNext);
        super.onDetachedFromWindow();
    }
}
