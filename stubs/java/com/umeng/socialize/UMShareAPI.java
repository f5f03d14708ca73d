// Stand-in for the Umeng share SDK's UMShareAPI (com.umeng.socialize, not served by any registry).
// Sign-in services are not rebuilt: no platform client is installed on this device.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * No WeChat or QQ client here: isInstall answers false, and getPlatformInfo reports onStart then
 * onError with a "not installed" Throwable on the main thread.
 */
public class UMShareAPI {
    /**
     * The action value passed to the auth listener for a profile request.
     */
    private static final int ACTION_GET_PROFILE = 2;
    private static UMShareAPI instance;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        return false;
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                listener.onError(platform, ACTION_GET_PROFILE, notInstalled(platform));
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // no platform activity is ever started, so no result is ours
    }

    public void release() {
    }

    static Throwable notInstalled(SHARE_MEDIA platform) {
        return new Throwable("没有安装" + platform + "客户端");
    }
}
