/*
 * Password reset contract: the view supplies the phone number, verification code and new password,
 * runs the resend countdown and shows field errors. The presenter sends the code and performs the
 * reset.
 */
package net.cyneza.common.contract;

public interface IResetPassword {
    interface View extends IBase.View {
        void finish();

        String getPhoneNumber();

        String getVerificationCode();

        String getPassword();

        void setResetPasswordEnabled(boolean enable);

        void startCountTimer();

        void cancelCountTimer();

        /**
         * Each field error setter comes in two forms, taking either a string resource id or
         * literal text.
         */
        void setPhoneNumberError(int resId);

        void setPhoneNumberError(CharSequence charSequence);

        void setVerificationCodeError(int resId);

        void setVerificationCodeError(CharSequence charSequence);

        void setPasswordError(int resId);

        void setPasswordError(CharSequence charSequence);

    }

    interface Presenter extends IBase.Presenter<View> {
        void toSendVerificationCode();

        void toResetPassword();

    }

}
