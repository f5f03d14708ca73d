/*
 * Profile editing contract: the view supplies the avatar file and nickname and shows nickname
 * errors, and the presenter uploads both, returning a boolean for the nickname.
 */
package net.cyneza.common.contract;

import java.io.File;

public interface IPersonal {
    interface View extends IBase.View{
        File getAvatarPath();

        void setAvatar(String url);

        void setNickname(String nickname);

        String getNickname();

        void setNicknameError(int resId);

        void setNicknameError(String error);
    }

    interface Presenter extends IBase.Presenter<View> {
        boolean toUploadNickname();

        void toUploadAvatar();
    }

}
