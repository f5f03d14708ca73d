/*
 * Hosts a WebView inside a pull-to-refresh container and acts as the view half of an IWeb
 * presenter. Arguments or saved state supply the start URL and the refresh flag. onCreateView
 * builds a WebViewDelegate with its own chrome client, wires the load, error, scroll and refresh
 * listeners, and only then hands itself to the presenter through onCreate. The presenter calls
 * back into the fragment to navigate, dial, share, report payments or pick files. Image picking
 * from page JavaScript and from HTML file inputs both go through selectImage, PhotoPicker and
 * onActivityResult, with each pending callback kept in a field until it is answered.
 */
package net.cyneza.common.view;

import android.Manifest;
import android.app.Activity;
import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.util.ArrayList;

import net.cyneza.common.R;
import net.cyneza.common.contract.IWeb;
import net.cyneza.common.contract.IWebParent;
import net.cyneza.common.model.AppShareInfo;
import net.cyneza.common.pay.PayResult;
import net.cyneza.common.presenter.WebPresenter;
import net.cyneza.common.util.CandyBox;
import net.cyneza.common.util.L;
import net.cyneza.common.util.Pack;
import net.cyneza.common.util.Utils;
import net.cyneza.common.web.IUriHandler;
import net.cyneza.common.web.IWebView;
import net.cyneza.common.web.JsBridge;
import net.cyneza.common.web.WebViewDelegate;
import net.cyneza.common.widget.InterceptSwipeRefreshLayout;
import net.cyneza.common.widget.UIConfirmDialog;
import net.cyneza.widget.photopicker.PhotoPicker;

/**
 * Also registers itself as the share listener in onShareApp, though its share callbacks do
 * nothing.
 */
public class WebFragment extends BaseFragment implements IWeb.View, UMShareListener {

    public static final String KEY_SHOWTITLE = "KEY_SHOWTITLE";
    public static final String KEY_REFRESHABLE = "KEY_REFRESHABLE";
    /**
     * One key serves both the fragment arguments and the saved instance state, so either source
     * restores the same URL.
     */
    public static final String KEY_URI = "KEY_ORIGINAL_URI";
    /**
     * Created with the fragment, because the delegate built in onCreateView takes this presenter
     * as its URI handler.
     */
    private IWeb.Presenter mPresenter = new WebPresenter();

    private InterceptSwipeRefreshLayout mWebContainer;
    private WebViewDelegate mDelegate;
    private IWebParent mCallbackParent;
    private ProgressBar mLoadingProgressBar;
    private View mNetworkFailedView;
    private Button mReload;
    private String mOriginalUrl;
    private boolean mRefreshable;

    /**
     * Holds the JS bridge callback from onChooseFile until a pick result or a cancel answers it;
     * it is then set to null so it is answered only once.
     */
    private JsBridge.Callback mChooseFileJSCallback;
    public static final int REQUEST_PICK = 1;

