/*
 * Sign-up contract: the view supplies the phone number, password, verification code and agreement
 * consent, runs the countdown and shows errors and progress. The presenter fetches the user
 * agreement, sends the code and signs up.
 */
package net.cyneza.common.contract;

import net.cyneza.common.model.UserAgreement;

public interface ISignUp {
    public interface View extends IBase.View {
        void finish();

        boolean isAgree();

        String getPhoneNumber();

        String getPassword();

        String getVerificationCode();

        void setSignUpEnabled(boolean enable);

        /**
         * Error setters accept either a string resource id or literal text for each field.
         */
        void setPhoneNumberError(int resId);

        void setPhoneNumberError(CharSequence charSequence);

        void setVerificationCodeError(int resId);

        void setVerificationCodeError(CharSequence charSequence);

        void setPasswordError(int resId);

        void setPasswordError(CharSequence charSequence);

        void toAgreementView();

        void cancelCountTimer();

        void startCountTimer();

        void onGetUserAgreementInfoCompleted(UserAgreement userAgreement);
        
        void ShowProgressDialog(boolean show);

    }

    public interface Presenter extends IBase.Presenter<ISignUp.View> {
        void toGetUserAgreementInfo();

        void toSendVerificationCode();

        void toSignUp();

    }

}
