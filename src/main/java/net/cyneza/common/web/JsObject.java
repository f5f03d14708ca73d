package net.cyneza.common.web;

import android.webkit.JavascriptInterface;

import net.cyneza.common.presenter.WebPresenter;

/**
 * Plain JS object, exposed to the page as {@code qqlgandroidwebview}. Its methods run on the
 * WebView's JS thread; the presenter switches to the main thread itself.
 */
public class JsObject {
    private final WebPresenter mPresenter;

    public JsObject(WebPresenter presenter) {
        mPresenter = presenter;
    }

    /**
     * {@code qqlgandroidwebview.setRefreshEnabled(false)} turns pull-to-refresh off.
     */
    @JavascriptInterface
    public void setRefreshEnabled(boolean enabled) {
        mPresenter.setRefreshEnabled(enabled);
    }
}