    /**
     * The refreshable flag stored here becomes mRefreshable in onCreateView, where a missing flag
     * defaults to true.
     */
    public static WebFragment newInstance(String uri, boolean refreshable) {
        WebFragment fragment = new WebFragment();
        Bundle args = new Bundle();
        args.putString(KEY_URI, uri);
        args.putBoolean(KEY_REFRESHABLE, refreshable);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // PhotoPicker.REQUEST_CODE is the request code that selectImage passes to PhotoPicker. Any
        // result code other than Activity.RESULT_OK counts as a cancel, and both pending callbacks
        // are released.
        if (requestCode == PhotoPicker.REQUEST_CODE && (mChooseFileValueCallback != null|| mChooseFileJSCallback != null)) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    // With RESULT_OK but no data, nothing is answered and both callbacks stay set
                    // until the next pick result or cancel.
                    if (data != null) {
                        ArrayList<String> result = data.getStringArrayListExtra("SELECTED_PHOTOS");
                        // An empty selection is answered the same way as a cancel: the WebView
                        // gets null and the JS side gets an empty string.
                        if (result.isEmpty())
                        {
                            cancelPhotoSelect();
                            return;
                        }
                        if(mChooseFileJSCallback != null) {
                            // Only the first path is turned into JSON by the presenter, matching
                            // the single-image request made by onChooseFile.
                            String StrJson = mPresenter.JSChooseFileProcess(result.get(0));
                            L.i("Tobin", "mChooseFileJSCallback json=" + StrJson);
                            mChooseFileJSCallback.callback(StrJson);
                            mChooseFileJSCallback = null;
                        }
                        if(mChooseFileValueCallback != null)
                        {
                            // Every picked path becomes a file Uri for the WebView, so three
                            // picked photos give an array of three Uris.
                            Uri[] callback_uri = new Uri[result.size()];
                            for (int i = 0; i < result.size(); ++i) {
                                callback_uri[i] = Uri.fromFile(new File(result.get(i)));
                            }
                            mChooseFileValueCallback.onReceiveValue(callback_uri);
                            mChooseFileValueCallback = null;
                        }
                    }
                    break;
                default:
                    cancelPhotoSelect();
                    break;
            }
        }
    }

    /**
     * Null is the WebView's cancel answer for a file chooser and an empty string is the JS side's.
     * Each callback is cleared after it is answered.
     */
    private void cancelPhotoSelect()
    {
        if(mChooseFileValueCallback != null)
        {
            mChooseFileValueCallback.onReceiveValue(null);
            mChooseFileValueCallback = null;
        }
        if(mChooseFileJSCallback != null)
        {
            mChooseFileJSCallback.callback("");
            mChooseFileJSCallback = null;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.fragment_web, container, false);
        // Saved state is read only when no URL is set yet, and fragment arguments override it
        // whenever they exist.
        if(savedInstanceState != null && mOriginalUrl == null) {
            mOriginalUrl = savedInstanceState.getString(KEY_URI);
            mRefreshable = savedInstanceState.getBoolean(KEY_REFRESHABLE, true);
        }
        Bundle arguments = getArguments();
        if(arguments != null) {
            mOriginalUrl = arguments.getString(KEY_URI);
            mRefreshable = arguments.getBoolean(KEY_REFRESHABLE, true);
        }

        mWebContainer = (InterceptSwipeRefreshLayout) root.findViewById(R.id.srl_group);
        mWebContainer.setColorSchemeResources(R.color.colorPrimary);

        // The base configuration runs first and the chrome client is replaced afterwards, so this
        // fragment's alert, file chooser, progress and title handling is what the WebView uses.
        mDelegate = new WebViewDelegate(mWebContainer, mPresenter) {
            @Override
            protected void configWebView(WebView webView, IUriHandler iUriHandler) {
                super.configWebView(webView, iUriHandler);
                webView.setWebChromeClient(new CustomChromeClient());
            }
        };
        mLoadingProgressBar = (ProgressBar) root.findViewById(R.id.web_progressBar);
        // 页面加载完成后停止下拉刷新动画
        mDelegate.addPageLoadListener(new IWebView.SimplePageLoadListener() {
            @Override
            public void onPageFinished(String url) {
                mWebContainer.setRefreshing(false);
            }
        });
        // Any load error swaps the web content for the failure view and enables its reload button.
        mDelegate.addErrorListener(new IWebView.ErrorListener() {
            @Override
            public void onReceivedError(int errorCode, String description, String failingUrl) {
                showNetworkFailedView();
            }
        });
        mWebContainer.setCanChildScrollUpIntercept(new InterceptSwipeRefreshLayout.CanChildScrollUpIntercept() {
            @Override
            public boolean canScrollUp() {
                // A scroll offset above zero means the page can still scroll up, so the swipe goes
                // to the page; the refresh gesture starts only at the top.
                return mDelegate.getWebView().getScrollY() > 0 ? true : false;
            }
        });
        mWebContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPresenter.refresh();
            }
        });
        mNetworkFailedView = root.findViewById(R.id.lw_fail_layout);
        mReload = (Button) root.findViewById(R.id.lw_fail_reload);
        // Enabled only by showNetworkFailedView, and disabled again on click, so the button acts
        // once per failure.
        mReload.setEnabled(false);
        mReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPresenter != null) {
                    mPresenter.reloadAfterFailure();
                    // The web container takes the failure view's place again.
                    mWebContainer.setVisibility(View.VISIBLE);
                    mNetworkFailedView.setVisibility(View.GONE);
                }
                mReload.setEnabled(false);
            }
        });

        // The presenter is started last, after the delegate and listeners exist, because it
        // reaches the web view through getIWebView.
        setRefreshEnabled(mRefreshable);
        showTitleBar();
        mPresenter.onCreate(this);
        return root;
    }

    public void setCallbackParent(IWebParent parent) {
        mCallbackParent = parent;
    }

    @Override
    public void onDestroyView() {
        mPresenter.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both values are saved only when a URL is known; onCreateView reads them back if it has
        // no URL of its own.
        if(mOriginalUrl != null) {
            outState.putString(KEY_URI, mOriginalUrl);
            outState.putBoolean(KEY_REFRESHABLE, mRefreshable);
        }
    }

    @Override
    public void showThirdButton() {
        // The parent is optional; until setCallbackParent is called, third-button and title
        // requests are dropped.
        if(mCallbackParent != null) {
            mCallbackParent.showThirdButton();
        }
    }

    @Override
    public String getOriginalUrl() {
        return mOriginalUrl;
    }

    @Override
    public IWebView getIWebView() {
        return mDelegate;
    }

    @Override
    public void setRefreshEnabled(boolean enable) {
        mWebContainer.setEnabled(enable);
    }

    @Override
    public void stopRefresh() {
        mWebContainer.setRefreshing(false);
    }

    @Override
    public void toNewWeb(String url) {
        WebActivity.start(getActivity(), url);
    }

    @Override
    public void toSignInView() {
        navigateTo(SignInActivity.class);
    }

    @Override
    public void toOpenBrowser(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.addCategory(Intent.CATEGORY_BROWSABLE);
        i.setData(Uri.parse(url));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The intent is started only if some app resolves it, so a URI that no browser handles
        // does nothing instead of failing at startActivity.
        if (i.resolveActivity(getActivity().getPackageManager()) != null) {
            getActivity().startActivity(i);
        }
    }

    @Override
    public void finish() {
        getActivity().finish();
    }

    @Override
    public void showNetworkFailedView() {
        mWebContainer.setVisibility(View.GONE);
        mNetworkFailedView.setVisibility(View.VISIBLE);
        mReload.setEnabled(true);
    }

    @Override
    public void onCallPhone(final String phoneNumber)
    {
        // The confirm text is the localized prompt with the number appended directly after it.
        String call = getString(R.string.general_call_or_not)+phoneNumber;
        UIConfirmDialog.MyConfirmDialogCallbackListener callback = new UIConfirmDialog.MyConfirmDialogCallbackListener() {
            @Override
            public void OnConfirmDialogCallback(UIConfirmDialog dlg, boolean bOK) {
                if(bOK) {
                    // The call happens only after the user confirms and CALL_PHONE is granted.
                    // ACTION_CALL dials at once rather than opening the dialer.
                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, new PermissionListener() {
                        @Override
                        public void onAllGranted() {
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
                            startActivity(intent);
                        }

                        @Override
                        public void onDenied(String[] deniedPermissions) {
                            toast(R.string.general_callphone_error);
                        }
                    });
                }
            }
        };

        UIConfirmDialog uiConfirmDialog = new UIConfirmDialog(getActivity(),call,callback);
        uiConfirmDialog.show();
    }

    @Override
    public void onChooseFile(JsBridge.Callback callback)
    {
        // One image with the camera allowed. The callback is stored so onActivityResult or
        // cancelPhotoSelect can answer it.
        selectImage(true, 1);
        mChooseFileJSCallback = callback;
    }

    @Override
    public void onShareApp(AppShareInfo shareInfo)
    {
        // Builds a link card from the share info and offers WeChat Moments and WeChat as the only
        // share targets.
        UMWeb web = new UMWeb(shareInfo.getUrl());
        web.setTitle(shareInfo.getTitle());
        web.setThumb(new UMImage(getActivity(), shareInfo.getIcon()));
        web.setDescription(shareInfo.getContent());
        new ShareAction(getActivity()).withMedia(web).setDisplayList(SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN).setCallback(this).open();
    }

    @Override
    public void onPayResult(PayResult payResult)
    {
        // On success a "pay_success" pack goes to CandyBox, an http URL opens in a new web screen
        // or else a toast is shown, and the activity then finishes either way. A failure only
        // shows the message.
        if(payResult.success) {
            CandyBox.put(Pack.empty("pay_success"));
            if (Utils.isHttpUrl(payResult.url)) {
                toNewWeb(payResult.url);
            } else {
                toast(R.string.general_alert_pay_info_success);
            }
            finish();
        }
        else
        {
            toast(payResult.msg);
        }
    }

    @Override
    public void onStart(SHARE_MEDIA share_media) {

    }

    @Override
    public void onResult(SHARE_MEDIA share_media) {

    }

    @Override
    public void onError(SHARE_MEDIA share_media, Throwable throwable) {

    }

    @Override
    public void onCancel(SHARE_MEDIA share_media) {

    }

    /**
     * Storage permission is needed before the picker starts. If it is denied, a toast is shown,
     * the picker never opens and the waiting callbacks are answered with nothing chosen.
     */
    private void selectImage(final boolean bEnableCamera, final int count) {
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionListener() {
            @Override
            public void onAllGranted() {
                PhotoPicker.builder().setPhotoCount(count).setShowCamera(bEnableCamera).setShowGif(false).
                        setPreviewEnabled(false).start(getActivity(), WebFragment.this, PhotoPicker.REQUEST_CODE);
            }

            @Override
            public void onDenied(String[] deniedPermissions) {
                toast(R.string.general_selectimage_error);
                cancelPhotoSelect();
            }
        });
    }

	/********************************************************************************/
	/***************** WebChromeClient的callback回调处理              **************/
    private ValueCallback<Uri[]> mChooseFileValueCallback;
    /*5.0及以上要获取文件上传的操作，要重写onShowFileChooser，以前用openFileChooser*/
    private class CustomChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // The page's alert is shown as a native dialog, and the JS result is cancelled at
            // once, so the script continues without waiting for OK. Returning true tells the
            // WebView the alert was handled here.
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.general_alert_tip_title)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
            result.cancel();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            // Confirm and prompt keep the WebView's default behaviour.
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        //5.0
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
            boolean bSupport = false;
            for(String type : fileChooserParams.getAcceptTypes()) {
                L.i("tobin", "acceptTypes=" + type);
                if (type.contains("image/*")) {
                    bSupport = true;
                    break;
                }
            }

            if(bSupport) {
                boolean bEnableCamera = true;
                int count = 1;
                int mode = fileChooserParams.getMode();
                // MODE_OPEN asks for one image and MODE_OPEN_MULTIPLE for up to nine; any other
                // mode keeps the default of one.
                switch (mode) {
                    case FileChooserParams.MODE_OPEN:
                        count = 1;
                        break;
                    case FileChooserParams.MODE_OPEN_MULTIPLE:
                        count = 9;
                        break;
                }

                selectImage(bEnableCamera, count);
                mChooseFileValueCallback = valueCallback;
            }
            return bSupport;
        }


        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // At 100 the bar is hidden; any other value, such as 40, shows the bar at that
            // progress.
            if(newProgress==100){
                mLoadingProgressBar.setVisibility(View.GONE);
            }else{
                mLoadingProgressBar.setVisibility(View.VISIBLE);
                mLoadingProgressBar.setProgress(newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Titles that are about:blank, begin with "http" (a page showing its URL as the
            // title), or match either network-error string are not passed to the parent.
            if (!title.contentEquals("about:blank")
                    && !title.startsWith("http")
                    && !title.contentEquals(getString(R.string.network_failed_error1))
                    && !title.contentEquals(getString(R.string.network_failed_error2))
                    && mCallbackParent != null) {
                mCallbackParent.updateTitle(title);
            }
        }
    }
}
