/*
 * Drives the password-reset screen: it reads the phone, code and password from the view, validates
 * them, and calls a send-code model and a reset model whose callbacks update the view. A code must
 * be requested successfully before a reset can pass validation, because that success is what
 * stores the verification id. On a successful reset the returned user key is saved and a
 * "reset_password_success" pack is posted through CandyBox, which the sign-in presenter listens
 * for to close its own screen.
 */
package net.cyneza.common.presenter;

import java.util.Map;

import net.cyneza.common.ClientHelper;
import net.cyneza.common.R;
import net.cyneza.common.contract.IResetPassword;
import net.cyneza.common.model.Api;
import net.cyneza.common.model.ResetPasswordImpl;
import net.cyneza.common.model.SendVerificationCodeImpl;
import net.cyneza.common.model.WeakListener;
import net.cyneza.common.model.bean.UserKey;
import net.cyneza.common.util.CandyBox;
import net.cyneza.common.util.Pack;
import net.cyneza.common.util.Utils;

public class ResetPasswordPresenter extends BasePresenter<IResetPassword.View> implements IResetPassword.Presenter {
    /**
     * Set in onCreate and cleared in onDestroy; the check helpers dereference it, so they must
     * only run between those two calls.
     */
    private IResetPassword.View mView;
    private Api.ISendVerificationCode mSendModel;
    private Api.IResetPassword mResetPasswordModel;

    private String mPhoneNumber;
    /**
     * Filled only by a successful send-code response; checkVerificationCode treats null as no code
     * having been requested yet.
     */
    private String mVerificationId;
    private String mVerificationCode;
    private String mPassword;

    @Override
    public void onCreate(IResetPassword.View view) {
        mView = view;
    }

    @Override
    public void onDestroy() {
        mView = null;
        super.onDestroy();
    }

    @Override
    public void toSendVerificationCode() {
        if (checkPhone()) {
            // The model is created lazily once and reused; each call re-applies the phone number
            // and use type before sending.
            if (mSendModel == null) mSendModel = new SendVerificationCodeImpl();
            // The reset flow sends use type 1, where the sign-up presenter sends 0 to the same
            // model.
            mSendModel.setPhoneNumber(mPhoneNumber).setUseType(1).send(new WeakListener<Map<String, String>, IResetPassword.View>(mView) {
                @Override
                public void onStart(IResetPassword.View view) {
                    super.onStart(view);
                    // The countdown starts with the request and is cancelled in onFailure, so it
                    // only keeps running after a request that did not fail.
                    view.startCountTimer();
                }
                @Override
                public void onSuccess(IResetPassword.View view, Map<String, String> result) {
                    // The id from the "verifyCodeId" entry is what lets checkVerificationCode pass
                    // later; a response without that entry leaves the field null.
                    mVerificationId = result.get("verifyCodeId");
                    view.toast(R.string.sign_inup_page_warning_verify_code_get_success);
                }
                @Override
                public void onFailure(IResetPassword.View view, int code, String msg) {
                    super.onFailure(view, code, msg);
                    view.cancelCountTimer();
                }
            });
        }
    }

    @Override
    public void toResetPassword() {
        // The single & evaluates all three checks, so a bad phone and a bad password both show
        // their errors at once instead of only the first.
        if (checkPhone() & checkVerificationCode() & checkPassword()) {
            if (mResetPasswordModel == null) mResetPasswordModel = new ResetPasswordImpl();

            mResetPasswordModel.setPhoneNumber(mPhoneNumber).setVerificationCode(mVerificationCode).setPassword(mPassword)
                    .send(new WeakListener<UserKey, IResetPassword.View>(mView) {
                        @Override
                        public void onStart(IResetPassword.View view) {
                            super.onStart(view);
                            // The button stays disabled for the request and is re-enabled only in
                            // onFailure; on success the screen finishes instead.
                            view.setResetPasswordEnabled(false);
                        }
                        @Override
                        public void onSuccess(IResetPassword.View view, UserKey result) {
                            //重置密码成功后直接登录
                            ClientHelper.saveUserKey(result);
                            // Posted before finish so the sign-in presenter's eater also closes
                            // the sign-in screen.
                            CandyBox.put(Pack.empty("reset_password_success"));
                            view.finish();
                        }
                        @Override
                        public void onFailure(IResetPassword.View view, int code, String msg) {
                            super.onFailure(view, code, msg);
                            view.setResetPasswordEnabled(true);
                        }
                    });
        }
    }

    private boolean checkPhone() {
        // The cached field is refreshed from the view on every check, so the request always uses
        // what is currently entered.
        mPhoneNumber = mView.getPhoneNumber();
        if (!Utils.isMobilePhone(mPhoneNumber)) {
            mView.setPhoneNumberError(R.string.sign_inup_page_warning_phone_number);
            return false;
        }
        return true;
    }

    private boolean checkVerificationCode() {
        // Without a stored id the entered code is not read at all, and the user is told to request
        // one first.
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

}
