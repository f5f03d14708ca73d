/*
 * Sign-in contract for phone-and-password login and for WeChat or QQ login through the Umeng
 * social SDK. The view supplies the input, the auth listener and an Activity, and it shows errors
 * and progress.
 */
package net.cyneza.common.contract;

import android.app.Activity;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public interface ISignIn {
    interface View extends IBase.View {
        void finish();

        String getPhoneNumber();

        String getPassword();

        void setSignInEnabled(boolean enabled);

        void setPhoneNumberError(int resId);

        void setPhoneNumberError(CharSequence charSequence);

        void setPasswordError(int resId);

        void setPasswordError(CharSequence charSequence);

        UMAuthListener getUMAuthListener();

        Activity getActivityContext();
        
        void onLoginStarted();

        void onLoginCompleted();

        void toSignUpView();

        void toResetPasswordView();

        void showDownloadWechatDialog();
    }

    interface Presenter extends IBase.Presenter<ISignIn.View> {
        void toSignIn();

        void toSignByWeChat();

        void toSignByQQ();
        
        /**
         * Takes the platform as a SHARE_MEDIA value and the authorization info as a string map.
         */
        void onAuthCompleted(SHARE_MEDIA share_media, Map<String,String> info);

    }

}
