/*
 * Represents a home banner whose validity depends only on its image URL, while equals and hashCode
 * cover both image and url.
 */
package net.cyneza.common.model.bean;

import net.cyneza.common.model.Checkable;
import net.cyneza.common.util.Utils;

/**
 * A home banner: an image and the page it opens. Valid when the image is an http(s) URL.
 */
public class Banner implements Checkable {
    private String image;
    private String url;

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public boolean isValid() {
        // url is not checked, so a banner with an http image and a null url still counts as valid.
        return Utils.isHttpUrl(image);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Banner banner = (Banner) o;

        // Null-safe comparison: two null images count as equal, a null and a non-null image do
        // not.
        if (image != null ? !image.equals(banner.image) : banner.image != null) return false;
        return url != null ? url.equals(banner.url) : banner.url == null;
    }

    @Override
    public int hashCode() {
        int result = image != null ? image.hashCode() : 0;
        // Combines both fields with the 31 multiplier in the same order as equals, so banners that
        // are equal get equal hashes.
        result = 31 * result + (url != null ? url.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Banner{"
                + "image='" + image + '\''
                + ", url='" + url + '\''
                + '}';
    }
}
