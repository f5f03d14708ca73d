/*
 * Posts push notices through NotificationMgr into Robolectric's notification manager, fires their
 * content and delete PendingIntents, and follows the activities that get started. post builds the
 * JSON payload, clears earlier notices and checks title, text and immutability. tap sends the
 * content intent, idles the main looper so the broadcast is handled, and checks the started
 * activity and the URL in its bundle. The tests cover the app not running (the launcher path), the
 * app running (MainActivity gets a new intent), dismissal, two notices kept side by side, and a
 * notice without a URL.
 */
package net.cyneza.common;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import net.cyneza.common.manager.NotificationMgr;
import net.cyneza.common.view.LauncherActivity;
import net.cyneza.common.view.MainActivity;
import net.cyneza.common.view.WebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push notices: NotificationMgr posts them, a tap goes through MyReceiver into the app. */
public class NoticeTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the application's notification service; size and getAllNotifications read what has
     * been posted.
     */
    private final ShadowNotificationManager notices =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    private Notification post(String title, String url, String content) {
        ((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // Title and url are pasted into the JSON unescaped, so they must not contain quotes or
        // backslashes.
        NotificationMgr.showNotification(app, "{\"msg_title\":\"" + title + "\",\"url\":\"" + url + "\"}", content);
        assertEquals(1, notices.size());
        Notification n = notices.getAllNotifications().get(0);
        assertEquals(title, n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(content, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Immutable, as API 31+ requires of an app that targets S or later.
        assertTrue(shadowOf(n.contentIntent).isImmutable() && shadowOf(n.deleteIntent).isImmutable());
        return n;
    }

    /** Taps the notice and answers the activity MyReceiver started, with the notice's bundle. */
    private Intent tap(Notification n, Class<?> expected, String url) throws Exception {
        n.contentIntent.send();
        // The broadcast from the PendingIntent is delivered on the main looper. Idling it runs the
        // receiver before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(expected.getName(), open.getComponent().getClassName());
        assertEquals(url, open.getBundleExtra("bundle_from_notification").getString("bundle_url_key"));
        return open;
    }

    @Test
    public void tapOpensTheAppOnTheNoticeUrl() throws Exception {
        // No data, no notice.
        NotificationMgr.showNotification(app, "", "内容");
        NotificationMgr.showNotification(app, null, "内容");
        assertEquals(0, notices.size());

        String base = app.getString(R.string.base_url);
        // App not running: the launcher hands the bundle to the main screen, which opens the page.
        String url1 = base + "/page/notice/1";
        Intent open = tap(post("新活动", url1, "点击查看"), LauncherActivity.class, url1);
        ClientHelper.saveSplashVer(ClientHelper.client().getSplashVer());
        LauncherActivity launcher = LauncherTest.launch(open);
        // The main screen is built from the intent the launcher started, so the notice bundle
        // reaches it and it opens the page.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup();
        WebActivity web = startNext(main.get(), WebActivity.class);
        assertEquals(url1, web.getIntent().getStringExtra("KEY_ORIGINAL_URI"));

        // App running: the main screen gets the notice as a new intent.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app, MainActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        String url2 = base + "/page/notice/2";
        Notification second = post("系统通知", url2, "第二条");
        // newIntent hands the tapped intent to the main screen that is already built, as a running
        // app would receive it.
        main.newIntent(tap(second, MainActivity.class, url2));
        web = startNext(main.get(), WebActivity.class);
        assertEquals(url2, web.getIntent().getStringExtra("KEY_ORIGINAL_URI"));

        // Dismissing reaches MyReceiver and opens nothing.
        second.deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void eachNoticeKeepsItsOwnTapAndOneWithoutUrlOpensTheMainScreen() throws Exception {
        String base = app.getString(R.string.base_url);
        // Two notices posted back to back must not replace each other. Tapping the older one still
        // gives its own URL, query included.
        Notification older = post("春季大促今晚开场", base + "/page/notice/spring-sale?id=41", "一");
        NotificationMgr.showNotification(app, "{\"msg_title\":\"积分\",\"url\":\"" + base + "/page/notice/points?id=42\"}", "二");
        assertEquals("two notices within one second both stay", 2, notices.size());
        tap(older, LauncherActivity.class, base + "/page/notice/spring-sale?id=41");

        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // A payload without url gives a tap intent with no notice bundle, and the main screen
        // reached through the launcher starts nothing further.
        NotificationMgr.showNotification(app, "{\"msg_title\":\"系统维护通知\"}", "三");
        notices.getAllNotifications().get(0).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertNull(open.getBundleExtra("bundle_from_notification"));
        ClientHelper.saveSplashVer(ClientHelper.client().getSplashVer());
        MainActivity main = startNext(LauncherTest.launch(open), MainActivity.class);
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
