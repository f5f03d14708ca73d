/*
 * Backs the personal-info screen where the avatar and nickname are changed. mUserBaseInfo arrives
 * through the "to_update_personal" pack put by MePresenter and is edited in place after each
 * successful upload. The edited object is then broadcast as "update_personal_success" so the me
 * page refreshes. Both uploads require a stored user, and the nickname upload is sent only when
 * checkNickname finds a changed, non-empty name.
 */
package net.cyneza.common.presenter;

import android.support.annotation.NonNull;

import java.io.File;
import java.util.Map;

import net.cyneza.common.ClientHelper;
import net.cyneza.common.R;
import net.cyneza.common.contract.IPersonal;
import net.cyneza.common.model.UpdateAvatarImpl;
import net.cyneza.common.model.UpdateNicknameImpl;
import net.cyneza.common.model.WeakListener;
import net.cyneza.common.model.bean.UserBaseInfo;
import net.cyneza.common.util.CandyBox;
import net.cyneza.common.util.Pack;
import net.cyneza.common.util.Utils;

public class PersonalPresenter extends BasePresenter<IPersonal.View>
    implements IPersonal.Presenter
{

  private IPersonal.View mView;
  private String mNickname;
  private UserBaseInfo mUserBaseInfo;

  @Override public void onCreate(IPersonal.View view)
  {
    mView = view;
    CandyBox.register(mEater);
  }

  @Override public void onDestroy()
  {
    CandyBox.unregister(mEater);
    mView = null;
    super.onDestroy();
  }

  @Override public void toUploadAvatar()
  {
    File file = mView.getAvatarPath();
    // The avatar file comes from the view and must exist on disk; otherwise no request is sent and
    // nothing is shown.
    if (ClientHelper.userExists() && file != null && file.exists())
    {
      new UpdateAvatarImpl().setAvatarPath(file)
          .setAccessId(ClientHelper.accessId())
          .send(
              new WeakListener<Map<String, String>, IPersonal.View>(mView)
              {
                @Override public void onSuccess(
                    IPersonal.View view, Map<String, String> result)
                {
                  view.toast(R.string.personal_page_warning_avatar_modify_success);
                  String avatar = result.get("urlPath");
                  // The success toast comes first; the new avatar is applied and broadcast only
                  // when the returned "urlPath" is an HTTP URL.
                  if(Utils.isHttpUrl(avatar)) {
                    mUserBaseInfo.setAvatar(avatar);
                    view.setAvatar(avatar);
                    CandyBox.put(
                        Pack.pack("update_personal_success", mUserBaseInfo));
                  }
                }
              });
    }
  }

  @Override public boolean toUploadNickname()
  {
    if (ClientHelper.userExists() && checkNickname())
    {
      new UpdateNicknameImpl().setAccessId(ClientHelper.accessId())
          .setNickname(mNickname)
          .send(
              new WeakListener<Map<String, String>, IPersonal.View>(mView)
              {
                @Override public void onSuccess(
                    IPersonal.View view, Map<String, String> result)
                {
                  String nickname = result.get("userName");
                  // An empty "userName" in the reply leaves everything unchanged and shows no
                  // toast.
                  if(!Utils.isEmpty(nickname)) {
                    mUserBaseInfo.setNickname(nickname);
                    view.setNickname(nickname);
                    view.toast(R.string.general_alert_modify_success);
                    CandyBox.put(
                        Pack.pack("update_personal_success", mUserBaseInfo));
                  }
                }
              });

      // True means the request was sent, not that the name was saved.
      return true;
    }

    return false;
  }

  /**
   * Example: with the stored name "abc", entering "abc" returns false with no error, entering ""
   * sets the empty-name error and returns false, and entering "abd" returns true. The entered text
   * stays in mNickname for the upload.
   */
  private boolean checkNickname()
  {
    mNickname = mView.getNickname();

    if (Utils.isEmpty(mNickname))
    {
      mView.setNicknameError(R.string.personal_page_warning_nickname_empty);
    } else if(!mNickname.equals(mUserBaseInfo.getNickname())){
      return true;
    }

    return false;
  }

  private void setData(UserBaseInfo info) {
    // Skipped when the view is gone or inactive; the eater still keeps the info in mUserBaseInfo.
    if(mView != null && mView.isActive()) {
      mView.setAvatar(info.getAvatar());
      mView.setNickname(info.getNickname());
    }
  }

  private CandyBox.Eater mEater = new CandyBox.Eater(){
    @Override public void onEat(@NonNull Pack pack)
    {
      switch (pack.getType()) {
        case "to_update_personal":
          mUserBaseInfo = (UserBaseInfo) pack.getCandy();
          setData(mUserBaseInfo);
          break;
      }
    }
  };
}
