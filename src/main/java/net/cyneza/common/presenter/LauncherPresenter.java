/*
 * Drives the launch screen: onCreate fires four independent requests (navigation config, first
 * activation, splash image and new-user guide), then a delayed check decides when to leave for the
 * next screen. Three of the success callbacks increment mCount and cache their results through
 * ClientHelper and its image manager; activation only stores a flag. The delayed Runnable reads
 * mCount at one second, and if not all three have succeeded it waits once more, then leaves
 * anyway. toNextView then chooses between the splash screen and the main screen by comparing
 * splash versions.
 */
package net.cyneza.common.presenter;

import java.util.List;
import java.util.Map;

import net.cyneza.common.ClientHelper;
import net.cyneza.common.contract.ILauncher;
import net.cyneza.common.model.ClientInfo;
import net.cyneza.common.model.FirstActiveImpl;
import net.cyneza.common.model.NavigationConfig;
import net.cyneza.common.model.NavigationConfigImpl;
import net.cyneza.common.model.NewUserGuideResourceImpl;
import net.cyneza.common.model.PlayTypeUIImpl;
import net.cyneza.common.model.SplashImpl;
import net.cyneza.common.model.WeakListener;
import net.cyneza.common.model.bean.FirstActiveInfo;
import net.cyneza.common.model.bean.NewUserGuideResource;
import net.cyneza.common.model.bean.PlayTypeUI;
import net.cyneza.common.model.bean.TabUI;
import net.cyneza.common.util.ImageManager;

public class LauncherPresenter extends BasePresenter<ILauncher.View>
    implements ILauncher.Presenter {

  private ILauncher.View mView;
  /**
   * <code>mCount</code> 为已成功完成的加载请求数（导航配置、闪屏、新手引导）。
   */
  private int mCount = 0;
  /**
   * Set by the first run of the delayed check when requests are still pending, so the second run,
   * three seconds later, takes the leave branch whatever mCount is.
   */
  private boolean mForceJump = false;

  @Override public void onCreate(ILauncher.View view) {
    mView = view;
    // 首先加载导航配置
    doLoadNavigationConfig();
    // 发送首次激活
    doSendFirstActive();
    // 加载闪屏图片
    doLoadSplash();
    // 加载新手引导图
    doLoadNewUserGuideData();

    // 1 秒后检查三个加载请求是否都已完成；未完成则再等待 3 秒后强制进入下一个界面
    mView.postDelayedOnUI(new Runnable() {
      @Override
      public void run() {
        // Only successes are counted, so a failed request keeps mCount below 3 and the screen
        // leaves on the timeout. Example: two succeed and one fails; at 1000 ms mCount is 2, the
        // check reposts itself, and at 4000 ms it navigates. Nothing is checked between those two
        // times.
        if (mCount < 3 && !mForceJump) {
          // 请求尚未全部完成，再延迟 3 秒后强制跳转
          mForceJump = true;
          if (mView != null)
            mView.postDelayedOnUI(this, 3000);
        } else {
          // 请求已全部完成或已等待超时，进入下一个界面
          if(mView != null) {
            mView.cancelAnimation();
            toNextView();
            // Clearing mView after navigating, as onDestroy also does, makes any later run of this
            // Runnable do nothing.
            mView = null;
          }
        }
      }
    }, 1000);
  }

  @Override public void onDestroy() {
    mView = null;
    super.onDestroy();
  }

  @Override public void doLoadNavigationConfig() {
    new NavigationConfigImpl()
        .send(
            new WeakListener<NavigationConfig, ILauncher.View>(mView) {
              @Override public void onSuccess(ILauncher.View view, NavigationConfig result) {
                // Counted before the validity check, so an invalid config still counts as a
                // finished request.
                ++ mCount;
                if(result.isValid()) {
                  ClientHelper.saveNavigationConfig(result);
                  ImageManager manager = ClientHelper.imageManager();
                  // Each tab's name yields two image keys; for example, a tab named "home" stores
                  // "home_selected" and "home_unselected".
                  for(TabUI tab : result.tabUIs()) {
                    String name = tab.getName();
                    manager.saveImage(name+"_selected", tab.getSelectedIcon());
                    manager.saveImage(name+"_unselected", tab.getNormalIcon());
                  }
                }
              }
            });
  }

  /**
   * Not called from onCreate and never touches mCount, so it doesn't affect launch timing; the
   * list is passed through cleanInvalid before being saved.
   */
  @Override public void doLoadPlayTypeUI() {
    new PlayTypeUIImpl()
        .send(
            new WeakListener<List<PlayTypeUI>, ILauncher.View>(mView) {
              @Override public void onSuccess(ILauncher.View view, List<PlayTypeUI> result) {
                ClientHelper.savePlayTypeUI(cleanInvalid(result));
              }
            });
  }

  @Override public void doLoadSplash() {
    new SplashImpl()
        .setChannel(ClientInfo.channelId())
        .send(
            new WeakListener<Map<String, String>, ILauncher.View>(mView) {
              @Override public void onSuccess(ILauncher.View view, Map<String, String> result) {
                ++ mCount;
                // The image is stored under the key "splash"; whether the splash screen is shown
                // is decided later in toNextView.
                String url = result.get("url");

                ClientHelper
                    .imageManager()
                    .saveImage("splash", url);
              }
            });
  }

  @Override public void doSendFirstActive() {
    String actived = ClientHelper.getFirstActiveFlag();
    // 如果没有首次激活过，那么就发送激活请求，成功后保存首次激活的标志
    if (!actived.contentEquals("actived")) {
      // 发送激活请求
      new FirstActiveImpl()
          .send(
              new WeakListener<FirstActiveInfo, ILauncher.View>(mView) {
                @Override public void onSuccess(
                    ILauncher.View view, FirstActiveInfo result)
                {
                  ClientHelper.saveFirstActiveFlag();
                }
              });
    }
  }

  @Override public void doLoadNewUserGuideData() {
    new NewUserGuideResourceImpl()
        .send(
            new WeakListener<List<NewUserGuideResource>, ILauncher.View>(mView) {
              @Override public void onSuccess(
                  ILauncher.View view, List<NewUserGuideResource> result)
              {
                ++ mCount;
                // For the item at index i the picture is stored twice, once as a URL by index and
                // once as an image under "new_user_guide_res" plus i, e.g. "new_user_guide_res0"
                // for the first.
                if (!result.isEmpty()) {
                  for(int i = 0; i < result.size(); ++ i) {
                    NewUserGuideResource item = result.get(i);
                    ClientHelper.saveNewUserGuideUrl(item.getPic(), i);
                    ClientHelper
                        .imageManager()
                        .saveImage("new_user_guide_res"+String.valueOf(i), item.getPic());
                  }
                }
              }
            });
  }

  private void toNextView() {
    // Example: stored version 2 and client version 3 go to the splash image screen; equal
    // versions, or a lower client version, go to the main screen.
    int oldVer = ClientHelper.getSplashVer();
    int newVer = ClientHelper.client().getSplashVer();
    if (newVer > oldVer) {
      // 说明有更新
      mView.toSplashImage();
    } else {
      mView.toMainView();
    }
  }
}
