/*
 * Exercises the me tab, the personal data screen and the settings screen against the test server,
 * starting each test from the launcher. Helpers select tabs by clicking the tab's parent view and
 * wait for the me tab's signed-in or signed-out header. signInSeeded signs the seeded account in
 * the same way the app does. Permission and photo results are answered by hand. The tests follow
 * the me tab through sign-in, a stale session, a stopped server, nickname and avatar changes,
 * cache clearing and sign-out, including the cart tab and badge emptying when the user leaves.
 */
package net.cyneza.common;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.yalantis.ucrop.UCrop;

import net.cyneza.common.model.SignInImpl;
import net.cyneza.common.model.UserBaseInfoImpl;
import net.cyneza.common.model.bean.User;
import net.cyneza.common.view.CartFragment;
import net.cyneza.common.view.MainActivity;
import net.cyneza.common.view.MeFragment;
import net.cyneza.common.view.PersonalActivity;
import net.cyneza.common.view.SettingsActivity;
import net.cyneza.common.view.SignInActivity;
import net.cyneza.widget.photopicker.PhotoPickerActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Me tab, personal data and settings (PROJECT.md jobs 8, 12, 13), from the launcher on.
 */
public class MeTest extends AppTest {
    /** Taps the tab and returns the root view of its fragment. */
    private static View tab(MainActivity main, int position, Class<? extends Fragment> cls) {
        // The custom view's parent is the tab's own view, so clicking it selects the tab as a
        // touch would. The fragment is then found by class and its root view is returned.
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tl_navigation);
        ((View) tabs.getTabAt(position).getCustomView().getParent()).performClick();
        pump(100);
        return tab(main, cls).getView();
    }

    private static View meTab(MainActivity main, boolean signedIn) {
        // Tab 0 is selected first so the tap on tab 4 is a real change of tab, which makes the me
        // fragment refresh its user state.
        tab(main, 0, Fragment.class);
        final View me = tab(main, 4, MeFragment.class);
        final int shown = signedIn ? R.id.layout_signed_in : R.id.layout_signed_out;
        // Waits up to 5 s for the expected header, then requires the other header to be GONE, so
        // both headers never count as shown together.
        waitFor("the me tab's header", 5000, () -> me.findViewById(shown).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, me.findViewById(signedIn ? R.id.layout_signed_out : R.id.layout_signed_in).getVisibility());
        return me;
    }

    /** Waits for the me tab's avatar to show a picture of this width (the server's is 96 px). */
    private static void assertAvatarWidth(View me, final int width) {
        final ImageView avatar = (ImageView) me.findViewById(R.id.civ_avatar_signed);
        // Keeps polling while the drawable is missing, is not a bitmap, or is a bitmap of another
        // width, such as an earlier avatar.
        waitFor("a " + width + " px avatar", 5000, () -> avatar.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == width);
    }

    /** Signs the seeded account in as SignInPresenter does; returns its new token. */
    private static String signInSeeded() throws IOException {
        User user = new SignInImpl().setPhoneNumber("13800138000").setPassword("abc12345").execute();
        // Storing id and token makes ClientHelper treat the test as signed in. The token is
        // returned so a later sign-in's token can be compared with it.
        ClientHelper.saveUserKey(user.getId(), user.getToken());
        return user.getToken();
    }

    private static void assertOpensWeb(Activity from, View clicked, String url) {
        // openedUrl reads the URL of the activity the click started from `from`, so the click must
        // start one for the check to pass.
        clicked.performClick();
        assertEquals(url, openedUrl(from));
    }

    /** Taps the avatar row and answers the system's permission dialog. */
    private static void answerPermission(PersonalActivity personal, int grant) {
        personal.findViewById(R.id.ll_avatar).performClick();
        // Robolectric records the permission request instead of showing a dialog. Its code and
        // permissions are fed back with a single result, so this assumes the avatar row asks for
        // exactly one permission.
        ShadowActivity.PermissionsRequest asked = shadowOf(personal).getLastRequestedPermission();
        personal.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{grant});
    }

    private static void writePng(File file, int size) {
        // Creates any missing parent folders, which matters for uCrop's output path.
        file.getParentFile().mkdirs();
        // A square red bitmap of the given size; its width is what assertAvatarWidth checks later.
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // A write failure becomes an AssertionError, so the test fails at this point instead
            // of further on.
            throw new AssertionError(e);
        }
    }

    @Test
    public void meTabShowsSignedOutViewUserInfoItemsAndExpiry() throws IOException {
        MainActivity main = LauncherTest.launchToMain();
        // The test starts signed out, and tapping the signed-out header must start SignInActivity.
        final View me = meTab(main, false);
        me.findViewById(R.id.layout_signed_out).performClick();
        assertEquals(SignInActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Three groups of 2, 2 and 1 items: a 1px line before each item, a gap between groups.
        final ViewGroup items = (ViewGroup) me.findViewById(R.id.ll_item);
        // Five items, each with a line before it, plus two gaps: 5 + 5 + 2 = 12 children. The
        // first item is therefore child 1 (child 0 is its line) and the last is child 11.
        waitFor("the me items", 5000, () -> items.getChildCount() == 12);
        assertEquals("我的订单", text(items.getChildAt(1), R.id.tv_name));
        assertOpensWeb(main, items.getChildAt(1), server.baseUrl() + "/page/me/order");
        assertEquals("意见反馈", text(items.getChildAt(11), R.id.tv_name));
        assertOpensWeb(main, items.getChildAt(11), server.baseUrl() + "/page/me/feedback");

        // Signed in meanwhile: coming back to the tab ("refresh_user_info") loads the user.
        signInSeeded();
        meTab(main, true);
        assertEquals("测试用户", text(me, R.id.tv_nickname));
        assertAvatarWidth(me, 96);
        assertEquals("用户ID：10001", text(me, R.id.tv_user_id));
        assertEquals("余额：100.5 断球币", text(me, R.id.tv_balance));
        // The recharge and cloud-currency links carry the signed-in user's id as userId.
        assertOpensWeb(main, me.findViewById(R.id.tv_recharge), server.baseUrl() + "/page/user/recharge?userId=10001");
        assertOpensWeb(main, me.findViewById(R.id.tv_cloud_currency), server.baseUrl() + "/page/user/cloudcurrency?userId=10001");

        // Signed in on another device: the stale session returns the tab to its signed-out view.
        String token = ClientHelper.accessToken();
        // Signing in again from outside the app issues a new token. The assert proves the token
        // really changed, which makes the stored one stale.
        assertFalse(token.equals(new SignInImpl().setPhoneNumber("13800138000").setPassword("abc12345").execute().getToken()));
        // Re-entering the tab with the stale token clears the stored user and shows the expiry
        // toast.
        meTab(main, false);
        assertFalse(ClientHelper.userExists());
        assertEquals("登录过期或已在其它设备登录", ShadowToast.getTextOfLatestToast());
        // The item list is neither rebuilt nor duplicated by the sign-out.
        assertEquals(12, items.getChildCount());
    }

    @Test
    public void failedUserInfoRefreshSignsOutAndShowsTheSignedOutView() throws IOException {
        signInSeeded();
        MainActivity main = LauncherTest.launchToMain();
        meTab(main, true);
        // With the server stopped, the refresh on re-entering the tab fails, and that failure
        // alone must still clear the stored user and show the signed-out header.
        server.stop();
        server = null;
        meTab(main, false);
        assertFalse(ClientHelper.userExists());
    }

    @Test
    public void personalDataChangesNicknameAndAvatar() {
        // A fresh user's default nickname ends in the last four digits of its phone number, which
        // the wait below relies on.
        String[] key = server.createUser("13900001111", "pw123456");
        ClientHelper.saveUserKey(key[0], key[1]);
        MainActivity main = LauncherTest.launchToMain();
        final View me = meTab(main, true);
        me.findViewById(R.id.civ_avatar_signed).performClick();
        final PersonalActivity personal = startNext(main, PersonalActivity.class);
        final EditText nickname = (EditText) personal.findViewById(R.id.et_nickname);
        final TextView button = (TextView) personal.findViewById(R.id.tv_edit_or_submit);
        waitFor("the user's data", 3000, () -> "用户1111".equals(nickname.getText().toString()));
        // The field stays disabled until the button is pressed; the same button then submits.
        assertFalse(nickname.isEnabled());

        // Only letters, digits, '_' and '-' are taken: an all-punctuation name is empty.
        button.performClick();
        assertTrue(nickname.isEnabled());
        nickname.setText("!? ~");
        // The toast count is taken before submitting, so the later equality proves the rejected
        // name produced no toast and no request result.
        int toasts = ShadowToast.shownToastCount();
        button.performClick();
        // Filtering removes every character of "!? ~", leaving an empty name. The field shows an
        // inline error and the button stays in submit mode.
        assertEquals("昵称不能为空", String.valueOf(nickname.getError()));
        assertEquals("提交", button.getText().toString());
        pump(500);
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals("用户1111", text(me, R.id.tv_nickname));

        // The space is removed and the CJK characters are kept as letters, so the stored name is
        // the input without its space.
        nickname.setText("新名字 2");
        button.performClick();
        // A valid submit returns the field to read-only and the button to edit mode at once, with
        // no pump in between. The me tab updates only once the server replies.
        assertFalse(nickname.isEnabled());
        assertEquals("编辑", button.getText().toString());
        waitFor("the new nickname on the me tab", 5000, () -> "新名字2".equals(text(me, R.id.tv_nickname)));

        // Avatar: storage permission (denied once), photo picker, uCrop, upload.
        answerPermission(personal, PackageManager.PERMISSION_DENIED);
        assertEquals("没有存储权限，无法更换头像", ShadowToast.getTextOfLatestToast());
        // No picker: the latest start is still the permission dialog.
        assertNull(shadowOf(personal).peekNextStartedActivityForResult().intent.getComponent());
        answerPermission(personal, PackageManager.PERMISSION_GRANTED);
        // Once permission is granted, the next start for result is the photo picker.
        ShadowActivity.IntentForResult pick = shadowOf(personal).getNextStartedActivityForResult();
        assertEquals(PhotoPickerActivity.class.getName(), pick.intent.getComponent().getClassName());
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
        writePng(photo, 60);
        ArrayList<String> paths = new ArrayList<>();
        paths.add(photo.getAbsolutePath());
        // The picker's result is supplied by hand, with the SELECTED_PHOTOS extra holding the path
        // of the 60 px file.
        shadowOf(personal).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS", paths));
        ShadowActivity.IntentForResult crop = shadowOf(personal).getNextStartedActivityForResult();
        assertEquals(69, crop.requestCode);
        // The crop is started with the picked file as its input URI.
        assertEquals(Uri.fromFile(photo), crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        Uri cropped = UCrop.getOutput(crop.intent);
        // A 40 px PNG is written at uCrop's output path and returned as the crop result. Its width
        // differs from both the 60 px pick and the 96 px server avatar, so the avatar wait can
        // only pass on the cropped upload.
        writePng(new File(cropped.getPath()), 40);
        shadowOf(personal).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped));
        assertAvatarWidth(me, 40);
        assertEquals("头像修改成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsShowCacheVersionUpdateAndSignOut() throws IOException {
        String[] key = server.createUser("13900002222", "pw123456");
        // Two units of one product give the user a non-empty cart and a badge, both of which
        // sign-out must clear.
        server.addToCart(key[0], "1001", 2);
        ClientHelper.saveUserKey(key[0], key[1]);
        MainActivity main = LauncherTest.launchToMain();
        final View cart = tab(main, 3, CartFragment.class);
        waitFor("the cart orders", 5000, () -> cart.findViewById(R.id.rv_item).getVisibility() == View.VISIBLE);
        final View badge = ((TabLayout) main.findViewById(R.id.tl_navigation)).getTabAt(3).getCustomView()
                .findViewById(R.id.iv_superscript);
        waitFor("the cart badge", 5000, () -> badge.getVisibility() == View.VISIBLE);
        View me = meTab(main, true);
        // The image cache must be non-empty so that clearing it visibly changes the size shown.
        waitFor("the tab icons in the image cache", 5000, () -> ClientHelper.imageManager().cacheSize() > 0);
        pump(300);
        me.findViewById(R.id.tv_settings).performClick();
        final SettingsActivity settings = startNext(main, SettingsActivity.class);
        View root = settings.findViewById(android.R.id.content);
        // The label is compared with Formatter's text for the same byte count, so the check holds
        // whatever unit the size falls in.
        assertEquals(Formatter.formatFileSize(settings, ClientHelper.imageManager().cacheSize()), text(root, R.id.tv_cache_size));
        root.findViewById(R.id.ll_cache).performClick();
        assertEquals(0, ClientHelper.imageManager().cacheSize());
        assertEquals(Formatter.formatFileSize(settings, 0), text(root, R.id.tv_cache_size));
        assertEquals("v1.0.0", text(root, R.id.tv_version_name));

        root.findViewById(R.id.ll_check_update).performClick();
        // Check update answers with a toast that names the offered version.
        waitFor("the upgrade answer", 5000, () -> "发现新版本 2.0.0".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        assertEquals(View.VISIBLE, root.findViewById(R.id.btn_sign_out).getVisibility());
        // Sign-out closes settings and clears the user locally. The me header, cart list and badge
        // switch to their empty states without the tabs being reopened.
        root.findViewById(R.id.btn_sign_out).performClick();
        waitFor("settings to close", 5000, settings::isFinishing);
        assertFalse(ClientHelper.userExists());
        assertEquals(View.VISIBLE, me.findViewById(R.id.layout_signed_out).getVisibility());
        assertEquals(View.GONE, me.findViewById(R.id.layout_signed_in).getVisibility());
        assertEquals(View.GONE, cart.findViewById(R.id.rv_item).getVisibility());
        assertEquals(View.VISIBLE, cart.findViewById(R.id.ll_empty).getVisibility());
        assertEquals(View.GONE, badge.getVisibility());
        // The server was told: the session is gone there too.
        ClientHelper.saveUserKey(key[0], key[1]);
        try {
            new UserBaseInfoImpl().execute();
            fail("the old session still works");
        } catch (IOException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("3,"));
        }
    }

    @Test
    public void settingsWithoutServerStillSignOutLocally() throws IOException {
        signInSeeded();
        MainActivity main = LauncherTest.launchToMain();
        View me = meTab(main, true);
        me.findViewById(R.id.tv_settings).performClick();
        final SettingsActivity settings = startNext(main, SettingsActivity.class);
        // The server is stopped before the check, so the update request fails and shows the
        // network toast.
        server.stop();
        server = null;
        settings.findViewById(R.id.ll_check_update).performClick();
        waitFor("the network failure", 5000, () -> "请检查网络连接".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        // Sign-out still completes and clears the user locally even when no server can be reached.
        settings.findViewById(R.id.btn_sign_out).performClick();
        waitFor("settings to close", 5000, settings::isFinishing);
        assertFalse(ClientHelper.userExists());
        assertEquals(View.VISIBLE, me.findViewById(R.id.layout_signed_out).getVisibility());
        // Signed out, the settings screen offers no sign-out.
        me.findViewById(R.id.tv_settings).performClick();
        View again = startNext(main, SettingsActivity.class).findViewById(android.R.id.content);
        assertEquals(View.GONE, again.findViewById(R.id.btn_sign_out).getVisibility());
    }
}
