/*
 * Runs the sign-in screen along two paths: phone and password sent with the push registration id,
 * or WeChat authorization whose profile data is forwarded to a WeChat login model. Both paths save
 * the returned user id and token, post "sign_in_success" through CandyBox and finish the view. A
 * CandyBox eater registered in onCreate and removed in onDestroy closes this screen when the
 * sign-up or reset-password presenter reports success. The WeChat API object is created and
 * registered with the app id when the presenter starts.
 */
package net.cyneza.common.presenter;

import android.support.annotation.NonNull;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

import net.cyneza.common.ClientHelper;
import net.cyneza.common.R;
import net.cyneza.common.contract.ISignIn;
import net.cyneza.common.model.Api;
import net.cyneza.common.model.SignInWithRegIdImpl;
import net.cyneza.common.model.WXLoginImpl;
import net.cyneza.common.model.WeakListener;
import net.cyneza.common.model.bean.User;
import net.cyneza.common.util.CandyBox;
import net.cyneza.common.util.Pack;
import net.cyneza.common.util.Utils;

public class SignInPresenter extends BasePresenter<ISignIn.View> implements ISignIn.Presenter {

    private ISignIn.View mView;
    private IWXAPI mWXApi;

    private String mPhoneNumber;
    private String mPassword;

    private Api.ISignInWithRegId mSignInModel;

    /**
     * Other pack types are ignored; only the two success types posted by the sign-up and reset
     * flows end this screen.
     */
    private CandyBox.Eater mEater  = new CandyBox.Eater() {
        @Override
        public void onEat(@NonNull final Pack pack) {
            switch (pack.getType()) {
                case "sign_up_success":
                case "reset_password_success":
                    // onDestroy unregisters the eater before clearing mView, so the eater is
                    // removed before mView goes null.
                    mView.finish();
                    break;
            }
        }
    };

    @Override
    public void onCreate(ISignIn.View view) {
        mView = view;
        CandyBox.register(mEater);
        // The factory call and registerApp both use the same app id from ClientHelper.
        mWXApi = WXAPIFactory
                .createWXAPI(mView.getViewContext(), ClientHelper.getWeixinAppId(), true);
        mWXApi.registerApp(ClientHelper.getWeixinAppId());
    }

    @Override
    public void onDestroy() {
        CandyBox.unregister(mEater);
        mView = null;
        super.onDestroy();
    }

    @Override
    public void toSignIn() {
        // The single & runs both checks, so phone and password errors appear together.
        if (checkPhone() & checkPassword()) {
            if (mSignInModel == null) mSignInModel = new SignInWithRegIdImpl();
            // The current JPush registration id is sent with the credentials, as the WeChat path
            // also does.
            mSignInModel.setPhoneNumber(mPhoneNumber).setPassword(mPassword).setRegId(ClientHelper.getJPushRegistrationID())
                    .send(new WeakListener<User, ISignIn.View>(mView) {
                        @Override
                        public void onStart(ISignIn.View view) {
                            super.onStart(view);
                            // Sign-in is disabled here and re-enabled only in onFailure, which
                            // blocks a second submit while the request runs; on success the view
                            // finishes instead.
                            view.setSignInEnabled(false);
                            view.onLoginStarted();
                        }
                        @Override
                        public void onSuccess(ISignIn.View view, User result) {
                            ClientHelper.saveUserKey(result.getId(), result.getToken());
                            // Posted after the key is saved, so anything reacting to this pack
                            // already sees the new session.
                            CandyBox.put(Pack.empty("sign_in_success"));
                            view.onLoginCompleted();
                            view.finish();
                        }
                        @Override
                        public void onFailure(ISignIn.View view, int code, String msg) {
                            super.onFailure(view, code, msg);
                            view.setSignInEnabled(true);
                            view.onLoginCompleted();
                        }
                    });
        }
    }

    @Override
    public void toSignByWeChat() {
        UMShareAPI api = UMShareAPI.get(mView.getViewContext());
        // If WeChat is not installed no authorization starts and a download dialog is shown;
        // otherwise the result arrives through the view's UM auth listener.
        if (api.isInstall(mView.getActivityContext(), SHARE_MEDIA.WEIXIN))
            api.getPlatformInfo(mView.getActivityContext(), SHARE_MEDIA.WEIXIN, mView.getUMAuthListener());
        else mView.showDownloadWechatDialog();
    }

    @Override
    public void onAuthCompleted(SHARE_MEDIA share_media, Map<String, String> data) {
        // The regex removes UTF-16 surrogate code units, that is, characters outside the Basic
        // Multilingual Plane such as emoji, so a name made only of emoji becomes empty.
        String nickname = data.get("name").replaceAll("[\\ud800\\udc00-\\udbff\\udfff\\ud800-\\udfff]","");
        // An empty name gets a prefix plus the current time as MMddHHmm; at 14:07 on 5 March the
        // suffix is "03051407".
        if (nickname.isEmpty()) {
            SimpleDateFormat sdf = new SimpleDateFormat("MMddHHmm");
            String time = sdf.format(Calendar.getInstance().getTime());
            nickname = mView.getViewContext().getString(R.string.sign_inup_page_warning_weixin_default_nickname_prefix) + time ;
        }

        // Only WEIXIN is handled; any other platform leaves the switch without sending a request.
        switch (share_media) {
            case WEIXIN:
                new WXLoginImpl().setRegId(ClientHelper.getJPushRegistrationID())
                        .setUnionId(data.get("unionid")).setOpenId(data.get("openid"))
                        .setNickName(nickname).setHeadUrl(data.get("iconurl"))
                        .send(new WeakListener<User, ISignIn.View>(mView) {
                            @Override
                            public void onStart(ISignIn.View view) {
                                super.onStart(view);
                            }
                            @Override
                            public void onSuccess(ISignIn.View view, User result) {
                                ClientHelper.saveUserKey(result.getId(), result.getToken());
                                CandyBox.put(Pack.empty("sign_in_success"));
                                view.onLoginCompleted();
                                view.finish();
                            }
                            @Override
                            public void onFailure(ISignIn.View view, int code, String msg) {
                                super.onFailure(view, code, msg);
                                // This path never disabled a button, so failure only calls
                                // onLoginCompleted.
                                view.onLoginCompleted();
                            }
                        });
                break;
        }
    }

    @Override
    public void toSignByQQ() {

    }

    private boolean checkPhone(){
        // The field is refreshed from the view on each check, so the request always carries the
        // current input.
        mPhoneNumber = mView.getPhoneNumber();
        if (!Utils.isMobilePhone(mPhoneNumber)) {
            mView.setPhoneNumberError(R.string.sign_inup_page_warning_phone_number);
            return false;
        }
        return true;
    }

    private boolean checkPassword() {
        mPassword = mView.getPassword();
        if (!Utils.isValidPassword(mPassword)) {
            mView.setPasswordError(R.string.sign_inup_page_warning_password);
            return false;
        }
        return true;
    }

}
