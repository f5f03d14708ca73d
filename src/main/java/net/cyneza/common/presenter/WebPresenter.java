/*
 * Hosts a web page inside a view and links page scripts to the app. onCreate sets up the web view,
 * a URI handler chain, a JavaScript bridge with named handlers and two script interfaces, then
 * loads the view's original URL and subscribes to CandyBox packs. onDestroy undoes those steps.
 * Bridge handlers forward page requests to the view or to the pay presenter, or post packs that
 * other screens react to. Sign-in, sign-up and password-reset success packs refresh the page, and
 * a back_to_main pack closes an active view. onCreate must run before any other method, because
 * mBridge, mWeb and mProxy are set only there.
 */
package net.cyneza.common.presenter;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import java.io.File;

import net.cyneza.common.ClientHelper;
import net.cyneza.common.contract.IPay;
import net.cyneza.common.contract.IWeb;
import net.cyneza.common.model.AppShareInfo;
import net.cyneza.common.model.ClientInfo;
import net.cyneza.common.model.bean.Base64Photo;
import net.cyneza.common.model.bean.Bill;
import net.cyneza.common.util.CandyBox;
import net.cyneza.common.util.JsonUtils;
import net.cyneza.common.util.L;
import net.cyneza.common.util.Pack;
import net.cyneza.common.util.PictureUtil;
import net.cyneza.common.util.Utils;
import net.cyneza.common.web.HttpHandler;
import net.cyneza.common.web.IWebView;
import net.cyneza.common.web.JsBridge;
import net.cyneza.common.web.JsObject;
import net.cyneza.common.web.UriHandlerProxy;

