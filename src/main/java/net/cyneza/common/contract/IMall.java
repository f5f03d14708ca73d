/*
 * Mall screen contract: the presenter loads categories and ware listings. The view shows the
 * categories, marks one as checked, refreshes the wares and toggles progress and network-failure
 * views.
 */
package net.cyneza.common.contract;

import java.util.List;

import net.cyneza.common.model.bean.Category;
import net.cyneza.common.model.bean.Ware;

public interface IMall {
    interface View extends IBase.View {
        /**
         * One method takes a flag for both showing and hiding progress, unlike the paired show and
         * hide calls for the network-failure view.
         */
        void showProgressView(boolean show);

        void showNetworkFailView();

        void hideNetworkFailedView();

        void refreshWares(List<Ware> wares);

        void stopRefresh();

        void showCategories(List<Category> categories);

        void setCategoryChecked(int position);

    }

    interface Presenter extends IBase.Presenter<View> {

        void doLoadCategory();

        /**
         * position and categoryId together pick the listing, so refresh and load more must pass
         * the same values.
         */
        void toRefresh(int position, String categoryId);

        void toLoadWares(int position, String categoryId);

        void toLoadMore(int position, String categoryId);
    }

}
