// Stand-in for cc.colorcat.netbird2.FileBody (netbird2 HTTP client, not served by any registry).
package cc.colorcat.netbird2;

import java.io.File;

/**
 * One file part of a multipart/form-data request.
 */
public final class FileBody {
    final String name;
    final String contentType;
    final File file;

    FileBody(String name, String contentType, File file) {
        this.name = name;
        this.contentType = contentType;
        this.file = file;
    }

    @Override
    public String toString() {
        return "FileBody{name=" + name + ", contentType=" + contentType + ", file=" + file + "}";
    }
}
