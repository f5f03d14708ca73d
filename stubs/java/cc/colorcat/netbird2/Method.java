// Stand-in for cc.colorcat.netbird2.Method (netbird2 HTTP client, not served by any registry).
package cc.colorcat.netbird2;

/**
 * HTTP methods; only POST carries a body (parameters as form fields or multipart).
 */
public enum Method {
    GET(false), POST(true);

    private final boolean needBody;

    Method(boolean needBody) {
        this.needBody = needBody;
    }

    public boolean needBody() {
        return needBody;
    }
}
