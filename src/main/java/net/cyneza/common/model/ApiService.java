/*
 * Holds the process-wide HTTP clients and image loader, and every request object in this package
 * reaches the network through these static methods. init must run first. It builds two NetBird
 * clients on one base URL with the same connect and read timeouts. The main client adds client
 * parameters and an Authorization header to each request and, in debug, logs each exchange; the
 * "original" client does neither. init also installs the VanGogh singleton used by display and
 * displayRound. BaseImpl routes its calls here, and cancelWaiting clears a tag from both clients.
 */
package net.cyneza.common.model;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.util.Log;
import android.widget.ImageView;

import cc.colorcat.netbird2.FileBody;
import cc.colorcat.netbird2.FileParser;
import cc.colorcat.netbird2.Interceptor;
import cc.colorcat.netbird2.MRequest;
import cc.colorcat.netbird2.Method;
import cc.colorcat.netbird2.NetBird;
import cc.colorcat.netbird2.Request;
import cc.colorcat.netbird2.Response;
import cc.colorcat.netbird2.ResponseBody;
import cc.colorcat.vangogh.CircleTransformation;
import cc.colorcat.vangogh.VanGogh;

import java.io.File;
import java.io.IOException;
import java.util.List;

import net.cyneza.common.util.L;
import net.cyneza.common.util.Utils;

public final class ApiService {
    /**
     * Package-private code for a failed connection. It is negative, so it cannot match an HTTP
     * status code.
     */
    static final int CODE_CONNECT_ERROR = -100;
    /**
     * Null until init runs, so send, execute and cancelWaiting throw NullPointerException before
     * then; original below behaves the same way.
     */
    private static NetBird netBird;

    public static void init(Context ctx, String baseUrl, boolean debug) {
        // The main client carries AppendParamsInterceptor. oBuilder makes the same setup without
        // it, for requests that should go out with only their own parameters.
        NetBird.Builder nBuilder = new NetBird.Builder(baseUrl)
                .connectTimeOut(TIME_OUT_CONNECT)
                .readTimeOut(TIME_OUT_READ)
                .enableExceptionLog(debug)
                .addHeadInterceptor(new AppendParamsInterceptor());

        NetBird.Builder oBuilder = new NetBird.Builder(baseUrl)
                .enableExceptionLog(debug)
                .connectTimeOut(TIME_OUT_CONNECT)
                .readTimeOut(TIME_OUT_READ);

        // Traffic logging is added only when debug is true, and only to the main client.
        if (debug) {
            nBuilder.addTailInterceptor(new TailLogger());
        }

        netBird = nBuilder.build();
        original = oBuilder.build();

        // Replaces the global VanGogh instance; calling init again also replaces both clients.
        VanGogh.setSingleton(new VanGogh.Builder(ctx)
                .debug(false)
                .enableLog(debug)
                .build());
    }

    public static Object send(MRequest<?> request) {
        return netBird.send(request);
    }

    public static <T> T execute(MRequest<T> request) throws IOException {
        return netBird.execute(request);
    }

    private static NetBird original;

    public static Object sendOriginal(MRequest<?> request) {
        return original.send(request);
    }

    public static <T> T executeOriginal(MRequest<T> request) throws IOException {
        return original.execute(request);
    }

    /**
     * Both clients are asked, because the tag may belong to a request sent through either one.
     */
    public static void cancelWaiting(Object tag) {
        netBird.cancelWaiting(tag);
        original.cancelWaiting(tag);
    }

    public static void display(ImageView view, String imgUrl) {
        // URLs that Utils.isHttpUrl rejects are ignored, so the view keeps whatever image it
        // already shows.
        if (Utils.isHttpUrl(imgUrl)) {
            VanGogh.with(view.getContext())
                    .load(imgUrl)
                    .into(view);
        }
    }

    public static void displayRound(ImageView view, String imgUrl, float borderWidth, @ColorInt int borderColor) {
        if (Utils.isHttpUrl(imgUrl)) {
            VanGogh.with(view.getContext())
                    .load(imgUrl)
                    .addTransformation(new CircleTransformation(borderWidth, borderColor))
                    .into(view);
        }
    }

    /**
     * Uses the original client, so the download URL gets none of the appended parameters or the
     * Authorization header. The result of send is not kept, so this call returns no handle.
     */
    public static void download(String url, File savePath, MiListener<File> listener) {
        MRequest<File> req = new MRequest.Builder<>(FileParser.create(savePath))
                .url(url)
                .method(Method.GET)
                .listener(listener)
                .build();
        original.send(req);
    }

