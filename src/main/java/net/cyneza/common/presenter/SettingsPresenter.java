/*
 * Backs the settings screen: on creation it shows the image cache size and version name, and shows
 * or hides sign-out depending on whether a user is stored. It then handles cache clearing, update
 * checks and sign-out through the shared ClientHelper state. Sign-out clears the stored user data
 * and broadcasts "sign_expired" through CandyBox before closing the screen.
 */
package net.cyneza.common.presenter;

import java.util.Map;

import net.cyneza.common.ClientHelper;
import net.cyneza.common.contract.ISettings;
import net.cyneza.common.model.AppUpgradeImpl;
import net.cyneza.common.model.SignOutImpl;
import net.cyneza.common.model.WeakListener;
import net.cyneza.common.model.bean.AppUpgradeInfo;
import net.cyneza.common.util.CandyBox;
import net.cyneza.common.util.Pack;

public class SettingsPresenter extends BasePresenter<ISettings.View> implements ISettings.Presenter {

    private ISettings.View mView;

    @Override
    public void onCreate(ISettings.View view) {
        mView = view;
        mView.setCacheSize(ClientHelper.imageManager().cacheSize());
        mView.setVersionInfo(ClientHelper.client().versionName());

        if (ClientHelper.userExists()) mView.showSignOut();
        else mView.hideSignOut();
    }

    @Override
    public void onDestroy() {
        mView = null;
        super.onDestroy();
    }

    @Override
    public void toCleanCache() {
        ClientHelper.imageManager().clear();
        // The size is read again after clearing instead of assumed to be zero, so the display
        // matches what the image manager reports.
        mView.setCacheSize(ClientHelper.imageManager().cacheSize());
    }

    @Override
    public void toCheckUpdate() {
        // A fresh model is built for each check, and only onSuccess is overridden here.
        new AppUpgradeImpl().send(new WeakListener<AppUpgradeInfo, ISettings.View>(mView) {
            @Override
            public void onSuccess(ISettings.View view, AppUpgradeInfo result) {
                // Method 1 or 2 offers a newer version, as MainActivity.onAppUpgrade reads it.
                int method = result.getMethod();
                // Any method value other than 1 or 2 shows the fixed up-to-date text instead of
                // the head text.
                view.toast(method == 1 || method == 2 ? result.getHead() : "已是最新版本");
            }
        });
    }

    @Override
    public void toSignOut() {
        // Without a stored user nothing is sent and the screen stays open.
        if (ClientHelper.userExists()) {
            new SignOutImpl().setAccessToken(ClientHelper.accessToken())
                    .send(new WeakListener<Map<String, String>, ISettings.View>(mView) {
                @Override
                public void onSuccess(ISettings.View view, Map<String, String> result) {
                }
                @Override
                public void onFinish(ISettings.View view) {
                    super.onFinish(view);
                    // The cleanup sits in onFinish rather than the empty onSuccess, so it is not
                    // tied to the success callback.
                    ClientHelper.removeUserBaseInfo();
                    ClientHelper.removeUserKey();
                    CandyBox.put(Pack.empty("sign_expired"));
                    view.finish();
                }
            });
        }
    }

}
