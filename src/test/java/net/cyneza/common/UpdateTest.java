/*
 * Tests UpdateManager's APK download as hosted by a Robolectric-built UpdateService, against the
 * test server inherited from AppTest. Each test first calls manager(), which sets the service and
 * the notification shadow that runUntil and the assertions read. The download posts its work back
 * to the main looper, so the tests step that looper one task at a time, sampling notifications and
 * toasts between tasks. They check the loading, success and failure notifications, the saved file
 * and the install intent reached by tapping the success notification.
 */
package net.cyneza.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.StrictMode;
import android.provider.OpenableColumns;

import net.cyneza.common.util.UpdateManager;
import net.cyneza.common.util.UpdateService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The update download: UpdateManager through DownloadImpl, hosted by UpdateService. */
public class UpdateTest extends AppTest {
    /**
     * Ids of the loading, success and failure notifications the tests expect.
     */
    private static final int ID_LOADING = 1, ID_SUCCESS = 2, ID_FAILURE = 3;

    private UpdateService service;
    private ShadowNotificationManager notices;

    /**
     * A fresh service is built and created on each call, so the service, its notification shadow
     * and the manager all share one context.
     */
    private UpdateManager manager() {
        service = Robolectric.buildService(UpdateService.class).create().get();
        notices = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE));
        return new UpdateManager(service);
    }

    /**
     * Throws NullPointerException if the notification has no EXTRA_TEXT.
     */
    private static String text(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /**
     * Runs the main looper one message at a time until the notification with the given id is
     * posted, and answers the progress values of the loading notifications seen on the way.
     */
    private List<Integer> runUntil(int id) throws InterruptedException {
        List<Integer> progress = new ArrayList<>();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Wall-clock deadline of 8 seconds; the assertTrue below fails the test rather than
        // looping forever.
        long end = System.currentTimeMillis() + 8000;
        while (notices.getNotification(id) == null) {
            assertTrue("timed out waiting for notification " + id, System.currentTimeMillis() < end);
            // An idle looper means the download is still working off the main thread, so wait
            // briefly for it to post.
            if (looper.isIdle()) {
                Thread.sleep(10);
                continue;
            }
            // Running a single task lets each loading update be sampled before the next one
            // replaces it; updates posted as 10, 40 and 90 in three messages are all recorded.
            looper.runOneTask();
            Notification loading = notices.getNotification(ID_LOADING);
            if (loading != null) {
                assertEquals("正在下载...", text(loading));
                assertTrue(shadowOf(loading.contentIntent).isImmutable());
                progress.add(loading.extras.getInt(Notification.EXTRA_PROGRESS));
            }
        }
        return progress;
    }

    @Test
    public void downloadsTheServerApkWithNotifications() throws Exception {
        UpdateManager manager = manager();
        File apk = new File(service.getExternalCacheDir(), "update.apk");
        String url = service.getString(R.string.base_url) + "/download/app.apk";
        manager.downloadApk(url, apk);
        // One message at a time, as the whole download may fit in one pump of the looper.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 5000;
        // isLoading turns true from the looper, so step it until then, failing after 5 seconds.
        while (!manager.isLoading()) {
            assertTrue("the download starts", System.currentTimeMillis() < end);
            if (looper.isIdle()) {
                Thread.sleep(10);
            } else {
                looper.runOneTask();
            }
        }
        assertEquals("开始下载...", ShadowToast.getTextOfLatestToast());
        // A second tap while loading starts nothing.
        manager.downloadApk(url, new File(service.getExternalCacheDir(), "again.apk"));
        List<Integer> progress = runUntil(ID_SUCCESS);
        assertFalse(progress.isEmpty());
        // Progress must rise over the run: for samples [12, 57, 100], 100 > 12 passes.
        assertTrue(progress.toString(), progress.get(progress.size() - 1) > progress.get(0));
        Notification done = notices.getNotification(ID_SUCCESS);
        assertEquals("下载完成，点击安装", text(done));
        assertTrue(shadowOf(done.contentIntent).isImmutable());
        assertNull(notices.getNotification(ID_LOADING));
        assertEquals("下载成功，点击通知栏安装", ShadowToast.getTextOfLatestToast());
        // The served APK is expected to be 256 * 1024 = 262144 bytes.
        assertEquals(256 * 1024, apk.length());
        assertFalse(new File(service.getExternalCacheDir(), "again.apk").exists());
        assertFalse(manager.isLoading());

        // Tapping installs it, under the platform's rule for apps targeting N and later: no
        // file:// Uri may leave the app.
        StrictMode.VmPolicy policy = StrictMode.getVmPolicy();
        // File Uri exposure now kills the process, so the send below passes only if the intent
        // carries a content Uri; the old policy is restored in finally so later tests run without
        // it.
        StrictMode.enableDeathOnFileUriExposure();
        try {
            done.contentIntent.send();
        } finally {
            StrictMode.setVmPolicy(policy);
        }
        Intent install = shadowOf(service.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        // The installer can open the content Uri only with this read grant.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The installer finds the downloaded file through the app's provider.
        Cursor c = service.getContentResolver().query(install.getData(), null, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("update.apk", c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        assertEquals(256 * 1024, c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
        c.close();
    }

    @Test
    public void failedDownloadsPostTheFailureNotification() throws Exception {
        UpdateManager manager = manager();
        File apk = new File(service.getExternalCacheDir(), "missing.apk");
        // A wrong address on the server, then the server gone.
        manager.downloadApk(service.getString(R.string.base_url) + "/download/none.apk", apk);
        runUntil(ID_FAILURE);
        assertEquals("下载失败，请检查网络连接", text(notices.getNotification(ID_FAILURE)));
        assertTrue(shadowOf(notices.getNotification(ID_FAILURE).contentIntent).isImmutable());
        assertEquals("下载失败，请检查网络连接", ShadowToast.getTextOfLatestToast());
        // No partial file may remain after a failed download.
        assertFalse(apk.exists());
        // Without this wait, the next downloadApk would be ignored like the second tap in the test
        // above.
        waitFor("the first download to finish", 5000, () -> !manager.isLoading());
        ((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // With the server stopped, the second download fails at connection time.
        server.stop();
        server = null;
        manager.downloadApk(service.getString(R.string.base_url) + "/download/app.apk", apk);
        runUntil(ID_FAILURE);
        assertNull(notices.getNotification(ID_SUCCESS));
        assertFalse(apk.exists());
    }
}
