/*
 * Loads the play items once when the screen is created and shows them, or shows the
 * network-failure view when the request fails.
 */
package net.cyneza.common.presenter;

import java.util.List;

import net.cyneza.common.contract.IPlay;
import net.cyneza.common.model.PlayItemImpl;
import net.cyneza.common.model.WeakListener;
import net.cyneza.common.model.bean.PlayItem;

public class PlayPresenter extends BasePresenter<IPlay.View>
    implements IPlay.Presenter {

  private IPlay.View mView;

  @Override public void onCreate(IPlay.View view) {
    mView = view;
    doLoadPlayItems();
  }

  @Override public void onDestroy() {
    mView = null;
    super.onDestroy();
  }

  @Override public void doLoadPlayItems() {
    new PlayItemImpl()
        .send(
            new WeakListener<List<PlayItem>, IPlay.View>(mView) {
              @Override public void onFailure(IPlay.View view, int code, String msg) {
                super.onFailure(view, code, msg);
                // Checks the presenter's mView field rather than the callback's view argument, so
                // nothing is shown once onDestroy has cleared it.
                if(mView != null) {
                  mView.showNetworkFailedView();
                }
              }

              @Override public void onSuccess(
                  IPlay.View view, List<PlayItem> result) {
                view.showPlayItems(result);
              }
            });
  }
}
