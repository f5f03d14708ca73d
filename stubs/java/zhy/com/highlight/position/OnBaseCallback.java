// Stand-in for the HighLight guide overlay's position callback (zhy.com.highlight, not served by any registry).
package zhy.com.highlight.position;

import android.graphics.RectF;

import zhy.com.highlight.HighLight;

/**
 * Places a tip layout: given the highlighted view's rect in the overlay and its distances to the
 * overlay's right and bottom edges, sets the margins of the tip. Top/left margins anchor the tip
 * to the top/left edge, bottom/right margins to the bottom/right edge.
 */
public abstract class OnBaseCallback {
    public OnBaseCallback() {
    }

    public abstract void getPosition(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo);
}
