/*
 * Launcher contract: the presenter loads startup data and sends a first-activation call, and the
 * view schedules delayed UI work and opens the splash or main screen.
 */
package net.cyneza.common.contract;

public interface ILauncher {
    interface View extends IBase.View {
        void postDelayedOnUI(Runnable runnable, long millis);

        void toSplashImage();

        void toMainView();

        void cancelAnimation();
    }

    interface Presenter extends IBase.Presenter<View> {
        void doLoadNavigationConfig();

        void doLoadSplash();

        void doSendFirstActive();

        void doLoadPlayTypeUI();
        void doLoadNewUserGuideData();
        
    }
}
