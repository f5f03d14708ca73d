/*
 * Runs the update check inside an Android service that acts as the UpdateManager's Host. It shows
 * a toast for each download stage and stops itself once a download has finished and no other is
 * running. onCreate creates the manager and triggers the check, whose result lands in
 * mCheckSuccess, mNewVersionCode and mApkUrl. mActive stays true from onCreate to onDestroy.
 */
package net.cyneza.common.util;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.widget.Toast;

import java.io.File;

import net.cyneza.common.ClientHelper;

public class UpdateService extends Service implements UpdateManager.Host {
    private UpdateManager mUpdateManager;
    private File mApkPath;

    /**
     * Lets a client in the same process reach the service instance directly after binding.
     */
    public class LocalBinder extends Binder {
        UpdateService getService() {
            return UpdateService.this;
        }
    }

    /**
     * Set once a download finishes. stopUpdateService stops the service only when this flag,
     * mActive and an idle manager all hold.
     */
    private boolean mRequireStop = false;
    private boolean mActive = false;
    private IBinder mBinder = new LocalBinder();

    private boolean mCheckSuccess = false;
    private int mNewVersionCode = -1;
    private String mApkUrl;

    public UpdateService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mActive = true;
        mUpdateManager = new UpdateManager(this);
        // The timestamp gives each service instance its own file name in the external cache
        // directory.
        mApkPath = new File(getExternalCacheDir(), "zzb" + System.currentTimeMillis() + ".apk");
        // checkVersion calls onCheckSuccess synchronously, so the check fields are already filled
        // when onCreate returns.
        mUpdateManager.checkVersion();
        Toast.makeText(this, "更新服务启动", Toast.LENGTH_SHORT).show();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        // With mActive false, UpdateManager skips its callbacks and notifications, and
        // stopUpdateService stops before touching the nulled manager.
        mActive = false;
        mUpdateManager = null;
        Toast.makeText(this, "更新服务销毁", Toast.LENGTH_SHORT).show();
        super.onDestroy();
    }

    private void stopUpdateService() {
        if (mRequireStop && mActive && !mUpdateManager.isLoading()) {
            stopSelf();
        }
    }

    @Override
    public void onLoadingStart() {
        Toast.makeText(this, "开始下载...", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLoadingSuccess(@NonNull File apkPath) {
        Toast.makeText(this, "下载成功，点击通知栏安装", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLoadingFailure(int code, @NonNull String msg) {
        Toast.makeText(this, "下载失败，请检查网络连接", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLoadingFinish() {
        // The download is over, so the service may stop itself.
        mRequireStop = true;
        stopUpdateService();
    }

    @Override
    public void onCheckSuccess(int newVersionCode, String apkUrl) {
        mCheckSuccess = true;
        mNewVersionCode = newVersionCode;
        mApkUrl = apkUrl;
    }

    @Override
    public void onCheckFailure(@NonNull String text, @NonNull String result) {
        mCheckSuccess = false;
    }

    @Override
    public int launcherIcon() {
        return ClientHelper.client().launcherIcon();
    }

    @Override
    public boolean isActive() {
        return mActive;
    }

    @NonNull
    @Override
    public Context getContext() {
        return this;
    }
}
