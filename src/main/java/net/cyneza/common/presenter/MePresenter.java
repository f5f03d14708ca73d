/*
 * Backs the "me" page: it starts in the signed-out view, loads user info when a user is stored,
 * and loads the menu items. A successful load keeps the info in mUserBaseInfo and fills the view
 * through setData, which switches to the signed-in view. mEater reloads or replaces the info when
 * CandyBox broadcasts sign-in, payment, expiry or profile changes. toUpdatePersonal hands the
 * current info to the personal screen in a "to_update_personal" pack.
 */
package net.cyneza.common.presenter;

import android.support.annotation.NonNull;

import java.util.List;

import net.cyneza.common.ClientHelper;
import net.cyneza.common.contract.IMe;
import net.cyneza.common.model.MeItemUIImpl;
import net.cyneza.common.model.UserBaseInfoImpl;
import net.cyneza.common.model.WeakListener;
import net.cyneza.common.model.bean.MeItemUI;
import net.cyneza.common.model.bean.UserBaseInfo;
import net.cyneza.common.util.CandyBox;
import net.cyneza.common.util.FloatNumberUtil;
import net.cyneza.common.util.Pack;

public class MePresenter extends BasePresenter<IMe.View> implements
    IMe.Presenter
{

  private IMe.View mView;
  private UserBaseInfo mUserBaseInfo;
  @Override public void onCreate(IMe.View view)
  {
    mView = view;
    // 及时切换到设置为登出视图
    mView.switchToSignedOutView();
    // 判断当前是否已经登录了
    if (ClientHelper.userExists())
    {
      // 获取 access token
      String token = ClientHelper.accessToken();
      // 如果用户已经登录，那么去更新用户信息
      doLoadUserBaseInfo(token);
    }
    // Menu items load whether or not a user is signed in; setData loads them again if the view
    // still has none.
    loadMeItem();
    CandyBox.register(mEater);
  }

  @Override public void onDestroy()
  {
    CandyBox.unregister(mEater);
    mView = null;
    super.onDestroy();
  }

  @Override public void doLoadUserBaseInfo(String accessToken)
  {
    new UserBaseInfoImpl()
        .setAccessToken(accessToken)
        .send(new WeakListener<UserBaseInfo, IMe.View>(mView){
          @Override public void onSuccess(IMe.View view, UserBaseInfo info){
            // Kept for toUpdatePersonal, which does nothing until this is set.
            mUserBaseInfo = info;
            setData(view, mUserBaseInfo);
          }

          @Override public void onFailure(IMe.View view, int code, String msg)
          {
            // Any failure signs the user out locally by clearing both the stored info and the user
            // key, and the page shows its signed-out view.
            super.onFailure(view, code, msg);
            // 如果获取用户信息时发生了错误，那么就将登录信息清除
            mUserBaseInfo = null;
            ClientHelper.removeUserBaseInfo();
            ClientHelper.removeUserKey();
            view.switchToSignedOutView();
          }
        });
  }

  @Override public void loadMeItem()
  {
    new MeItemUIImpl().send(new WeakListener<List<List<MeItemUI>>, IMe.View>(mView){
      @Override public void onSuccess(IMe.View view, List<List<MeItemUI>> result){
        view.showMeItem(result);
      }
    });
  }

  @Override public void toUpdatePersonal()
  {
    // Needs both a stored user and loaded info, otherwise the tap does nothing. The pack carries
    // this same UserBaseInfo object, which PersonalPresenter edits in place and broadcasts back as
    // "update_personal_success".
    if (ClientHelper.userExists() && mUserBaseInfo != null)
    {
      mView.toPersonalView();
      CandyBox.put(
          Pack.pack("to_update_personal", mUserBaseInfo), false);
    }
  }

  private void setData(IMe.View view, UserBaseInfo info)
  {
    view.switchToSignedInView();

    view.setAvatar(info.getAvatar());
    view.setNickname(info.getNickname());
    // The user id shown comes from the stored access id, not from the loaded info.
    view.setUserId(ClientHelper.accessId());
    view.setBalance(FloatNumberUtil.format(info.getBalance()));

    view.setRecharge(info.getRechargeUrl());
    view.setRedPackage(info.getRedPackageUrl());
    view.setCloudCurrency(info.getCloudCurrencyUrl());

    // Retries the menu load when the view reports no items, for example after the first load
    // failed.
    if(view.isMeItemEmpty()) {
      loadMeItem();
    }
  }

  private CandyBox.Eater mEater = new CandyBox.Eater(){
    @Override public void onEat(@NonNull Pack pack){
      switch (pack.getType()) {
        case "sign_up_success":
        case "sign_in_success":
        case "reset_password_success":
          if(ClientHelper.userExists()) {
            doLoadUserBaseInfo(ClientHelper.accessToken());
          }
          break;
        case "sign_expired":
          // Clears only the in-memory info and the view; unlike onFailure it leaves ClientHelper's
          // stored user data in place.
          mUserBaseInfo = null;
          mView.switchToSignedOutView();
          break;
        case "update_personal_success":
          UserBaseInfo info = (UserBaseInfo) pack.getCandy();
          // Ignored unless the view is present and active; otherwise the pack's info replaces
          // mUserBaseInfo and refills the page without a request.
          if(info != null && mView!=null && mView.isActive()){
            mUserBaseInfo = info;
            setData(mView, mUserBaseInfo);
          }
          break;
        case "pay_success":
        case "refresh_user_info":
          if(ClientHelper.userExists()) {
            doLoadUserBaseInfo(ClientHelper.accessToken());
          }
          break;
      }
    }
  };
}
