/*
 * Describes one bottom navigation tab. isValid decides whether a tab can be used: the url is
 * checked only for web tabs. equals and hashCode compare all five fields, icons included.
 */
package net.cyneza.common.model.bean;

import net.cyneza.common.model.Checkable;
import net.cyneza.common.util.Utils;

/**
 * One tab of the bottom navigation. isUseWeb 1 shows url in a web page instead of the native
 * fragment. Valid when it has a name (the tab title and its icon key) and, if it uses the web,
 * an http(s) URL.
 */
public class TabUI implements Checkable {
    private String name;
    /**
     * Compared only against 1: any other value, including 0 or 2, means a native tab.
     */
    private int isUseWeb;
    private String url;
    private String selectedIcon;
    private String normalIcon;

    public String getName() {
        return name;
    }

    public int getIsUseWeb() {
        return isUseWeb;
    }

    public String getUrl() {
        return url;
    }

    public String getSelectedIcon() {
        return selectedIcon;
    }

    public String getNormalIcon() {
        return normalIcon;
    }

    @Override
    public boolean isValid() {
        // For example name "Home", isUseWeb 0 and a null url is valid because the url check is
        // skipped; the same with isUseWeb 1 is invalid; an empty name fails whatever the other
        // fields hold.
        return !Utils.isEmpty(name) && (isUseWeb != 1 || Utils.isHttpUrl(url));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TabUI tabUI = (TabUI) o;

        if (isUseWeb != tabUI.isUseWeb) return false;
        if (name != null ? !name.equals(tabUI.name) : tabUI.name != null) return false;
        if (url != null ? !url.equals(tabUI.url) : tabUI.url != null) return false;
        if (selectedIcon != null ? !selectedIcon.equals(tabUI.selectedIcon) : tabUI.selectedIcon != null)
            return false;
        return normalIcon != null ? normalIcon.equals(tabUI.normalIcon) : tabUI.normalIcon == null;
    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        // isUseWeb enters the hash directly, since it is already an int.
        result = 31 * result + isUseWeb;
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + (selectedIcon != null ? selectedIcon.hashCode() : 0);
        result = 31 * result + (normalIcon != null ? normalIcon.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "TabUI{"
                + "name='" + name + '\''
                + ", isUseWeb=" + isUseWeb
                + ", url='" + url + '\''
                + ", selectedIcon='" + selectedIcon + '\''
                + ", normalIcon='" + normalIcon + '\''
                + '}';
    }
}
