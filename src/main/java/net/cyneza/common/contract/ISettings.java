/*
 * Settings contract: the presenter clears the cache, checks for updates and signs out, and the
 * view shows cache size, version text and the sign-out control.
 */
package net.cyneza.common.contract;

public interface ISettings {
    interface View extends IBase.View {
        void finish();

        void setCacheSize(long cacheSize);

        void setVersionInfo(String versionInfo);

        void showSignOut();

        void hideSignOut();

    }

    interface Presenter extends IBase.Presenter<View> {
        void toCleanCache();

        void toCheckUpdate();

        void toSignOut();

    }

}
