package net.cyneza.common;

import android.support.design.widget.TabLayout;
import android.widget.TextView;

import net.cyneza.common.view.LauncherActivity;
import net.cyneza.common.view.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class LauncherTest extends AppTest {
    private static String[] tabLabels(MainActivity main) {
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tl_navigation);
        String[] labels = new String[tabs.getTabCount()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = ((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tv_label)).getText().toString();
        }
        return labels;
    }

    private static MainActivity launchToMain() {
        // The guide was seen before, so the launcher goes straight to the main screen.
        ClientHelper.saveSplashVer(ClientHelper.client().getSplashVer());
        final LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        waitFor("the launcher to move on", 6000, () -> shadowOf(launcher).peekNextStartedActivity() != null);
        return startNext(launcher, MainActivity.class);
    }

    @Test
    public void launcherOpensMainScreenWithServerTabs() {
        MainActivity main = launchToMain();
        assertEquals("[首页, 商城, 玩转, 购物车, 我的]", java.util.Arrays.toString(tabLabels(main)));
        assertEquals("actived", ClientHelper.getFirstActiveFlag());
    }

    @Test
    public void launcherMovesOnWithoutServerAndShowsDefaultTabs() {
        server.stop();
        server = null;
        MainActivity main = launchToMain();
        assertEquals(5, tabLabels(main).length);
        assertEquals("", ClientHelper.getFirstActiveFlag());
    }
}
