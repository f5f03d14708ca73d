/*
 * Base MVP contract: views expose context, toasts and an active flag, and presenters receive their
 * typed view in onCreate and have onDestroy.
 */
package net.cyneza.common.contract;

import android.content.Context;
import android.support.annotation.StringRes;

public interface IBase {
    interface View {
        Context getViewContext();

        void toast(CharSequence message);

        void toast(@StringRes int resId);

        boolean isActive();
    }

    interface Presenter<V extends View> {
        void onCreate(V view);

        void onDestroy();
    }
}
