/*
 * Downloads an update apk and mirrors its progress and result both in the notification shade and
 * in callbacks to a Host. checkVersion hands the host a version code and apk URL. downloadApk then
 * fetches the file through DownloadImpl: its progress listener drives the loading notification,
 * and its result listener posts a success or failure notification. Host callbacks and
 * notifications are skipped while the host reports itself inactive, but mLoading is kept in step
 * either way. One lazily built builder, launch PendingIntent and NotificationManager serve all
 * notifications, and only one of the three notification ids is shown at once.
 */
package net.cyneza.common.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;

import cc.colorcat.netbird2.LoadListener;

import java.io.File;

import net.cyneza.common.model.DownloadImpl;
import net.cyneza.common.model.MiListener;

public class UpdateManager {
    /**
     * Notification ids for the three states; IDS lists them so sendNotification can cancel the
     * ones not being shown.
     */
    private static final int ID_LOADING = 1;
    private static final int ID_SUCCESS = 2;
    private static final int ID_FAILURE = 3;
    /**
     * PendingIntent request codes; distinct codes keep the launch and install intents apart.
     */
    private static final int REQUEST_LAUNCH = 18;
    private static final int REQUEST_INSTALL = 19;
    private static final int[] IDS = {ID_LOADING, ID_SUCCESS, ID_FAILURE};

    private
    @NonNull
    Host mHost;
    /**
     * True from the download's onStart to its onFinish; downloadApk ignores calls while it is set,
     * and UpdateService waits for it to clear before stopping.
     */
    private boolean mLoading = false;

    private File mApk;
    private NotificationCompat.Builder mBuilder;
    private PendingIntent mLaunchPi;
    private NotificationManager mManager;

    public UpdateManager(@NonNull Host host) {
        mHost = Op.nonNull(host, "host == null");
    }

    public boolean isLoading() {
        return mLoading;
    }

    /**
     * Reports version code 12 and a fixed apk URL straight to the host, on the calling thread,
     * before returning; no request is made.
     */
    public void checkVersion() {
        mHost.onCheckSuccess(12, "http://download.firefox.com.cn/releases/mobile/49.0/zh-CN/Firefox-Android-49.0.apk");
    }

    /**
     * Starts a download of apkUrl into savePath only while mLoading is false.
     */
    public void downloadApk(@NonNull String apkUrl, @NonNull File savePath) {
        if (!mLoading) {
            new DownloadImpl()
                    .setUrl(apkUrl)
                    .setPath(savePath)
                    .setLoadingListener(new LoadListener() {
                        @Override
                        public void onChanged(long current, long total, int progress) {
                            // The total is fixed at 100 because progress is passed as a
                            // percentage.
                            if (mHost.isActive()) {
                                UpdateManager.this.updateLoadProgress(100, progress);
                            }
                        }
                    })
                    .send(new MiListener<File>() {
                        @Override
                        public void onStart() {
                            mLoading = true;
                            if (mHost.isActive()) {
                                mHost.onLoadingStart();
                            }
                        }

                        @Override
                        public void onSuccess(File file) {
                            if (mHost.isActive()) {
                                // The file is kept only while the host is active; the host hears
                                // of success before the notification switches to the install
                                // prompt.
                                mApk = file;
                                mHost.onLoadingSuccess(file);
                                UpdateManager.this.onLoadSuccess(file);
                            }
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            if (mHost.isActive()) {
                                mHost.onLoadingFailure(code, msg);
                                UpdateManager.this.onLoadFailure();
                            }
                        }

                        @Override
                        public void onFinish() {
                            // Cleared before notifying the host, so a host that checks isLoading
                            // from onLoadingFinish, as UpdateService does, sees false.
                            mLoading = false;
                            if (mHost.isActive()) {
                                mHost.onLoadingFinish();
                            }
                        }
                    });
        }
    }

