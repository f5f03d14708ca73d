/*
 * Immutable payment outcome built only through its three factories: success carries a URL with an
 * empty message, while cancel and error carry a message with an empty URL.
 */
package net.cyneza.common.pay;

public class PayResult {

    public final boolean success;
    public final String msg;
    public final String url;

    private PayResult(boolean success, String msg, String url) {
        this.success = success;
        this.msg = msg;
        this.url = url;
    }

    public static PayResult onSuccess(String url) {
        return new PayResult(true, "", url);
    }

    public static PayResult onCancel() {
        return new PayResult(false, "支付已取消", "");
    }

    public static PayResult onError(String msg) {
        return new PayResult(false, msg, "");
    }
}
