/*
 * Ties a TextView's enabled state to its countdown timer's state. Each constructor installs the
 * same listener through super.setOnStateChangeListener, which bypasses this class's own override.
 * The listener posts the setEnabled call through the inherited mHandler instead of calling it
 * directly. The public setter always throws, so callers cannot replace that listener.
 */
package net.cyneza.common.util;

import android.support.annotation.NonNull;
import android.widget.TextView;

public class SimpleCountTimer<V extends TextView> extends CountTimer<V> {

    public SimpleCountTimer(@NonNull V v) {
        super(v);

        // Enable the view only when the state is -1
        super.setOnStateChangeListener(new OnStateChangeListener<V>() {
            @Override
            public void onStateChange(@NonNull final V v, final int state) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        v.setEnabled(state == -1);
                    }
                });
            }
        });
    }

    public SimpleCountTimer(@NonNull V v, int totalCount) {
        super(v, totalCount);
        // Same listener as the one-argument constructor; the three constructors differ only in
        // which superclass constructor they call.
        super.setOnStateChangeListener(new OnStateChangeListener<V>() {
            @Override
            public void onStateChange(@NonNull final V v, final int state) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        v.setEnabled(state == -1);
                    }
                });
            }
        });
    }

    public SimpleCountTimer(@NonNull V v, int totalCount, int intervalInMilliseconds) {
        super(v, totalCount, intervalInMilliseconds);
        super.setOnStateChangeListener(new OnStateChangeListener<V>() {
            @Override
            public void onStateChange(@NonNull final V v, final int state) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        v.setEnabled(state == -1);
                    }
                });
            }
        });
    }

    @Override
    public void setOnStateChangeListener(OnStateChangeListener<V> listener) {
        // The constructors avoid this throw because they call the superclass method directly.
        throw new UnsupportedOperationException("SimpleCountTimer can not set OnStateChangeListener.");
    }
}
