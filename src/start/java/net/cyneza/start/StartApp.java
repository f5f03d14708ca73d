/*
 * Runs the app's startup as a Robolectric test against a local Server and records each screen.
 * start follows the activities the app starts, up to three after LauncherActivity, taps the splash
 * pager's button, and on MainActivity clicks through any guide and visits every page. show lays
 * out the window, prints the title, visible texts, tab labels and list rows found by collect and
 * texts, then saves a numbered PNG. pump advances the paused main looper while real time passes,
 * so posted messages and background threads both progress.
 */
package net.cyneza.start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;

import net.cyneza.common.R;
import net.cyneza.common.view.LauncherActivity;
import net.cyneza.common.view.MainActivity;
import net.cyneza.common.view.SplashImageActivity;
import net.cyneza.server.Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host would, against the server stand-in: Robolectric creates the app's
 * Application and starts LauncherActivity; each activity that the app then starts is started in
 * turn. Prints what each screen shows and saves a PNG of it under target/screens/.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -DredirectTestOutput=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    /**
     * Counted up before each save, so the first screen is written as 01-LauncherActivity.png.
     */
    private int mShots = 0;

    @Test
    public void start() throws Exception {
        String baseUrl = RuntimeEnvironment.getApplication().getString(R.string.base_url);
        // The server listens on the port of the app's own base URL, so the app's requests reach
        // it; stopping it in finally frees the port even when a step throws.
        Server server = Server.start(Uri.parse(baseUrl).getPort());
        try {
            Activity current = Robolectric.buildActivity(LauncherActivity.class).setup().get();
            show(current);
            // The loop ends early when no activity is started in time or when MainActivity has
            // been shown.
            for (int i = 0; i < 3; i++) {
                Intent next = waitForNext(current);
                if (next == null) {
                    break;
                }
                // The captured intent is passed on, so the new activity sees the extras the app
                // put in it; pump gives its loads three seconds to finish before the screen is
                // recorded.
                current = Robolectric.buildActivity(classOf(next), next).setup().get();
                pump(3000);
                show(current);
                if (current instanceof SplashImageActivity) {
                    tapStart((SplashImageActivity) current);
                } else if (current instanceof MainActivity) {
                    showTabs((MainActivity) current);
                    break;
                }
            }
        } finally {
            server.stop();
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) throws ClassNotFoundException {
        // Only an intent with an explicit component works here; a null component throws.
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    private static Intent waitForNext(Activity from) {
        // Each try idles and sleeps at least 20 ms, so this waits at least six seconds before
        // giving up with null.
        for (int i = 0; i < 300; i++) {
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            pump(20);
        }
        return null;
    }

    private void tapStart(SplashImageActivity splash) {
        ViewPager pager = (ViewPager) splash.findViewById(R.id.vp_content);
        // Jumps without animation to the last page; the button tapped is the first visible one on
        // that page, and if there is none, get(0) throws and the test fails.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        pump(100);
        List<Button> buttons = new ArrayList<>();
        collect(pager, Button.class, buttons, true);
        System.out.println("  tapping \"" + buttons.get(0).getText() + "\"");
        buttons.get(0).performClick();
    }

    private void showTabs(MainActivity main) {
        // A guide step that is not on screen is found as null and skipped, so a guide already
        // completed does not stop the run.
        for (int step : new int[]{R.id.new_user_guide_step0_button_next, R.id.new_user_guide_step1_button_known}) {
            View guideButton = main.findViewById(step);
            if (guideButton != null) {
                System.out.println("  tapping \"" + ((TextView) guideButton).getText() + "\"");
                guideButton.performClick();
            }
        }
        ViewPager pager = (ViewPager) main.findViewById(R.id.vp_content);
        // Page 0 was already recorded by the show call in start.
        for (int i = 1; i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i, false);
            pump(3000);
            show(main);
        }
    }

    private void show(Activity act) {
        View root = act.getWindow().getDecorView();
        // Measuring and laying out with exact sizes gives the tree the same 1080 by 1920 pixels as
        // the bitmap drawn below.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        System.out.println("== " + act.getClass().getSimpleName());
        TextView title = (TextView) act.findViewById(R.id.tv_title);
        if (title != null && title.isShown()) {
            System.out.println("  title: " + title.getText());
        }
        System.out.println("  shows: " + texts(root, false));
        List<TabLayout> tabLayouts = new ArrayList<>();
        collect(root, TabLayout.class, tabLayouts, true);
        for (TabLayout tabs : tabLayouts) {
            List<String> names = new ArrayList<>();
            for (int i = 0; i < tabs.getTabCount(); i++) {
                names.add(texts(tabs.getTabAt(i).getCustomView(), true));
            }
            // When every tab label is empty, the list prints as something like "[, , ]", which the
            // pattern matches, and only the count is printed, for example "pages: 3".
            System.out.println(names.toString().matches("\\[[, ]*\\]") ? "  pages: " + names.size() : "  tabs: " + names);
        }
        List<ViewGroup> lists = new ArrayList<>();
        collect(root, android.support.v7.widget.RecyclerView.class, lists, true);
        collect(root, AbsListView.class, lists, true);
        for (ViewGroup list : lists) {
            for (int i = 0; i < list.getChildCount(); i++) {
                System.out.println("  row: " + texts(list.getChildAt(i), true));
            }
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        // For example the third screen, a MainActivity, becomes 03-MainActivity.png.
        File png = new File(dir, String.format("%02d-%s.png", ++mShots, act.getClass().getSimpleName()));
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            // A failed write becomes an AssertionError, so the test fails instead of going on
            // without the file.
            throw new AssertionError(e);
        }
        System.out.println("  saved " + png.getPath());
    }

    /** The texts shown in the view; without intoLists, lists and tab strips are left out. */
    private static String texts(View view, boolean intoLists) {
        List<TextView> tvs = new ArrayList<>();
        collect(view, TextView.class, tvs, intoLists);
        StringBuilder sb = new StringBuilder();
        for (TextView tv : tvs) {
            // Empty texts are left out, and the rest are joined with " | ".
            if (tv.getText().length() > 0) {
                sb.append(sb.length() > 0 ? " | " : "").append(tv.getText());
            }
        }
        return sb.toString();
    }

    @SuppressWarnings("unchecked")
    private static <T> void collect(View view, Class<?> type, List<T> out, boolean intoLists) {
        // Null and hidden views are skipped along with their whole subtree; without intoLists, tab
        // strips and lists are skipped too, so the "shows" line does not repeat what the tab and
        // row lines print.
        if (view == null || !view.isShown() || !intoLists && (view instanceof TabLayout
                || view instanceof AbsListView || view instanceof android.support.v7.widget.RecyclerView)) {
            return;
        }
        if (type.isInstance(view)) {
            out.add((T) view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // The page on screen is the child whose left edge equals the pager's scroll
                // offset, for example left 2160 when scrollX is 2160 with 1080-pixel pages.
                View child = group.getChildAt(i);
                // Of a pager's pages, only the one on screen.
                if (!(view instanceof ViewPager) || child.getLeft() == view.getScrollX()) {
                    collect(child, type, out, intoLists);
                }
            }
        }
    }

    private static void pump(long ms) {
        long end = System.currentTimeMillis() + ms;
        // A do-while loop, so even pump(0) advances the looper once.
        do {
            // idleFor moves the looper's clock ahead by 20 ms and runs the messages that come due;
            // the real sleep lets other threads, such as the server's, do their work. An interrupt
            // ends the pump early.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        } while (System.currentTimeMillis() < end);
    }
}
