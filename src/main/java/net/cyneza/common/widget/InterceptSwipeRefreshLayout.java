package net.cyneza.common.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * A SwipeRefreshLayout whose "can the content still scroll up" test can be supplied by the owner,
 * for content (an app bar, a WebView) that the default test cannot see into.
 */
public class InterceptSwipeRefreshLayout extends SwipeRefreshLayout {
    private CanChildScrollUpIntercept mIntercept;

    public InterceptSwipeRefreshLayout(Context context) {
        super(context);
    }

    public InterceptSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanChildScrollUpIntercept(CanChildScrollUpIntercept intercept) {
        mIntercept = intercept;
    }

    /**
     * While this returns true the pull gesture stays with the content and no refresh starts.
     */
    @Override
    public boolean canChildScrollUp() {
        if (mIntercept != null) {
            return mIntercept.canScrollUp();
        }
        return super.canChildScrollUp();
    }

    public interface CanChildScrollUpIntercept {
        boolean canScrollUp();
    }
}
