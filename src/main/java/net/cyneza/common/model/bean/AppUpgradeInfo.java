package net.cyneza.common.model.bean;

/**
 * An upgrade offer: method 1 is an optional upgrade, 2 a forced one; url is the download page.
 */
public class AppUpgradeInfo {
    private int method;
    private String lastVersion;
    private String head;
    private String content;
    private String url;

    public int getMethod() {
        return method;
    }

    public String getLastVersion() {
        return lastVersion;
    }

    public String getHead() {
        return head;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }
}
