package net.cyneza.common.web;

/**
 * A WebView as the presenter and the JS bridge see it.
 */
public interface IWebView {

    /**
     * Creates and configures the WebView; call it before any other method.
     */
    void onCreateWebView();

    /**
     * Removes and destroys the WebView; later calls do nothing.
     */
    void onDestroyWebView();

    /**
     * Loads a page, or runs script when the url starts with "javascript:".
     */
    void loadUrl(String url);

    void addJavascriptInterface(Object obj, String name);

    void removeJavascriptInterface(String name);

    void addPageLoadListener(PageLoadListener listener);

    void addErrorListener(ErrorListener listener);

    interface PageLoadListener {
        void onPageStarted(String url);

        void onPageFinished(String url);
    }

    /**
     * Empty defaults, so only the wanted callback needs to be overridden.
     */
    class SimplePageLoadListener implements PageLoadListener {
        @Override
        public void onPageStarted(String url) {
        }

        @Override
        public void onPageFinished(String url) {
        }
    }

    /**
     * A load error of the main page.
     */
    interface ErrorListener {
        void onReceivedError(int errorCode, String description, String failingUrl);
    }
}
