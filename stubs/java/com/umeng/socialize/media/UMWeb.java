// Stand-in for the Umeng share SDK's web-page media (com.umeng.socialize, not served by any registry).
package com.umeng.socialize.media;

/**
 * A web page to share: URL, title, thumbnail and description.
 */
public class UMWeb {
    final String url;
    String title;
    UMImage thumb;
    String description;

    public UMWeb(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
