/*
 * Tests WebActivity and its JS bridge by calling handlers as a page's script would, and by reading
 * the bridge's answers from the last JavaScript the shadow WebView evaluated. open() starts a web
 * screen from a plain host activity and registers an eater that records CandyBox pack types.
 * call() runs a handler on its own thread, then pumps the main looper. show() switches mWeb, mView
 * and mPage to another screen, so later calls go to that screen. Pay tests swap IAppPay's static
 * sBiller by reflection and restore it in finally; closeScreens destroys every built screen after
 * each test.
 */
package net.cyneza.common;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.iapppay.interfaces.callback.IPayResultCallback;
import com.iapppay.sdk.main.IAppPay;

import net.cyneza.common.util.CandyBox;
import net.cyneza.common.view.SignInActivity;
import net.cyneza.common.view.WebActivity;
import net.cyneza.common.web.JsBridge;
import net.cyneza.common.web.JsObject;
import net.cyneza.widget.photopicker.PhotoPickerActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The web screen and its JS bridge, called as a page's script calls it, and pay from a page.
 */
public class WebTest extends AppTest {
    /**
     * The function the bridge calls with a callback id and an answer; call() and the tests match
     * scripts against it.
     */
    private static final String CALLBACK = "window._WebViewJavascriptBridgeCallback";
    /**
     * Every controller built by build(), kept so closeScreens can destroy the activities.
     */
    private final List<ActivityController<?>> mOpen = new ArrayList<>();
    /** Packs put while a screen is open (other tests' screens may add theirs). */
    private final List<String> mPacks = new ArrayList<>();
    /**
     * Registered in open() and unregistered in closeScreens, so only packs sent while a screen is
     * open are recorded.
     */
    private final CandyBox.Eater mEater = pack -> mPacks.add(pack.getType());
    private WebActivity mWeb;
    private WebView mView;
    private ShadowWebView mPage;
    /**
     * Counter for callback ids: the first call in a test gets "js_1", which the chooseImage test
     * relies on for "js_1", "js_2" and "js_3".
     */
    private int mSeq;

    @After
    public void closeScreens() {
        CandyBox.unregister(mEater);
        // Reverse order destroys later screens before the hosts that started them; screens already
        // destroyed are skipped.
        for (int i = mOpen.size() - 1; i >= 0; i--) {
            if (!mOpen.get(i).get().isDestroyed()) mOpen.get(i).pause().stop().destroy();
        }
    }

    private <T extends Activity> T build(Class<T> cls, Intent intent) {
        // setup() drives the activity through create, start and resume before it is returned.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        mOpen.add(c);
        return c.get();
    }

    /** Opens the URL in a web screen as the app does, from a screen of its own. */
    private void open(String url) {
        // WebActivity.start only records the intent on the host; the test then builds the web
        // screen from that intent itself.
        Activity host = build(Activity.class, null);
        WebActivity.start(host, url);
        CandyBox.register(mEater);
        show(build(WebActivity.class, shadowOf(host).getNextStartedActivity()));
    }

