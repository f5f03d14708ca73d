/*
 * Decides whether an image load should still go ahead. Fragment and context inputs are narrowed to
 * the activity check, and a null input at any step means the load proceeds.
 */
package net.cyneza.widget.photopicker.utils;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * 用于加载图片
 */
public class AndroidLifecycleUtils {

    public static boolean canLoadImage(Fragment fragment) {
        if (fragment == null) return true;  //进行加载;
        // A fragment with no attached activity passes null here, which the Context overload
        // allows.
        return canLoadImage(fragment.getActivity());
    }

    public static boolean canLoadImage(Context context) {
        if (context == null) {
            return true;  //进行加载;
        }

        if (context instanceof Activity) {
            return canLoadImage((Activity) context);
        }

        // Contexts that are not activities, such as an application context, are always allowed.
        return true;
    }

    public static boolean canLoadImage(Activity activity) {
        if (activity == null) {
            return true;  //进行加载;
        }

        // Loading is refused once the activity is finishing or already destroyed.
        if (activity.isDestroyed() || activity.isFinishing()) {
            return false;
        }
        return true;
    }


}