    /**
     * Each value is added only if the request lacks it. A value the caller already set, such as
     * channel from ISignUp.setChannel, is kept instead of the one from ClientInfo.
     */
    private static class AppendParamsInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            // Taken once per request and passed to ClientInfo.androidParams001ForServer, so each
            // request is built from its own time value.
            String timestamp = Long.toString(System.currentTimeMillis());
            Request.Builder builder = chain.request().newBuilder();
            builder.addIfNot("osVersion", ClientInfo.osVersion())
                    .addIfNot("model", ClientInfo.model())
                    .addIfNot("appVersion", ClientInfo.appVersion())
                    .addIfNot("vendor", ClientInfo.vendor())
                    .addIfNot("platform", ClientInfo.platform())
                    .addIfNot("versionType", ClientInfo.versionType())
                    .addIfNot("channel", ClientInfo.channelId())
                    .addIfNot("androidparams001", ClientInfo.androidParams001ForServer(timestamp))
                    .addHeaderIfNot("Authorization", ClientInfo.authorization());
            return chain.proceed(builder.build());
        }
    }

    /**
     * Proceeds first, then logs the request and response together under one lock.
     */
    private static class TailLogger implements Interceptor {
        private static final String TAG = ApiService.class.getSimpleName();
        private static final String LINE = buildLine(80, '-');
        private static final String HALF_LINE = buildLine(38, '-');

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request req = chain.request();
            Response rep = chain.proceed(req);
            // Locking on the shared TAG constant keeps the lines of concurrent exchanges from
            // interleaving.
            synchronized (TAG) {
                Method m = req.method();
                // With 38 dashes on each side, a GET header is 38 + 3 + 38 = 79 characters and a
                // POST header is 80, matching the 80-dash closing LINE.
                log(HALF_LINE + m.name() + HALF_LINE, Log.DEBUG);
                log("request url --> " + req.url(), Log.DEBUG);
                // Parameters and files are logged only for methods that carry a body.
                if (m.needBody()) {
                    logPairs(req.parameters().names(), req.parameters().values(), "request parameter", Log.DEBUG);
                    logFiles(req.files(), Log.DEBUG);
                }
                logPairs(req.headers().names(), req.headers().values(), "request header", Log.DEBUG);

                log("response --> " + rep.code() + "--" + rep.msg(), Log.INFO);
                logPairs(rep.headers().names(), rep.headers().values(), "response header", Log.INFO);
                ResponseBody oldBody = rep.body();
                if (oldBody != null) {
                    String contentType = oldBody.contentType();
                    // Only bodies whose content type mentions json, UTF-8 or text are read into a
                    // string. Any other body, or one with no content type, passes through unread.
                    if (contentType != null && (contentType.contains("json") || contentType.contains("UTF-8") || contentType.contains("text"))) {
                        String content = oldBody.string();
                        log("response content --> " + content, Log.INFO);
                        // Rebuilds the body from the string already read, with the same type and
                        // charset, so the parser further on still receives the content the logger
                        // took.
                        ResponseBody newBody = ResponseBody.create(content, contentType, oldBody.charset());
                        rep = rep.newBuilder().body(newBody).build();
                    }
                }
                log(LINE, Log.INFO);
                return rep;
            }
        }

        /**
         * Names and values are paired by index. A values list shorter than names throws
         * IndexOutOfBoundsException.
         */
        private static void logPairs(List<String> names, List<String> values, String type, int level) {
            int size = names.size();
            for (int i = 0; i < size; ++i) {
                String msg = type + " --> " + names.get(i) + " = " + values.get(i);
                log(msg, level);
            }
        }

        private static void logFiles(List<FileBody> bodies, int level) {
            int size = bodies.size();
            for (int i = 0; i < size; ++i) {
                log("request file --> " + bodies.get(i).toString(), level);
            }
        }

        private static void log(String msg, int level) {
            L.ll(TAG, msg, level);
        }

        /**
         * buildLine(3, '-') returns "---"; n also sizes the builder so it never grows.
         */
        private static String buildLine(int n, char c) {
            StringBuilder sb = new StringBuilder(n);
            for (int i = 0; i < n; ++i) {
                sb.append(c);
            }
            return sb.toString();
        }
    }

    /**
     * Both timeouts are 10 * 1000 = 10000, passed to the builders in init.
     */
    private static final int TIME_OUT_CONNECT = 10 * 1000;
    private static final int TIME_OUT_READ = 10 * 1000;

    /**
     * Throws even if reached by reflection, so the class stays a holder of static members only.
     */
    private ApiService() {
        throw new AssertionError("no instance");
    }
}
