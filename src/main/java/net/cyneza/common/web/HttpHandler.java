package net.cyneza.common.web;

import android.net.Uri;

/**
 * Loads http and https links in the same WebView; other schemes are left to the next handler.
 */
public class HttpHandler implements IUriHandler {

    @Override
    public boolean handle(Uri uri, IWebView web) {
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            web.loadUrl(uri.toString());
            return true;
        }
        return false;
    }
}
