/*
 * Pays a bill of type aiBeiRecharge in three asynchronous steps. First the server is asked for the
 * real order, then that order is handed to the IAppPay SDK, and then the SDK's sign value is sent
 * back to the server for checking. Each step starts only from the success callback of the step
 * before it, so their order is fixed. Each failure, and the final success, ends in one
 * view.onPayResult call carrying a PayResult, and a success carries the order's detail URL. handle
 * returns true for that pay type and false for any other.
 */
package net.cyneza.common.pay;

import android.app.Activity;

import com.iapppay.interfaces.callback.IPayResultCallback;
import com.iapppay.sdk.main.IAppPay;

import net.cyneza.common.contract.IPay;
import net.cyneza.common.model.AiBeiSignVerifyImpl;
import net.cyneza.common.model.OrderWithAiBeiImpl;
import net.cyneza.common.model.WeakListener;
import net.cyneza.common.model.bean.Bill;
import net.cyneza.common.model.bean.Order;
import net.cyneza.common.model.bean.UserKey;
import net.cyneza.common.util.L;

public class AiBeiPayHandler implements IPayHandler {

    /**
     * Compared with bill.getPayType(); only this value routes a bill into the payment flow below.
     */
    private static final String PAY_TYPE_AI_BEI = "aiBeiRecharge";


    /**
     * 切换到爱贝支付
     */
    @Override
    public boolean handle(final IPay.View view, final Bill bill, final UserKey userKey) {
        boolean continueNext;
        // equals is called on the constant, so a null pay type gives false instead of throwing.
        if (PAY_TYPE_AI_BEI.equals(bill.getPayType())) {
            // 爱贝是由服务器再去调用爱贝的 api 获取相关的信息, 因此, 这里要向服务器再请求一次来获取真正的订单信息
            getOrderWithAiBei(view, bill, userKey);
            // true only means the flow has started; the outcome reaches the view later through
            // onPayResult, not through this return value.
            continueNext = true;
        } else {
            continueNext = false;
        }
        return continueNext;
    }

    /**
     * 向服务器请求以获取真正的订单
     */
    private static void getOrderWithAiBei(final IPay.View view, Bill bill, final UserKey userKey) {
        // Sends the bill's amount, order id, validate token and order data with the user's access
        // id; the Order in the reply carries the appid, transaction id and detail URL used in the
        // later steps.
        new OrderWithAiBeiImpl()
                .setAmount(bill.getAmount())
                .setOrderId(bill.getOrderId())
                .setAccessId(userKey.getAccessId())
                .setValidateToken(bill.getValidateToken())
                .setOrderData(bill.getOrderData())
                .send(new WeakListener<Order, IPay.View>(view) {
                    @Override
                    public void onSuccess(IPay.View view, Order result) {
                        // userKey is passed on because verifySignValue needs the access id again.
                        realPay(view, result, userKey);
                    }

                    @Override
                    public void onFailure(IPay.View view, int code, String msg) {
                        super.onFailure(view, code, msg);
                        // The view still gets an error result, so the flow ends with a result even
                        // when the order request fails.
                        view.onPayResult(PayResult.onError("获取订单信息失败"));
                    }
                });
    }

    /**
     * 真正发起支付请求
     */
    private static void realPay(final IPay.View view, final Order order, final UserKey userKey) {
        Activity act = view.getActivity();
        // The SDK needs a live Activity; if the view is inactive or has none, the flow ends with
        // an error instead of opening the pay screen.
        if (view.isActive() && act != null) {
            IAppPay.init(act, 1, order.getAppid());
            // For transaction id T1 and appid A1 this builds transid=T1&appid=A1.
            String params = "transid=" + order.getTransactionId() + "&appid=" + order.getAppid();
            IAppPay.startPay(act, params, new IPayResultCallback() {
                @Override
                public void onPayResult(int resultCode, String signValue, String resultInfo) {
                    L.d("resultCode = " + resultCode
                            + ", signValue = " + signValue
                            + ", resultInfo = " + resultInfo);
                    // Only code 0 goes on to server verification before success is reported; any
                    // other code reports the SDK's resultInfo as the error.
                    if (resultCode == 0) {
                        verifySignValue(view, signValue, order.getDetailUrl(), userKey);
                    } else {
                        view.onPayResult(PayResult.onError(resultInfo));
                    }
                }
            });
        } else {
            view.onPayResult(PayResult.onError("已退出支付"));
        }
    }

    /**
     * 请求 API 验证签名值
     */
    private static void verifySignValue(final IPay.View view, String signValue, final String detailUrl, final UserKey userKey) {
        // Only the sign value and access id are sent; the detail URL is held by the closure and
        // handed to the view on success.
        new AiBeiSignVerifyImpl()
                .setSignValue(signValue)
                .setAccessId(userKey.getAccessId())
                .send(new WeakListener<String, IPay.View>(view) {
                    @Override
                    public void onSuccess(IPay.View view, String result) {
                        // The reply body is not read; success depends only on the request
                        // succeeding.
                        view.onPayResult(PayResult.onSuccess(detailUrl));
                    }

                    @Override
                    public void onFailure(IPay.View view, int code, String msg) {
                        super.onFailure(view, code, msg);
                        view.onPayResult(PayResult.onError("验证失败"));
                    }
                });
    }
}
