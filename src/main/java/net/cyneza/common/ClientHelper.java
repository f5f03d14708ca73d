/*
 * Keeps process-wide static state: the IClient, the weixin app id, one SharedPreferences file, an
 * ImageManager and the cached session key. init fills all five fields and must run before any
 * other method, since the getters and savers dereference sPrefs and would otherwise throw
 * NullPointerException. The session key is read from preferences once at init and then held in
 * memory, and each save or remove updates memory and preferences together. Navigation config,
 * banners, play types and focus matches are stored as JSON strings and parsed again on every read.
 * Writes use apply, so they return before the data reaches disk.
 */
package net.cyneza.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;

import net.cyneza.common.model.NavigationConfig;
import net.cyneza.common.model.bean.Banner;
import net.cyneza.common.model.bean.Match;
import net.cyneza.common.model.bean.PlayTypeUI;
import net.cyneza.common.model.bean.UserKey;
import net.cyneza.common.util.ImageManager;
import net.cyneza.common.util.JsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide store for the client, the session key, the preferences and the cached
 * configuration. init must run first (the Application does it).
 */
public final class ClientHelper {
    /**
     * All values live in one private preferences file with this name; changing it loses the stored
     * session and every cache.
     */
    private static final String PREFS_NAME = "client_helper";
    private static final String KEY_USER_KEY = "user_key";
    private static final String KEY_USER_BASE_INFO = "user_base_info";
    private static final String KEY_NAVIGATION_CONFIG = "navigation_config";
    private static final String KEY_BANNERS = "banners";
    private static final String KEY_PLAY_TYPE_UI = "play_type_ui";
    private static final String KEY_FOCUS_MATCHES = "focus_matches";
    private static final String KEY_SEARCH_URL = "search_url";
    private static final String KEY_MSG_CENTER_URL = "msg_center_url";
    private static final String KEY_FIRST_ACTIVE = "first_active";
    /**
     * Used as a prefix: getNewUserGuideUrl appends the index, so index 2 reads the key
     * "new_user_guide_url2".
     */
    private static final String KEY_NEW_USER_GUIDE_URL = "new_user_guide_url";
    private static final String KEY_SPLASH_VER = "splash_ver";
    private static final String KEY_APP_UPGRADE_LAST_VERSION = "app_upgrade_last_version";
    private static final String KEY_JPUSH_REGISTRATION_ID = "jpush_registration_id";
    /**
     * The only value saveFirstActiveFlag writes; getFirstActiveFlag returns it after a save and ""
     * before one.
     */
    private static final String FIRST_ACTIVE_FLAG = "actived";

    private static IClient sClient;
    private static String sWeixinAppId;
    private static SharedPreferences sPrefs;
    private static ImageManager sImageManager;
    /**
     * In-memory copy of the stored key; null means signed out, and userExists reports exactly
     * that.
     */
    private static UserKey sUserKey;

    public static void init(IClient client, String weixinAppId) {
        sClient = client;
        sWeixinAppId = weixinAppId;
        Context ctx = client.context();
        sPrefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        sImageManager = new ImageManager(ctx);
        // Restores a session saved by an earlier run; stays null if none was stored.
        sUserKey = fromJson(KEY_USER_KEY, UserKey.class);
    }

    public static IClient client() {
        return sClient;
    }

    public static ImageManager imageManager() {
        return sImageManager;
    }

    public static String getWeixinAppId() {
        return sWeixinAppId;
    }

    public static boolean userExists() {
        return sUserKey != null;
    }

    public static UserKey getUserKey() {
        return sUserKey;
    }

    /**
     * Empty when signed out, as the request parameters are built from it.
     */
    public static String accessId() {
        return sUserKey != null ? sUserKey.getAccessId() : "";
    }

    /**
     * Like accessId, this returns "" when signed out, so no caller needs a null check.
     */
    public static String accessToken() {
        return sUserKey != null ? sUserKey.getAccessToken() : "";
    }

    /**
     * Memory is updated before the write, so userExists and the access getters reflect the new key
     * at once even though apply persists it asynchronously.
     */
    public static void saveUserKey(UserKey key) {
        sUserKey = key;
        putJson(KEY_USER_KEY, key);
    }

    public static void saveUserKey(String accessId, String accessToken) {
        saveUserKey(new UserKey(accessId, accessToken));
    }

    /**
     * Removes only the session key; the cached profile is cleared separately by
     * removeUserBaseInfo.
     */
    public static void removeUserKey() {
        sUserKey = null;
        sPrefs.edit().remove(KEY_USER_KEY).apply();
    }

