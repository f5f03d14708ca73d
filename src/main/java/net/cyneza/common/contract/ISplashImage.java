/*
 * Splash image contract whose view has one method, a start-click callback.
 */
package net.cyneza.common.contract;

public interface ISplashImage {
    interface View extends IBase.View {
        void OnSplashStartClick();
    }
}
