package net.cyneza.common.web;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Owns the WebView of a web screen. onCreateWebView creates it, lets configWebView set it up and
 * adds it to the container; navigations of the page are offered to the IUriHandler first, and page
 * start, finish and main-frame errors go to the listeners.
 */
public class WebViewDelegate implements IWebView {
    private final ViewGroup mContainer;
    private final IUriHandler mUriHandler;
    private final List<PageLoadListener> mPageLoadListeners = new ArrayList<>();
    private final List<ErrorListener> mErrorListeners = new ArrayList<>();
    private WebView mWebView;

    public WebViewDelegate(ViewGroup container, IUriHandler uriHandler) {
        mContainer = container;
        mUriHandler = uriHandler;
    }

    /**
     * Null before onCreateWebView and after onDestroyWebView.
     */
    public WebView getWebView() {
        return mWebView;
    }

    /**
     * Turns JavaScript on and installs the clients. Subclasses may replace the clients after
     * calling super.
     */
    @SuppressLint("SetJavaScriptEnabled")
    protected void configWebView(WebView webView, final IUriHandler iUriHandler) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return iUriHandler != null && iUriHandler.handle(Uri.parse(url), WebViewDelegate.this);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                for (PageLoadListener listener : new ArrayList<>(mPageLoadListeners)) {
                    listener.onPageStarted(url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                for (PageLoadListener listener : new ArrayList<>(mPageLoadListeners)) {
                    listener.onPageFinished(url);
                }
            }

            // The newer overload calls this one for main-frame errors only.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                for (ErrorListener listener : new ArrayList<>(mErrorListeners)) {
                    listener.onReceivedError(errorCode, description, failingUrl);
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
    }

    @Override
    public void onCreateWebView() {
        if (mWebView != null) return;
        mWebView = new WebView(mContainer.getContext());
        configWebView(mWebView, mUriHandler);
        mContainer.addView(mWebView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onDestroyWebView() {
        if (mWebView == null) return;
        mWebView.stopLoading();
        mContainer.removeView(mWebView);
        mWebView.destroy();
        mWebView = null;
    }

    /**
     * A "javascript:" url is evaluated in the current page (not percent-decoded, and its value
     * does not replace the page); anything else is loaded.
     */
    @Override
    public void loadUrl(String url) {
        if (mWebView == null) return;
        if (url != null && url.startsWith("javascript:")
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.evaluateJavascript(url.substring("javascript:".length()), null);
        } else {
            mWebView.loadUrl(url);
        }
    }

    @SuppressLint("JavascriptInterface")
    @Override
    public void addJavascriptInterface(Object obj, String name) {
        if (mWebView != null) {
            mWebView.addJavascriptInterface(obj, name);
        }
    }

    @Override
    public void removeJavascriptInterface(String name) {
        if (mWebView != null) {
            mWebView.removeJavascriptInterface(name);
        }
    }

    @Override
    public void addPageLoadListener(PageLoadListener listener) {
        mPageLoadListeners.add(listener);
    }

    @Override
    public void addErrorListener(ErrorListener listener) {
        mErrorListeners.add(listener);
    }
}
