/*
 * Supplies the app's identity, keys, resources and a toast hook to shared code; App implements it
 * from its own resources, and ClientHelper.init stores the instance for client().
 */
package net.cyneza.common;

import android.content.Context;
import android.support.annotation.DrawableRes;

/**
 * The app-specific configuration that the common code reads through ClientHelper.client().
 */
public interface IClient {
    Context context();

    String appName();

    String versionName();

    String authorization();

    String versionType();

    String channelId();

    String aesKeyForServer();

    String aesKeyForWeb();

    String sha256Key();

    int getSplashVer();

    @DrawableRes
    int launcherBg();

    @DrawableRes
    int launcherIcon();

    void toast(CharSequence text);
}
