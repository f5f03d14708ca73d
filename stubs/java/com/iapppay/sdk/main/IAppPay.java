// Stand-in for the AiBei (iapppay) billing SDK entry point; the SDK is not served by any registry.
// Billing is not rebuilt: every payment answers unpaid, and nothing charges anything.
package com.iapppay.sdk.main;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.iapppay.interfaces.callback.IPayResultCallback;

/**
 * Billing stand-in: startPay always reports PAY_UNPAID with no sign value. The answer comes from
 * the private biller, an instance of this class; only a test may put another one in its place.
 */
public class IAppPay {
    /**
     * Result code of an unfinished (cancelled, unpaid) payment.
     */
    public static final int PAY_UNPAID = 2;
    private static final String INFO_UNPAID = "支付未完成";
    private static IAppPay sBiller = new IAppPay();

    protected IAppPay() {
    }

    public static void init(Activity activity, int screenType, String appId) {
    }

    public static void startPay(Activity activity, String params, IPayResultCallback callback) {
        sBiller.pay(activity, params, callback);
    }

    /**
     * Answers PAY_UNPAID on the main thread.
     */
    protected void pay(Activity activity, String params, final IPayResultCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onPayResult(PAY_UNPAID, null, INFO_UNPAID);
            }
        });
    }
}
