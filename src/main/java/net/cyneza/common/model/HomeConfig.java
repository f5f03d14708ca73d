/*
 * Gson model of the home screen data: play type entries, banners, matches, a search URL and a
 * message center URL, each bound to its JSON key through SerializedName. The getters and setters
 * hand the field references in and out as they are. equals and hashCode cover all five fields and
 * treat two null fields as equal.
 */
package net.cyneza.common.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import net.cyneza.common.model.bean.Banner;
import net.cyneza.common.model.bean.Match;
import net.cyneza.common.model.bean.PlayTypeUI;

public class HomeConfig {
    /**
     * The JSON key playConfigList fills a field with a different name; the field may be renamed,
     * but the key string must match the server.
     */
    @SerializedName("playConfigList")
    private List<PlayTypeUI> playUIs;

    /**
     * Decoded from bannerList.
     */
    @SerializedName("bannerList")
    private List<Banner> banners;

    /**
     * Decoded from matchList.
     */
    @SerializedName("matchList")
    private List<Match> matches;

    @SerializedName("searchUrl")
    private String searchUrl;

    @SerializedName("messageCenterUrl")
    private String messageCenterUrl;

    public List<Banner> getBanners() {
        return banners;
    }

    public void setBanners(List<Banner> banners) {
        this.banners = banners;
    }

    public List<Match> getMatches() {
        return matches;
    }

    public void setMatches(List<Match> matches) {
        this.matches = matches;
    }

    public List<PlayTypeUI> getPlayUIs() {
        return playUIs;
    }

    public void setPlayUIs(List<PlayTypeUI> playUIs) {
        this.playUIs = playUIs;
    }

    public String getSearchUrl() {
        return searchUrl;
    }

    public void setSearchUrl(String searchUrl) {
        this.searchUrl = searchUrl;
    }

    public String getMessageCenterUrl() {
        return messageCenterUrl;
    }

    public void setMessageCenterUrl(String messageCenterUrl) {
        this.messageCenterUrl = messageCenterUrl;
    }

    @Override
    public String toString() {
        // Lists are printed through their own toString, and the two URL strings are shown in
        // single quotes.
        return "HomeConfig{"
                + "playUIs=" + playUIs
                + ", banners=" + banners
                + ", matches=" + matches
                + ", searchUrl='" + searchUrl + '\''
                + ", messageCenterUrl='" + messageCenterUrl + '\''
                + '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        HomeConfig that = (HomeConfig) o;

        // Each check handles null on either side: a null field equals only a null field, and a
        // non-null list compares by its equals.
        if (playUIs != null ? !playUIs.equals(that.playUIs) : that.playUIs != null) return false;
        if (banners != null ? !banners.equals(that.banners) : that.banners != null) return false;
        if (matches != null ? !matches.equals(that.matches) : that.matches != null) return false;
        if (searchUrl != null ? !searchUrl.equals(that.searchUrl) : that.searchUrl != null)
            return false;
        return messageCenterUrl != null ? messageCenterUrl.equals(that.messageCenterUrl) : that.messageCenterUrl == null;

    }

    @Override
    public int hashCode() {
        // Fields are combined in order with a factor of 31, and a null field adds 0; update this
        // together with equals whenever a field is added.
        int result = playUIs != null ? playUIs.hashCode() : 0;
        result = 31 * result + (banners != null ? banners.hashCode() : 0);
        result = 31 * result + (matches != null ? matches.hashCode() : 0);
        result = 31 * result + (searchUrl != null ? searchUrl.hashCode() : 0);
        result = 31 * result + (messageCenterUrl != null ? messageCenterUrl.hashCode() : 0);
        return result;
    }
}
