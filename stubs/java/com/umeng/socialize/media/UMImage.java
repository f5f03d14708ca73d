// Stand-in for the Umeng share SDK's image media (com.umeng.socialize, not served by any registry).
package com.umeng.socialize.media;

import android.content.Context;

/**
 * An image given by its URL, used as a share thumbnail.
 */
public class UMImage {
    final String imageUrl;

    public UMImage(Context context, String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
