/*
 * Web page contract: the view extends the payment view, shows title bar, refresh and failure
 * states, and opens pages, files, calls and shares. The presenter also handles URIs through
 * IUriHandler.
 */
package net.cyneza.common.contract;

import net.cyneza.common.model.AppShareInfo;
import net.cyneza.common.web.IUriHandler;
import net.cyneza.common.web.IWebView;
import net.cyneza.common.web.JsBridge;

public interface IWeb {
    /**
     * Extending IPay.View gives the web view getActivity and onPayResult as well.
     */
    interface View extends IPay.View {
        void finish();

        void showTitleBar();

        void hideTitleBar();

        void showThirdButton();

        void toNewWeb(String url);

        void setRefreshEnabled(boolean enabled);

        void stopRefresh();

        void toSignInView();

        void onChooseFile(JsBridge.Callback jsCb);

        void onShareApp(AppShareInfo appShareInfo);

        IWebView getIWebView();

        String getOriginalUrl();

        void onCallPhone(String phoneNumber);

        void showNetworkFailedView();

        void toOpenBrowser(String url);
    }

    interface Presenter extends IBase.Presenter<IWeb.View>, IUriHandler {
        String JSChooseFileProcess(String filePath);

        void toMain();

        void reloadAfterFailure();

        void refresh();
    }

}
