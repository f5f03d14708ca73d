// Stand-in for cc.colorcat.netbird2.FileParser (netbird2 HTTP client, not served by any registry).
package cc.colorcat.netbird2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Streams the response body into a file and answers that file. Progress reaches the request's
 * LoadListener through the body's stream, which the client wraps when a LoadListener is set.
 */
public final class FileParser implements Parser<File> {
    private final File savePath;

    private FileParser(File savePath) {
        this.savePath = savePath;
    }

    public static Parser<File> create(File savePath) {
        if (savePath == null) {
            throw new NullPointerException("savePath == null");
        }
        return new FileParser(savePath);
    }

    @Override
    public NetworkData<? extends File> parse(Response data) throws IOException {
        File parent = savePath.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        InputStream in = data.body().stream();
        boolean done = false;
        OutputStream out = new FileOutputStream(savePath);
        try {
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            done = true;
        } finally {
            out.close();
            data.body().close();
            if (!done) {
                savePath.delete();
            }
        }
        return NetworkData.newSuccess(savePath);
    }
}