public class WebPresenter extends BasePresenter<IWeb.View> implements IWeb.Presenter {
    private JsBridge mBridge;
    private UriHandlerProxy mProxy;
    private IWebView mWeb;
    private IWeb.View mView;
    /**
     * Shares this presenter's view. It is started in onCreate and stopped in onDestroy, and the
     * recharge bridge handler hands bills to it.
     */
    private IPay.Presenter mPayPresenter = new PayPresenter();
    /**
     * Static, so it counts live presenters across every instance. It goes up in onCreate and down
     * in onDestroy, which lets a page tell whether another web page is already open beneath it.
     */
    private static int mCount = 0;
    /**
     * Reacts to app-wide packs by their type string. Types not listed fall through to default and
     * are ignored.
     */
    private CandyBox.Eater mEater = new CandyBox.Eater() {
        @Override
        public void onEat(@NonNull Pack pack) {
            switch (pack.getType()) {
                case "sign_in_success":
                case "reset_password_success":
                case "sign_up_success":
                    // Both fields are nulled in onDestroy, so a pack that arrives after teardown
                    // triggers no refresh.
                    if (mView != null && mWeb != null) {
                        refresh();
                    }
                    break;
                case "back_to_main":
                    if (mView != null && mView.isActive()) {
                        mView.finish();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Bound to the main looper, so runnables posted here touch the view on the UI thread whatever
     * thread posts them.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(IWeb.View view) {
        mPayPresenter.onCreate(view);
        mView = view;
        mWeb = view.getIWebView();
        // Pre-increment: the first presenter raises the count to 1 and shows no third button,
        // while a second one created while the first is alive reaches 2 and shows it.
        if (++mCount >= 2) {
            mView.showThirdButton();
        }

        // The proxy holds only an HttpHandler here, and handle() below delegates every URI to it.
        mProxy = new UriHandlerProxy();
        mProxy.addHandler(new HttpHandler());

        // The web view is created before the bridge and interfaces are attached to it.
        mWeb.onCreateWebView();
        // The handler given to the constructor only logs the data and answers with a fixed string.
        mBridge = new JsBridge(mWeb, new JsBridge.JBHandler() {
            @Override
            public void handle(String data, JsBridge.Callback callback) {
                L.i(JsBridge.TAG, data);
                callback.callback("default JBHandler handled from android");
            }
        });
        // Named handlers are registered before loadUrl below, so they are in place before the page
        // starts running.
        registerHandler();
        mWeb.addJavascriptInterface(mBridge, "_WebViewJavascriptBridge");
        // JsObject receives this presenter, which gives page scripts a path to JSChooseFileProcess
        // and setRefreshEnabled. The third name exposes a bare Object, which has no methods of its
        // own.
        mWeb.addJavascriptInterface(new JsObject(this), "qqlgandroidwebview");
        mWeb.addJavascriptInterface(new Object(), "qqlgclientwebview");
        // The bridge is added as a page-load listener so it can react as pages finish loading.
        mWeb.addPageLoadListener(mBridge);
        mWeb.loadUrl(view.getOriginalUrl());

        // Registered last, so a pack that triggers refresh() always finds mBridge already built.
        CandyBox.register(mEater);
    }

    @Override
    public boolean handle(Uri uri, IWebView web) {
        return mProxy.handle(uri, web);
    }

    @Override
    public void onDestroy() {
        --mCount;
        // Unregistered first, so no pack handled during teardown reaches a web view that is being
        // destroyed.
        CandyBox.unregister(mEater);
        mPayPresenter.onDestroy();
        mWeb.removeJavascriptInterface("_WebViewJavascriptBridge");
        mWeb.removeJavascriptInterface("qqlgandroidwebview");
        mWeb.removeJavascriptInterface("qqlgclientwebview");
        mWeb.onDestroyWebView();
        // Nulling both fields turns pending delayed runnables and late bridge calls into no-ops
        // through their null checks.
        mWeb = null;
        mView = null;
        super.onDestroy();
    }

    /**
     * May be called off the main thread. In that case the update is posted to mHandler, and mView
     * is checked again inside the runnable because the presenter may be destroyed before it runs.
     */
    public void setRefreshEnabled(final boolean enabled) {
        if (mView != null) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                mView.setRefreshEnabled(enabled);
            } else {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mView != null) mView.setRefreshEnabled(enabled);
                    }
                });
            }
        }
    }

    @Override
    public void toMain() {
        // This presenter's own mEater handles back_to_main by finishing the view if it is active.
        CandyBox.put(Pack.empty("back_to_main"));
    }

    @Override
    public void refresh() {
        // Asks the page's refreshData handler to reload its data. The reply is only logged.
        mBridge.callHandler("refreshData", "", new JsBridge.Callback() {
            @Override
            public void callback(String data) {
                L.i(JsBridge.TAG, "refreshData data = " + data);
            }
        });
        // The refresh indicator stops after a fixed 3000 ms, whether or not the page has answered
        // by then.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mView != null) mView.stopRefresh();
            }
        }, 3000);
    }

    @Override
    public void reloadAfterFailure() {
        if (mView != null && mWeb != null) {
            // Loads the view's original URL rather than the page that failed, so navigation done
            // inside the page is lost.
            mWeb.loadUrl(mView.getOriginalUrl());
        }
    }

    @Override
    public String JSChooseFileProcess(String filePath) {
        try {
            // The picture is scaled with 640 by 640 bounds before saving, which keeps the base64
            // payload sent to the page bounded.
            Bitmap bitmap = PictureUtil.ScaleImage(filePath, 640, 640);
            if (bitmap != null) {
                File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                // The file name is the current time in milliseconds plus ".jpg", written to the
                // shared public pictures directory.
                File newFile = new File(file, System.currentTimeMillis() + ".jpg");
                boolean isSave = PictureUtil.saveJpgFile(bitmap, newFile.getPath());
                if (isSave) {
                    String fileBase64 = PictureUtil.encodeBase64File(newFile.getPath());
                    Base64Photo photo = new Base64Photo();
                    photo.setBase64(fileBase64);
                    photo.setFileName(newFile.getName());
                    photo.setMime("image/jpeg");
                    return JsonUtils.toJson(photo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns null when the image cannot be decoded, the JPEG cannot be saved, or any step
        // throws.
        return null;
    }

    /**
     * Each name below is the handler name that page scripts call through the bridge. Handlers that
     * touch the view check mView first, because it becomes null after onDestroy.
     */
    private void registerHandler() {
        mBridge.registerHandler("getClientParams", new JsBridge.JBHandler() {
            @Override
            public void handle(String data, JsBridge.Callback callback) {
                L.i(JsBridge.TAG, "getClientParams, data = " + data);
                // The current millisecond time is passed to ClientInfo.jsonForWeb, and the
                // resulting JSON is the callback reply.
                String timestamp = Long.toString(System.currentTimeMillis());
                callback.callback(ClientInfo.jsonForWeb(timestamp));
            }
        });
        mBridge.registerHandler("openLogin", new JsBridge.JBHandler() {
            @Override
            public void handle(String data, JsBridge.Callback callback) {
                L.i(JsBridge.TAG, "openLogin, data = " + data);
                if (mView != null) {
                    mView.toSignInView();
                    // After opening sign-in, a sign_expired pack is posted for other screens to
                    // react to.
                    CandyBox.put(Pack.empty("sign_expired"));
                }
            }
        });
        mBridge.registerHandler("jumpTo", new JsBridge.JBHandler() {
            @Override
            public void handle(String data, JsBridge.Callback callback) {
                L.i(JsBridge.TAG, "jumpTo, data = " + data);
                // Navigation happens only when Utils.isHttpUrl accepts the data. Any other value
                // is dropped without a reply.
                if (mView != null && Utils.isHttpUrl(data)) {
                    mView.toNewWeb(data);
                }
            }
        });
        mBridge.registerHandler("recharge", new JsBridge.JBHandler() {
            @Override
            public void handle(String data, JsBridge.Callback callback) {
                L.i(JsBridge.TAG, "bill, data = " + data);
                // The bill is parsed before the sign-in check, but it is used only when a user
                // exists.
                Bill bill = JsonUtils.fromJson(data, Bill.class);
                if (ClientHelper.userExists()) {
                    mPayPresenter.toPay(bill, ClientHelper.getUserKey());
                } else {
                    if (mView != null) {
                        mView.toSignInView();
                        CandyBox.put(Pack.empty("sign_expired"));
                    }
                }
            }
        });
        mBridge.registerHandler("setRefreshEnabled", new JsBridge.JBHandler() {
            @Override
            public void handle(String data, JsBridge.Callback callback) {
                if (mView != null && mView.isActive()) {
                    // Only the exact string "0" disables refreshing; null, empty or any other
                    // value enables it.
                    mView.setRefreshEnabled(!"0".equals(data));
                }
            }
        });
        //shopCart添加成功事件
        mBridge.registerHandler("shopCartAddSuccess", new JsBridge.JBHandler() {
            @Override
            public void handle(String data, JsBridge.Callback callback) {
                // Only posts a pack; the page gets no callback reply.
                CandyBox.put(Pack.empty("add_cart_order_success"));
            }
        });
        //刷新用户信息
        mBridge.registerHandler("refreshUserInfo", new JsBridge.JBHandler() {
            @Override
            public void handle(String data, JsBridge.Callback callback) {
                CandyBox.put(Pack.empty("refresh_user_info"));
            }
        });
        //Browser
        mBridge.registerHandler("openBrowser", new JsBridge.JBHandler() {
            @Override
            public void handle(String data, JsBridge.Callback callback) {
                L.d(JsBridge.TAG, "openBrowser, data = " + data);
                // Empty data and inactive views are both ignored.
                if (!Utils.isEmpty(data) && mView != null && mView.isActive()) {
                    mView.toOpenBrowser(data);
                }
            }
        });
        //返回按键
        mBridge.registerHandler("doBack", new JsBridge.JBHandler() {
            @Override
            public void handle(String data, JsBridge.Callback callback) {
                L.d(JsBridge.TAG, "doBack, data = " + data);
                if (mView != null && mView.isActive()) {
                    mView.finish();
                }
            }
        });
        //联系客服
        mBridge.registerHandler("contactCustomerService", new JsBridge.JBHandler() {
            @Override
            public void handle(String data, JsBridge.Callback callback) {
                L.d(JsBridge.TAG, "contactCustomerService, data = " + data);
                // The data is handed to onCallPhone as is; an empty value is ignored.
                if (!Utils.isEmpty(data) && mView != null && mView.isActive()) {
                    mView.onCallPhone(data);
                }
            }
        });
        //分享App
        mBridge.registerHandler("share", new JsBridge.JBHandler() {
            @Override
            public void handle(String data, JsBridge.Callback callback) {
                L.d(JsBridge.TAG, "share, data = " + data);
                if (!Utils.isEmpty(data)) {
                    // Data is parsed only when it is not empty, and the share is skipped if the
                    // view is gone or inactive.
                    AppShareInfo shareInfo = JsonUtils.fromJson(data, AppShareInfo.class);
                    if (mView != null && mView.isActive()) {
                        mView.onShareApp(shareInfo);
                    }
                }
            }
        });

        //是否支持拍照和选择图片
        mBridge.registerHandler("isChooseImageSupport", new JsBridge.JBHandler() {
            @Override
            public void handle(String data, JsBridge.Callback callback) {
                L.d(JsBridge.TAG, "isChooseImageSupport, data = " + data);
                // Answers "1" on API 21 (Lollipop) and above, and "0" below it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    callback.callback("1");
                } else {
                    callback.callback("0");
                }
            }
        });

        //选择图片或拍照
        mBridge.registerHandler("chooseImage", new JsBridge.JBHandler() {
            @Override
            public void handle(String data, JsBridge.Callback callback) {
                L.d(JsBridge.TAG, "chooseImage, data = " + data);
                if (mView != null && mView.isActive()) {
                    // The callback is handed to the view so it can answer the page after the user
                    // picks or takes a picture. Nothing answers if the view is inactive.
                    mView.onChooseFile(callback);
                }
            }
        });
    }
}
