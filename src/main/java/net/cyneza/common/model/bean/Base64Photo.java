package net.cyneza.common.model.bean;

/**
 * A picked photo handed to a web page as JSON: the file content in Base64, its name and MIME type.
 */
public class Base64Photo {
    private String base64;
    private String fileName;
    private String mime;

    public void setBase64(String base64) {
        this.base64 = base64;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }
}
