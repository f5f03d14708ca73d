/*
 * Keeps one list of open activities for the whole process so they can be finished together.
 * Activities register through add and leave through remove. finishAll and finishAllExceptMe call
 * finish on each tracked activity and then empty the list. The single instance is built on the
 * first getInstance call with the context from ClientHelper.client().context().
 */
package net.cyneza.common.manager;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.cyneza.common.ClientHelper;

public class ActivityStackManager {
    private Context mContext;
    private static ActivityStackManager sInstance;
    private List<Activity> mActivityList = new ArrayList<Activity>();

    /**
     * Because the method is synchronized, concurrent first calls build only one instance.
     */
    public static synchronized ActivityStackManager getInstance() {
        if (sInstance == null) {
            sInstance = new ActivityStackManager(ClientHelper.client().context());
        }
        return sInstance;
    }

    private ActivityStackManager(Context context) {
        mContext = context;
    }

    public void add(Activity act) {
        mActivityList.add(act);
    }

    public void remove(Activity act) {
        // Any exception from removal is printed and swallowed, so callers never see it.
        try {
            mActivityList.remove(act);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void finishAll() {
        for (Activity act : mActivityList) {
            try {
                act.finish();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        mActivityList.clear();
    }

    /**
     * The me activity is skipped for finish, but the final clear still drops it, so after this
     * call no activity is tracked.
     */
    public void finishAllExceptMe(Activity me) {
        for (Activity act : mActivityList) {
            if (act == me)
                continue;

            try {
                act.finish();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
        mActivityList.clear();
    }
}
