/*
 * Backs the main screen: onCreate configures the UI from the stored navigation config, fetches
 * upgrade info and, for a signed-in user, the cart count, then registers mEater with CandyBox to
 * react to broadcast packs. Unread-message and share-info requests run only when the view asks for
 * them. onDestroy unregisters mEater before clearing mView; the eater's handlers also check mView
 * for null.
 */
package net.cyneza.common.presenter;

import android.support.annotation.NonNull;

import net.cyneza.common.ClientHelper;
import net.cyneza.common.contract.IMain;
import net.cyneza.common.model.AppShareInfo;
import net.cyneza.common.model.AppShareInfoImpl;
import net.cyneza.common.model.AppUpgradeImpl;
import net.cyneza.common.model.CartNum;
import net.cyneza.common.model.GetCartNumImpl;
import net.cyneza.common.model.NavigationConfig;
import net.cyneza.common.model.UnreadMsgCountImpl;
import net.cyneza.common.model.WeakListener;
import net.cyneza.common.model.bean.AppUpgradeInfo;
import net.cyneza.common.util.CandyBox;
import net.cyneza.common.util.CartNumSingleton;
import net.cyneza.common.util.Pack;

public class MainPresenter extends BasePresenter<IMain.View>
    implements IMain.Presenter {

  private IMain.View mView;

  @Override public void onCreate(IMain.View view) {
    mView = view;
    // 配置界面视图
    NavigationConfig config = ClientHelper.getNavigationConfig();
    // Falls back to the default layout when no config was saved, for example because the
    // launcher's request failed, or when the saved one is invalid.
    if(config != null && config.isValid())
      view.configUI(config);
    else
    // 使用默认配置
      view.configUI();

    // 获取应用版本信息
    getAppUpgradeInfo();
    getShopcartNum();
    CandyBox.register(mEater);
  }

  @Override public void onDestroy() {
    CandyBox.unregister(mEater);
    mView = null;
    super.onDestroy();
  }

  private void getShopcartNum(){
    // With no stored user, no cart count is requested at all.
    if (ClientHelper.userExists())
    {
      new GetCartNumImpl()
          .setAccessId(ClientHelper.accessId())
          .send(new WeakListener<CartNum, IMain.View>(mView)
          {
            @Override public void onSuccess(IMain.View view, CartNum result)
            {
              // The count goes to the shared singleton first, so the "refresh_shopcart_num"
              // handler below, which reads it back, stays in step.
              CartNumSingleton.getInstance().updateNum(result.getSize());
              // The singleton posts only a change, so a new main screen is shown the count here.
              if(view != null) {
                view.showCartNum(result.getSize());
              }
            }
          });
    }
  }


  private void getAppUpgradeInfo() {
    new AppUpgradeImpl()
        .send(
            new WeakListener<AppUpgradeInfo, IMain.View>(mView) {
              @Override public void onSuccess(
                  IMain.View view, AppUpgradeInfo result) {
                view.onAppUpgrade(result);
              }
            });
  }

  @Override public void getUnreadMsgCount() {
    // A signed-out user still sends the request, with an empty access id.
    String userId = "";
    if(ClientHelper.userExists()) {
      userId = ClientHelper.accessId();
    }

    new UnreadMsgCountImpl()
        .setAccessId(userId)
        .send(
            new WeakListener<Integer, IMain.View>(mView) {
              @Override public void onSuccess(
                  IMain.View view, Integer result) {
                if(view != null) {
                  view.onUpdateUnreadMsgCount(result);
                }
              }
            });
  }

  @Override public void getShareInfo() {
    new AppShareInfoImpl()
        .send(
            new WeakListener<AppShareInfo, IMain.View>(mView) {
              @Override public void onSuccess(
                  IMain.View view, AppShareInfo result) {
                if(view != null) {
                  view.onShareApp(result);
                }
              }
            });
  }

  /**
   * Field initialisers run when the presenter is constructed, so mEater already exists when
   * onCreate registers it.
   */
  private CandyBox.Eater mEater = new CandyBox.Eater() {
    @Override public void onEat(@NonNull Pack pack) {
      switch (pack.getType()) {
        case "show_alert":
          String msg = (String) pack.getCandy();
          if(mView != null) {
            mView.showAlert(msg);
          }
          break;
        case "check_mall":
          if(mView != null) {
            // Expects the candy to be an Integer tab position; any other type fails the cast.
            int position = (int) pack.getCandy();
            mView.checkTab(position);
          }
          break;
        case "refresh_shopcart_num":
          if(mView!=null)
          {
            // Reads the count from the singleton, so this pack needs no payload.
            mView.showCartNum(CartNumSingleton.getInstance().getNum());
          }
          break;
      }
    }
  };
}
