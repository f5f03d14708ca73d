/*
 * Main screen contract: the view switches tabs, applies navigation configuration, shows cart and
 * unread-message counts, and handles upgrade, share and alert prompts. The presenter fetches the
 * unread count and share info.
 */
package net.cyneza.common.contract;

import android.app.Activity;

import net.cyneza.common.model.AppShareInfo;
import net.cyneza.common.model.NavigationConfig;
import net.cyneza.common.model.bean.AppUpgradeInfo;

public interface IMain {
    interface View extends IBase.View {
        void checkTab(int position);

        void configUI(NavigationConfig navConfig);

        /**
         * Overload without a NavigationConfig, beside the one above that takes it.
         */
        void configUI();

        void showCartNum(int cartNum);

        void toNewWeb(String url);

        Activity getActivity();

        void onUpdateUnreadMsgCount(Integer unreadMsgCount);

        void onAppUpgrade(AppUpgradeInfo appUpgradeInfo);

        void onShareApp(AppShareInfo appShareInfo);

        void showDownloadWechatDialog();

        void showAlert(String msg);
    }

    interface Presenter extends IBase.Presenter<View> {
        void getUnreadMsgCount();

        void getShareInfo();
    }

}
