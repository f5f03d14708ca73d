// Stand-in for cc.colorcat.netbird2.Parser (netbird2 HTTP client, not served by any registry).
package cc.colorcat.netbird2;

import java.io.IOException;

/**
 * Turns a 2xx response into the request's result; called on the worker thread.
 */
public interface Parser<T> {
    NetworkData<? extends T> parse(Response data) throws IOException;
}
