// Stand-in for the AiBei (iapppay) billing SDK's pay result callback; the SDK is not served by any registry.
package com.iapppay.interfaces.callback;

/**
 * Result of IAppPay.startPay, on the main thread; resultCode 0 means paid.
 */
public interface IPayResultCallback {
    void onPayResult(int resultCode, String signValue, String resultInfo);
}