    private void show(WebActivity web) {
        mWeb = web;
        ViewGroup group = (ViewGroup) web.findViewById(R.id.srl_group);
        // The last WebView child of the refresh layout becomes mView.
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof WebView) mView = (WebView) group.getChildAt(i);
        }
        mPage = shadowOf(mView);
    }

    /** Calls the handler as the page's script does (on the JS thread); returns the page's answer or null. */
    private String call(String handler, String data) throws Exception {
        // Looked up on each call because show() may have switched to another screen.
        JsBridge bridge = (JsBridge) mPage.getJavascriptInterface("_WebViewJavascriptBridge");
        String id = "js_" + (++mSeq);
        // The handler runs off the main thread, as it would from a page's script; onJsThread then
        // pumps so the main thread can run what the handler posted.
        onJsThread(() -> bridge.send(handler, data, id));
        String[] args = scriptArgs(CALLBACK);
        // Null when the last script is not the callback for this id, e.g. when the answer comes
        // later after another screen returns.
        return args != null && args[0].equals(id) ? args[1] : null;
    }

    private static void onJsThread(Runnable r) throws InterruptedException {
        Thread js = new Thread(r);
        js.start();
        // join waits for the handler thread; pump(50), inherited, then lets the main looper run
        // the tasks it posted.
        js.join();
        pump(50);
    }

    /** The string arguments of the last script run in the page if it called fn, else null. */
    private String[] scriptArgs(String fn) throws Exception {
        String js = mPage.getLastEvaluatedJavascript();
        String head = "if(typeof " + fn + "==='function')" + fn + "(";
        if (js == null || !js.startsWith(head)) return null;
        // For the script if(typeof f==='function')f("js_1","ok"); the head and the final two
        // characters ");" are cut off, leaving "js_1","ok", parsed as a JSON array; the first and
        // last items are returned and any middle ones are ignored.
        JSONArray a = new JSONArray("[" + js.substring(head.length(), js.length() - 2) + "]");
        return new String[]{a.getString(0), a.getString(a.length() - 1)};
    }

    private Intent nextStarted() {
        return shadowOf(mWeb).getNextStartedActivity();
    }

    private static String get(String url) throws Exception {
        try (Scanner s = new Scanner(new URL(url).openStream(), "UTF-8")) {
            // The \A delimiter makes the whole stream one token; an empty body throws
            // NoSuchElementException.
            return s.useDelimiter("\\A").next();
        }
    }

    private boolean shown(int id) {
        return mWeb.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void webScreenLoadsPageWithBridgeAndAnswersIt() throws Exception {
        String[] key = server.createUser("13900000011", "abc12345");
        // Saving the key signs in the client, so the page's requests run as this user.
        ClientHelper.saveUserKey(key[0], key[1]);
        String url = server.baseUrl() + "/page/ware/1004";
        open(url);
        WebView view = mView;
        assertEquals(url, mPage.getLastLoadedUrl());
        assertNotNull(mPage.getJavascriptInterface("qqlgclientwebview"));
        // The shadow WebView loads nothing, so page-finished is raised by hand; the screen should
        // then inject the bridge-ready script.
        mPage.getWebViewClient().onPageFinished(view, url);
        assertTrue(mPage.getLastEvaluatedJavascript().contains("WebViewJavascriptBridgeReady"));

        // The ware page's add(): client params, its own request to the server, then the pack.
        JSONObject params = new JSONObject(call("getClientParams", ""));
        // The page's own add request, signed with the client params the bridge returned.
        String added = get(server.baseUrl() + "/cart/add?wareId=1004&httpparams001=" + Uri.encode(params.getString("httpparams001")));
        assertTrue(added, added.contains("\"code\":0"));
        call("shopCartAddSuccess", "");
        call("refreshUserInfo", "");
        assertTrue(mPacks.toString(), mPacks.contains("add_cart_order_success") && mPacks.contains("refresh_user_info"));
        assertEquals("1", call("isChooseImageSupport", ""));
        // An unknown handler gets the bridge's default answer instead of null.
        assertEquals("default JBHandler handled from android", call("noSuchHandler", "x"));

        // Pull-to-refresh off and on, from the bridge and from the plain JS object.
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) mWeb.findViewById(R.id.srl_group);
        call("setRefreshEnabled", "0");
        assertFalse(refresh.isEnabled());
        call("setRefreshEnabled", "1");
        assertTrue(refresh.isEnabled());
        JsObject plain = (JsObject) mPage.getJavascriptInterface("qqlgandroidwebview");
        onJsThread(() -> plain.setRefreshEnabled(false));
        assertFalse(refresh.isEnabled());

        // A pull asks the page's refreshData and stops the spinner later.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        assertEquals("refreshData", scriptArgs("window._WebViewJavascriptBridgeDispatch")[0]);
        // The spinner is stopped after a delay; after 3200 ms of pumping it is expected to be off.
        pump(3200);
        assertFalse(refresh.isRefreshing());

        // Links: http stays in this WebView, other schemes are left to it.
        String other = server.baseUrl() + "/page/ware/1005";
        assertTrue(mPage.getWebViewClient().shouldOverrideUrlLoading(view, other));
        assertEquals(other, mPage.getLastLoadedUrl());
        assertFalse(mPage.getWebViewClient().shouldOverrideUrlLoading(view, "tel:4001234567"));

        // A failed load shows the failure view; reload hides it and loads the original URL again.
        mPage.getWebViewClient().onReceivedError(view, -2, "net::ERR_NAME_NOT_RESOLVED", other);
        assertTrue(shown(R.id.lw_fail_layout));
        assertFalse(shown(R.id.srl_group));
        mWeb.findViewById(R.id.lw_fail_reload).performClick();
        // Reload loads the screen's original URL, not the one that failed.
        assertEquals(url, mPage.getLastLoadedUrl());
        assertTrue(shown(R.id.srl_group));
        assertFalse(shown(R.id.lw_fail_layout));
        assertFalse(mWeb.findViewById(R.id.lw_fail_reload).isEnabled());
        ViewGroup frame = (ViewGroup) refresh.getParent();
        // A lower child index is drawn first, so the failure view lies beneath the refresh layout.
        assertTrue(frame.indexOfChild(mWeb.findViewById(R.id.lw_fail_layout)) < frame.indexOfChild(refresh));
    }

    @Test
    public void bridgeHandlersOpenScreensAndShare() throws Exception {
        open(server.baseUrl() + "/page/search");
        WebActivity first = mWeb;
        call("openLogin", "");
        // openLogin also sends the sign_expired pack, checked next.
        assertEquals(SignInActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(mPacks.contains("sign_expired"));

        // A relative path starts no screen; only the full URL below does.
        call("jumpTo", "page/ware/1001");
        assertNull(nextStarted());
        String next = server.baseUrl() + "/page/ware/1001";
        call("jumpTo", next);
        // show() moves the test onto the new screen, so the following calls and doBack go to it.
        show(build(WebActivity.class, nextStarted()));
        assertEquals(next, mPage.getLastLoadedUrl());
        assertTrue(shown(R.id.ib_third));

        // A browser opens the link; without a link nothing happens.
        String page = server.baseUrl() + "/page/agreement";
        // Registers a browser for the VIEW intent, so openBrowser finds an activity to start.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(page)).addCategory(Intent.CATEGORY_BROWSABLE), browser);
        call("openBrowser", "");
        assertNull(nextStarted());
        call("openBrowser", page);
        assertEquals(page, nextStarted().getDataString());

        call("share", "{\"title\":\"好物\",\"content\":\"来看看\",\"url\":\"" + page + "\",\"icon\":\"" + page + ".png\"}");
        AlertDialog platforms = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The share dialog lists two platforms.
        assertEquals(2, platforms.getListView().getAdapter().getCount());

        call("doBack", "");
        // doBack finishes only the second screen; the first stays open.
        assertTrue(mWeb.isFinishing());
        assertFalse(first.isFinishing());
    }

    @Test
    public void contactCustomerServiceConfirmsAsksPermissionAndDials() throws Exception {
        open(server.baseUrl() + "/page/help");
        // Round 0 cancels, round 1 denies the permission, round 2 grants it.
        for (int round = 0; round < 3; round++) {
            call("contactCustomerService", "4001234567");
            Dialog confirm = ShadowDialog.getLatestDialog();
            assertEquals("是否拨打客服电话：4001234567",
                    ((TextView) confirm.findViewById(R.id.dialog_confirm_text)).getText().toString());
            confirm.findViewById(round == 0 ? R.id.dialog_confirm_cancel : R.id.dialog_confirm_ok).performClick();
            pump(50);
            // Robolectric records a permission request as a started activity whose extras name the
            // permissions.
            Intent asked = nextStarted();
            if (round == 0) {
                assertNull(asked);
                continue;
            }
            String[] names = asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, names);
            // The grant is made before the result is delivered, so a later permission check also
            // sees it.
            if (round == 2) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
            int answer = round == 1 ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
            shadowOf(mWeb).receiveResult(asked, Activity.RESULT_OK, new Intent()
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{answer}));
            pump(50);
        }
        // The denial toast from round 1 is still the latest, so the granted round shows no toast
        // of its own.
        assertEquals("没有拨打电话的权限，无法联系客服", ShadowToast.getTextOfLatestToast());
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:4001234567", dial.getDataString());
        // Only one call intent is started across the three rounds.
        assertNull(nextStarted());
    }

    @Test
    public void chooseImageAnswersPageWithProcessedPhoto() throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        assertTrue(pictures.isDirectory() || pictures.mkdirs());
        File photo = new File(pictures, "camera.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 1200 x 900 PNG in the public pictures folder stands for a camera photo.
            Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        open(server.baseUrl() + "/page/avatar");

        // Storage permission denied: the page gets an empty answer.
        assertNull(call("chooseImage", ""));
        ShadowActivity.PermissionsRequest asked = shadowOf(mWeb).getLastRequestedPermission();
        mWeb.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        pump(50);
        // Denial answers the first request, id js_1, with an empty string.
        assertArrayEquals(new String[]{"js_1", ""}, scriptArgs(CALLBACK));
        // Granted now, so the next chooseImage goes straight to the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Cancelled: the page gets an empty answer.
        assertNull(call("chooseImage", ""));
        ShadowActivity.IntentForResult pick = shadowOf(mWeb).getNextStartedActivityForResult();
        assertEquals(PhotoPickerActivity.class.getName(), pick.intent.getComponent().getClassName());
        shadowOf(mWeb).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        pump(50);
        assertArrayEquals(new String[]{"js_2", ""}, scriptArgs(CALLBACK));

        call("chooseImage", "");
        ArrayList<String> paths = new ArrayList<>();
        paths.add(photo.getPath());
        // The picker's result carries the chosen paths under SELECTED_PHOTOS.
        shadowOf(mWeb).receiveResult(shadowOf(mWeb).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("SELECTED_PHOTOS", paths));
        pump(50);
        String[] answer = scriptArgs(CALLBACK);
        assertEquals("js_3", answer[0]);
        JSONObject sent = new JSONObject(answer[1]);
        assertEquals("image/jpeg", sent.getString("mime"));
        // The answer names a new JPEG in the pictures folder; its bytes must match the decoded
        // base64.
        File saved = new File(pictures, sent.getString("fileName"));
        assertTrue(saved.getName().endsWith(".jpg"));
        assertArrayEquals(Files.readAllBytes(saved.toPath()), Base64.decode(sent.getString("base64"), Base64.DEFAULT));
    }

    /** A test-only biller that answers paid, with a sign naming the transaction unless forged. */
    private static class PaidBiller extends IAppPay {
        private final boolean mForged;

        PaidBiller(boolean forged) {
            mForged = forged;
        }

        @Override
        protected void pay(Activity activity, String params, IPayResultCallback callback) {
            // A genuine result echoes the request params with result=0 appended; a forged one
            // names another transaction.
            callback.onPayResult(0, mForged ? "transid=T0&appid=0" : params + "&result=0", "支付成功");
        }
    }

    /** Puts the biller in the billing stand-in's place; returns the one it replaced. */
    private static IAppPay swapBiller(IAppPay biller) throws Exception {
        // sBiller is a private static field of IAppPay, so it is replaced by reflection.
        Field f = IAppPay.class.getDeclaredField("sBiller");
        f.setAccessible(true);
        IAppPay old = (IAppPay) f.get(null);
        f.set(null, biller);
        return old;
    }

    /** Recharges from the page and waits for the toast or the next screen. */
    private void recharge(String payType, int amount) throws Exception {
        // Cleared so the wait sees only this recharge's toast.
        ShadowToast.reset();
        // The order id takes mSeq before call() increments it.
        call("recharge", "{\"payType\":\"" + payType + "\",\"amount\":" + amount
                + ",\"orderId\":\"R" + mSeq + "\",\"validateToken\":\"v1\",\"orderData\":\"d1\"}");
        // A recharge ends either in a toast or in a new screen, such as sign-in or the paid
        // detail.
        waitFor("the pay result", 5000, () -> ShadowToast.getTextOfLatestToast() != null
                || shadowOf(mWeb).peekNextStartedActivity() != null);
        pump(100);
    }

    @Test
    public void rechargeSignsInGetsUnpaidAndOnlyATestBillerPays() throws Exception {
        open(server.baseUrl() + "/page/recharge");
        // No user key is saved yet, so the recharge opens the sign-in screen.
        recharge("aiBeiRecharge", 50);
        assertEquals(SignInActivity.class.getName(), nextStarted().getComponent().getClassName());

        String[] key = server.createUser("13900000012", "abc12345");
        ClientHelper.saveUserKey(key[0], key[1]);
        recharge("aiBeiRecharge", 50);
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
        // An amount of 0 makes getting the order fail.
        recharge("aiBeiRecharge", 0);
        assertEquals("获取订单信息失败", ShadowToast.getTextOfLatestToast());
        recharge("weixin", 50);
        assertEquals("暂不支持的支付方式", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        // The forged sign fails verification, so the screen stays open.
        IAppPay unpaid = swapBiller(new PaidBiller(true));
        try {
            recharge("aiBeiRecharge", 80);
            assertEquals("验证失败", ShadowToast.getTextOfLatestToast());
            assertFalse(mWeb.isFinishing());

            swapBiller(new PaidBiller(false));
            recharge("aiBeiRecharge", 80);
        } finally {
            // Restores the default biller even if an assertion above fails.
            swapBiller(unpaid);
        }
        // The paid detail screen's URL is read from the started intent and fetched from the server
        // to check the order for 80.
        String detail = nextStarted().getStringExtra("KEY_ORIGINAL_URI");
        assertTrue(detail, get(detail).contains("金额 ¥80，已支付"));
        assertTrue(mPacks.contains("pay_success"));
        assertTrue(mWeb.isFinishing());
    }
}
