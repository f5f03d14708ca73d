/*
 * Home screen contract: the presenter loads the home configuration, notifications and paged ware
 * lists. The view refreshes and toggles banners, play types, hot matches, notifications and a
 * network-failure view.
 */
package net.cyneza.common.contract;

import java.util.List;

import net.cyneza.common.model.bean.Banner;
import net.cyneza.common.model.bean.Match;
import net.cyneza.common.model.bean.Notification;
import net.cyneza.common.model.bean.PlayTypeUI;
import net.cyneza.common.model.bean.Ware;

public interface IHome {
    interface View extends IBase.View {
        void refreshNotification(List<Notification> notifications);

        void showNotification();

        void hideNotification();

        void checkHotFilter();

        void checkLatestFilter();

        /**
         * The hasMore flag comes with each batch of wares, so the view learns in the same call
         * whether further pages exist.
         */
        void refreshWares(List<Ware> wares, boolean hasMore);

        void stopRefresh();

        void refreshBanner(List<Banner> banners);

        void showBanner();

        void hideBanner();

        void refreshPlayType(List<PlayTypeUI> playTypes);

        void showPlayType();

        void hidePlayType();

        void refreshHotMatches(List<Match> matches);

        void showHotMatches();

        void hideHotMatches();

        void showNetworkFailView();

        void hideNetworkFailedView();

    }

    interface Presenter extends IBase.Presenter<IHome.View> {
        void doLoadHomeConfig();

        void doLoadNotifications();

        void toRefresh();

        void toLoadHotWares();

        void toLoadLatestWares();

        void toLoadMoreWares();

        /**
         * This is the only load call with an explicit sort type, page index and page size; the
         * hot, latest and load-more calls take no arguments.
         */
        void toLoadWares(int orderByType, int pageIndex, int pageSize);
    }
}
