/*
 * Tests the first-run guide reached from the launcher, paging it by tab click or by synthesized
 * drags. It checks that leaving the guide, by its start button or by dragging past the last page,
 * starts MainActivity exactly once and raises ClientHelper's splash version from 0 to 1. The first
 * test also relaunches to show that, once the version is stored, the launcher shows its splash
 * picture and goes straight to MainActivity.
 */
package net.cyneza.common;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import net.cyneza.common.view.LauncherActivity;
import net.cyneza.common.view.MainActivity;
import net.cyneza.common.view.SplashImageActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashTest extends AppTest {
    private static SplashImageActivity openGuide() {
        // Launches with an empty intent and expects SplashImageActivity next, which the first test
        // relies on while the stored splash version is still 0.
        return startNext(LauncherTest.launch(new Intent()), SplashImageActivity.class);
    }

    /** Drags a finger 300 px (nearly the page width) across the pager, to the left (next page) or to the right. */
    private static void drag(ViewPager pager, boolean left) {
        long t = SystemClock.uptimeMillis();
        // Left starts at x=310 and ten steps of -30 end at x=10; right runs from 10 to 310, so
        // each drag covers 300 px in 120 ms at a fixed y of 300.
        float x = left ? 310 : 10;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 300, 0));
        for (int i = 1; i <= 10; i++) {
            x += left ? -30 : 30;
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, 300, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, 300, 0));
        pump(500);
    }

    @Test
    public void startButtonOpensMainAndStoresVersionSoNextLaunchSkipsGuide() {
        SplashImageActivity guide = openGuide();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.vp_content);
        TabLayout indicator = (TabLayout) guide.findViewById(R.id.tl_indicator);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, indicator.getTabCount());

        ((ViewGroup) indicator.getChildAt(0)).getChildAt(2).performClick();
        pump(500);
        assertEquals(2, pager.getCurrentItem());
        Button start = null;
        // Keeps the last ViewGroup child of the pager and takes its second child as the button; if
        // no child is a ViewGroup, start stays null and the text check below throws.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i) instanceof ViewGroup) {
                start = (Button) ((ViewGroup) pager.getChildAt(i)).getChildAt(1);
            }
        }
        assertEquals("立即体验", start.getText().toString());
        // The version is 0 before the click and 1 after it, which is what the relaunch below
        // depends on.
        assertEquals(0, ClientHelper.getSplashVer());
        start.performClick();
        assertEquals(1, ClientHelper.getSplashVer());
        assertTrue(guide.isFinishing());
        startNext(guide, MainActivity.class);

        // Next launch: the stored splash picture, and straight to the main screen.
        LauncherActivity launcher = LauncherTest.launch(new Intent());
        assertTrue(((ImageView) launcher.findViewById(R.id.iv_splash)).getDrawable() instanceof BitmapDrawable);
        startNext(launcher, MainActivity.class);
    }

    @Test
    public void draggingPastTheLastPageOpensMainOnce() {
        SplashImageActivity guide = openGuide();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.vp_content);
        // A rightward drag on page 0 has no earlier page to go to, so nothing is started.
        drag(pager, false); // past the first page: nothing
        assertNull(shadowOf(guide).getNextStartedActivity());
        // Two leftward drags move from page 0 to page 2, the last of the three.
        drag(pager, true);
        drag(pager, true);
        assertEquals(2, pager.getCurrentItem());
        assertNull(shadowOf(guide).getNextStartedActivity());
        // A third leftward drag goes past the last page; the null check after startNext proves the
        // main screen is started only once.
        drag(pager, true);
        startNext(guide, MainActivity.class);
        assertNull("MainActivity started again", shadowOf(guide).getNextStartedActivity());
        assertEquals(1, ClientHelper.getSplashVer());
    }
}
