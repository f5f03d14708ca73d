/*
 * Robolectric tests of the main screen's home, mall and play tabs, driven against the server
 * object inherited from AppTest. Helpers synthesize gestures: swipe scrolls a RecyclerView without
 * a fling, tap clicks a laid-out row, and pull starts a SwipeRefreshLayout refresh and calls its
 * listener through reflection. Tests that start MainActivity through showMain, or add their
 * controller to mains, have it destroyed by destroyShown after the test. Several tests run
 * gestures inside synchronized (server), holding the server object's monitor so that work needing
 * that monitor waits until the block ends. Later replies can then be checked against what the user
 * has since chosen.
 */
package net.cyneza.common;

import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.cyneza.common.view.HomeFragment;
import net.cyneza.common.view.MainActivity;
import net.cyneza.common.view.MallFragment;
import net.cyneza.common.view.PlayFragment;
import net.cyneza.server.Server;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home, mall and play tabs of the main screen against the server stand-in. */
public class TabsTest extends AppTest {

    /** Main screens started here, destroyed after the test so their CandyBox eaters unregister. */
    private final List<ActivityController<?>> mains = new ArrayList<>();

    /**
     * Runs after every test, including failed ones, so each registered screen is destroyed;
     * screens from LauncherTest.launchToMain are not in the list.
     */
    @After
    public void destroyShown() {
        for (ActivityController<?> c : mains) {
            c.destroy();
        }
    }

    private MainActivity showMain() {
        // Robolectric's setup() drives the activity through create, start, postCreate, resume and
        // visible before it is returned.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        mains.add(c);
        return c.get();
    }

    private static int count(RecyclerView rv) {
        return rv.getAdapter().getItemCount();
    }

