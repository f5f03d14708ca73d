// Stand-in for the Umeng share SDK's ShareAction (com.umeng.socialize, not served by any registry).
// Share services are not rebuilt: no platform client is installed on this device.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

/**
 * open() lets the user pick one of the display list (a plain list dialog; none when there is only
 * one), then reports onStart and onError with a "not installed" Throwable for that platform.
 */
public class ShareAction {
    private final Activity activity;
    private UMWeb web;
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList = list != null ? list.clone() : new SHARE_MEDIA[0];
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void open() {
        if (displayList.length == 1) {
            share(displayList[0]);
        } else if (displayList.length > 1) {
            String[] labels = new String[displayList.length];
            for (int i = 0; i < labels.length; ++i) {
                labels[i] = displayList[i].toString();
            }
            new AlertDialog.Builder(activity)
                    .setItems(labels, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            share(displayList[which]);
                        }
                    })
                    .show();
        }
    }

    private void share(final SHARE_MEDIA platform) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                listener.onError(platform, UMShareAPI.notInstalled(platform));
            }
        });
    }
}
