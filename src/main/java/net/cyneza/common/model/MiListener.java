/*
 * Gives the four MRequest.Listener callbacks shown here empty bodies, so a subclass overrides only
 * the ones it needs.
 */
package net.cyneza.common.model;

import cc.colorcat.netbird2.MRequest;

public abstract class MiListener<R> implements MRequest.Listener<R> {
    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(R r) {
    }

    @Override
    public void onFailure(int code, String msg) {
    }

    @Override
    public void onFinish() {
    }
}
