// Stand-in for cc.colorcat.netbird2.Response (netbird2 HTTP client, not served by any registry).
package cc.colorcat.netbird2;

/**
 * An HTTP response: status code and message, headers and body.
 */
public final class Response {
    private final int code;
    private final String msg;
    private final Pairs headers;
    private final ResponseBody body;

    private Response(Builder builder) {
        code = builder.code;
        msg = builder.msg;
        headers = builder.headers;
        body = builder.body;
    }

    public int code() {
        return code;
    }

    public String msg() {
        return msg;
    }

    public Pairs headers() {
        return headers;
    }

    public ResponseBody body() {
        return body;
    }

    public Builder newBuilder() {
        return new Builder(code, msg, headers).body(body);
    }

    public static final class Builder {
        private final int code;
        private final String msg;
        private final Pairs headers;
        private ResponseBody body;

        Builder(int code, String msg, Pairs headers) {
            this.code = code;
            this.msg = msg;
            this.headers = headers;
        }

        public Builder body(ResponseBody body) {
            this.body = body;
            return this;
        }

        public Response build() {
            return new Response(this);
        }
    }
}
