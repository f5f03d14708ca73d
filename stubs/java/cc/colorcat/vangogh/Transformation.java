// Stand-in for cc.colorcat.vangogh.Transformation (VanGogh image loader, not served by any registry).
package cc.colorcat.vangogh;

import android.graphics.Bitmap;

/**
 * Changes a decoded bitmap before it is shown; key() tells results apart in the memory cache.
 */
public interface Transformation {
    Bitmap transform(Bitmap source);

    String key();
}
