/*
 * Represents a home-screen play-type tab that isValid accepts only with a non-empty name, a
 * non-null ident and an http(s) url; icon plays no part in validity but does in equals and
 * hashCode.
 */
package net.cyneza.common.model.bean;

import net.cyneza.common.model.Checkable;
import net.cyneza.common.util.Utils;

/**
 * A play-type tab of the home screen. Valid when it has a name, an ident (switched on when
 * clicked) and an http(s) URL to open.
 */
public class PlayTypeUI implements Checkable {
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

    @Override
    public boolean isValid() {
        // ident only has to be non-null, so an empty ident passes while name must be non-empty;
        // for example name "Hot", ident "" and an https url is valid, but the same entry with an
        // ftp url is not.
        return !Utils.isEmpty(name) && ident != null && Utils.isHttpUrl(url);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PlayTypeUI that = (PlayTypeUI) o;

        if (icon != null ? !icon.equals(that.icon) : that.icon != null) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (ident != null ? !ident.equals(that.ident) : that.ident != null) return false;
        return url != null ? url.equals(that.url) : that.url == null;
    }

    @Override
    public int hashCode() {
        int result = icon != null ? icon.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (ident != null ? ident.hashCode() : 0);
        // Same field order as equals, so equal instances hash alike.
        result = 31 * result + (url != null ? url.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "PlayTypeUI{"
                + "icon='" + icon + '\''
                + ", name='" + name + '\''
                + ", ident='" + ident + '\''
                + ", url='" + url + '\''
                + '}';
    }
}
