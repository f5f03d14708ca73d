// Stand-in for cc.colorcat.netbird2.MRequest (netbird2 HTTP client, not served by any registry).
package cc.colorcat.netbird2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A request as the app builds it: path (appended to the client's base URL) or full url, method,
 * parameters, files, the parser of the result and the listeners.
 */
public final class MRequest<T> {
    private static final AtomicLong SEQ = new AtomicLong();

    final String path;
    final String url;
    final Method method;
    final Pairs parameters;
    final List<FileBody> files;
    final Parser<? extends T> parser;
    final Listener<T> listener;
    final LoadListener loadListener;
    private final Object tag;

    private MRequest(Builder<T> builder) {
        path = builder.path;
        url = builder.url;
        method = builder.method;
        parameters = new Pairs(builder.parameters);
        files = new ArrayList<>(builder.files);
        parser = builder.parser;
        listener = builder.listener;
        loadListener = builder.loadListener;
        tag = "MRequest-" + SEQ.incrementAndGet();
    }

    /**
     * A tag unique to this request, used to cancel it while it waits.
     */
    public Object tag() {
        return tag;
    }

    /**
     * Callbacks, all on the main thread: onStart, then onSuccess or onFailure, then onFinish.
     */
    public interface Listener<R> {
        void onStart();

        void onSuccess(R result);

        void onFailure(int code, String msg);

        void onFinish();
    }

    public static final class Builder<T> {
        private final Parser<? extends T> parser;
        private String path;
        private String url;
        private Method method = Method.GET;
        private final Pairs parameters = new Pairs();
        private final List<FileBody> files = new ArrayList<>();
        private Listener<T> listener;
        private LoadListener loadListener;

        public Builder(Parser<? extends T> parser) {
            if (parser == null) {
                throw new NullPointerException("parser == null");
            }
            this.parser = parser;
        }

        public Builder<T> path(String path) {
            this.path = path;
            return this;
        }

        /**
         * A full URL; it wins over the client's base URL and the path.
         */
        public Builder<T> url(String url) {
            this.url = url;
            return this;
        }

        public Builder<T> method(Method method) {
            this.method = method;
            return this;
        }

        /**
         * A null value is not sent.
         */
        public Builder<T> add(String name, String value) {
            parameters.add(name, value);
            return this;
        }

        /**
         * A file part; a POST request with files goes as multipart/form-data.
         */
        public Builder<T> addFile(String name, String contentType, File file) {
            files.add(new FileBody(name, contentType, file));
            return this;
        }

        public Builder<T> listener(Listener<T> listener) {
            this.listener = listener;
            return this;
        }

        public Builder<T> loadListener(LoadListener loadListener) {
            this.loadListener = loadListener;
            return this;
        }

        public MRequest<T> build() {
            return new MRequest<>(this);
        }
    }
}
