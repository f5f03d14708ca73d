package net.cyneza.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.reflect.TypeToken;

import net.cyneza.common.manager.NotificationMgr;
import net.cyneza.common.model.bean.PushMsg;
import net.cyneza.common.util.AndroidUtils;
import net.cyneza.common.util.JsonUtils;
import net.cyneza.common.util.L;
import net.cyneza.common.view.LauncherActivity;
import net.cyneza.common.view.MainActivity;

/**
 * Receives the taps and dismissals of the notices that NotificationMgr posts. A tap opens the app
 * on the notice's URL, or on the main screen when the notice has none: MainActivity when it is
 * running, else LauncherActivity, which hands the bundle on.
 */
public class MyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (NotificationMgr.NOTIFICATION_ACTION.equals(action)) {
            PushMsg push = JsonUtils.fromJson(intent.getStringExtra("data"), new TypeToken<PushMsg>() {
            }.getType());
            Class<?> cls = AndroidUtils.isAppOnRunning(context) ? MainActivity.class : LauncherActivity.class;
            Intent open = new Intent(context, cls);
            open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (push.getUrl() != null) {
                Bundle bundle = new Bundle();
                bundle.putString(NotificationMgr.BUNDLE_URL_KEY, push.getUrl());
                open.putExtra(NotificationMgr.BUNDLE_KEY_FROM_NOTIFICATION, bundle);
            }
            context.startActivity(open);
        } else if (NotificationMgr.DELETE_ACTION.equals(action)) {
            L.d("notification deleted");
        }
    }
}
