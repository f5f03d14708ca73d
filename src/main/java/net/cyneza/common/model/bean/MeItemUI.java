package net.cyneza.common.model.bean;

/**
 * An entry of the Me tab; ident names the entry for analytics, url is the page it opens.
 */
public class MeItemUI {
    private String icon;
    private String name;
    private String ident;
    private String url;

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getIdent() {
        return ident;
    }

    public String getUrl() {
        return url;
    }
}
