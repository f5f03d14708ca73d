/*
 * Payment contract: the presenter pays a Bill with a UserKey, and the view supplies its Activity
 * and receives the PayResult through onPayResult.
 */
package net.cyneza.common.contract;

import android.app.Activity;

import net.cyneza.common.model.bean.Bill;
import net.cyneza.common.model.bean.UserKey;
import net.cyneza.common.pay.PayResult;

public interface IPay {
    interface View extends IBase.View {
        Activity getActivity();

        void onPayResult(PayResult result);
    }

    interface Presenter extends  IBase.Presenter<View> {
        void toPay(Bill bill, UserKey userKey);
    }
}
