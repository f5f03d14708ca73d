/*
 * Fetches a file by GET from a complete address, and FileParser writes it to savePath; progress
 * can go to an optional LoadListener. Both send and execute build a new request from the current
 * fields, so setUrl, setPath and setLoadingListener must be called first.
 */
package net.cyneza.common.model;

import cc.colorcat.netbird2.FileParser;
import cc.colorcat.netbird2.LoadListener;
import cc.colorcat.netbird2.MRequest;
import cc.colorcat.netbird2.Method;

import java.io.File;
import java.io.IOException;

public class DownloadImpl extends BaseImpl<File> implements Api.Download {
    private String url;
    private File savePath;
    private LoadListener listener;

    @Override
    public Object send(MiListener<File> listener) {
        // The MiListener is attached here and not in builder(), so execute() builds the same
        // request without a callback.
        return sendOriginal(builder().listener(listener).build());
    }

    @Override
    public File execute() throws IOException {
        return executeOriginal(builder().build());
    }

    @Override
    public DownloadImpl setUrl(String url) {
        this.url = url;
        return this;
    }

    @Override
    public DownloadImpl setPath(File savePath) {
        this.savePath = savePath;
        return this;
    }

    @Override
    public Api.Download setLoadingListener(LoadListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected MRequest.Builder<File> builder() {
        // The address is passed through url(), where the other requests in this package use
        // path().
        return new MRequest.Builder<>(FileParser.create(savePath))
                .url(url)
                .method(Method.GET)
                .loadListener(listener);
    }
}
