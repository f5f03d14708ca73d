// Stand-in for cc.colorcat.netbird2.NetworkData (netbird2 HTTP client, not served by any registry).
package cc.colorcat.netbird2;

/**
 * Outcome of a parse: data on success, otherwise a code and message for onFailure.
 */
public final class NetworkData<T> {
    public final boolean isSuccess;
    public final int code;
    public final String msg;
    public final T data;

    private NetworkData(boolean isSuccess, int code, String msg, T data) {
        this.isSuccess = isSuccess;
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public static <T> NetworkData<T> newSuccess(T data) {
        return new NetworkData<>(true, 200, "OK", data);
    }

    public static <T> NetworkData<T> newFailure(int code, String msg) {
        return new NetworkData<>(false, code, msg, null);
    }
}
