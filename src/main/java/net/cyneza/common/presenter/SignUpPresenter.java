/*
 * Runs the registration screen: it loads the user agreement in the background on creation,
 * requests a verification code for the phone, and submits the phone, code, password and channel id
 * once all fields pass and the agreement is accepted. The agreement is cached in the presenter, so
 * toGetUserAgreementInfo answers from the cache or loads it with the progress dialog and callback
 * enabled. A successful sign-up saves the returned user key and posts "sign_up_success" through
 * CandyBox, which the sign-in presenter uses to close its screen as well.
 */
package net.cyneza.common.presenter;

import java.util.Map;

import net.cyneza.common.ClientHelper;
import net.cyneza.common.R;
import net.cyneza.common.contract.ISignUp;
import net.cyneza.common.model.Api;
import net.cyneza.common.model.ClientInfo;
import net.cyneza.common.model.SendVerificationCodeImpl;
import net.cyneza.common.model.SignUpImpl;
import net.cyneza.common.model.UserAgreement;
import net.cyneza.common.model.UserAgreementImpl;
import net.cyneza.common.model.WeakListener;
import net.cyneza.common.model.bean.UserKey;
import net.cyneza.common.util.CandyBox;
import net.cyneza.common.util.Pack;
import net.cyneza.common.util.Utils;

public class SignUpPresenter extends BasePresenter<ISignUp.View> implements ISignUp.Presenter {

    private ISignUp.View mView;
    private Api.ISendVerificationCode mSendModel;
    private Api.ISignUp mSignUpModel;

    private String mPhoneNumber;
    private String mVerificationId;
    private String mVerificationCode;
    private String mPassword;
    /**
     * Null until the first agreement request succeeds; a failed load leaves it null, so the next
     * toGetUserAgreementInfo tries again.
     */
    private UserAgreement mUserAgreement;

    @Override
    public void onCreate(ISignUp.View view) {
        mView = view;
        // Passing false preloads silently: no progress dialog and no callback, only the cache is
        // filled.
        loadUserAgreementInfo(false);
    }

    @Override
    public void onDestroy() {
        mView = null;
        super.onDestroy();
    }

    @Override
    public void toSendVerificationCode() {
        if (checkPhone()) {
            if (mSendModel == null) mSendModel = new SendVerificationCodeImpl();
            // Sign-up sends use type 0, where the reset flow sends 1.
            mSendModel.setPhoneNumber(mPhoneNumber).setUseType(0).send(new WeakListener<Map<String, String>, ISignUp.View>(mView) {
                @Override
                public void onStart(ISignUp.View view) {
                    super.onStart(view);
                    view.startCountTimer();
                }
                @Override
                public void onSuccess(ISignUp.View view, Map<String, String> result) {
                    // As in the reset flow, this stored id is the only thing that lets
                    // checkVerificationCode pass.
                    mVerificationId = result.get("verifyCodeId");
                    view.toast(R.string.sign_inup_page_warning_verify_code_get_success);
                }
                @Override
                public void onFailure(ISignUp.View view, int code, String msg) {
                    super.onFailure(view, code, msg);
                    view.cancelCountTimer();
                }
            });
        }
    }

    @Override
    public void toSignUp() {
        // All four checks run because of the single &, so a missing code and an unticked agreement
        // both show their messages in one attempt.
        if (checkPhone() & checkVerificationCode() & checkPassword() & checkAgreement()) {
            if (mSignUpModel == null) mSignUpModel = new SignUpImpl();

            // The channel id from ClientInfo is sent along with the form values.
            mSignUpModel.setPhoneNumber(mPhoneNumber).setVerificationCode(mVerificationCode).setPassword(mPassword).setChannel(ClientInfo.channelId())
                    .send(new WeakListener<UserKey, ISignUp.View>(mView) {
                        @Override
                        public void onStart(ISignUp.View view) {
                            super.onStart(view);
                            // Re-enabled only on failure; success finishes the screen.
                            view.setSignUpEnabled(false);
                        }
                        @Override
                        public void onSuccess(ISignUp.View view, UserKey result) {
                            //注册成功后直接登录
                            ClientHelper.saveUserKey(result);
                            // Posted so the sign-in presenter's eater closes the sign-in screen
                            // behind this one.
                            CandyBox.put(Pack.empty("sign_up_success"));
                            view.toast(R.string.sign_inup_page_warning_register_success);
                            view.finish();
                        }
                        @Override
                        public void onFailure(ISignUp.View view, int code, String msg) {
                            super.onFailure(view, code, msg);
                            view.setSignUpEnabled(true);
                        }
                    });

        }
    }

