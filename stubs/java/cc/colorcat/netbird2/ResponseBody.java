// Stand-in for cc.colorcat.netbird2.ResponseBody (netbird2 HTTP client, not served by any registry).
package cc.colorcat.netbird2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Locale;

/**
 * A response body read once from its stream; string() keeps the text, so it may be called again.
 */
public final class ResponseBody implements Closeable {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final InputStream stream;
    private final long contentLength;
    private final String contentType;
    private final Charset charset;
    private final Closeable onClose;
    private String text;

    ResponseBody(InputStream stream, long contentLength, String contentType, Charset charset, Closeable onClose) {
        this.stream = stream;
        this.contentLength = contentLength;
        this.contentType = contentType;
        this.charset = charset != null ? charset : parseCharset(contentType);
        this.onClose = onClose;
    }

    public static ResponseBody create(String content, String contentType, Charset charset) {
        Charset cs = charset != null ? charset : parseCharset(contentType);
        byte[] bytes = content.getBytes(cs);
        return new ResponseBody(new ByteArrayInputStream(bytes), bytes.length, contentType, cs, null);
    }

    public String contentType() {
        return contentType;
    }

    public Charset charset() {
        return charset;
    }

    /**
     * Length in bytes as the server announced it, -1 when unknown.
     */
    long contentLength() {
        return contentLength;
    }

    InputStream stream() {
        return stream;
    }

    public String string() throws IOException {
        if (text == null) {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n = stream.read(buffer); n != -1; n = stream.read(buffer)) {
                    out.write(buffer, 0, n);
                }
                text = new String(out.toByteArray(), charset);
            } finally {
                close();
            }
        }
        return text;
    }

    @Override
    public void close() {
        try {
            stream.close();
        } catch (IOException ignored) {
        }
        if (onClose != null) {
            try {
                onClose.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static Charset parseCharset(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                String p = part.trim();
                if (p.toLowerCase(Locale.US).startsWith("charset=")) {
                    try {
                        return Charset.forName(p.substring(8).replace("\"", "").trim());
                    } catch (RuntimeException ignored) {
                        // unknown charset name: fall back to UTF-8
                    }
                }
            }
        }
        return UTF_8;
    }
}
