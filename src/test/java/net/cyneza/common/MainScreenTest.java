/*
 * Drives the main screen under Robolectric against the test server. Each test first edits the
 * server's catalog or user data, then launches through LauncherTest and checks the tabs, title
 * bar, badges, dialogs and back-key handling. The static helpers read views of the launched
 * MainActivity by id. clickTab taps the view inside the tab strip rather than the TabLayout.Tab
 * object, so the app's own click handling runs. Tests share process-wide state in ClientHelper and
 * CartNumSingleton, so what one test stores can be seen by later ones.
 */
package net.cyneza.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import net.cyneza.common.util.CartNumSingleton;
import net.cyneza.common.util.ImageManager;
import net.cyneza.common.view.MainActivity;
import net.cyneza.common.view.MallFragment;
import net.cyneza.common.view.WebFragment;
import net.cyneza.common.widget.AppUpgradDialog;
import net.cyneza.common.widget.UIConfirmDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTest {
    /**
     * Returns the custom view the app put on tab i. getTabAt returns null for an index past the
     * last tab, so i of 5 or more fails with a NullPointerException here.
     */
    private static View tabView(MainActivity main, int i) {
        return ((TabLayout) main.findViewById(R.id.tl_navigation)).getTabAt(i).getCustomView();
    }

    /**
     * The TabLayout's first child is its strip, which holds one view per tab. Child i is therefore
     * the view a user would tap, and performClick on it follows the same selection path as a
     * touch.
     */
    private static void clickTab(MainActivity main, int i) {
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tl_navigation);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(i).performClick();
        // The pump after the click gives the tab switch and title update time to finish before the
        // caller asserts.
        pump(200);
    }

    private static String title(MainActivity main) {
        return ((TextView) main.findViewById(R.id.tv_title)).getText().toString();
    }

    /**
     * True only for VISIBLE; INVISIBLE and GONE both count as hidden.
     */
    private static boolean visible(MainActivity main, int id) {
        return main.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Only ACTION_DOWN is sent, with no matching ACTION_UP, and the back behaviour checked in
     * these tests follows from that single event.
     */
    private static void back(MainActivity main) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Reads, through Robolectric's shadow, the resource id the bell drawable was created from.
     * This lets tests tell the plain bell from the red-dot variant without comparing bitmaps.
     */
    private static int bell(MainActivity main) {
        return shadowOf(((ImageButton) main.findViewById(R.id.ib_msgcenter)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tabsFollowServerConfigWithWebTabAndTitles() {
        // The catalog is edited before launch so the app reads the changed navigation: the play
        // tab turns into a web page and the bar gets a background colour.
        JsonObject nav = server.catalog().getAsJsonObject("navigation");
        nav.getAsJsonObject("play").addProperty("isUseWeb", 1);
        nav.addProperty("bgColor", "#FFF8E1");
        // Config and tab icons from an earlier launch.
        LauncherTest.launch(new Intent());
        final ImageManager images = ClientHelper.imageManager();
        // Polls until the image manager holds the last tab's unselected icon, so the main screen
        // launched next has its icons ready.
        waitFor("the tab icons", 15000, () -> images.getBitmap("我的_unselected") != null);
        MainActivity main = LauncherTest.launchToMain();

        // Labels come in the server's order; every tab index used below relies on that order.
        assertEquals("[首页, 商城, 玩转, 购物车, 我的]", Arrays.toString(LauncherTest.tabLabels(main)));
        assertEquals(Color.parseColor("#FFF8E1"), ((ColorDrawable) main.findViewById(R.id.tl_navigation).getBackground()).getColor());
        // Tab 4's icon must be a StateListDrawable, the drawable type that swaps its picture with
        // the view's selected state.
        assertTrue(((ImageView) tabView(main, 4).findViewById(R.id.iv_icon)).getDrawable() instanceof StateListDrawable);
        TextView home = (TextView) tabView(main, 0).findViewById(R.id.tv_label);
        TextView mall = (TextView) tabView(main, 1).findViewById(R.id.tv_label);
        // The selected tab's label takes one colour and the others another. After clickTab(main,
        // 1), the mall label must take the selected colour.
        assertEquals(Color.parseColor("#E53935"), home.getCurrentTextColor());
        assertEquals(Color.parseColor("#9E9E9E"), mall.getCurrentTextColor());
        // Pages are checked by position in the fragment manager, so this relies on them being
        // added in tab order. Setting isUseWeb to 1 made the third page a WebFragment whose URI is
        // the server base plus the tab path.
        List<Fragment> pages = main.getSupportFragmentManager().getFragments();
        assertTrue(pages.get(1) instanceof MallFragment);
        assertEquals(server.baseUrl() + "/page/tab/play", ((WebFragment) pages.get(2)).getArguments().getString(WebFragment.KEY_URI));

        assertEquals("首页", title(main));
        // The search button shows on the first tab and must hide once the mall tab is selected.
        assertTrue(visible(main, R.id.ib_search));
        clickTab(main, 1);
        assertEquals("商城", title(main));
        assertEquals(Color.parseColor("#E53935"), mall.getCurrentTextColor());
        assertFalse(visible(main, R.id.ib_search));
        clickTab(main, 3);
        assertEquals("购物车", title(main));
        assertTrue(visible(main, R.id.tb_title));
        clickTab(main, 4);
        assertFalse("the last tab hides the title bar", visible(main, R.id.tb_title));
        back(main); // not on the first tab: back to it
        // Back on a non-first tab selects tab 0 and restores the title bar and title, and the
        // activity keeps running.
        assertEquals(0, ((TabLayout) main.findViewById(R.id.tl_navigation)).getSelectedTabPosition());
        assertTrue(visible(main, R.id.tb_title));
        assertEquals("首页", title(main));
        assertFalse(main.isFinishing());
    }

    @Test
    public void signedInUserSeesCartBadgeUnreadBellAndOwnMessageCenter() {
        // createUser returns the new user's id in key[0] and token in key[1]. Cart lines of
        // quantity 1 and 2 give a badge of 3, the sum of quantities and not the line count of 2.
        String[] key = server.createUser("13900000001", "pw123456");
        server.addToCart(key[0], "1001", 1);
        server.addToCart(key[0], "1013", 2);
        // The key is saved before launch, so the main screen starts signed in.
        ClientHelper.saveUserKey(key[0], key[1]);
        CartNumSingleton.getInstance().reset(); // the count lives in the process, across tests
        final MainActivity main = LauncherTest.launchToMain();

        final TextView badge = (TextView) tabView(main, 3).findViewById(R.id.iv_superscript);
        // The badge and the bell load asynchronously, so each is polled with a 15 s limit.
        waitFor("the cart badge", 15000, () -> badge.getVisibility() == View.VISIBLE);
        assertEquals("3", badge.getText().toString());
        waitFor("the unread bell", 15000, () -> bell(main) == R.drawable.toolbar_msgcenter_button_white_with_redpoint);

        // The message-center URL comes from the home config, so the click waits until that URL is
        // non-empty.
        waitFor("the home config", 15000, () -> !ClientHelper.getMsgCenterUrl().isEmpty());
        main.findViewById(R.id.ib_msgcenter).performClick();
        // For a signed-in user, the page gets the user's id as userId.
        assertEquals(server.baseUrl() + "/page/messages?userId=" + key[0], openedUrl(main));
        main.findViewById(R.id.ib_search).performClick();
        assertEquals(server.baseUrl() + "/page/search", openedUrl(main));

        // Launched again with the same count: the new main screen shows it too.
        final TextView again = (TextView) tabView(LauncherTest.launchToMain(), 3).findViewById(R.id.iv_superscript);
        // contentEquals compares the CharSequence from getText directly, with no toString.
        waitFor("the badge of a new main screen", 15000, () -> again.getVisibility() == View.VISIBLE && "3".contentEquals(again.getText()));
    }

    @Test
    public void guestSharesWithoutWeChatAndLeavesWithTwoBacks() {
        server.catalog().getAsJsonObject("upgrade").addProperty("method", 0); // no upgrade dialog in the way
        final MainActivity main = LauncherTest.launchToMain();
        waitFor("the home config", 15000, () -> !ClientHelper.getMsgCenterUrl().isEmpty());
        // A guest has no cart badge and sees the plain bell without a red point.
        assertEquals(View.GONE, tabView(main, 3).findViewById(R.id.iv_superscript).getVisibility());
        assertEquals(R.drawable.toolbar_msgcenter_button_white, bell(main));
        main.findViewById(R.id.ib_msgcenter).performClick();
        // For a guest, the same page opens with an empty userId value.
        assertEquals(server.baseUrl() + "/page/messages?userId=", openedUrl(main));

        main.findViewById(R.id.ib_share).performClick();
        // Share opens an AlertDialog list. Item 1 leads to the WeChat check, which fails here, so
        // the download confirmation is shown.
        waitFor("the share panel", 15000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(panel).clickOnItem(1);
        pump(200);
        Dialog download = ShadowDialog.getLatestDialog();
        assertTrue(download instanceof UIConfirmDialog && download.isShowing());
        assertEquals("您还没有安装微信，是否去下载？", ((TextView) download.findViewById(R.id.dialog_confirm_text)).getText().toString());
        download.findViewById(R.id.dialog_confirm_cancel).performClick();
        assertFalse(download.isShowing());

        // The first back on the home tab only shows the exit toast. A second back straight after
        // finishes the activity.
        back(main);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void optionalUpgradeShowsOncePerVersionAndForcedOneClosesOnCancel() {
        // With the catalog unchanged, the server offers version 2.0.0, and cancelling the offer
        // leaves the app running.
        MainActivity main = LauncherTest.launchToMain();
        waitFor("the upgrade offer", 15000, () -> ShadowDialog.getLatestDialog() instanceof AppUpgradDialog);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本 2.0.0", ((TextView) offer.findViewById(R.id.dialog_app_upgrade_head)).getText().toString());
        offer.findViewById(R.id.dialog_app_upgrade_cancel).performClick();
        assertFalse(offer.isShowing());
        // Cancelling stores the refused version, and later launches compare against it.
        assertEquals("2.0.0", ClientHelper.getAppUpgradeLastVersion());
        assertFalse(main.isFinishing());

        // The main screen again, as the launcher starts it.
        Robolectric.buildActivity(MainActivity.class).setup();
        // A fixed pump replaces waitFor because the check is that nothing new appears: the latest
        // dialog must still be the refused offer.
        pump(2000);
        assertSame("a refused version is not offered again", offer, ShadowDialog.getLatestDialog());

        // Raising lastVersion to 2.1.0 means the stored 2.0.0 no longer matches, so a new offer
        // dialog appears.
        server.catalog().getAsJsonObject("upgrade").addProperty("lastVersion", "2.1.0");
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor("the newer offer", 15000, () -> ShadowDialog.getLatestDialog() != offer);

        // With method 2 the dialog cannot be cancelled, and its cancel button finishes the
        // activity. ShadowDialog.reset clears earlier dialogs so the wait below only sees the new
        // one.
        server.catalog().getAsJsonObject("upgrade").addProperty("method", 2);
        ShadowDialog.reset();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the forced offer", 15000, () -> ShadowDialog.getLatestDialog() instanceof AppUpgradDialog);
        Dialog forced = ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(forced).isCancelable());
        forced.findViewById(R.id.dialog_app_upgrade_cancel).performClick();
        assertTrue(main.isFinishing());
    }
}
