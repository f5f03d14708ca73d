/*
 * Turns a push payload into a system notification. showNotification parses the JSON payload into a
 * PushMsg, gives it a fresh numeric id, builds the notification with title, text and icons, and
 * posts it. Tapping the notification broadcasts NOTIFICATION_ACTION to MyReceiver with the raw
 * payload, and dismissing it broadcasts DELETE_ACTION with no payload. The static sLastId is the
 * only state kept between calls.
 */
package net.cyneza.common.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.gson.reflect.TypeToken;

import net.cyneza.common.R;
import net.cyneza.common.model.bean.PushMsg;
import net.cyneza.common.receiver.MyReceiver;
import net.cyneza.common.util.JsonUtils;
import net.cyneza.common.util.Utils;

public class NotificationMgr {
    /**
     * The content and delete intents carry these two distinct actions, so the single receiver
     * class can tell a tap from a dismissal.
     */
    public final static String NOTIFICATION_ACTION = "com.jxb001.dqh.android.action.NOTIFICATION_ACTION";
    public final static String BUNDLE_URL_KEY = "bundle_url_key";
    public final static String BUNDLE_KEY_FROM_NOTIFICATION = "bundle_from_notification";
    /**
     * Used below as the request code for the shared delete intent.
     */
    public final static int REQUEST_FROM_NOTIFICATION = 1000;
    public final static String DELETE_ACTION = "com.jxb001.dqh.android.intent.NOTIFICATION_DELETED";
    /**
     * The last id handed out. It is static, so it starts at 0 and lasts as long as the class stays
     * loaded.
     */
    private static int sLastId;

    public static void showNotification(Context context, String data, String msgContent) {
        // Without a payload, nothing is shown.
        if (data == null || Utils.isEmpty(data))
            return;
        // The raw payload is parsed into a PushMsg, and msgContent is then set on it as the text
        // to display.
        PushMsg push = JsonUtils.fromJson(data, new TypeToken<PushMsg>() {
        }.getType());
        push.setMsg_content(msgContent);
        // The notification id is the time in seconds, or one past the last id when pushes come
        // faster, so each push gets its own entry.
        sLastId = Math.max(sLastId + 1, (int) (System.currentTimeMillis() / 1000));
        // For example, with sLastId at 100 and the clock at 100 seconds the id is 101, while with
        // the clock at 150 seconds it is 150.
        push.setMsg_id(sLastId);
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(push.getMsg_title()).setContentText(push.getMsg_content());
        // Lollipop and later use the white icon variant, and earlier releases use the plain one,
        // which also serves as the large icon below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.drawable.jpush_notification_icon_white);
        } else {
            builder.setSmallIcon(R.drawable.jpush_notification_icon);
        }
        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.jpush_notification_icon);
        builder.setLargeIcon(bm);
        // Auto-cancel removes the notification once it is tapped, and the default sound and
        // vibration play when it is posted.
        builder.setAutoCancel(true).setWhen(System.currentTimeMillis()).setPriority(Notification.PRIORITY_DEFAULT)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);

        Intent resultIntent = new Intent();
        resultIntent.setClass(context, MyReceiver.class);
        resultIntent.setAction(NOTIFICATION_ACTION);
        // The unparsed payload string, not the PushMsg, travels with the tap broadcast.
        resultIntent.putExtra("data", data);
        // Each push's own id is its request code, so each notification keeps its own payload.
        PendingIntent pendingIntent = PendingIntent
                .getBroadcast(context, push.getMsg_id(), resultIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(pendingIntent);

        Intent deleteIntent = new Intent();
        deleteIntent.setClass(context, MyReceiver.class);
        deleteIntent.setAction(DELETE_ACTION);
        // The delete intent carries no payload, so one PendingIntent serves every push.
        PendingIntent deletePendingIntent = PendingIntent
                .getBroadcast(context, REQUEST_FROM_NOTIFICATION, deleteIntent, PendingIntent.FLAG_IMMUTABLE);
        builder.setDeleteIntent(deletePendingIntent);
        // Posting under the push's own id keeps each push as a separate entry, because ids from
        // the rule above do not repeat while sLastId is kept.
        notificationManager.notify(push.getMsg_id(), builder.build());
    }
}
