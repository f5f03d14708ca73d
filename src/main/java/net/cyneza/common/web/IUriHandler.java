package net.cyneza.common.web;

import android.net.Uri;

/**
 * Handles a URI that a page navigates to.
 */
public interface IUriHandler {
    /**
     * @return true if the URI was handled here and the WebView must not load it itself.
     */
    boolean handle(Uri uri, IWebView web);
}
