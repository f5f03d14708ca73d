/*
 * Gson data holder for app-sharing details. Its four string fields are read from the JSON keys
 * icon, title, content and url, and equality, hashing and printing are all based on those four
 * values.
 */
package net.cyneza.common.model;

import com.google.gson.annotations.SerializedName;

public class AppShareInfo {
    @SerializedName("icon")
    private String icon;

    @SerializedName("title")
    private String title;

    @SerializedName("content")
    private String content;

    @SerializedName("url")
    private String url;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AppShareInfo that = (AppShareInfo) o;

        // Each field check treats two nulls as equal and a null against a non-null as different;
        // all four fields must match.
        if (icon != null ? !icon.equals(that.icon) : that.icon != null) return false;
        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        if (content != null ? !content.equals(that.content) : that.content != null) return false;
        return url != null ? url.equals(that.url) : that.url == null;

    }

    @Override
    public int hashCode() {
        // Computes ((h(icon) * 31 + h(title)) * 31 + h(content)) * 31 + h(url), where a null field
        // counts as 0. Equal objects therefore share a hash, and an object with all fields null
        // hashes to 0.
        int result = icon != null ? icon.hashCode() : 0;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (content != null ? content.hashCode() : 0);
        result = 31 * result + (url != null ? url.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // String values are wrapped in single quotes, so a null field prints as 'null'.
        return "AppShareInfo{" +
                "icon='" + icon + '\'' +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
