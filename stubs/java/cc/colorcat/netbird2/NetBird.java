// Stand-in for cc.colorcat.netbird2.NetBird (netbird2 HTTP client, not served by any registry):
// real requests over HttpURLConnection on a small thread pool, results on the main thread.
package cc.colorcat.netbird2;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * HTTP client. A connection failure or IOException is reported as onFailure(-100, message), a
 * non-2xx response as onFailure(httpCode, httpMessage) without parsing, a failed parse as
 * onFailure(code, msg) of its NetworkData.
 */
public final class NetBird {
    private static final String TAG = "NetBird";
    private static final int CODE_CONNECT_ERROR = -100;

    private final String baseUrl;
    private final boolean exceptionLog;
    private final List<Interceptor> interceptors;
    private final ThreadPoolExecutor executor;

    private NetBird(Builder builder) {
        baseUrl = builder.baseUrl;
        exceptionLog = builder.exceptionLog;
        List<Interceptor> list = new ArrayList<>(builder.headInterceptors);
        list.addAll(builder.tailInterceptors);
        list.add(new ConnectInterceptor(builder.connectTimeOut, builder.readTimeOut));
        interceptors = Collections.unmodifiableList(list);
        executor = new ThreadPoolExecutor(4, 4, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread t = new Thread(r, TAG);
                        t.setDaemon(true);
                        return t;
                    }
                });
        executor.allowCoreThreadTimeOut(true);
    }

    /**
     * Queues the request and returns its tag; the listener hears of it on the main thread.
     */
    public Object send(MRequest<?> request) {
        executor.execute(new Call<>(request));
        return request.tag();
    }

    /**
     * Runs the request on the calling thread. Any failure, HTTP or parse included, is thrown as an
     * IOException; the listener is not called.
     */
    public <T> T execute(MRequest<T> request) throws IOException {
        NetworkData<? extends T> data;
        try {
            data = process(request);
        } catch (IOException e) {
            logException(e);
            throw e;
        }
        if (!data.isSuccess) {
            throw new IOException(data.code + ", " + data.msg);
        }
        return data.data;
    }

    /**
     * Drops the requests with this tag that are still waiting for a thread; they get no callbacks.
     * A request already running goes on.
     */
    public void cancelWaiting(Object tag) {
        if (tag == null) {
            return;
        }
        for (Runnable r : executor.getQueue().toArray(new Runnable[0])) {
            if (r instanceof Call && tag.equals(((Call<?>) r).request.tag())) {
                executor.remove(r);
            }
        }
    }

    private <T> NetworkData<? extends T> process(MRequest<T> mReq) throws IOException {
        String url = mReq.url;
        if (url == null) {
            String path = mReq.path != null ? mReq.path : "";
            url = baseUrl.endsWith("/") && path.startsWith("/") ? baseUrl + path.substring(1) : baseUrl + path;
        }
        Request.Builder builder = new Request.Builder(mReq.method, url);
        for (int i = 0; i < mReq.parameters.size(); ++i) {
            builder.add(mReq.parameters.names().get(i), mReq.parameters.values().get(i));
        }
        for (FileBody file : mReq.files) {
            builder.addFile(file);
        }
        Request request = builder.build();
        Response resp = new RealChain(interceptors, 0, request).proceed(request);
        ResponseBody body = resp.body();
        try {
            if (resp.code() < 200 || resp.code() >= 300) {
                return NetworkData.newFailure(resp.code(), resp.msg());
            }
            if (mReq.loadListener != null && body != null) {
                body = new ResponseBody(new ProgressStream(body.stream(), body.contentLength(), mReq.loadListener),
                        body.contentLength(), body.contentType(), body.charset(), body);
                resp = resp.newBuilder().body(body).build();
            }
            return mReq.parser.parse(resp);
        } finally {
            if (body != null) {
                body.close();
            }
        }
    }

    private void logException(Throwable e) {
        if (exceptionLog) {
            Log.w(TAG, "request failed", e);
        }
    }

    static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private final class Call<T> implements Runnable {
        final MRequest<T> request;

        Call(MRequest<T> request) {
            this.request = request;
        }

        @Override
        public void run() {
            final MRequest.Listener<T> listener = request.listener;
            if (listener != null) {
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.onStart();
                    }
                });
            }
            NetworkData<? extends T> data;
            try {
                data = process(request);
            } catch (IOException e) {
                logException(e);
                data = NetworkData.newFailure(CODE_CONNECT_ERROR, e.getMessage() != null ? e.getMessage() : e.toString());
            }
            if (listener != null) {
                final NetworkData<? extends T> result = data;
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        if (result.isSuccess) {
                            listener.onSuccess(result.data);
                        } else {
                            listener.onFailure(result.code, result.msg);
                        }
                        listener.onFinish();
                    }
                });
            }
        }
    }

    private static final class RealChain implements Interceptor.Chain {
        private final List<Interceptor> interceptors;
        private final int index;
        private final Request request;

        RealChain(List<Interceptor> interceptors, int index, Request request) {
            this.interceptors = interceptors;
            this.index = index;
            this.request = request;
        }

        @Override
        public Request request() {
            return request;
        }

        @Override
        public Response proceed(Request request) throws IOException {
            return interceptors.get(index).intercept(new RealChain(interceptors, index + 1, request));
        }
    }

    /**
     * Counts the bytes read and tells the LoadListener, on the main thread, when the percentage
     * changes.
     */
    private static final class ProgressStream extends FilterInputStream {
        private final long total;
        private final LoadListener listener;
        private long current;
        private int lastProgress = -1;

        ProgressStream(InputStream in, long total, LoadListener listener) {
            super(in);
            this.total = total;
            this.listener = listener;
        }

        @Override
        public int read() throws IOException {
            int b = super.read();
            if (b != -1) {
                count(1);
            }
            return b;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            int n = super.read(b, off, len);
            if (n > 0) {
                count(n);
            }
            return n;
        }

        private void count(int n) {
            current += n;
            final int progress = total > 0 ? (int) (current * 100 / total) : 0;
            if (progress != lastProgress) {
                lastProgress = progress;
                final long cur = current;
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.onChanged(cur, total, progress);
                    }
                });
            }
        }
    }

    public static final class Builder {
        private final String baseUrl;
        private int connectTimeOut = 10000;
        private int readTimeOut = 10000;
        private boolean exceptionLog;
        private final List<Interceptor> headInterceptors = new ArrayList<>();
        private final List<Interceptor> tailInterceptors = new ArrayList<>();

        public Builder(String baseUrl) {
            if (baseUrl == null) {
                throw new NullPointerException("baseUrl == null");
            }
            this.baseUrl = baseUrl;
        }

        /**
         * In milliseconds.
         */
        public Builder connectTimeOut(int milliseconds) {
            connectTimeOut = milliseconds;
            return this;
        }

        /**
         * In milliseconds.
         */
        public Builder readTimeOut(int milliseconds) {
            readTimeOut = milliseconds;
            return this;
        }

        public Builder enableExceptionLog(boolean enable) {
            exceptionLog = enable;
            return this;
        }

        public Builder addHeadInterceptor(Interceptor interceptor) {
            headInterceptors.add(interceptor);
            return this;
        }

        public Builder addTailInterceptor(Interceptor interceptor) {
            tailInterceptors.add(interceptor);
            return this;
        }

        public NetBird build() {
            return new NetBird(this);
        }
    }
}
