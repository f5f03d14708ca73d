package net.cyneza.common.util;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Countdown shown on a TextView: each tick shows the remaining count ("60s", "59s", ...) and the
 * original text comes back at the end. The listener is called on the timer thread with the
 * remaining count, and with -1 once the countdown ends or is cancelled.
 */
public class CountTimer<V extends TextView> {
    private static final int DEFAULT_TOTAL_COUNT = 60;
    private static final int DEFAULT_INTERVAL = 1000;

    /**
     * Main-thread handler, for work that must touch the view.
     */
    protected final Handler mHandler = new Handler(Looper.getMainLooper());

    private final V mView;
    private final int mTotalCount;
    private final int mInterval;
    private OnStateChangeListener<V> mListener;

    /**
     * The view's text when the timer was made, shown again after each countdown.
     */
    private final CharSequence mOriginalText;
    private Timer mTimer;

    public CountTimer(@NonNull V v) {
        this(v, DEFAULT_TOTAL_COUNT);
    }

    public CountTimer(@NonNull V v, int totalCount) {
        this(v, totalCount, DEFAULT_INTERVAL);
    }

    public CountTimer(@NonNull V v, int totalCount, int intervalInMilliseconds) {
        mView = v;
        mTotalCount = totalCount;
        mInterval = intervalInMilliseconds;
        mOriginalText = v.getText();
    }

    public void setOnStateChangeListener(OnStateChangeListener<V> listener) {
        mListener = listener;
    }

    /**
     * Starts counting down from the total count; a running countdown starts over.
     */
    public synchronized void start() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        final Timer timer = new Timer("CountTimer", true);
        mTimer = timer;
        timer.scheduleAtFixedRate(new TimerTask() {
            private int mCount = mTotalCount;

            @Override
            public void run() {
                synchronized (CountTimer.this) {
                    if (mTimer != timer) {
                        return;
                    }
                    if (mCount > 0) {
                        showCount(mCount);
                        notifyState(mCount);
                        --mCount;
                    } else {
                        finish();
                    }
                }
            }
        }, 0, mInterval);
    }

    /**
     * Stops a running countdown; does nothing otherwise.
     */
    public synchronized void cancel() {
        if (mTimer != null) {
            finish();
        }
    }

    private void finish() {
        mTimer.cancel();
        mTimer = null;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mView.setText(mOriginalText);
            }
        });
        notifyState(-1);
    }

    private void showCount(final int count) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mView.setText(count + "s");
            }
        });
    }

    private void notifyState(int state) {
        if (mListener != null) {
            mListener.onStateChange(mView, state);
        }
    }

    public interface OnStateChangeListener<V> {
        void onStateChange(@NonNull V v, int state);
    }
}