    /**
     * Only VISIBLE counts, so INVISIBLE and GONE both give false; an id missing from root makes
     * findViewById return null and this throws.
     */
    private static boolean shown(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Swipes the list by dy pixels (negative: the finger moves up, towards the end) and lets go
     * without a fling, as a user reading row by row does.
     */
    private static void swipe(final RecyclerView rv, int dy) {
        // Waits 100 ms first so the list has been laid out and its height is known.
        pump(100);
        long t = SystemClock.uptimeMillis();
        float x = rv.getWidth() / 2f;
        // Starts 10 px from the bottom edge when dragging up and 10 px from the top otherwise.
        // With dy=-6000, each of the 60 steps moves the finger 100 px.
        float y = dy < 0 ? rv.getHeight() - 10 : 10;
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 60; i++) {
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 16 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 60f, 0));
        }
        // A last move to the same point 540 ms after the previous one lets the release carry no
        // speed, so the list stops where the finger stopped.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 1600, MotionEvent.ACTION_UP, x, y + dy, 0));
        // The test fails unless the list reaches SCROLL_STATE_IDLE within 3 s.
        waitFor("the list at rest", 3000, () -> rv.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
    }

    private static void tap(RecyclerView rv, int position) {
        pump(100);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so callers
        // scroll the row into view first.
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * Pulls the layout down; Robolectric does not run the spinner's animation, whose end hands
     * the pull to the layout's refresh listener, so the listener is called for it.
     */
    private static void pull(SwipeRefreshLayout srl) throws Exception {
        // The finger goes down at y=40 and moves ten steps of 30 px to y=340 over 120 ms, a 300 px
        // pull.
        long t = SystemClock.uptimeMillis();
        srl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 40, 0));
        for (int i = 1; i <= 10; i++) {
            srl.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 100, 40 + 30 * i, 0));
        }
        srl.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, 340, 0));
        assertTrue("the pull starts a refresh", srl.isRefreshing());
        // mListener is a private field of SwipeRefreshLayout, so it is read by reflection and
        // invoked directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(srl)).onRefresh();
    }

    @Test
    public void homeTabShowsConfigAndPagedWaresAndOpensTaps() throws Exception {
        MainActivity main = LauncherTest.launchToMain();
        final View home = tab(main, HomeFragment.class).getView();
        final RecyclerView wares = (RecyclerView) home.findViewById(R.id.rv_wares);
        final TabLayout playTypes = (TabLayout) home.findViewById(R.id.tl_play_type);
        // The home tab is ready when the first page of 20 wares, 4 play types and the guide's
        // first step are all present.
        waitFor("the home tab", 6000, () -> count(wares) == 20 && playTypes.getTabCount() == 4
                && main.findViewById(R.id.new_user_guide_step0_button_next) != null);

        // notices scroll, banners, play types and at most 4 focus matches
        assertTrue(shown(home, R.id.ll_notification));
        TextSwitcher notices = (TextSwitcher) home.findViewById(R.id.ts_notification);
        String notice = ((TextView) notices.getCurrentView()).getText().toString();
        // Advances the main looper's clock by 3.1 s so the switcher shows its next notice; the
        // assertion needs two different notices that share a prefix.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        String next = ((TextView) notices.getCurrentView()).getText().toString();
        assertTrue(notice + " / " + next, notice.startsWith("恭喜") && next.startsWith("恭喜") && !next.equals(notice));
        assertTrue(shown(home, R.id.layout_banner));
        ViewPager banners = (ViewPager) home.findViewById(R.id.layout_banner).findViewById(R.id.vp_content);
        assertEquals(3, banners.getAdapter().getCount());
        ViewPager matches = (ViewPager) home.findViewById(R.id.layout_hot_match).findViewById(R.id.vp_content);
        assertEquals(4, matches.getAdapter().getCount());
        assertEquals("猜中主胜享8折    2018-03-04 20:00 截止", text(home, R.id.tv_match_tip));

        // the guide's first step over the play types, with its picture; its button goes on to the second
        // step over the first ware, whose button ends the guide for good
        ImageView guidePic = (ImageView) main.findViewById(R.id.new_user_guide_step0_image);
        assertNotNull(guidePic.getDrawable());
        int[] strip = new int[2];
        int[] tip = new int[2];
        playTypes.getLocationInWindow(strip);
        ((View) guidePic.getParent()).getLocationInWindow(tip);
        // The guide tip's top edge in window coordinates must sit exactly at the bottom edge of
        // the play-type strip.
        assertEquals(strip[1] + playTypes.getHeight(), tip[1]);
        main.findViewById(R.id.new_user_guide_step0_button_next).performClick();
        assertNull(main.findViewById(R.id.new_user_guide_step0_button_next));
        assertEquals("我知道了", text(main.getWindow().getDecorView(), R.id.new_user_guide_step1_button_known));
        main.findViewById(R.id.new_user_guide_step1_button_known).performClick();
        assertNull(main.findViewById(R.id.new_user_guide_step1_button_known));

        // taps open the page of the ware, banner, play type and match
        String base = server.baseUrl();
        // Each tap's opened URL is built from the server's base URL plus the ware id, so row 0
        // opens 1001 and row 1 opens 1002.
        tap(wares, 0);
        assertEquals(base + "/page/ware/1001", openedUrl(main));
        tap(wares, 1);
        assertEquals(base + "/page/ware/1002", openedUrl(main));
        playTypes.getTabAt(1).getCustomView().performClick();
        assertEquals(base + "/page/play/bfg", openedUrl(main));
        banners.getChildAt(0).performClick();
        assertTrue(openedUrl(main).startsWith(base + "/page/banner/"));
        matches.getChildAt(0).performClick();
        assertTrue(openedUrl(main).startsWith(base + "/page/match/"));

        // hot wares: load more at the end until the last page
        swipe(wares, -6000);
        // Swiping to the end adds one page of 6 to the first 20; a second swipe to the end adds
        // nothing, so 26 is the whole hot list.
        waitFor("the second page", 5000, () -> count(wares) == 26);
        swipe(wares, -6000);
        pump(300);
        assertEquals(26, count(wares));

        // latest wares, and back to hot without a reload
        home.findViewById(R.id.rb_latest).performClick();
        waitFor("the latest wares", 5000, () -> count(wares) == 20);
        // Scrolls back so row 0 has a view holder for tap; the first latest ware is 1025.
        wares.scrollToPosition(0);
        tap(wares, 0);
        assertEquals(base + "/page/ware/1025", openedUrl(main));
        home.findViewById(R.id.rb_hot).performClick();
        // The count is checked right after the click without waiting, so the 26 hot wares must
        // come from memory rather than a new request.
        assertEquals(26, count(wares));

        // pull-to-refresh reloads page 0 of hot; the guide does not come back
        swipe(wares, 8000);
        // The list is swiped back down and the head's top checked at 0, so both are at the top
        // before the pull.
        assertEquals(0, home.findViewById(R.id.apl_head).getTop());
        SwipeRefreshLayout srl = (SwipeRefreshLayout) home.findViewById(R.id.srl_content);
        pull(srl);
        waitFor("the refresh", 5000, () -> !srl.isRefreshing());
        // A refresh replaces the 26 wares with page 0 alone, 20 wares.
        assertEquals(20, count(wares));
        pump(400);
        assertNull(main.findViewById(R.id.new_user_guide_step0_button_next));
        assertNull(main.findViewById(R.id.new_user_guide_step1_button_known));
    }

    @Test
    public void homeShowsTheCheckedStreamWhenRepliesComeLate() throws Exception {
        MainActivity main = showMain();
        final View home = tab(main, HomeFragment.class).getView();
        final RecyclerView wares = (RecyclerView) home.findViewById(R.id.rv_wares);
        final SwipeRefreshLayout srl = (SwipeRefreshLayout) home.findViewById(R.id.srl_content);
        waitFor("the hot wares", 6000, () -> count(wares) == 20);

        // a pull-to-refresh while a load-more is on its way reloads page 0, and paging goes on from it
        synchronized (server) {
            swipe(wares, -6000);
            swipe(wares, 8000);
        }
        Thread.sleep(500);
        pull(srl);
        waitFor("the refresh", 5000, () -> !srl.isRefreshing());
        // Page 0 after the refresh, then one more page gives 26, so the late load-more page did
        // not add to the refreshed list.
        assertEquals(20, count(wares));
        swipe(wares, -6000);
        waitFor("the second page", 5000, () -> count(wares) == 26);

        // latest checked while hot reloads: latest is loaded and shown, not the late hot page
        swipe(wares, 8000);
        // Latest is checked 500 ms into a hot refresh; tapping row 0 opening ware 1025, the first
        // latest ware, shows the late hot reply was not drawn.
        pull(srl);
        Thread.sleep(500);
        home.findViewById(R.id.rb_latest).performClick();
        waitFor("the latest wares", 5000, () -> !srl.isRefreshing());
        pump(300);
        tap(wares, 0);
        assertEquals(server.baseUrl() + "/page/ware/1025", openedUrl(main));
    }

    @Test
    public void homeConfigIsDrawnFromCacheFirstAndRedrawnOnlyWhenChanged() {
        // The first screen runs until three banners are cached and the guide is up, and is then
        // destroyed here, so it is not added to mains.
        final ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor("the config cached and the guide up", 6000, () -> ClientHelper.getBanners().size() == 3
                && first.get().findViewById(R.id.new_user_guide_step0_button_next) != null);
        first.pause().stop().destroy();
        // the cache now differs from the server in its banners only
        ClientHelper.saveBanner(ClientHelper.getBanners().subList(0, 1));

        // the pagers are watched from the moment the home tab's view exists, before any answer
        final List<Integer> bannerDraws = new ArrayList<>();
        final List<Integer> matchDraws = new ArrayList<>();
        // Only create() runs first, so the lifecycle callback is registered before the home
        // fragment's view exists; false means only this manager's fragments are reported.
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).create();
        mains.add(second);
        second.get().getSupportFragmentManager().registerFragmentLifecycleCallbacks(
                new FragmentManager.FragmentLifecycleCallbacks() {
                    @Override
                    public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle state) {
                        if (f instanceof HomeFragment) {
                            record(v, R.id.layout_banner, bannerDraws);
                            record(v, R.id.layout_hot_match, matchDraws);
                        }
                    }
                }, false);
        second.start().postCreate(null).resume().visible();
        waitFor("the banners from the server", 6000, () -> bannerDraws.size() == 2);
        pump(300);
        // Banners are drawn twice, first with 1 from the cache and then with 3 from the server.
        // Matches are drawn once with 4, because the server's matches equal the cached ones.
        assertEquals(Arrays.asList(1, 3), bannerDraws);
        assertEquals(Arrays.asList(4), matchDraws);
        // The server's 3 banners replaced the trimmed cache.
        assertEquals(3, ClientHelper.getBanners().size());
    }

    /** Records the page count the pager in the given block is drawn with, each time. */
    private static void record(View home, int block, final List<Integer> draws) {
        // The observer is attached to the adapter the pager holds when the view is created; every
        // notifyDataSetChanged on it appends the count at that moment.
        final PagerAdapter adapter = ((ViewPager) home.findViewById(block).findViewById(R.id.vp_content)).getAdapter();
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                draws.add(adapter.getCount());
            }
        });
    }

    @Test
    public void mallTabShowsCategoryWaresWithPagingAndOpensWare() throws Exception {
        MainActivity main = showMain();
        View mall = tab(main, MallFragment.class).getView();
        final ListView categories = (ListView) mall.findViewById(R.id.lv_goods_category);
        final RecyclerView wares = (RecyclerView) mall.findViewById(R.id.rv_goods_detail);
        // The mall shows 4 categories with the first checked and its first page of 10 wares.
        waitFor("the mall", 5000, () -> count(wares) == 10);
        assertEquals(4, categories.getCount());
        assertEquals("手机数码", text(categories.getChildAt(0), R.id.ctv_category));
        assertEquals(0, categories.getCheckedItemPosition());

        // category 1 has 12 wares: load more once, then no more
        swipe(wares, -6000);
        // Category 1 has 12 wares, so the second page adds only 2, and a further swipe adds
        // nothing.
        waitFor("the second page", 5000, () -> count(wares) == 12);
        swipe(wares, -6000);
        pump(300);
        assertEquals(12, count(wares));

        // another category, then back to the first from memory
        categories.performItemClick(categories.getChildAt(1), 1, 1);
        waitFor("the wares of category 2", 5000, () -> count(wares) == 5);
        assertEquals(1, categories.getCheckedItemPosition());
        tap(wares, 0);
        String url = openedUrl(main);
        assertTrue(url, url.startsWith(server.baseUrl() + "/page/ware/"));
        categories.performItemClick(categories.getChildAt(0), 0, 0);
        // Checked right after the click without waiting, so category 1's 12 wares come back from
        // memory.
        assertEquals(12, count(wares));

        // pull-to-refresh reloads page 0 of the checked category
        wares.scrollToPosition(0);
        pump(200);
        SwipeRefreshLayout srl = (SwipeRefreshLayout) mall.findViewById(R.id.srl_content);
        pull(srl);
        // The list is emptied at once when the refresh starts, before page 0 arrives.
        assertEquals(0, count(wares));
        // page 0 again (the load-more listener may add page 1 once the short list comes to rest)
        waitFor("the refresh", 5000, () -> !srl.isRefreshing() && count(wares) >= 10);
        tap(wares, 1);
        assertEquals(server.baseUrl() + "/page/ware/1002", openedUrl(main));

        // category 2's wares come after the user went back to category 1: they only wait in memory
        categories.performItemClick(categories.getChildAt(1), 1, 1);
        // Category 2 is requested and the user returns to category 1 within 500 ms. Clicking
        // category 2 again then shows its 5 wares at once from memory.
        Thread.sleep(500);
        categories.performItemClick(categories.getChildAt(0), 0, 0);
        pump(1000);
        assertTrue(count(wares) >= 10);
        categories.performItemClick(categories.getChildAt(1), 1, 1);
        assertEquals(5, count(wares));
        categories.performItemClick(categories.getChildAt(0), 0, 0);

        // a page of load-more that comes after a pull-to-refresh: the refresh's page 0 is shown
        synchronized (server) {
            swipe(wares, -6000);
            wares.scrollToPosition(0);
            pump(200);
        }
        Thread.sleep(500);
        pull(srl);
        waitFor("the refresh", 5000, () -> !srl.isRefreshing() && count(wares) >= 10);

        // the grid scrolled to its end while another category's first page is on its way
        synchronized (server) {
            // The category change and the swipe to the end both happen while the monitor is held;
            // the grid must end with category 3's 4 wares only.
            wares.scrollToPosition(0);
            categories.performItemClick(categories.getChildAt(2), 2, 2);
            swipe(wares, -6000);
        }
        waitFor("the wares of category 3", 5000, () -> count(wares) == 4);
    }

    @Test
    public void playTabShowsItemsAndOpensThem() {
        MainActivity main = showMain();
        final ListView items = (ListView) tab(main, PlayFragment.class).getView().findViewById(R.id.lv_play_items);
        // Waits until the fourth row's icon has a drawable, so the rows are bound and their
        // pictures loaded.
        waitFor("the play items with icons", 5000, () -> items.getChildCount() == 4
                && ((ImageView) items.getChildAt(3).findViewById(R.id.iv_play_icon)).getDrawable() != null);
        assertEquals("比分购", text(items.getChildAt(1), R.id.tv_play_name));
        assertEquals("猜中比分，好货打折", text(items.getChildAt(1), R.id.tv_play_description));
        items.performItemClick(items.getChildAt(0), 0, 0);
        assertEquals(server.baseUrl() + "/page/wanzhuan/newbie", openedUrl(main));
        items.performItemClick(items.getChildAt(3), 3, 3);
        assertEquals(server.baseUrl() + "/page/wanzhuan/pkg", openedUrl(main));
    }

    @Test
    public void tabsShowNetworkFailureAndReload() throws Exception {
        // The port is kept so the restarted server gets the same base URL the screen already uses.
        int port = Uri.parse(server.baseUrl()).getPort();
        server.stop();
        MainActivity main = showMain();
        final View home = tab(main, HomeFragment.class).getView();
        final View mall = tab(main, MallFragment.class).getView();
        final View play = tab(main, PlayFragment.class).getView();
        // Each tab shows its failure view and hides its content while the server is down.
        waitFor("the failed views", 5000, () -> shown(home, R.id.lw_fail_layout)
                && shown(mall, R.id.lw_fail_layout) && shown(play, R.id.lw_fail_layout));
        assertFalse(shown(home, R.id.srl_content));
        assertFalse(shown(mall, R.id.srl_content));
        assertFalse(shown(play, R.id.lv_play_items));

        // Restarting on the same port and clicking each reload button must fill all three tabs and
        // bring their content back in place of the failure views.
        server = Server.start(port);
        home.findViewById(R.id.lw_fail_reload).performClick();
        mall.findViewById(R.id.lw_fail_reload).performClick();
        play.findViewById(R.id.lw_fail_reload).performClick();
        final RecyclerView homeWares = (RecyclerView) home.findViewById(R.id.rv_wares);
        final RecyclerView mallWares = (RecyclerView) mall.findViewById(R.id.rv_goods_detail);
        final ListView items = (ListView) play.findViewById(R.id.lv_play_items);
        waitFor("the reloads", 5000, () -> count(homeWares) == 20 && count(mallWares) == 10
                && items.getAdapter().getCount() == 4);
        assertTrue(shown(home, R.id.ll_notification));
        assertTrue(shown(home, R.id.srl_content) && !shown(home, R.id.lw_fail_layout));
        assertTrue(shown(mall, R.id.srl_content) && !shown(mall, R.id.lw_fail_layout));
        assertTrue(shown(play, R.id.lv_play_items) && !shown(play, R.id.lw_fail_layout));
    }

    @Test
    public void homeAndPlaySkipWhatTheServerLeftOut() throws Exception {
        JsonObject cat = server.catalog();
        // Blanking the first play item's url under the monitor means no reply is built from a
        // half-changed catalog.
        synchronized (server) {
            cat.getAsJsonArray("playItems").get(0).getAsJsonObject().addProperty("url", "");
        }
        MainActivity main = showMain();
        final View home = tab(main, HomeFragment.class).getView();
        final ViewPager banners = (ViewPager) home.findViewById(R.id.layout_banner).findViewById(R.id.vp_content);
        final ListView items = (ListView) tab(main, PlayFragment.class).getView().findViewById(R.id.lv_play_items);
        waitFor("the home tab and play items", 6000, () -> banners.getAdapter().getCount() == 3
                && shown(home, R.id.ll_notification) && items.getChildCount() == 4);

        // a play item without page opens nothing
        items.performItemClick(items.getChildAt(0), 0, 0);
        // openedUrl gives null here because a play item with an empty url opens nothing, while the
        // next item still opens its page.
        assertNull(openedUrl(main));
        items.performItemClick(items.getChildAt(1), 1, 1);
        assertEquals(server.baseUrl() + "/page/wanzhuan/bfg", openedUrl(main));

        // the server drops its notices and a banner's picture: a pull follows it
        synchronized (server) {
            // Emptied notices and a banner with a blank image reach the screen only through the
            // pull below.
            cat.add("notices", new JsonArray());
            cat.getAsJsonArray("banners").get(1).getAsJsonObject().addProperty("image", "");
        }
        pull((SwipeRefreshLayout) home.findViewById(R.id.srl_content));
        // After the refresh, the banner with no picture is left out, leaving 2 pages; the notice
        // strip is hidden and the cache holds the same 2 banners.
        waitFor("the refreshed home tab", 5000, () -> banners.getAdapter().getCount() == 2
                && !shown(home, R.id.ll_notification));
        assertEquals(2, ClientHelper.getBanners().size());
    }
}
