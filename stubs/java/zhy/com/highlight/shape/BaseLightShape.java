// Stand-in for the HighLight guide overlay's highlight shape (zhy.com.highlight, not served by any registry).
package zhy.com.highlight.shape;

import android.graphics.Bitmap;
import android.graphics.RectF;

import zhy.com.highlight.HighLight;

/**
 * Draws the hole over the highlighted view: what drawShape paints on the mask bitmap is cut out of
 * the dimmed overlay.
 */
public abstract class BaseLightShape {
    private final float dx;
    private final float dy;

    public BaseLightShape(float dx, float dy) {
        this.dx = dx;
        this.dy = dy;
    }

    /**
     * Called by the overlay with a copy of the view's rect, so the adjustment does not add up.
     */
    public void shape(Bitmap mask, HighLight.ViewPosInfo viewPosInfo) {
        resetRectF4Shape(viewPosInfo.rectF, dx, dy);
        drawShape(mask, viewPosInfo);
    }

    protected abstract void resetRectF4Shape(RectF viewPosInfoRectF, float dx, float dy);

    protected abstract void drawShape(Bitmap bitmap, HighLight.ViewPosInfo viewPosInfo);
}
