package net.cyneza.common.model.bean;

/**
 * An entry of the Play tab; ident names the entry for analytics, url is the page it opens.
 */
public class PlayItem {
    private String icon;
    private String name;
    private String description;
    private String ident;
    private String url;

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getIdent() {
        return ident;
    }

    public String getUrl() {
        return url;
    }
}
