/*
 * Hands a bill to the first payment handler that accepts it: toPay tries each entry of
 * mPayHandlers in order and stops at the first whose handle returns true. When none accepts, it
 * shows a not-supported toast. onCreate adds the AiBei handler to the list.
 */
package net.cyneza.common.presenter;

import java.util.LinkedList;
import java.util.List;

import net.cyneza.common.contract.IPay;
import net.cyneza.common.model.bean.Bill;
import net.cyneza.common.model.bean.UserKey;
import net.cyneza.common.pay.AiBeiPayHandler;
import net.cyneza.common.pay.IPayHandler;

public class PayPresenter extends BasePresenter<IPay.View>
    implements IPay.Presenter {

  private IPay.View mView;
  private List<IPayHandler> mPayHandlers = new LinkedList<>();

  @Override public void onCreate(IPay.View view) {
    mView = view;
    mPayHandlers.add(new AiBeiPayHandler());
  }

  @Override public void onDestroy() {
    mView = null;
    super.onDestroy();
  }


  @Override public void toPay(Bill bill, UserKey key) {
    // Nothing happens, not even the toast, when the view is gone or inactive.
    if(mView != null && mView.isActive()) {
      for(IPayHandler handler : mPayHandlers) {
        if(handler.handle(mView, bill, key)) {
          return;
        }
      }

      mView.toast("暂不支持的支付方式");
    }
  }
}