    @Override
    public void toGetUserAgreementInfo() {
        // A cached agreement is answered at once; mView is checked because this may run after
        // onDestroy.
        if (mUserAgreement != null) {
            if (mView != null)
                mView.onGetUserAgreementInfoCompleted(mUserAgreement);
        } else loadUserAgreementInfo(true);
    }

    /**
     * With bRunCallback true, a progress dialog is shown while loading and the result is handed to
     * the view; with false, only the cache is filled.
     */
    private void loadUserAgreementInfo(final boolean bRunCallback) {
        new UserAgreementImpl().send(new WeakListener<UserAgreement, ISignUp.View>(mView) {
            @Override
            public void onStart(ISignUp.View view) {
                super.onStart(view);
                // These checks read the presenter's current mView, not the callback's view
                // argument, so nothing reaches the view once onDestroy has cleared it.
                if (bRunCallback && SignUpPresenter.this.mView != null)
                    SignUpPresenter.this.mView.ShowProgressDialog(true);
            }
            @Override
            public void onSuccess(ISignUp.View view, UserAgreement result) {

                // The result is cached in both modes, so a silent preload makes later requests
                // immediate.
                mUserAgreement = result;
                if (bRunCallback) {
                    if (SignUpPresenter.this.mView != null)
                        SignUpPresenter.this.mView.ShowProgressDialog(false);
                    if (SignUpPresenter.this.mView != null)
                        SignUpPresenter.this.mView.onGetUserAgreementInfoCompleted(mUserAgreement);
                }
            }
            @Override
            public void onFailure(ISignUp.View view, int code, String msg) {
                super.onFailure(view, code, msg);
                // The dialog is only closed in callback mode, the only mode that opened it.
                if (bRunCallback && SignUpPresenter.this.mView != null)
                        SignUpPresenter.this.mView.ShowProgressDialog(false);
            }
        });
    }

    private boolean checkPhone() {
        mPhoneNumber = mView.getPhoneNumber();
        if (!Utils.isMobilePhone(mPhoneNumber)) {
            mView.setPhoneNumberError(R.string.sign_inup_page_warning_phone_number);
            return false;
        }
        return true;
    }

    private boolean checkVerificationCode() {
        // Without an id from a successful send the code field is not read, and the user is asked
        // to request a code first.
        if (mVerificationId == null)
            mView.setVerificationCodeError(R.string.sign_inup_page_warning_verify_code_first);
        else {
            mVerificationCode = mView.getVerificationCode();
            if (Utils.isEmpty(mVerificationCode)) {
                mView.setVerificationCodeError(R.string.sign_inup_page_warning_verify_code_empty);
            } else return true;
        }
        return false;
    }

    private boolean checkPassword() {
        mPassword = mView.getPassword();
        if (!Utils.isValidPassword(mPassword)) {
            mView.setPasswordError(R.string.sign_inup_page_warning_password);
            return false;
        }
        return true;
    }

    private boolean checkAgreement() {
        // A refused agreement shows a toast rather than a field error, since the agreement has no
        // input field to mark.
        if (!mView.isAgree()) {
            mView.toast(R.string.sign_inup_page_warning_agreement);
            return false;
        }
        return true;
    }

}
