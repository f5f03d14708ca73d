package net.cyneza.common.widget;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers, per page, which new-user guide steps are done. NeedShowGuide(page) returns the next
 * step to show (0 first) and makes that page the current one; setGuideCompleted marks a step of
 * the current page as done. Stored in SharedPreferences, so a finished step stays finished.
 */
public class NewUserGuideManager {
    private static final String PREFS = "new_user_guide";
    private static NewUserGuideManager sInstance;

    private Context mContext;
    private String mCurrentKey = "";

    private NewUserGuideManager() {
    }

    public static synchronized NewUserGuideManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NewUserGuideManager();
        }
        sInstance.mContext = context.getApplicationContext();
        return sInstance;
    }

    public int NeedShowGuide(String key) {
        mCurrentKey = key;
        return prefs(mContext).getInt(key, 0);
    }

    /**
     * Steps count up, so completing a step never moves the page back to an earlier one.
     */
    public void setGuideCompleted(Context context, int step) {
        SharedPreferences prefs = prefs(context);
        if (step + 1 > prefs.getInt(mCurrentKey, 0)) {
            prefs.edit().putInt(mCurrentKey, step + 1).apply();
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