    /**
     * Posts the ongoing progress notification only while progress is below total. For example, 42
     * of 100 draws a 42% bar, while 100 posts nothing and the success or failure notification
     * takes over.
     */
    private void updateLoadProgress(int total, int progress) {
        if (progress < total) {
            Notification notification = builder().setProgress(total, progress, false)
                    .setContentTitle("更新")
                    .setContentText("正在下载...")
                    .setTicker("正在下载...")
                    .setSmallIcon(mHost.launcherIcon())
                    .setContentIntent(launchPi())
                    .setOngoing(true)
                    .build();
            sendNotification(ID_LOADING, notification);
        }
    }

    /**
     * One builder is reused for every notification, so a setting made for an earlier state, such
     * as the title or the ongoing flag, stays on later notifications unless overwritten.
     */
    private NotificationCompat.Builder builder() {
        if (mBuilder == null) {
            mBuilder = new NotificationCompat.Builder(mHost.getContext());
        }
        return mBuilder;
    }

    /**
     * Built once and cached; it opens the app's launch activity. FLAG_UPDATE_CURRENT refreshes any
     * existing PendingIntent with the same request code instead of adding another.
     */
    private PendingIntent launchPi() {
        if (mLaunchPi == null) {
            Context ctx = mHost.getContext();
            Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
            mLaunchPi = PendingIntent.getActivity(ctx, REQUEST_LAUNCH, launch, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        return mLaunchPi;
    }

    private void onLoadSuccess(File apkPath) {
        // The 0/0 progress call removes the bar left by the loading notification on the shared
        // builder.
        Notification notification = builder().setProgress(0, 0, false)
                .setContentText("下载完成，点击安装")
                .setTicker("下载完成")
                .setSmallIcon(mHost.launcherIcon())
                .setContentIntent(createInstallPi(apkPath))
                .setAutoCancel(true)
                .build();
        // Assignment replaces every flag the builder set, including the ongoing flag carried over
        // from the progress notification. The finished notification can therefore be swiped away
        // and is removed when tapped.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        sendNotification(ID_SUCCESS, notification);
    }

    /**
     * Builds the tap action that opens the system installer on the downloaded apk;
     * FLAG_CANCEL_CURRENT drops any earlier install intent so the newest file is used.
     */
    private PendingIntent createInstallPi(File apkPath) {
        Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
        Context ctx = mHost.getContext();
        // From N on no file:// Uri may leave the app, so the installer reads the apk through the FileProvider.
        intent.setData(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".fileprovider", apkPath) : Uri.fromFile(apkPath));
        // The FileProvider authority above must match a provider declared as the package name plus
        // ".fileprovider"; this read grant lets the installer open that content Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return PendingIntent.getActivity(ctx, REQUEST_INSTALL, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Same shape as the success notification, except that tapping reopens the app instead of
     * installing.
     */
    private void onLoadFailure() {
        Notification notification = builder().setProgress(0, 0, false)
                .setContentText("下载失败，请检查网络连接")
                .setTicker("下载失败")
                .setSmallIcon(mHost.launcherIcon())
                .setContentIntent(launchPi())
                .setAutoCancel(true)
                .build();
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        sendNotification(ID_FAILURE, notification);
    }

    /**
     * Fetches the NotificationManager on first use, then cancels the other two ids before posting
     * this one.
     */
    private void sendNotification(int id, @NonNull Notification notification) {
        if (mManager == null) {
            mManager = (NotificationManager) mHost.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // Only one of the update notifications is shown at a time.
        for (int sid : IDS) {
            if (sid != id) {
                mManager.cancel(sid);
            }
        }
        mManager.notify(id, notification);
    }

    /**
     * Implemented by the owner of the manager. isActive gates the download callbacks and every
     * notification, and getContext supplies the context for notifications, intents and the system
     * service.
     */
    public interface Host {
        boolean isActive();

        @NonNull
        Context getContext();

        @DrawableRes
        int launcherIcon();

        void onCheckSuccess(int newVersionCode, String apkUrl);

        void onCheckFailure(@NonNull String text, @NonNull String result);

        void onLoadingStart();

        void onLoadingSuccess(@NonNull File apk);

        void onLoadingFailure(int code, @NonNull String msg);

        void onLoadingFinish();
    }
}
