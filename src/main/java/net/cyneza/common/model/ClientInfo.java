/*
 * Holds device and app identity in static fields and turns it into request parameters. init copies
 * values from the given IClient and from the AndroidUtils probes, then sets the initialized flag.
 * baseInfo, androidParams001 and the getters for init-supplied values call checkInit first, so
 * they throw IllegalStateException until init has run. androidParams001 joins a cached device part
 * with the current access id, access token, timestamp and an mdtoken digest into a query-style
 * string. androidParams001ForServer and jsonForWeb encrypt that string, each with its own AES key
 * taken from the client.
 */
package net.cyneza.common.model;

import android.content.Context;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cyneza.common.ClientHelper;
import net.cyneza.common.IClient;
import net.cyneza.common.util.AndroidUtils;
import net.cyneza.common.util.CryptoUtils;
import net.cyneza.common.util.JsonUtils;

public class ClientInfo {
    private static String appVersion;
    private static String versionType;
    /**
     * osVersion, model and vendor are read from Build when the class loads, so their getters work
     * without init and skip checkInit.
     */
    private static String osVersion = android.os.Build.VERSION.RELEASE;
    private static String model = android.os.Build.MODEL;
    private static String vendor = android.os.Build.MANUFACTURER;
    /**
     * Fixed value; it goes into the parameter string and also into the web JSON.
     */
    private static String platform = "2";

    private static String channelId;

    /**
     * Defaults that hold only until init; init replaces each of these with the probed value.
     */
    private static String netType = "1";
    private static String imei = "";
    private static String imsi = "";
    private static String androidId = "";
    private static String sdid = "";
    private static String cserial = "";
    private static String bssid = "";
    private static String ssid = "";

    private static String authorization;

    private static boolean initialized = false;

    public static void init(IClient client) {
        Context ctx = client.context();
        appVersion = client.versionName();
        netType = AndroidUtils.netType(ctx);
        imei = AndroidUtils.imei(ctx);
        imsi = AndroidUtils.imsi(ctx);
        androidId = AndroidUtils.androidId(ctx);
        sdid = AndroidUtils.sdid(ctx);
        cserial = AndroidUtils.cserial();
        bssid = AndroidUtils.bssid(ctx);
        ssid = AndroidUtils.ssid(ctx);
        authorization = client.authorization();
        versionType = client.versionType();
        channelId = client.channelId();
        // Set last, so the flag becomes true only after every field above has been assigned; if
        // any probe throws, the flag stays false.
        initialized = true;
    }

    public static Map<String, String> baseInfo() {
        checkInit();
        Map<String, String> map = new HashMap<>();
        map.put("osVersion", osVersion);
        map.put("versionCode", appVersion);
        map.put("versionType", versionType);
        map.put("model", model);
        map.put("netType", netType);
        return map;
    }

    /**
     * Device part of the parameter string, built on the first call and reused afterwards; once it
     * is set, values from a later init call do not reach it.
     */
    private static String immutableParams;

    private static String androidParams001(String timestamp) {
        checkInit();
        if (immutableParams == null) {
            immutableParams = "netType=" + netType
                    + "&imei=" + imei
                    + "&imsi=" + imsi
                    + "&androidId=" + androidId
                    + "&sdid=" + sdid
                    + "&cserial=" + cserial
                    + "&bssid=" + bssid
                    + "&ssid=" + ssid
                    + "&platform=" + platform;
        }
        // Computed on every call, unlike the cached part, because it depends on the timestamp and
        // on the current access token.
        String mdtoken = mdtoken(timestamp);
        // The access id and token are read from ClientHelper on each call, so a change of login
        // shows up in the next string.
        return immutableParams + "&accessUserId=" + ClientHelper.accessId()
                + "&accessToken=" + ClientHelper.accessToken()
                + "&timestamp=" + timestamp
                + "&mdtoken=" + mdtoken;
    }

    public static String androidParams001ForServer(String timestamp) {
        String key = ClientHelper.client().aesKeyForServer();
        return CryptoUtils.encrypt(androidParams001(timestamp), key);
    }

    public static String jsonForWeb(String timestamp) {
        String key = ClientHelper.client().aesKeyForWeb();
        String params = CryptoUtils.encrypt(androidParams001(timestamp), key);
        // Keys and values are paired by position, so the two lists must keep the same order and
        // length; the encrypted parameter string goes out under the key httpparams001.
        List<String> keys = Arrays.asList("osVersion", "model", "appVersion", "vendor", "platform", "httpparams001");
        List<String> values = Arrays.asList(osVersion, model, appVersion, vendor, platform, params);
        return JsonUtils.toJson(keys, values);
    }

    /**
     * SHA-256 over accessToken, accessId, timestamp and the client's sha256Key, joined in that
     * order with no separators; changing the order changes the digest.
     */
    private static String mdtoken(String timestamp) {
        return CryptoUtils.sha256(ClientHelper.accessToken() + ClientHelper.accessId() + timestamp + ClientHelper.client().sha256Key());
    }

    public static String osVersion() {
        return osVersion;
    }

    public static String model() {
        return model;
    }

    public static String appVersion() {
        checkInit();
        return appVersion;
    }

    public static String vendor() {
        return vendor;
    }

    public static String platform() {
        return platform;
    }

    public static String authorization() {
        checkInit();
        return authorization;
    }

    public static String versionType() {
        checkInit();
        return versionType;
    }

    public static String channelId() {
        checkInit();
        return channelId;
    }

    /**
     * Every accessor whose value comes from init calls this guard, as do baseInfo and
     * androidParams001.
     */
    private static void checkInit() {
        if (!initialized) {
            throw new IllegalStateException("uninitialized");
        }
    }
}
