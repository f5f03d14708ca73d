/*
 * Shared base for request objects. A subclass supplies a fresh builder carrying the path, method
 * and parameters. The public send and execute then build it, with a listener only for send, and
 * hand it to ApiService. The tag of the last built request is kept so cancel can target it.
 */
package net.cyneza.common.model;

import cc.colorcat.netbird2.MRequest;

import java.io.IOException;

public abstract class BaseImpl<T> implements Api.IBase<T> {

    /**
     * Null until the first request is built and overwritten by each later one, so cancel reaches
     * only the latest request.
     */
    private Object tag;

    protected final Object send(MRequest<T> request) {
        tag = request.tag();
        return ApiService.send(request);
    }

    protected final T execute(MRequest<T> request) throws IOException {
        tag = request.tag();
        return ApiService.execute(request);
    }

    /**
     * The Original variants go through the second client, which adds no client parameters or
     * Authorization header.
     */
    protected final Object sendOriginal(MRequest<T> request) {
        tag = request.tag();
        return ApiService.sendOriginal(request);
    }

    protected final T executeOriginal(MRequest<T> request) throws IOException {
        tag = request.tag();
        return ApiService.executeOriginal(request);
    }

    @Override
    public void cancel() {
        ApiService.cancelWaiting(tag);
    }

    @Override
    public Object send(MiListener<T> listener) {
        return send(builder().listener(listener).build());
    }

    @Override
    public T execute() throws IOException {
        // No listener is attached here; the result comes back as the return value or as an
        // IOException.
        return execute(builder().build());
    }

    protected abstract MRequest.Builder<T> builder();

}
