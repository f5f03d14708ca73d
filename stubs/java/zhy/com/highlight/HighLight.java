// Stand-in for the HighLight new-user guide overlay (zhy.com.highlight, not served by any registry).
package zhy.com.highlight;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import zhy.com.highlight.position.OnBaseCallback;
import zhy.com.highlight.shape.BaseLightShape;

/**
 * A dimmed overlay over the activity's content with a hole at each highlighted view and the tip
 * layouts placed around it. It takes all touches; with autoRemove(true) a tap removes it.
 */
public class HighLight {
    /**
     * The dim colour is fixed here, unlike the HighLight library, where maskColor(int) sets it;
     * this stub has no such setter.
     */
    private static final int DIM_COLOR = 0xB3000000;

    private final Activity activity;
    private final List<ViewPosInfo> infos = new ArrayList<>();
    private boolean autoRemove = true;
    private Overlay overlay;

    public HighLight(Context context) {
        activity = (Activity) context;
    }

    public HighLight autoRemove(boolean autoRemove) {
        this.autoRemove = autoRemove;
        return this;
    }

    public HighLight addHighLight(View view, int layoutId, OnBaseCallback callback, BaseLightShape shape) {
        ViewPosInfo info = new ViewPosInfo();
        info.view = view;
        info.layoutId = layoutId;
        info.callback = callback;
        info.shape = shape;
        infos.add(info);
        return this;
    }

    public void show() {
        if (overlay != null) {
            return;
        }
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        overlay = new Overlay(activity, infos);
        int[] base = new int[2];
        content.getLocationInWindow(base);
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (ViewPosInfo info : infos) {
            int[] loc = new int[2];
            info.view.getLocationInWindow(loc);
            float left = loc[0] - base[0];
            float top = loc[1] - base[1];
            info.rectF = new RectF(left, top, left + info.view.getWidth(), top + info.view.getHeight());

            MarginInfo margin = new MarginInfo();
            info.callback.getPosition(content.getWidth() - info.rectF.right, content.getHeight() - info.rectF.bottom,
                    new RectF(info.rectF), margin);
            View tip = inflater.inflate(info.layoutId, overlay, false);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(tip.getLayoutParams());
            int vertical = Float.isNaN(margin.topMargin) && !Float.isNaN(margin.bottomMargin) ? Gravity.BOTTOM : Gravity.TOP;
            int horizontal = Float.isNaN(margin.leftMargin) && !Float.isNaN(margin.rightMargin) ? Gravity.RIGHT : Gravity.LEFT;
            lp.gravity = vertical | horizontal;
            lp.topMargin = toPx(margin.topMargin);
            lp.leftMargin = toPx(margin.leftMargin);
            lp.bottomMargin = toPx(margin.bottomMargin);
            lp.rightMargin = toPx(margin.rightMargin);
            overlay.addView(tip, lp);
        }
        overlay.setClickable(true);
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (autoRemove) {
                    remove();
                }
            }
        });
        content.addView(overlay, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * The overlay view (holding the tip layouts), null before show() and after remove().
     */
    public View getHightLightView() {
        return overlay;
    }

    public void remove() {
        if (overlay != null) {
            ViewGroup parent = (ViewGroup) overlay.getParent();
            if (parent != null) {
                parent.removeView(overlay);
            }
            overlay.recycle();
            overlay = null;
        }
    }

    private static int toPx(float margin) {
        return Float.isNaN(margin) ? 0 : Math.round(margin);
    }

    /**
     * Margins of a tip layout in the overlay, in pixels. A margin left unset stays NaN.
     */
    public static class MarginInfo {
        public float topMargin = Float.NaN;
        public float leftMargin = Float.NaN;
        public float bottomMargin = Float.NaN;
        public float rightMargin = Float.NaN;
    }

    /**
     * A highlighted view; rectF is its rect in the overlay.
     */
    public static class ViewPosInfo {
        public RectF rectF;
        View view;
        int layoutId;
        OnBaseCallback callback;
        BaseLightShape shape;
    }

    private static final class Overlay extends FrameLayout {
        private final List<ViewPosInfo> infos;
        private final Paint cutPaint = new Paint();
        private Bitmap layer;

        Overlay(Context context, List<ViewPosInfo> infos) {
            super(context);
            this.infos = infos;
            setWillNotDraw(false);
            cutPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int w = getWidth();
            int h = getHeight();
            if (w <= 0 || h <= 0) {
                return;
            }
            if (layer == null || layer.getWidth() != w || layer.getHeight() != h) {
                recycle();
                layer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                Canvas lc = new Canvas(layer);
                lc.drawColor(DIM_COLOR);
                for (ViewPosInfo info : infos) {
                    Bitmap mask = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                    ViewPosInfo copy = new ViewPosInfo();
                    copy.rectF = new RectF(info.rectF);
                    info.shape.shape(mask, copy);
                    lc.drawBitmap(mask, 0, 0, cutPaint);
                    mask.recycle();
                }
            }
            canvas.drawBitmap(layer, 0, 0, null);
        }

        void recycle() {
            if (layer != null) {
                layer.recycle();
                layer = null;
            }
        }
    }
}
