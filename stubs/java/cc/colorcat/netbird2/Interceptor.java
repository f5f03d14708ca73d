// Stand-in for cc.colorcat.netbird2.Interceptor (netbird2 HTTP client, not served by any registry).
package cc.colorcat.netbird2;

import java.io.IOException;

/**
 * Sees each request on its way out: head interceptors run first, then tail interceptors, then the
 * real connection.
 */
public interface Interceptor {
    Response intercept(Chain chain) throws IOException;

    interface Chain {
        Request request();

        Response proceed(Request request) throws IOException;
    }
}
