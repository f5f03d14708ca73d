/*
 * Profile screen contract: the presenter loads the user's base info for an access token and loads
 * the menu items. The view shows nickname, avatar, currencies, balance and the signed-in or
 * signed-out state.
 */
package net.cyneza.common.contract;

import java.util.List;

import net.cyneza.common.model.bean.MeItemUI;

public interface IMe {
    interface View extends IBase.View {
        void setNickname(String nickname);

        void setCloudCurrency(String cloudCurrency);
        
        void setRedPackage(String redPackage);

        void setAvatar(String avatar);

        void setUserId(String userId);

        void switchToSignedOutView();

        void switchToSignedInView();

        void toPersonalView();

        void setBalance(String balance);

        void setRecharge(String recharge);

        boolean isMeItemEmpty();

        /**
         * Items come as a nested list, a list of lists of MeItemUI.
         */
        void showMeItem(List<List<MeItemUI>> meItems);

    }

    interface Presenter extends IBase.Presenter<View> {
        void doLoadUserBaseInfo(String accessToken);

        void loadMeItem();

        void toUpdatePersonal();
    }

}
