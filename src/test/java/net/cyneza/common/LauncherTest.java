package net.cyneza.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.widget.ImageView;
import android.widget.TextView;

import net.cyneza.common.util.ImageManager;
import net.cyneza.common.view.LauncherActivity;
import net.cyneza.common.view.MainActivity;
import net.cyneza.common.view.SplashImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LauncherTest extends AppTest {
    static String[] tabLabels(MainActivity main) {
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tl_navigation);
        String[] labels = new String[tabs.getTabCount()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = ((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tv_label)).getText().toString();
        }
        return labels;
    }

    /** Starts the launcher as the app does and waits until it moves on. */
    static LauncherActivity launch(Intent intent) {
        final LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
        waitFor("the launcher to move on", 20000, () -> shadowOf(launcher).peekNextStartedActivity() != null);
        return launcher;
    }

    static MainActivity launchToMain() {
        // The guide was seen before, so the launcher goes straight to the main screen.
        ClientHelper.saveSplashVer(ClientHelper.client().getSplashVer());
        return startNext(launch(new Intent()), MainActivity.class);
    }

    @Test
    public void firstLaunchShowsSplashLoadsStartupDataAndOpensGuideWithNotice() {
        Bundle notice = new Bundle();
        notice.putString("bundle_url_key", server.baseUrl() + "/page/share");
        LauncherActivity launcher = launch(new Intent().putExtra("bundle_from_notification", notice));

        ImageView splash = (ImageView) launcher.findViewById(R.id.iv_splash);
        assertEquals(R.drawable.launcher_bg, shadowOf(splash.getDrawable()).getCreatedFromResId());
        assertTrue("splash animates", splash.getScaleX() > 1f);
        assertEquals("断球商城v1.0.0", ((TextView) launcher.findViewById(R.id.tv_version_info)).getText().toString());

        // Stored splash version 0 < the client's 1: the guide comes next, with the notice.
        Intent next = shadowOf(launcher).peekNextStartedActivity();
        assertEquals(SplashImageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(notice.getString("bundle_url_key"), next.getBundleExtra("bundle_from_notification").getString("bundle_url_key"));
        assertTrue(launcher.isFinishing());

        // After 4 s the launcher moves on without waiting, and the first activation is never waited for.
        final ImageManager images = ClientHelper.imageManager();
        waitFor("the startup data", 15000, () -> images.getBitmap("首页_selected") != null && images.getBitmap("我的_unselected") != null
                && images.getBitmap("splash") != null && images.getBitmap("new_user_guide_res2") != null
                && !ClientHelper.getFirstActiveFlag().isEmpty());
        assertEquals("#E53935", ClientHelper.getNavigationConfig().getTextSelectedColor());
        assertEquals(server.baseUrl() + "/img/guide-3.png", ClientHelper.getNewUserGuideUrl(2));
        assertEquals("actived", ClientHelper.getFirstActiveFlag());
    }

    @Test
    public void launcherMovesOnWithoutServerAndShowsDefaultTabs() {
        server.stop();
        server = null;
        MainActivity main = launchToMain();
        assertEquals("[首页, 商城, 玩转断球, 购物车, 我的]", Arrays.toString(tabLabels(main)));
        assertEquals("", ClientHelper.getFirstActiveFlag());
    }

    @Test
    public void invalidNavigationConfigIsNotKept() {
        // A web tab without an http URL makes the whole config invalid.
        server.catalog().getAsJsonObject("navigation").getAsJsonObject("play").addProperty("isUseWeb", 1);
        server.catalog().getAsJsonObject("navigation").getAsJsonObject("play").addProperty("url", "page/tab/play");
        MainActivity main = launchToMain();
        assertNull(ClientHelper.getNavigationConfig());
        assertEquals("[首页, 商城, 玩转断球, 购物车, 我的]", Arrays.toString(tabLabels(main)));
        assertNull(ClientHelper.imageManager().getBitmap("首页_selected"));
    }
}
