/*
 * Runs the phone sign-in, WeChat sign-in, sign-up and password-reset screens, starting from a main
 * screen opened on the me tab, against the test server. openSignIn builds MainActivity, selects
 * tab 4, taps the signed-out header and registers a CandyBox listener that records each event
 * type, so tests can check which success event was sent. The After method unregisters the
 * listener, so listeners do not pile up across tests. Each test types and clicks, then checks
 * inline errors, toasts, screens finishing, the stored user, and the me and cart tabs updating.
 */
package net.cyneza.common;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import net.cyneza.common.util.CandyBox;
import net.cyneza.common.view.CartFragment;
import net.cyneza.common.view.MainActivity;
import net.cyneza.common.view.MeFragment;
import net.cyneza.common.view.ResetPasswordActivity;
import net.cyneza.common.view.SignInActivity;
import net.cyneza.common.view.SignUpActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Sign in (phone, WeChat), sign up and password reset, from the me tab as a user goes. */
public class SignInTest extends AppTest {
    /**
     * Types of the events received during a test, in arrival order.
     */
    private final List<String> packs = new ArrayList<>();
    private final CandyBox.Eater eater = pack -> packs.add(pack.getType());
    /**
     * Set by openSignIn; nickname() reads the me tab of this screen.
     */
    private MainActivity main;

    @After
    public void stopListening() {
        CandyBox.unregister(eater);
    }

