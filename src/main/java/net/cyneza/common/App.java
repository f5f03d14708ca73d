/*
 * Supplies the app-specific configuration the shared code reads and sets up three singletons at
 * process start. onCreate passes this object as the IClient to ClientHelper.init first, so the
 * client and its preferences exist before ClientInfo and ApiService are initialised. Each IClient
 * getter reads a string, integer or drawable resource, so a call returns the value for the current
 * resource configuration.
 */
package net.cyneza.common;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.widget.Toast;

import net.cyneza.common.model.ApiService;
import net.cyneza.common.model.ClientInfo;

/**
 * The app's Application: builds the IClient from the settings in res/values/config.xml and
 * initialises ClientHelper, ClientInfo and ApiService before any screen starts.
 */
public class App extends Application implements IClient {
    @Override
    public void onCreate() {
        super.onCreate();
        ClientHelper.init(this, getString(R.string.weixin_app_id));
        ClientInfo.init(this);
        // The debug flag is true only when the installed package is marked debuggable; masking the
        // flags with FLAG_DEBUGGABLE gives a nonzero value in that case and zero otherwise.
        ApiService.init(this, getString(R.string.base_url), (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }

    @Override
    public Context context() {
        return this;
    }

    @Override
    public String appName() {
        return getString(R.string.app_name);
    }

    @Override
    public String versionName() {
        return getString(R.string.version_name);
    }

    @Override
    public String authorization() {
        return getString(R.string.authorization);
    }

    @Override
    public String versionType() {
        return getString(R.string.version_type);
    }

    @Override
    public String channelId() {
        return getString(R.string.channel_id);
    }

    @Override
    public String aesKeyForServer() {
        return getString(R.string.aes_key_server);
    }

    @Override
    public String aesKeyForWeb() {
        return getString(R.string.aes_key_web);
    }

    @Override
    public String sha256Key() {
        return getString(R.string.sha256_key);
    }

    /**
     * Read from an integer resource on every call; ClientHelper.getSplashVer is separate and reads
     * a stored preference that defaults to 0.
     */
    @Override
    public int getSplashVer() {
        return getResources().getInteger(R.integer.splash_ver);
    }

    /**
     * Returns a resource id, not a loaded drawable, so callers resolve it themselves.
     */
    @Override
    public int launcherBg() {
        return R.drawable.launcher_bg;
    }

    @Override
    public int launcherIcon() {
        return R.drawable.launcher_icon;
    }

    /**
     * Shown with the application context; Toast.makeText needs a thread with a Looper, usually the
     * main thread.
     */
    @Override
    public void toast(CharSequence text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
}