    public static void removeUserBaseInfo() {
        sPrefs.edit().remove(KEY_USER_BASE_INFO).apply();
    }

    /**
     * Parsed from JSON on each call, so every caller gets a new object; null when nothing has been
     * saved.
     */
    public static NavigationConfig getNavigationConfig() {
        return fromJson(KEY_NAVIGATION_CONFIG, NavigationConfig.class);
    }

    public static void saveNavigationConfig(NavigationConfig config) {
        putJson(KEY_NAVIGATION_CONFIG, config);
    }

    public static List<Banner> getBanners() {
        // The anonymous TypeToken subclass keeps the generic element type, so the stored JSON can
        // be read back as Banner objects; an empty list is returned when nothing is stored.
        return getList(KEY_BANNERS, new TypeToken<List<Banner>>() {}.getType());
    }

    public static void saveBanner(List<Banner> banners) {
        putJson(KEY_BANNERS, banners);
    }

    public static List<PlayTypeUI> getPlayTypeUI() {
        return getList(KEY_PLAY_TYPE_UI, new TypeToken<List<PlayTypeUI>>() {}.getType());
    }

    public static void savePlayTypeUI(List<PlayTypeUI> playTypeUIs) {
        putJson(KEY_PLAY_TYPE_UI, playTypeUIs);
    }

    public static List<Match> getFocusMatches() {
        return getList(KEY_FOCUS_MATCHES, new TypeToken<List<Match>>() {}.getType());
    }

    public static void saveFocusMatches(List<Match> matches) {
        putJson(KEY_FOCUS_MATCHES, matches);
    }

    public static String getSearchUrl() {
        return sPrefs.getString(KEY_SEARCH_URL, "");
    }

    public static void saveSearchUrl(String url) {
        sPrefs.edit().putString(KEY_SEARCH_URL, url).apply();
    }

    public static String getMsgCenterUrl() {
        return sPrefs.getString(KEY_MSG_CENTER_URL, "");
    }

    public static void saveMsgCenterUrl(String url) {
        sPrefs.edit().putString(KEY_MSG_CENTER_URL, url).apply();
    }

    public static String getFirstActiveFlag() {
        return sPrefs.getString(KEY_FIRST_ACTIVE, "");
    }

    public static void saveFirstActiveFlag() {
        sPrefs.edit().putString(KEY_FIRST_ACTIVE, FIRST_ACTIVE_FLAG).apply();
    }

    /**
     * The index is appended to the key, giving one stored URL per guide page; a missing page
     * returns "".
     */
    public static String getNewUserGuideUrl(int index) {
        return sPrefs.getString(KEY_NEW_USER_GUIDE_URL + index, "");
    }

    public static void saveNewUserGuideUrl(String url, int index) {
        sPrefs.edit().putString(KEY_NEW_USER_GUIDE_URL + index, url).apply();
    }

    /**
     * Defaults to 0 when no version has been saved.
     */
    public static int getSplashVer() {
        return sPrefs.getInt(KEY_SPLASH_VER, 0);
    }

    public static void saveSplashVer(int ver) {
        sPrefs.edit().putInt(KEY_SPLASH_VER, ver).apply();
    }

    public static String getAppUpgradeLastVersion() {
        return sPrefs.getString(KEY_APP_UPGRADE_LAST_VERSION, "");
    }

    public static void saveAppUpgradeLastVersion(String version) {
        sPrefs.edit().putString(KEY_APP_UPGRADE_LAST_VERSION, version).apply();
    }

    /**
     * No push SDK is linked in, so the id stays empty unless one was stored.
     */
    public static String getJPushRegistrationID() {
        return sPrefs.getString(KEY_JPUSH_REGISTRATION_ID, "");
    }

    private static void putJson(String key, Object value) {
        sPrefs.edit().putString(key, JsonUtils.toJson(value)).apply();
    }

    /**
     * Returns null when the key is absent; otherwise the JsonUtils parse result for the given
     * Type, with T inferred from the caller's target type.
     */
    private static <T> T fromJson(String key, Type type) {
        String json = sPrefs.getString(key, null);
        return json == null ? null : JsonUtils.<T>fromJson(json, type);
    }

    /**
     * Turns a missing entry into a new empty ArrayList, so list callers can iterate without a null
     * check.
     */
    private static <T> List<T> getList(String key, Type type) {
        List<T> list = fromJson(key, type);
        return list != null ? list : new ArrayList<T>();
    }

    private ClientHelper() {
        // Throws even when reached through reflection, keeping the class static-only.
        throw new AssertionError("no instance");
    }
}