    /** The main screen on the me tab, and the sign-in screen its signed-out panel opens. */
    private SignInActivity openSignIn() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tl_navigation)).getTabAt(4).select();
        pump(200);
        tab(main, MeFragment.class).getView().findViewById(R.id.layout_signed_out).performClick();
        // The listener is registered only after the main screen is set up, so it records events
        // from the sign-in flow onward.
        CandyBox.register(eater);
        return startNext(main, SignInActivity.class);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static CharSequence error(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getError();
    }

    private static void waitToast(final String text) {
        // String.valueOf turns a missing toast into "null", so the wait keeps polling instead of
        // throwing.
        waitFor("toast " + text, 5000, () -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    private String nickname() {
        return ((TextView) tab(main, MeFragment.class).getView().findViewById(R.id.tv_nickname)).getText().toString();
    }

    @Test
    public void signInWithPhoneAndPassword() {
        // Seeded user 10001 gets one cart line, which the cart must show once sign-in succeeds.
        server.addToCart("10001", "1001", 2);
        final SignInActivity in = openSignIn();

        // A ten-digit phone number and a three-character password both fail the local checks. No
        // ProgressDialog is shown, which proves no request was sent.
        type(in, R.id.et_phone_number, "1380013800");
        type(in, R.id.et_password, "abc");
        click(in, R.id.btn_sign_in);
        pump(300);
        assertEquals("请输入正确的手机号码", String.valueOf(error(in, R.id.et_phone_number)));
        assertEquals("密码格式不正确", String.valueOf(error(in, R.id.et_password)));
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse("nothing sent", d instanceof ProgressDialog);

        type(in, R.id.et_phone_number, "13800138000");
        // The format is valid but the password is wrong. The server's answer comes back as a
        // toast, the button is enabled again, and nothing is stored.
        type(in, R.id.et_password, "abc12399");
        click(in, R.id.btn_sign_in);
        waitToast("密码错误");
        assertTrue(in.findViewById(R.id.btn_sign_in).isEnabled());
        assertFalse(in.isFinishing());
        assertFalse(ClientHelper.userExists());

        type(in, R.id.et_password, "abc12345");
        click(in, R.id.btn_sign_in);
        waitFor("the sign-in screen to close", 5000, in::isFinishing);
        assertEquals("10001", ClientHelper.accessId());
        assertTrue(packs.contains("sign_in_success"));
        // The me and cart tabs update while the sign-in screen is in front, without being selected
        // again.
        waitFor("the me tab to show the user", 5000, () -> "测试用户".equals(nickname()));
        assertEquals(View.VISIBLE, tab(main, MeFragment.class).getView().findViewById(R.id.layout_signed_in).getVisibility());
        final RecyclerView cart = (RecyclerView) tab(main, CartFragment.class).getView().findViewById(R.id.rv_item);
        waitFor("the cart to load", 5000, () -> cart.getAdapter().getItemCount() == 1 && cart.getVisibility() == View.VISIBLE);
    }

    @Test
    public void weChatSignIn() {
        final SignInActivity in = openSignIn();
        click(in, R.id.btn_sign_by_wechat);
        pump(300);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("您还没有安装微信，是否去下载？", ((TextView) d.findViewById(R.id.dialog_confirm_text)).getText().toString());
        d.findViewById(R.id.dialog_confirm_cancel).performClick();
        assertFalse(d.isShowing());

        // The activity itself is the UMeng auth listener, so the test calls its callbacks directly
        // instead of going through the SDK.
        UMAuthListener sdk = in;
        sdk.onStart(SHARE_MEDIA.WEIXIN);
        // The error callback shows the failure toast and leaves the screen open.
        sdk.onError(SHARE_MEDIA.WEIXIN, 2, new Throwable("denied"));
        assertEquals("微信登录失败", String.valueOf(ShadowToast.getTextOfLatestToast()));

        Map<String, String> data = new HashMap<>();
        // The name given here does not become the nickname. The me tab ends up with a generated
        // name of a fixed prefix and eight digits, which the last wait matches.
        data.put("name", "\ud83d\ude00\ud83c\udf89");
        data.put("unionid", "union-1");
        data.put("openid", "open-1");
        data.put("iconurl", "http://127.0.0.1/head.png");
        sdk.onStart(SHARE_MEDIA.WEIXIN);
        sdk.onComplete(SHARE_MEDIA.WEIXIN, 2, data);
        waitFor("the sign-in screen to close", 5000, in::isFinishing);
        assertTrue(ClientHelper.userExists());
        assertTrue(packs.contains("sign_in_success"));
        waitFor("the me tab to show the WeChat user", 5000, () -> nickname().matches("微信用户\\d{8}"));
    }

    @Test
    public void signUp() {
        final SignInActivity in = openSignIn();
        click(in, R.id.tv_sign_up);
        final SignUpActivity up = startNext(in, SignUpActivity.class);

        click(up, R.id.tv_agreement);
        waitFor("the agreement page", 5000, () -> shadowOf(up).peekNextStartedActivity() != null);
        assertTrue(openedUrl(up).endsWith("/page/agreement"));

        String phone = "13912345678";
        type(up, R.id.et_phone_number, phone);
        type(up, R.id.et_password, "secret66");
        click(up, R.id.btn_sign_up);
        // Signing up before requesting a code is refused with an error on the code field.
        assertEquals("请先获取验证码", String.valueOf(error(up, R.id.et_verification_code)));

        click(up, R.id.btn_verify);
        waitToast("验证码已发送，请注意查收");
        final TextView verify = (TextView) up.findViewById(R.id.btn_verify);
        // After the code is sent, the verify button is disabled and shows a countdown of digits
        // followed by "s".
        waitFor("the countdown", 3000, () -> !verify.isEnabled() && verify.getText().toString().matches("\\d+s"));
        // lastCode returns the code the test server issued for this phone.
        String code = server.lastCode(phone);
        assertNotNull(code);

        type(up, R.id.et_verification_code, code);
        click(up, R.id.btn_sign_up);
        // With the right code but the agreement box unchecked, only a toast appears.
        assertEquals("请先阅读并同意用户协议", String.valueOf(ShadowToast.getTextOfLatestToast()));

        ((CheckBox) up.findViewById(R.id.cb_agree)).setChecked(true);
        // Picks a code that is sure to be wrong: 111111 if the real code is 000000, otherwise
        // 000000.
        type(up, R.id.et_verification_code, code.equals("000000") ? "111111" : "000000");
        click(up, R.id.btn_sign_up);
        waitToast("验证码错误或已过期");
        assertTrue(up.findViewById(R.id.btn_sign_up).isEnabled());
        assertFalse(ClientHelper.userExists());

        type(up, R.id.et_verification_code, code);
        click(up, R.id.btn_sign_up);
        // Success closes both sign-up and the sign-in screen beneath it and sends sign_up_success.
        // The new nickname ends in the phone's last four digits.
        waitFor("the sign-up and sign-in screens to close", 5000, () -> up.isFinishing() && in.isFinishing());
        assertTrue(ClientHelper.userExists());
        assertTrue(packs.contains("sign_up_success"));
        waitFor("the me tab to show the new user", 5000, () -> "用户5678".equals(nickname()));
    }

    @Test
    public void resetPassword() {
        final SignInActivity in = openSignIn();
        click(in, R.id.tv_reset_password);
        final ResetPasswordActivity reset = startNext(in, ResetPasswordActivity.class);
        final TextView verify = (TextView) reset.findViewById(R.id.btn_verify);

        type(reset, R.id.et_phone_number, "13700137000");
        click(reset, R.id.btn_verify);
        // An unregistered phone gets a toast, and the verify button is enabled again, so no
        // countdown keeps running.
        waitToast("该手机号尚未注册");
        waitFor("the countdown to stop", 3000, verify::isEnabled);

        String phone = "13800138000";
        type(reset, R.id.et_phone_number, phone);
        click(reset, R.id.btn_verify);
        waitToast("验证码已发送，请注意查收");
        type(reset, R.id.et_verification_code, server.lastCode(phone));
        type(reset, R.id.et_password, "newpass88");
        // A valid reset also signs in as user 10001 and closes both the reset and the sign-in
        // screens.
        click(reset, R.id.btn_confirm);
        waitFor("the reset and sign-in screens to close", 5000, () -> reset.isFinishing() && in.isFinishing());
        assertEquals("10001", ClientHelper.accessId());
        assertTrue(packs.contains("reset_password_success"));
        waitFor("the me tab to show the user", 5000, () -> "测试用户".equals(nickname()));

        // With the stored key removed, a fresh sign-in screen must refuse the old password and
        // accept the new one.
        ClientHelper.removeUserKey();
        final SignInActivity again = Robolectric.buildActivity(SignInActivity.class).setup().get();
        type(again, R.id.et_phone_number, phone);
        type(again, R.id.et_password, "abc12345");
        click(again, R.id.btn_sign_in);
        waitToast("密码错误");
        type(again, R.id.et_password, "newpass88");
        click(again, R.id.btn_sign_in);
        waitFor("sign-in with the new password", 5000, again::isFinishing);
        assertTrue(ClientHelper.userExists());
    }
}
