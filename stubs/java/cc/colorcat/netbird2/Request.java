// Stand-in for cc.colorcat.netbird2.Request (netbird2 HTTP client, not served by any registry).
package cc.colorcat.netbird2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The request as interceptors and the connection see it; url() is the full address without the
 * query string.
 */
public final class Request {
    private final Method method;
    private final String url;
    private final Pairs parameters;
    private final Pairs headers;
    private final List<FileBody> files;

    private Request(Builder builder) {
        method = builder.method;
        url = builder.url;
        parameters = new Pairs(builder.parameters);
        headers = new Pairs(builder.headers);
        files = Collections.unmodifiableList(new ArrayList<>(builder.files));
    }

    public Method method() {
        return method;
    }

    public String url() {
        return url;
    }

    public Pairs parameters() {
        return parameters;
    }

    public Pairs headers() {
        return headers;
    }

    public List<FileBody> files() {
        return files;
    }

    public Builder newBuilder() {
        Builder builder = new Builder(method, url);
        builder.parameters = new Pairs(parameters);
        builder.headers = new Pairs(headers);
        builder.files.addAll(files);
        return builder;
    }

    public static final class Builder {
        private final Method method;
        private final String url;
        private Pairs parameters = new Pairs();
        private Pairs headers = new Pairs();
        private final List<FileBody> files = new ArrayList<>();

        Builder(Method method, String url) {
            this.method = method;
            this.url = url;
        }

        Builder add(String name, String value) {
            parameters.add(name, value);
            return this;
        }

        Builder addFile(FileBody body) {
            files.add(body);
            return this;
        }

        /**
         * Adds the parameter only when none of that name is present yet (null values are dropped).
         */
        public Builder addIfNot(String name, String value) {
            if (!parameters.contains(name)) {
                parameters.add(name, value);
            }
            return this;
        }

        /**
         * Adds the header only when none of that name (any case) is present yet.
         */
        public Builder addHeaderIfNot(String name, String value) {
            if (!headers.containsIgnoreCase(name)) {
                headers.add(name, value);
            }
            return this;
        }

        public Request build() {
            return new Request(this);
        }
    }
}
