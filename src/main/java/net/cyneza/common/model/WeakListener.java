/*
 * Forwards network callbacks to a view only while that view is reachable and active. The view sits
 * behind a WeakReference, so a pending request does not keep it alive. Each final callback fetches
 * the view, checks isActive() and calls the overload that takes the view, or else drops the event.
 * After forwarding, onFinish clears the reference.
 */
package net.cyneza.common.model;

import android.support.annotation.CallSuper;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import net.cyneza.common.ClientHelper;
import net.cyneza.common.contract.IBase;
import net.cyneza.common.util.CandyBox;
import net.cyneza.common.util.L;
import net.cyneza.common.util.Pack;

public abstract class WeakListener<R, V extends IBase.View> extends MiListener<R> {
    private Reference<V> reference;

    /**
     * Rejecting null here means get() returns null only after collection or clear().
     */
    public WeakListener(V v) {
        if (v == null) {
            throw new NullPointerException("v == null");
        }
        this.reference = new WeakReference<>(v);
    }

    @Override
    public final void onStart() {
        V v = reference.get();
        if (v != null && v.isActive()) {
            onStart(v);
        }
    }

    public void onStart(V v) {
    }

    @Override
    public final void onSuccess(R result) {
        V v = reference.get();
        if (v != null && v.isActive()) {
            onSuccess(v, result);
        }
    }
    public abstract void onSuccess(V v, R result);

    @Override
    public final void onFailure(int code, String msg) {
        V v = reference.get();
        if (v != null && v.isActive()) {
            onFailure(v, code, msg);
        }
    }

    /**
     * Overrides must call super to keep this handling: connect errors and codes 2 and 3 show a
     * toast, and code 1 only logs. Code 3 also calls removeUserBaseInfo and removeUserKey and
     * posts sign_expired. Other codes do nothing.
     */
    @CallSuper
    public void onFailure(V v, int code, String msg) {
        switch (code) {
            case ApiService.CODE_CONNECT_ERROR:
                v.toast("请检查网络连接");
                break;
            case 1:
                L.e("code = " + code + ", msg = " + msg);
                break;
            case 2:
                v.toast(msg);
                break;
            case 3:
                v.toast("登录过期或已在其它设备登录");
                ClientHelper.removeUserBaseInfo();
                ClientHelper.removeUserKey();
                CandyBox.put(Pack.empty("sign_expired"));
                break;
        }
    }

    @Override
    public final void onFinish() {
        V v = reference.get();
        if (v != null && v.isActive()) {
            onFinish(v);
            reference.clear();
        }
    }

    public void onFinish(V v) {
    }
}
