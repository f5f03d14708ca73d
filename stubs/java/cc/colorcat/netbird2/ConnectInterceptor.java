// Stand-in part of the netbird2 HTTP client (not served by any registry): the real connection over
// java.net.HttpURLConnection, last in every interceptor chain.
package cc.colorcat.netbird2;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * GET sends the parameters as a query string; POST as an x-www-form-urlencoded body, or as
 * multipart/form-data when the request has files.
 */
final class ConnectInterceptor implements Interceptor {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final String CRLF = "\r\n";

    private final int connectTimeOut;
    private final int readTimeOut;

    ConnectInterceptor(int connectTimeOut, int readTimeOut) {
        this.connectTimeOut = connectTimeOut;
        this.readTimeOut = readTimeOut;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request req = chain.request();
        Method method = req.method();
        String url = req.url();
        String query = encode(req.parameters());
        if (!method.needBody() && !query.isEmpty()) {
            url += (url.indexOf('?') >= 0 ? "&" : "?") + query;
        }
        final HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(connectTimeOut);
            conn.setReadTimeout(readTimeOut);
            conn.setRequestMethod(method.name());
            conn.setUseCaches(false);
            Pairs headers = req.headers();
            for (int i = 0; i < headers.size(); ++i) {
                conn.addRequestProperty(headers.names().get(i), headers.values().get(i));
            }
            if (method.needBody()) {
                if (req.files().isEmpty()) {
                    writeForm(conn, query);
                } else {
                    writeMultipart(conn, req.parameters(), req.files());
                }
            }
            int code = conn.getResponseCode();
            Pairs respHeaders = new Pairs();
            for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
                if (e.getKey() != null) {
                    for (String v : e.getValue()) {
                        respHeaders.add(e.getKey(), v);
                    }
                }
            }
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in == null) {
                in = new ByteArrayInputStream(new byte[0]);
            }
            ResponseBody body = new ResponseBody(in, conn.getContentLength(), conn.getContentType(), null,
                    new Closeable() {
                        @Override
                        public void close() {
                            conn.disconnect();
                        }
                    });
            return new Response.Builder(code, conn.getResponseMessage(), respHeaders).body(body).build();
        } catch (IOException e) {
            conn.disconnect();
            throw e;
        }
    }

    private static void writeForm(HttpURLConnection conn, String form) throws IOException {
        byte[] bytes = form.getBytes(UTF_8);
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        conn.setFixedLengthStreamingMode(bytes.length);
        OutputStream out = conn.getOutputStream();
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }

    /**
     * Text fields first, then the files; the length is known beforehand, so it is sent fixed.
     */
    private static void writeMultipart(HttpURLConnection conn, Pairs params, List<FileBody> files) throws IOException {
        String boundary = "----netbird" + UUID.randomUUID().toString().replace("-", "");
        List<Object> parts = new ArrayList<>();
        long length = 0;
        for (int i = 0; i < params.size(); ++i) {
            byte[] b = ("--" + boundary + CRLF
                    + "Content-Disposition: form-data; name=\"" + params.names().get(i) + "\"" + CRLF + CRLF
                    + params.values().get(i) + CRLF).getBytes(UTF_8);
            parts.add(b);
            length += b.length;
        }
        for (FileBody fb : files) {
            String type = fb.contentType != null ? fb.contentType : "application/octet-stream";
            byte[] head = ("--" + boundary + CRLF
                    + "Content-Disposition: form-data; name=\"" + fb.name + "\"; filename=\"" + fb.file.getName() + "\"" + CRLF
                    + "Content-Type: " + type + CRLF + CRLF).getBytes(UTF_8);
            byte[] tail = CRLF.getBytes(UTF_8);
            parts.add(head);
            parts.add(fb.file);
            parts.add(tail);
            length += head.length + fb.file.length() + tail.length;
        }
        byte[] end = ("--" + boundary + "--" + CRLF).getBytes(UTF_8);
        parts.add(end);
        length += end.length;

        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        conn.setFixedLengthStreamingMode(length);
        OutputStream out = conn.getOutputStream();
        try {
            byte[] buffer = new byte[8192];
            for (Object part : parts) {
                if (part instanceof byte[]) {
                    out.write((byte[]) part);
                } else {
                    InputStream in = new FileInputStream((java.io.File) part);
                    try {
                        for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        in.close();
                    }
                }
            }
        } finally {
            out.close();
        }
    }

    private static String encode(Pairs pairs) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < pairs.size(); ++i) {
            if (i > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(pairs.names().get(i), "UTF-8"))
                    .append('=')
                    .append(URLEncoder.encode(pairs.values().get(i), "UTF-8"));
        }
        return sb.toString();
    }
}
