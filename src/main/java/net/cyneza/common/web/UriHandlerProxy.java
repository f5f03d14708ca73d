package net.cyneza.common.web;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks its handlers in the order they were added; the first one that handles the URI wins.
 */
public class UriHandlerProxy implements IUriHandler {
    private final List<IUriHandler> mHandlers = new ArrayList<>();

    public void addHandler(IUriHandler handler) {
        mHandlers.add(handler);
    }

    @Override
    public boolean handle(Uri uri, IWebView web) {
        for (IUriHandler handler : mHandlers) {
            if (handler.handle(uri, web)) {
                return true;
            }
        }
        return false;
    }
}
